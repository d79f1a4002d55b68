// Stand-in for the AWS SDK's S3 ProgressEvent (AWS is not served): bytes moved by one step.
package com.amazonaws.services.s3.model;

public class ProgressEvent {
    public static final int COMPLETED_EVENT_CODE = 4;

    private final long bytesTransferred;
    private final int eventCode;

    public ProgressEvent(long bytesTransferred, int eventCode) {
        this.bytesTransferred = bytesTransferred;
        this.eventCode = eventCode;
    }

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public int getEventCode() {
        return eventCode;
    }
}

/* Stand-in for Google Play services' CancellationException (not served). */
package com.google.android.gms.tasks;

public class CancellationException extends IllegalStateException {
    public CancellationException(String message) {
        super(message);
    }
}

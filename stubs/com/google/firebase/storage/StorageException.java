/* Stand-in for Firebase Storage's StorageException (Firebase is not served). */
package com.google.firebase.storage;

public class StorageException extends Exception {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    private final int errorCode;

    StorageException(Throwable cause) {
        super(cause.getMessage(), cause);
        errorCode = ERROR_UNKNOWN;
    }

    private StorageException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    static StorageException notFound() {
        return new StorageException("Object does not exist at location.", ERROR_OBJECT_NOT_FOUND);
    }

    public int getErrorCode() {
        return errorCode;
    }
}

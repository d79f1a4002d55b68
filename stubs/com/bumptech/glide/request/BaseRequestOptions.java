/* Stand-in for Glide's BaseRequestOptions (Glide is not served): keeps the placeholder and error drawables. */
package com.bumptech.glide.request;

public abstract class BaseRequestOptions<T extends BaseRequestOptions<T>> {
    public int placeholderId;
    public int errorId;
    public com.bumptech.glide.load.engine.DiskCacheStrategy diskCacheStrategy = com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC;

    @SuppressWarnings("unchecked")
    public T placeholder(int resourceId) {
        placeholderId = resourceId;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T error(int resourceId) {
        errorId = resourceId;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T override(int width, int height) {
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T centerCrop() {
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        diskCacheStrategy = strategy;
        return (T) this;
    }
}

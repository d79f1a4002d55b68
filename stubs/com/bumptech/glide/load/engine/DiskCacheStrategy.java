/* Stand-in for Glide's DiskCacheStrategy (Glide is not served): loads here are local, so nothing is cached; the choice is kept. */
package com.bumptech.glide.load.engine;

public enum DiskCacheStrategy {
    ALL, NONE, DATA, RESOURCE, AUTOMATIC
}

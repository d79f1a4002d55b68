/* Stand-in for ExoPlayer's DefaultDataSourceFactory (ExoPlayer is not served): the framework player reads the URI. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}

/* Stand-in for ExoPlayer's DefaultLoadControl (ExoPlayer is not served): the framework player buffers. */
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}

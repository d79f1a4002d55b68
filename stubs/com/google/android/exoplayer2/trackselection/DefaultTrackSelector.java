/* Stand-in for ExoPlayer's DefaultTrackSelector (ExoPlayer is not served): the framework player picks the tracks. */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}

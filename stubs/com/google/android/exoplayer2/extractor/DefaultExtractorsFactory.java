/* Stand-in for ExoPlayer's DefaultExtractorsFactory (ExoPlayer is not served): the framework player reads the container. */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}

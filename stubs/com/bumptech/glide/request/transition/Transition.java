/* Stand-in for Glide's Transition (Glide is not served): no animation is played. */
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}

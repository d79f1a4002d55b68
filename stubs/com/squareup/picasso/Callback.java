/* Stand-in for Picasso's Callback (Picasso is not served). */
package com.squareup.picasso;

public interface Callback {
    void onSuccess();

    void onError(Exception e);
}

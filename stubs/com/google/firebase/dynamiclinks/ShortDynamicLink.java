/* Stand-in for Firebase Dynamic Links' short link (not served). */
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class ShortDynamicLink {
    private final Uri shortLink;
    private final Uri previewLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
        this.previewLink = shortLink.buildUpon().appendQueryParameter("d", "1").build();
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public Uri getPreviewLink() {
        return previewLink;
    }
}

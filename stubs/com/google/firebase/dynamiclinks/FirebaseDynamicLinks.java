/* Stand-in for Firebase Dynamic Links (not served): makes short links for long ones and resolves
 * them back, in memory. */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;
    final Map<String, Uri> links = new HashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Uri shortLink) {
        TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        Uri link = shortLink == null ? null : links.get(shortLink.toString());
        source.setResult(link == null ? null : new PendingDynamicLinkData(link));
        return source.getTask();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return getDynamicLink(intent == null ? null : intent.getData());
    }

    synchronized Uri shorten(String domainUriPrefix, Uri link) {
        Uri shortLink = Uri.parse(domainUriPrefix + "/" + UUID.randomUUID().toString().substring(0, 8));
        links.put(shortLink.toString(), link);
        return shortLink;
    }
}

/*
 * Stand-in for Firebase Auth's e-mail link sign-in. No mail can leave this machine: each link
 * "sent" is kept in an outbox (address and link), where a test or the local mail view reads it.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {

    /** One sign-in link as it would have been mailed. */
    public static class SentLink {
        public final String email;
        public final String link;

        SentLink(String email, String link) {
            this.email = email;
            this.link = link;
        }
    }

    private static FirebaseAuth instance;
    private final List<SentLink> outbox = new ArrayList<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public Task<Void> sendSignInLinkToEmail(String email, ActionCodeSettings settings) {
        if (email == null || !email.contains("@")) {
            return Tasks.forException(new IllegalArgumentException("The email address is badly formatted."));
        }
        outbox.add(new SentLink(email, settings.getUrl() + "?mode=signIn&email=" + email));
        return Tasks.forResult(null);
    }

    public List<SentLink> getOutbox() {
        return outbox;
    }
}

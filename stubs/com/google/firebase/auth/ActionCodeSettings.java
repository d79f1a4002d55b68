/* Stand-in for Firebase Auth's ActionCodeSettings: where the e-mail sign-in link leads. */
package com.google.firebase.auth;

public class ActionCodeSettings {
    private String url;
    private boolean handleCodeInApp;
    private String androidPackageName;

    public String getUrl() {
        return url;
    }

    public boolean canHandleCodeInApp() {
        return handleCodeInApp;
    }

    public String getAndroidPackageName() {
        return androidPackageName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ActionCodeSettings settings = new ActionCodeSettings();

        public Builder setUrl(String url) {
            settings.url = url;
            return this;
        }

        public Builder setHandleCodeInApp(boolean handle) {
            settings.handleCodeInApp = handle;
            return this;
        }

        public Builder setAndroidPackageName(String packageName, boolean installIfNotAvailable, String minimumVersion) {
            settings.androidPackageName = packageName;
            return this;
        }

        public ActionCodeSettings build() {
            return settings;
        }
    }
}

// Stand-in for the Fyber SDK's Fyber: starts the SDK with an app id, security token and user id.
package com.fyber;

import android.app.Activity;

public class Fyber {

    private static Fyber started;

    private final String appId;
    private String securityToken;
    private String userId;
    private Settings settings;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber withSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public Fyber withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Settings start() {
        settings = new Settings();
        started = this;
        return settings;
    }

    /** The app id the SDK was started with, or null before start. */
    public static String getAppId() {
        return started == null ? null : started.appId;
    }

    /** The security token the SDK was started with, or null before start. */
    public static String getSecurityToken() {
        return started == null ? null : started.securityToken;
    }

    /** The settings of the last start, or null before start. */
    public static Settings getSettings() {
        return started == null ? null : started.settings;
    }

    /** What the app told the SDK to do; a value is null until it is set. */
    public static class Settings {

        private Boolean notifyUserOnReward;
        private Boolean notifyUserOnCompletion;

        public Settings notifyUserOnReward(boolean notify) {
            notifyUserOnReward = notify;
            return this;
        }

        public Settings notifyUserOnCompletion(boolean notify) {
            notifyUserOnCompletion = notify;
            return this;
        }

        public Boolean getNotifyUserOnReward() {
            return notifyUserOnReward;
        }

        public Boolean getNotifyUserOnCompletion() {
            return notifyUserOnCompletion;
        }
    }
}

/*
 * Holds one player's account record together with their live session state. Gson writes the
 * non-transient fields to the per-player JSON file, and reads them back, under the names in
 * SerializedName. Gson skips transient fields, so after a load or restart a player is
 * unauthenticated, with zero failed attempts and zeroed session times.
 */
package com.quararel.data;

import com.google.gson.annotations.SerializedName;

public class PlayerData {

    // ── Persisted fields ──────────────────────────────────────────────────────
    @SerializedName("username")
    private String username;

    @SerializedName("passwordHash")
    private String passwordHash;

    @SerializedName("registeredAt")
    private long registeredAt;

    @SerializedName("lastLogin")
    private long lastLogin;

    @SerializedName("lastIp")
    private String lastIp;

    @SerializedName("loginCount")
    private int loginCount;

    // ── Session state (transient, not saved) ─────────────────────────────────
    private transient boolean authenticated = false;
    private transient int failedAttempts = 0;
    private transient long sessionStart = 0;
    private transient long lastActivity = 0;

    /**
     * A new record takes the current time as registeredAt and starts with lastLogin 0 and
     * loginCount 0, so 0 in these fields means no login has been recorded yet.
     */
    public PlayerData(String username, String passwordHash, String ip) {
        this.username = username;
        this.passwordHash = passwordHash;
        this.registeredAt = System.currentTimeMillis();
        this.lastLogin = 0;
        this.lastIp = ip;
        this.loginCount = 0;
    }

    // ── Getters / Setters ─────────────────────────────────────────────────────
    public String getUsername() { return username; }
    public String getPasswordHash() { return passwordHash; }
    public void setPasswordHash(String hash) { this.passwordHash = hash; }
    public long getRegisteredAt() { return registeredAt; }
    public long getLastLogin() { return lastLogin; }
    public void setLastLogin(long ts) { this.lastLogin = ts; }
    public String getLastIp() { return lastIp; }
    public void setLastIp(String ip) { this.lastIp = ip; }
    public int getLoginCount() { return loginCount; }
    public void incrementLoginCount() { this.loginCount++; }

    public boolean isAuthenticated() { return authenticated; }
    /**
     * Passing true starts a session: the start and activity times are set to now and the
     * failed-attempt count goes back to zero. Passing false only clears the flag and leaves the
     * times and count as they were.
     */
    public void setAuthenticated(boolean auth) {
        this.authenticated = auth;
        if (auth) {
            this.sessionStart = System.currentTimeMillis();
            this.lastActivity = System.currentTimeMillis();
            this.failedAttempts = 0;
        }
    }

    public int getFailedAttempts() { return failedAttempts; }
    public void incrementFailedAttempts() { this.failedAttempts++; }
    public void resetFailedAttempts() { this.failedAttempts = 0; }

    public long getSessionStart() { return sessionStart; }
    public long getLastActivity() { return lastActivity; }
    public void updateActivity() { this.lastActivity = System.currentTimeMillis(); }
}

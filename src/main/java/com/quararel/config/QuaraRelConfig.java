/*
 * Declares the mod's server settings as a NeoForge ModConfigSpec. The static block runs the
 * constructor against a single builder, which defines each value with a default and inclusive
 * bounds, and then builds the spec from it. Matched push and pop calls group the values into three
 * file sections: security, protection and session. Other code reads the value handles on SERVER,
 * and SERVER_SPEC is the finished spec those handles belong to.
 */
package com.quararel.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config for quaraRel — uses NeoForge ModConfigSpec system.
 */
public class QuaraRelConfig {
    public static final ModConfigSpec SERVER_SPEC;
    public static final QuaraRelConfig SERVER;

    static {
        // The constructor has to run before build(), because build() only takes in the values
        // already defined on the builder.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        SERVER = new QuaraRelConfig(builder);
        SERVER_SPEC = builder.build();
    }

    // ── Timeouts & Attempts ───────────────────────────────────────────────
    public final ModConfigSpec.IntValue loginTimeout;
    public final ModConfigSpec.IntValue sessionTimeout;
    public final ModConfigSpec.IntValue maxLoginAttempts;

    // ── Protection ────────────────────────────────────────────────────────
    public final ModConfigSpec.BooleanValue applyBlindness;
    public final ModConfigSpec.BooleanValue preventDrop;
    public final ModConfigSpec.BooleanValue preventMovement;
    public final ModConfigSpec.BooleanValue preventChat;
    public final ModConfigSpec.BooleanValue preventCommands;

    // ── Password ──────────────────────────────────────────────────────────
    public final ModConfigSpec.IntValue minPasswordLength;
    public final ModConfigSpec.IntValue maxPasswordLength;
    public final ModConfigSpec.BooleanValue requireRegistration;
    public final ModConfigSpec.IntValue bcryptCost;

    // ── Auto Login ────────────────────────────────────────────────────────
    public final ModConfigSpec.BooleanValue autoLoginSameIp;
    public final ModConfigSpec.IntValue autoLoginIpDuration;

    public QuaraRelConfig(ModConfigSpec.Builder builder) {
        // ── Password Config ───────────────────────────────────────────────
        builder.push("security");

        // defineInRange takes the key, the default and the lower and upper bounds. The minimum
        // length therefore defaults to 6 and may be set from 4 to 64, and the maximum defaults to
        // 64 with a range of 8 to 256.
        minPasswordLength = builder
            .comment("Minimum password length")
            .defineInRange("minPasswordLength", 6, 4, 64);

        maxPasswordLength = builder
            .comment("Maximum password length")
            .defineInRange("maxPasswordLength", 64, 8, 256);

        // The BCrypt cost is a base-2 exponent, so each step doubles the hashing work: the default
        // 12 means 2^12 rounds, and 31 is the largest cost the format can hold.
        bcryptCost = builder
            .comment("BCrypt hashing cost factor (10-14 recommended). Higher = slower but more secure.")
            .defineInRange("bcryptCost", 12, 4, 31);

        requireRegistration = builder
            .comment("If true, players MUST register before they can play.")
            .define("requireRegistration", true);

        // Every push needs a matching pop; without one, the keys defined next would nest inside
        // the previous section.
        builder.pop();

        // ── Protection Config ─────────────────────────────────────────────
        builder.push("protection");

        // Though listed under the timeouts heading in the fields above, this value and the next
        // two are defined in the "protection" section, so their file keys sit under protection.
        // The 600 upper bound allows at most ten minutes to authenticate.
        loginTimeout = builder
            .comment("Seconds a player has to authenticate before being kicked. 0 = no timeout.")
            .defineInRange("loginTimeout", 60, 0, 600);

        // The 86400 cap is one day in seconds.
        sessionTimeout = builder
            .comment("Seconds of inactivity before session expires. 0 = never expires.")
            .defineInRange("sessionTimeout", 0, 0, 86400);

        maxLoginAttempts = builder
            .comment("Max failed login attempts before kick. 0 = unlimited.")
            .defineInRange("maxLoginAttempts", 5, 0, 100);

        applyBlindness = builder
            .comment("Apply blindness effect to unauthenticated players.")
            .define("applyBlindness", true);

        preventDrop = builder
            .comment("Prevent unauthenticated players from dropping items.")
            .define("preventDrop", true);

        preventMovement = builder
            .comment("Prevent unauthenticated players from moving.")
            .define("preventMovement", true);

        preventChat = builder
            .comment("Prevent unauthenticated players from chatting.")
            .define("preventChat", true);

        preventCommands = builder
            .comment("Prevent unauthenticated players from using commands other than /login and /register.")
            .define("preventCommands", true);

        builder.pop();

        // ── Session Config ────────────────────────────────────────────────
        builder.push("session");

        autoLoginSameIp = builder
            .comment("Automatically log in players who reconnect from the same IP address within the duration window.")
            .define("autoLoginSameIp", false);

        // The default of 3600 seconds is one hour, and the 86400 cap is one day.
        autoLoginIpDuration = builder
            .comment("How long (in seconds) an IP-based auto-login is valid. 0 = disabled.")
            .defineInRange("autoLoginIpDuration", 3600, 0, 86400);

        builder.pop();
    }
}

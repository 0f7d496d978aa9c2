package com.quararel.security;

import com.quararel.config.QuaraRelConfig;

import org.mindrot.jbcrypt.BCrypt;

/**
 * Password policy and BCrypt hashing for quaraRel accounts.
 */
public class PasswordUtil {

    /**
     * Returns null for an acceptable password, otherwise the message shown to the player. The
     * length limits come from the security section of the config.
     */
    public static String validate(String password) {
        int min = QuaraRelConfig.SERVER.minPasswordLength.get();
        int max = QuaraRelConfig.SERVER.maxPasswordLength.get();
        if (password.length() < min) {
            return "Password must be at least " + min + " characters long.";
        }
        if (password.length() > max) {
            return "Password must be at most " + max + " characters long.";
        }
        return null;
    }

    /**
     * BCrypt with a fresh salt and the configured cost, so the same password hashes differently
     * each time.
     */
    public static String hash(String password) {
        return BCrypt.hashpw(password, BCrypt.gensalt(QuaraRelConfig.SERVER.bcryptCost.get()));
    }

    public static boolean verify(String password, String hash) {
        return BCrypt.checkpw(password, hash);
    }
}

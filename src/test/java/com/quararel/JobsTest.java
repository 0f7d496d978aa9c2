/*
 * Drives each job of the mod end to end. A test starts a server through ServerTest.start,
 * optionally writing config entries before the mod loads, then types console and player lines
 * through run. It checks the printed text or the player's JSON record, which playerFile locates.
 * Timeouts set in whole seconds are crossed with real sleeps in tickAfter, because only a tick
 * applies them.
 */
package com.quararel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * One test for each job in JOBS.md, typed at the server stand-in's console.
 */
class JobsTest extends ServerTest {

    @Test
    void startLoadsRecordsAndStopSavesThem() throws Exception {
        start();
        run("join alice", "alice: /register secret1 secret1");
        // The file is deleted after registration, so if it exists after stop, stop must have
        // written the records back.
        Files.delete(playerFile("alice"));
        server.stop();
        assertTrue(Files.exists(playerFile("alice")));

        // restart loads the mod again and starts a new server on the same world folder, so the
        // count and the login below must come from the file saved at stop.
        restart();
        assertTrue(run("/quararel stats").contains("Total Registered: 1"));
        assertTrue(run("join alice", "alice: /login secret1").contains("Login successful!"));
    }

    @Test
    void configFileSetsValuesAndOutOfRangeTakesDefault() throws Exception {
        // 1000 is outside the accepted range, so the default limit applies. One failure leaves 4,
        // and RulesTest shows remaining = limit − failures, so that default is 5. preventChat =
        // false lets alice chat while logged out.
        start("security.minPasswordLength = 8", "protection.maxLoginAttempts = 1000", "protection.preventChat = false");
        assertTrue(run("join alice", "alice: /register secret1 secret1").contains("at least 8 characters"));
        run("alice: /register secret12 secret12", "alice: /logout");
        String out = run("alice: hi", "alice: /login wrong123");
        assertTrue(out.contains("<alice> hi"));
        assertTrue(out.contains("(4 attempt(s) remaining)"));
    }

    @Test
    void joinPromptsAndBlinds() throws Exception {
        start();
        String out = run("join alice", "look alice");
        assertTrue(out.contains("Please use /register <password> <password>"));
        assertTrue(out.contains("blindness"));
        run("alice: /register secret1 secret1", "leave alice");
        assertTrue(run("join alice").contains("Please use /login <password>"));
    }

    @Test
    void registerHashesSavesAndLogsIn() throws Exception {
        start();
        String tooLong = "x".repeat(65);
        // The last line has no player prefix, so it runs at the console, which has no player to
        // register.
        String out = run("join alice", "alice: /register secret1 secret2", "alice: /register abc abc",
                "alice: /register " + tooLong + " " + tooLong, "/register secret1 secret1");
        assertTrue(out.contains("[alice] [quaraRel] Passwords do not match."));
        assertTrue(out.contains("at least 6 characters"));
        assertTrue(out.contains("at most 64 characters"));
        assertTrue(out.contains("[Server] This command can only be run by a player."));
        assertFalse(Files.exists(playerFile("alice")));

        out = run("alice: /register secret1 secret1", "look alice", "alice: /register secret1 secret1");
        assertTrue(out.contains("Account created and logged in!"));
        assertFalse(out.contains("blindness"));
        assertTrue(out.contains("You are already registered."));
        // A BCrypt hash starts with $2a$ and the two-digit cost, here 04 from the bcryptCost = 4
        // that ServerTest.start writes.
        assertTrue(Files.readString(playerFile("alice")).contains("\"passwordHash\": \"$2a$04$"));
    }

    @Test
    void loginChecksPasswordAndRecordsTheLogin() throws Exception {
        start();
        assertTrue(run("join alice", "alice: /login secret1").contains("You are not registered."));
        run("alice: /register secret1 secret1", "leave alice", "join alice");
        // wrong11 fails once and leaves 4 of the default 5 attempts; the correct password then
        // logs in, and a second /login is refused.
        String out = run("alice: /login wrong11", "alice: /login secret1", "look alice", "alice: /login secret1");
        assertTrue(out.contains("Incorrect password. (4 attempt(s) remaining)"));
        assertTrue(out.contains("Login successful! Welcome back, alice!"));
        assertFalse(out.contains("blindness"));
        assertTrue(out.contains("You are already logged in."));
        String json = Files.readString(playerFile("alice"));
        assertTrue(json.contains("\"loginCount\": 2") && json.contains("\"lastIp\": \"127.0.0.1\""));
    }

    @Test
    void logoutRestrictsAgain() throws Exception {
        start();
        run("join alice", "alice: /register secret1 secret1");
        // The move is made while logged out; the tick forced by tickAfter(0) puts alice back where
        // she stood when she logged out.
        String out = run("alice: /logout", "alice: hi", "move alice 5 64 5");
        out += tickAfter(0) + run("look alice");
        assertTrue(out.contains("You have been logged out."));
        assertTrue(out.contains("You must be logged in to chat."));
        assertTrue(out.contains("alice at 0.0 64.0 0.0, effects {blindness="));
        assertTrue(run("alice: /login secret1").contains("Login successful!"));
    }

    @Test
    void changePasswordRefusesThenChanges() throws Exception {
        // preventCommands = false lets /changepassword through while logged out, so the refusal
        // below comes from the command's own login check.
        start("protection.preventCommands = false");
        run("join alice", "alice: /register secret1 secret1", "alice: /logout");
        assertTrue(run("alice: /changepassword secret1 newpass1 newpass1").contains("You must be logged in to change"));
        // Each refused change tests one rule in turn: wrong old password, mismatched new ones, new
        // equal to old, too short. Only the last call succeeds.
        String out = run("alice: /login secret1", "alice: /changepassword wrong11 newpass1 newpass1",
                "alice: /changepassword secret1 newpass1 newpass2", "alice: /changepassword secret1 secret1 secret1",
                "alice: /changepassword secret1 abc abc", "alice: /changepassword secret1 newpass1 newpass1");
        assertTrue(out.contains("Old password is incorrect."));
        assertTrue(out.contains("New passwords do not match."));
        assertTrue(out.contains("must be different from the old one."));
        assertTrue(out.contains("at least 6 characters"));
        assertTrue(out.contains("Password changed successfully!"));
        assertTrue(run("alice: /logout", "alice: /login newpass1").contains("Login successful!"));
    }

    @Test
    void unauthenticatedPlayerIsRestricted() throws Exception {
        start();
        // give adds 3 stone. drop with no item name passes a null stack to server.drop, and the
        // move tries to leave the starting point.
        String out = run("join alice", "give alice stone 3", "alice: hello", "alice: /changepassword a b c",
                "drop alice", "move alice 5 64 5");
        // tickAfter(0) lets the next tick apply the movement rule; the 5.1 s wait then passes the
        // renewal interval before one more tick.
        out += tickAfter(0) + tickAfter(5100) + run("look alice");
        assertTrue(out.contains("You must be logged in to chat."));
        assertFalse(out.contains("<alice> hello"));
        assertTrue(out.contains("You must be logged in to use commands."));
        assertTrue(out.contains("You must be logged in to drop items."));
        assertFalse(out.contains("alice dropped"));
        // Moved back, item returned, blindness renewed after 5 s.
        assertTrue(out.contains("alice at 0.0 64.0 0.0, effects {blindness=200}, inventory [3 stone]"));
        // With all 36 slots taken, a stack thrown from the cursor lands at the player's feet.
        for (int slot = 1; slot < 36; slot++) run("give alice stone");
        assertTrue(run("drop alice diamond 2").contains("alice dropped 2 diamond"));
    }

    @Test
    void loginTimeoutKicks() throws Exception {
        // With loginTimeout = 1 second, 500 ms is too early. The next tick, about 1.2 s after the
        // joins, kicks both unauthenticated players at once.
        start("protection.loginTimeout = 1");
        run("join alice", "join bob");
        assertFalse(tickAfter(500).contains("alice left"));
        String out = tickAfter(700);
        assertTrue(out.contains("alice left: [quaraRel] You were kicked for not authenticating in time."));
        assertTrue(out.contains("bob left: [quaraRel] You were kicked for not authenticating in time."));
    }

    @Test
    void inactiveSessionExpires() throws Exception {
        start("protection.sessionTimeout = 1");
        run("join alice", "join bob", "alice: /register secret1 secret1", "bob: /register secret1 secret1");
        Thread.sleep(600);
        // alice's chat at about 600 ms is expected to reset her inactivity clock, so the tick at
        // about 1.2 s expires only bob.
        run("alice: hi");
        String out = tickAfter(600);
        // This /login, sent while alice is still logged in, is expected to count as activity too,
        // keeping her session through the tick at about 1.8 s.
        run("alice: /login secret1");
        out += tickAfter(600);
        assertTrue(out.contains("[bob] [quaraRel] Your session expired. Please /login again."));
        assertFalse(out.contains("[alice]"));
        assertTrue(run("bob: hi").contains("You must be logged in to chat."));
    }

    @Test
    void sameIpRejoinLogsInAtOnce() throws Exception {
        start("session.autoLoginSameIp = true");
        run("join bob ::1", "bob: /register secret1 secret1", "bob: /logout", "bob: /login secret1", "leave bob");
        assertTrue(run("join bob ::1").contains("Auto-logged in via IP. Welcome back, bob!"));
        assertTrue(run("/quararel info bob").contains("Last IP: 0:0:0:0:0:0:0:1"));
        assertTrue(run("leave bob", "join bob 127.0.0.2").contains("Please use /login <password>"));
    }

    @Test
    void secondConnectionRemovesTheFirst() throws Exception {
        start();
        // The second join of the same name disconnects the first; the new connection is the one
        // unauthenticated player left.
        String out = run("join alice", "join alice", "/quararel stats");
        assertTrue(out.contains("alice left: [quaraRel] You connected from another location."));
        assertTrue(out.contains("Online & Unauthenticated: 1"));
    }

    @Test
    void leavingEndsTheSession() throws Exception {
        start();
        run("join alice", "alice: /register secret1 secret1", "leave alice");
        assertTrue(run("join alice", "alice: hi").contains("You must be logged in to chat."));
    }

    @Test
    void adminManagesAccounts() throws Exception {
        start();
        run("join alice", "join bob", "alice: /register secret1 secret1");
        // After forcelogout, the look shows the restriction again. setpassword then replaces the
        // hash, and forcelogin lets alice chat without a password.
        String out = run("/quararel stats", "/quararel info alice", "/quararel forcelogout alice", "look alice",
                "/quararel setpassword alice newpass1", "/quararel forcelogin alice", "alice: hi");
        assertTrue(out.contains("Total Registered: 1\nOnline & Authenticated: 1\nOnline & Unauthenticated: 1"));
        assertTrue(out.contains("Last IP: 127.0.0.1\nLogin Count: 1\nCurrently Auth: Yes"));
        assertTrue(out.contains("[alice] [quaraRel] You have been force-logged out by an admin."));
        assertTrue(out.contains("[alice] [quaraRel] Your password was reset by an admin."));
        assertTrue(out.contains("[alice] [quaraRel] You have been force-logged in by an admin."));
        assertTrue(out.contains("<alice> hi"));
        assertTrue(run("alice: /logout", "alice: /login newpass1").contains("Login successful!"));
        assertTrue(run("/quararel unregister alice").contains("alice has been unregistered."));
        assertFalse(Files.exists(playerFile("alice")));
    }
}

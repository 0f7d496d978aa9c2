/*
 * Checks the config switches and refusal paths behind the jobs on the same harness. Each test
 * writes its own config entries through start, drives console lines and reads back the printed
 * text. Timeouts are crossed with real sleeps before a tick.
 */
package com.quararel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The rules and error paths that the jobs rest on.
 */
class RulesTest extends ServerTest {

    @Test
    void failedAttemptsCountDownToAKick() throws Exception {
        start("protection.maxLoginAttempts = 2");
        run("join alice", "alice: /register secret1 secret1", "alice: /logout");
        // With a limit of 2, the remaining count goes 1 then 0, and reaching 0 kicks alice within
        // the same run.
        String out = run("alice: /login wrong11", "alice: /login wrong22");
        assertTrue(out.contains("(1 attempt(s) remaining)"));
        assertTrue(out.contains("(0 attempt(s) remaining)"));
        assertTrue(out.contains("alice left: [quaraRel] Too many failed login attempts. You have been kicked."));
    }

    @Test
    void protectionSwitchesTurnTheirRulesOff() throws Exception {
        start("protection.applyBlindness = false", "protection.preventDrop = false", "protection.preventMovement = false",
                "protection.preventChat = false", "protection.preventCommands = false");
        // With every protection off, chat, the drop and the move all go through, and /logout
        // before any login only reports it.
        String out = run("join alice", "give alice stone", "alice: hello", "alice: /logout", "drop alice", "move alice 5 64 5");
        out += tickAfter(0) + run("look alice");
        assertTrue(out.contains("<alice> hello"));
        assertTrue(out.contains("[alice] [quaraRel] You are not logged in."));
        assertTrue(out.contains("alice dropped 1 stone"));
        // Empty effects means no blindness was applied, and the position kept is the one moved to.
        assertTrue(out.contains("alice at 5.0 64.0 5.0, effects {}, inventory []"));
    }

    @Test
    void noAccountNeededWhenRegistrationIsNotRequired() throws Exception {
        start("security.requireRegistration = false", "protection.loginTimeout = 1");
        String out = run("join carol", "give carol stone", "carol: hello", "drop carol", "move carol 5 64 5");
        // 1100 ms is past the 1 s loginTimeout, yet with registration not required no kick
        // follows.
        out += tickAfter(1100) + run("look carol");
        assertTrue(out.contains("Please use /register <password> <password>"));
        assertTrue(out.contains("<carol> hello"));
        assertTrue(out.contains("carol dropped 1 stone"));
        assertTrue(out.contains("carol at 5.0 64.0 5.0, effects {}, inventory []"));
        assertFalse(out.contains("carol left"));
    }

    @Test
    void logoutStartsAFreshLoginTimerWhereThePlayerStands() throws Exception {
        start("protection.loginTimeout = 1");
        run("join alice", "alice: /register secret1 secret1", "move alice 3 64 3");
        Thread.sleep(1100);
        // The sleep takes alice past the 1 s timeout counted from her join. logout starts a new
        // timer, so this tick does not kick her, and the move to 9 64 9 is undone to 3 64 3, where
        // she logged out.
        run("alice: /logout", "move alice 9 64 9");
        String out = tickAfter(0) + run("look alice");
        assertFalse(out.contains("alice left"));
        assertTrue(out.contains("alice at 3.0 64.0 3.0"));
        assertTrue(tickAfter(1100).contains("alice left: [quaraRel] You were kicked for not authenticating in time."));
    }

    @Test
    void ipAutoLoginEndsWithItsWindow() throws Exception {
        start("session.autoLoginSameIp = true", "session.autoLoginIpDuration = 1");
        run("join alice", "alice: /register secret1 secret1", "leave alice");
        Thread.sleep(1100);
        // After the 1 s window, the same IP again needs /login.
        assertTrue(run("join alice").contains("Please use /login <password>"));
    }

    @Test
    void adminCommandsRefuseAndNeedLevelTwo() throws Exception {
        start();
        run("join alice", "alice: /register secret1 secret1", "join bob");
        // At player level the requires check hides the /quararel node, so the line parses to no
        // command.
        assertTrue(run("alice: /quararel stats").contains("[alice] Unknown or incomplete command"));
        String out = run("/quararel info nobody", "/quararel setpassword alice abc", "/quararel setpassword bob newpass1",
                "/quararel unregister bob", "/quararel forcelogin bob", "/quararel forcelogout bob", "/quararel info bob");
        // info nobody fails in EntityArgument.getPlayer, since no such player is online.
        assertTrue(out.contains("No player was found"));
        assertTrue(out.contains("[Server] [quaraRel] Password must be at least 6 characters long."));
        // Four pieces mean exactly three occurrences, coming from the bob commands that need an
        // account.
        assertTrue(out.split("Player is not registered.", -1).length == 4);
        assertTrue(out.contains("[Server] [quaraRel] Player is not logged in."));
        assertTrue(out.contains("bob is NOT registered."));
    }

    @Test
    void unreadablePlayerFilesAreSkipped() throws Exception {
        start();
        run("join alice", "alice: /register secret1 secret1");
        Files.writeString(playerFile("bob"), "{ not json");
        // bob's file is unreadable JSON, and alice.json copies alice's record under another name;
        // neither adds a second registration.
        Files.copy(playerFile("alice"), playerFile("alice").resolveSibling("alice.json"));
        restart();
        assertTrue(run("/quararel stats").contains("Total Registered: 1"));
        assertTrue(run("join alice", "alice: /login secret1").contains("Login successful!"));
    }
}

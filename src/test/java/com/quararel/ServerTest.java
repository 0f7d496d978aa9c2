package com.quararel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModContainer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the server stand-in with the mod loaded as the game loads it, on a fresh world per test,
 * and drives it with console lines.
 */
abstract class ServerTest {

    @TempDir
    Path world;
    MinecraftServer server;

    /** Starts on a world whose config holds bcryptCost = 4 and the given dotted entries. */
    void start(String... config) throws Exception {
        Path file = world.resolve("serverconfig/quararel/quararel-server.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "security.bcryptCost = 4\n" + String.join("\n", config) + "\n");
        restart();
    }

    void restart() throws Exception {
        if (server != null) server.stop();
        ModContainer.load(QuaraRelMod.class.getName());
        server = MinecraftServer.start(world);
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    /** Runs the lines at the console and returns what they printed. */
    String run(String... lines) {
        server.output.clear();
        for (String line : lines) Main.runLine(server, line);
        return String.join("\n", server.output);
    }

    /** Waits, then runs one tick and returns what it printed. */
    String tickAfter(long millis) throws InterruptedException {
        Thread.sleep(millis);
        server.output.clear();
        server.tick();
        return String.join("\n", server.output);
    }

    Path playerFile(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return world.resolve("quararel/players/" + uuid + ".json");
    }
}

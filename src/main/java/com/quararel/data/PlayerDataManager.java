/*
 * Keeps every account record in memory, keyed by UUID, plus a second map from lower-cased username
 * to UUID. It mirrors each record to its own JSON file in the world folder. load fills both maps
 * from those files, register and remove update the maps and the files together, and save or
 * saveAll rewrite files from memory. Both maps are ConcurrentHashMaps, but register and remove
 * update them in two separate steps.
 */
package com.quararel.data;

import com.quararel.QuaraRelMod;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Manages loading/saving all player authentication data for the quaraRel mod.
 * Data is stored as individual JSON files in:
 *   <world>/quararel/players/<uuid>.json
 */
public class PlayerDataManager {

    /**
     * Pretty printing makes each saved file indented, readable JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path dataDirectory;
    private final Map<UUID, PlayerData> playerDataMap = new ConcurrentHashMap<>();
    // Index: username -> UUID for quick lookup
    private final Map<String, UUID> usernameIndex = new ConcurrentHashMap<>();

    /**
     * No disk access happens here. load must run first to create the directory, because a save
     * into a missing directory fails with an IOException, which is only logged.
     */
    public PlayerDataManager(MinecraftServer server) {
        this.dataDirectory = server.getWorldPath(LevelResource.ROOT)
            .resolve("quararel").resolve("players");
    }

    // ── Load all data on server start ─────────────────────────────────────
    public void load() {
        try {
            Files.createDirectories(dataDirectory);

            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dataDirectory, "*.json")) {
                for (Path file : stream) {
                    try {
                        String json = Files.readString(file, StandardCharsets.UTF_8);
                        PlayerData data = GSON.fromJson(json, PlayerData.class);
                        // The UUID comes from the file name, not the file content. A name that is
                        // not a valid UUID throws, and the catch below logs that file and skips
                        // it.
                        String fileName = file.getFileName().toString().replace(".json", "");
                        UUID uuid = UUID.fromString(fileName);
                        playerDataMap.put(uuid, data);
                        // Names are lower-cased here, the same way as in register, so lookups
                        // match.
                        usernameIndex.put(data.getUsername().toLowerCase(), uuid);
                    } catch (Exception e) {
                        // One unreadable file is logged and skipped, so it does not stop the rest
                        // from loading.
                        QuaraRelMod.LOGGER.error("Failed to load player data from {}: {}", file, e.getMessage());
                    }
                }
            }
            QuaraRelMod.LOGGER.info("quaraRel loaded {} player records.", playerDataMap.size());
        } catch (IOException e) {
            QuaraRelMod.LOGGER.error("Failed to load quaraRel player data: {}", e.getMessage());
        }
    }

    // ── Save a single player ───────────────────────────────────────────────
    public void save(UUID uuid) {
        PlayerData data = playerDataMap.get(uuid);
        if (data == null) return;

        Path file = dataDirectory.resolve(uuid.toString() + ".json");
        try {
            String json = GSON.toJson(data);
            // CREATE together with TRUNCATE_EXISTING replaces the whole file with the current
            // record every time.
            Files.writeString(file, json, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
        } catch (IOException e) {
            QuaraRelMod.LOGGER.error("Failed to save player data for {}: {}", uuid, e.getMessage());
        }
    }

    // ── Save all players ───────────────────────────────────────────────────
    public void saveAll() {
        // Each record is written to its own file, so a failure for one UUID is logged and the loop
        // goes on to the others.
        playerDataMap.keySet().forEach(this::save);
    }

    // ── Lookup ─────────────────────────────────────────────────────────────
    public boolean isRegistered(UUID uuid) {
        return playerDataMap.containsKey(uuid);
    }

    public boolean isUsernameRegistered(String username) {
        return usernameIndex.containsKey(username.toLowerCase());
    }

    public PlayerData getOrCreate(UUID uuid, String username) {
        return playerDataMap.computeIfAbsent(uuid, k -> null);
    }

    public PlayerData get(UUID uuid) {
        return playerDataMap.get(uuid);
    }

    // ── Register new player ────────────────────────────────────────────────
    public void register(UUID uuid, String username, String passwordHash, String ip) {
        // An existing record for the same UUID is replaced without any check, and the new record
        // is written to disk immediately.
        PlayerData data = new PlayerData(username, passwordHash, ip);
        playerDataMap.put(uuid, data);
        usernameIndex.put(username.toLowerCase(), uuid);
        save(uuid);
    }

    // ── Remove player data ─────────────────────────────────────────────────
    public void remove(UUID uuid) {
        // The username of the removed record is needed to clear its index entry. An unknown UUID
        // does nothing at all, not even a file delete.
        PlayerData data = playerDataMap.remove(uuid);
        if (data != null) {
            usernameIndex.remove(data.getUsername().toLowerCase());
            Path file = dataDirectory.resolve(uuid.toString() + ".json");
            try {
                Files.deleteIfExists(file);
            } catch (IOException e) {
                QuaraRelMod.LOGGER.error("Failed to delete player data for {}: {}", uuid, e.getMessage());
            }
        }
    }

    public int getTotalRegistered() {
        return playerDataMap.size();
    }
}

/*
 * On each login, at highest priority, scans the server's player list for another player object
 * with the joining player's UUID and disconnects it with a message, logging the removal, so the
 * newest connection for that account is the one kept.
 */
package com.quararel.events;

import com.quararel.QuaraRelMod;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Prevents duplicate session logins. When a player logs in while already
 * connected elsewhere, the old session is silently removed via connection.disconnect().
 */
public class SessionKickHandler {

    private static final String KICK_MSG_1 = "You logged in from another location";
    private static final String KICK_MSG_2 = "You are already connected to this server";

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer newPlayer)) return;

        MinecraftServer server = newPlayer.getServer();
        if (server == null) return;

        for (ServerPlayer existing : server.getPlayerList().getPlayers()) {
            // The reference check keeps the joining player from matching itself; only a different
            // object with the same UUID is removed.
            if (existing != newPlayer && existing.getUUID().equals(newPlayer.getUUID())) {
                QuaraRelMod.LOGGER.info("[quaraRel] Silently removing duplicate session for {}",
                        newPlayer.getGameProfile().getName());
                existing.connection.disconnect(
                        Component.literal("§e[quaraRel] You connected from another location."));
                // Stops at the first match, so each login disconnects at most one older session.
                break;
            }
        }
    }
}

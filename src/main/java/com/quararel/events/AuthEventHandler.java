package com.quararel.events;

import com.quararel.QuaraRelMod;
import com.quararel.config.QuaraRelConfig;
import com.quararel.data.PlayerData;
import com.quararel.data.PlayerDataManager;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Main authentication event handler for quaraRel.
 * Handles login/logout events, periodic auth checks, and player restrictions.
 */
public class AuthEventHandler {

    // Map to track login timeout timers
    private final Map<UUID, Long> joinTimes = new ConcurrentHashMap<>();
    // Map to track periodic blindness reapplication
    private final Map<UUID, Long> lastBlindnessApply = new ConcurrentHashMap<>();
    // Position tracking to freeze player movement when not authenticated
    private final Map<UUID, double[]> frozenPositions = new ConcurrentHashMap<>();

    public static final int BLINDNESS_DURATION_TICKS = 200; // 10 seconds, reapplied periodically
    /**
     * 200 ticks is 10 s at 20 ticks per second. Refreshing every 5 s renews the effect while about
     * 5 s are still left, so blindness does not lapse while the player is unauthenticated.
     */
    private static final long BLINDNESS_REFRESH_INTERVAL_MS = 5000; // reapply every 5 seconds

    /**
     * The join time and freeze point are recorded before the auto-login check. An auto-login drops
     * the freeze point but keeps the join time, and the tick loop ignores that time while the
     * player stays authenticated.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID uuid = player.getUUID();
        PlayerDataManager dataManager = QuaraRelMod.getPlayerDataManager();
        if (dataManager == null) return;

        // Record join time
        joinTimes.put(uuid, System.currentTimeMillis());

        // Store initial position for movement freezing
        frozenPositions.put(uuid, new double[]{player.getX(), player.getY(), player.getZ()});

        boolean registered = dataManager.isRegistered(uuid);

        // Check auto-login via IP binding
        if (registered && QuaraRelConfig.SERVER.autoLoginSameIp.get()) {
            PlayerData data = dataManager.get(uuid);
            if (data != null) {
                // A null address never matches, so a failed lookup forces a manual login.
                String currentIp = getPlayerIp(player);
                // The config value is in seconds, so 3600 becomes 3,600,000 ms. A value of 0 or
                // less turns auto-login off.
                long ipBindDuration = QuaraRelConfig.SERVER.autoLoginIpDuration.get() * 1000L;
                long timeSinceLogin = System.currentTimeMillis() - data.getLastLogin();

                if (currentIp != null && currentIp.equals(data.getLastIp())
                        && ipBindDuration > 0 && timeSinceLogin < ipBindDuration) {
                    // Auto-login: IP matches and within duration
                    data.setAuthenticated(true);
                    // Resetting lastLogin restarts the window, so each auto-login inside it
                    // extends the binding.
                    data.setLastLogin(System.currentTimeMillis());
                    data.setLastIp(currentIp);
                    data.incrementLoginCount();
                    dataManager.save(uuid);

                    frozenPositions.remove(uuid);

                    player.sendSystemMessage(Component.literal(
                            "§a[quaraRel] Auto-logged in via IP. Welcome back, " +
                                    player.getGameProfile().getName() + "!"));
                    return;
                }
            }
        }

        // Normal flow
        if (!registered) {
            player.sendSystemMessage(Component.literal(
                    "§e[quaraRel] Please use §a/register <password> <password> §eto create your account."));
        } else {
            player.sendSystemMessage(Component.literal(
                    "§e[quaraRel] Please use §a/login <password> §eto authenticate."));
        }

        // Apply blindness if configured
        if (QuaraRelConfig.SERVER.applyBlindness.get() && isNotAuthenticated(player)) {
            applyBlindness(player);
        }
    }

    /**
     * Clearing all tracking and the authenticated flag means the next join starts a fresh timer
     * and needs a login again, unless IP auto-login applies.
     */
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        UUID uuid = player.getUUID();
        joinTimes.remove(uuid);
        lastBlindnessApply.remove(uuid);
        frozenPositions.remove(uuid);

        PlayerDataManager dataManager = QuaraRelMod.getPlayerDataManager();
        if (dataManager != null) {
            PlayerData data = dataManager.get(uuid);
            if (data != null) {
                data.setAuthenticated(false);
            }
        }
    }

    /**
     * Authenticated players only get the session check. Everyone else who is restricted gets the
     * blindness refresh and the login timeout.
     */
    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        PlayerDataManager dataManager = QuaraRelMod.getPlayerDataManager();
        if (dataManager == null) return;

        long now = System.currentTimeMillis();
        final int loginTimeout = QuaraRelConfig.SERVER.loginTimeout.get();
        final int sessionTimeout = QuaraRelConfig.SERVER.sessionTimeout.get();

        // A copy, as a login-timeout kick removes the player from the live list at once.
        for (ServerPlayer player : List.copyOf(event.getServer().getPlayerList().getPlayers())) {
            UUID uuid = player.getUUID();
            PlayerData data = dataManager.get(uuid);

            if (data != null && data.isAuthenticated()) {
                // Check session/activity timeout
                if (sessionTimeout > 0 && data.getLastActivity() > 0) {
                    long timeSinceActivity = now - data.getLastActivity();
                    // For example, a sessionTimeout of 600 expires the session after 600,000 ms
                    // without activity.
                    if (timeSinceActivity > sessionTimeout * 1000L) {
                        data.setAuthenticated(false);
                        // Restart the login timer so the player gets time to log in again
                        onPlayerDeauthenticated(player);
                        player.sendSystemMessage(Component.literal(
                                "§e[quaraRel] Your session expired. Please /login again."));
                        if (QuaraRelConfig.SERVER.applyBlindness.get()) {
                            applyBlindness(player);
                        }
                    }
                }
                continue; // authenticated and still active
            }

            // --- Not authenticated ---
            // A player with no account is left alone when requireRegistration is off.
            if (!isNotAuthenticated(player)) continue;

            // Periodic blindness reapplication
            if (QuaraRelConfig.SERVER.applyBlindness.get()) {
                Long lastApply = lastBlindnessApply.get(uuid);
                // The effect is re-added at most every 5 s rather than on every tick.
                if (lastApply == null || now - lastApply > BLINDNESS_REFRESH_INTERVAL_MS) {
                    applyBlindness(player);
                    lastBlindnessApply.put(uuid, now);
                }
            }

            // Login timeout check
            if (loginTimeout > 0) {
                Long joinTime = joinTimes.get(uuid);
                // A player with no recorded join time is never kicked here.
                if (joinTime != null && (now - joinTime) > loginTimeout * 1000L) {
                    player.connection.disconnect(Component.literal(
                            "§c[quaraRel] You were kicked for not authenticating in time."));
                }
            }
        }
    }

    /**
     * HIGHEST priority cancels the toss before lower-priority listeners act on it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onItemDrop(ItemTossEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!QuaraRelConfig.SERVER.preventDrop.get()) return;

        if (isNotAuthenticated(player)) {
            // Cancel the toss
            event.setCanceled(true);

            // Give the item back to the player
            ItemEntity itemEntity = event.getEntity();
            // The tossed entity's stack is left untouched, and the copy is what goes back to the
            // player.
            ItemStack stack = itemEntity.getItem().copy();
            if (!stack.isEmpty()) {
                // add() takes whatever it inserts out of the stack, so a non-empty stack means
                // only part of it fit.
                boolean added = player.getInventory().add(stack);
                if (!added || !stack.isEmpty()) {
                    // If inventory full, drop the rest at the player's feet; this form posts
                    // no toss event, so it does not come back here.
                    player.drop(stack, false, false);
                }
            }

            player.sendSystemMessage(Component.literal(
                    "§c[quaraRel] You must be logged in to drop items."));
        }
    }

    /**
     * A player with no stored point is not held in place, for example after onPlayerAuthenticated
     * or an IP auto-login.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!QuaraRelConfig.SERVER.preventMovement.get()) return;

        if (isNotAuthenticated(player)) {
            double[] pos = frozenPositions.get(player.getUUID());
            if (pos != null) {
                double dx = Math.abs(player.getX() - pos[0]);
                double dz = Math.abs(player.getZ() - pos[2]);
                // Only horizontal movement is checked; Y changes (e.g. gravity) are allowed
                if (dx > 0.05 || dz > 0.05) {
                    // The teleport also restores the stored Y, so any fall is undone once
                    // horizontal drift triggers it.
                    player.teleportTo(pos[0], pos[1], pos[2]);
                }
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        recordActivity(player);
        if (!QuaraRelConfig.SERVER.preventChat.get()) return;

        if (isNotAuthenticated(player)) {
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal(
                    "§c[quaraRel] You must be logged in to chat."));
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) return;
        recordActivity(player);
        if (!QuaraRelConfig.SERVER.preventCommands.get()) return;

        if (isNotAuthenticated(player)) {
            // This is a case-insensitive prefix match, so any command text that begins with these
            // words passes.
            String input = event.getParseResults().getReader().getString().trim().toLowerCase();
            // Allow auth commands through
            if (input.startsWith("login") || input.startsWith("register") ||
                    input.startsWith("quararel")) {
                return;
            }
            event.setCanceled(true);
            player.sendSystemMessage(Component.literal(
                    "§c[quaraRel] You must be logged in to use commands."));
        }
    }

    /**
     * This only ends movement freezing. The other restrictions follow the authenticated flag in
     * PlayerData.
     */
    public void onPlayerAuthenticated(ServerPlayer player) {
        frozenPositions.remove(player.getUUID());
    }

    /**
     * After /logout, a forced logout or an expired session: a fresh login timer from now, and the
     * player held where they stand.
     */
    public void onPlayerDeauthenticated(ServerPlayer player) {
        joinTimes.put(player.getUUID(), System.currentTimeMillis());
        frozenPositions.put(player.getUUID(), new double[]{player.getX(), player.getY(), player.getZ()});
    }

    /**
     * Chat and commands of a logged-in player keep the session alive.
     */
    private void recordActivity(ServerPlayer player) {
        PlayerDataManager dataManager = QuaraRelMod.getPlayerDataManager();
        PlayerData data = dataManager == null ? null : dataManager.get(player.getUUID());
        if (data != null && data.isAuthenticated()) {
            data.updateActivity();
        }
    }

    /**
     * With no data manager every player counts as authenticated and all restrictions lapse. A
     * player with no data counts as not authenticated only while requireRegistration is on.
     */
    private boolean isNotAuthenticated(ServerPlayer player) {
        PlayerDataManager dataManager = QuaraRelMod.getPlayerDataManager();
        if (dataManager == null) return false;

        PlayerData data = dataManager.get(player.getUUID());
        if (data == null) return QuaraRelConfig.SERVER.requireRegistration.get();
        return !data.isAuthenticated();
    }

    private void applyBlindness(ServerPlayer player) {
        // Amplifier 0 is the base level. The three false flags make the effect non-ambient and
        // hide its particles and icon.
        player.addEffect(new MobEffectInstance(
                MobEffects.BLINDNESS, BLINDNESS_DURATION_TICKS, 0, false, false, false));
    }

    private String getPlayerIp(ServerPlayer player) {
        try {
            String addr = player.connection.getRemoteAddress().toString().replaceAll("[/\\[\\]]", "");
            // Format: /x.x.x.x:port or /[ipv6]:port; strip only the trailing port
            int portSep = addr.lastIndexOf(':');
            return portSep >= 0 ? addr.substring(0, portSep) : addr;
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Handles /login <password>. After the source, manager and registration checks, an
 * already-authenticated player gets success without any password check. Failed attempts are
 * counted on PlayerData and compared with the configured maxLoginAttempts, where 0 or below
 * disables the limit. Reaching the limit disconnects the player, both on the failing attempt and
 * on any later try. A correct password sets the authenticated flag, last login time, IP and login
 * count, saves, removes blindness and tells the AuthEventHandler to end the freeze.
 */
package com.quararel.commands;

import com.quararel.QuaraRelMod;
import com.quararel.config.QuaraRelConfig;
import com.quararel.data.PlayerData;
import com.quararel.data.PlayerDataManager;
import com.quararel.security.PasswordUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

public class LoginCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("login")
                .then(Commands.argument("password", StringArgumentType.string())
                        .executes(LoginCommand::execute)));
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§cThis command can only be run by a player."));
            return 0;
        }

        PlayerDataManager manager = QuaraRelMod.getPlayerDataManager();
        if (manager == null) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] Server data not ready. Try again."));
            return 0;
        }

        PlayerData data = manager.get(player.getUUID());
        if (data == null) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] You are not registered. Use /register <password> <confirmPassword> first."));
            return 0;
        }

        // Returns 1, so a repeated /login counts as success even though nothing changes.
        if (data.isAuthenticated()) {
            player.sendSystemMessage(Component.literal("§e[quaraRel] You are already logged in."));
            return 1;
        }

        // Check max attempts
        int maxAttempts = QuaraRelConfig.SERVER.maxLoginAttempts.get();
        // Checked before the password is read, so a player already at the limit is kicked without
        // the guess being tested. For example, with a max of 3 and 3 failures recorded, the player
        // is disconnected at once.
        if (maxAttempts > 0 && data.getFailedAttempts() >= maxAttempts) {
            player.connection.disconnect(Component.literal("§c[quaraRel] Too many failed login attempts. You have been kicked."));
            return 0;
        }

        String password = StringArgumentType.getString(ctx, "password");

        if (PasswordUtil.verify(password, data.getPasswordHash())) {
            data.setAuthenticated(true);
            data.setLastLogin(System.currentTimeMillis());

            // Track last IP
            String ip = getPlayerIp(player);
            data.setLastIp(ip);
            data.incrementLoginCount();

            // One save call, made after every field is set, covers lastLogin, lastIp and
            // loginCount together.
            manager.save(player.getUUID());

            // Remove blindness and end the freeze
            player.removeEffect(MobEffects.BLINDNESS);
            // Blindness is removed before the handler is told, and both happen only after the
            // save.
            QuaraRelMod.getAuthEventHandler().onPlayerAuthenticated(player);

            player.sendSystemMessage(Component.literal("§a[quaraRel] Login successful! Welcome back, " + player.getGameProfile().getName() + "!"));
            QuaraRelMod.LOGGER.info("[quaraRel] {} logged in (IP: {})", player.getGameProfile().getName(), ip);
        } else {
            data.incrementFailedAttempts();
            // For example, with a max of 5 and failures now at 2, remaining is 3. With a max of 0,
            // remaining is -1 and the hint below is left off.
            int remaining = maxAttempts > 0 ? maxAttempts - data.getFailedAttempts() : -1;
            String msg = "§c[quaraRel] Incorrect password.";
            if (remaining >= 0) msg += " §e(" + remaining + " attempt(s) remaining)";
            player.sendSystemMessage(Component.literal(msg));
            // The limit is shown as "∞" when it is disabled.
            QuaraRelMod.LOGGER.warn("[quaraRel] Failed login attempt for {} (IP: {}) [{}/{}]",
                    player.getGameProfile().getName(), getPlayerIp(player),
                    data.getFailedAttempts(), maxAttempts > 0 ? maxAttempts : "∞");

            // Kick player on max attempts
            if (maxAttempts > 0 && data.getFailedAttempts() >= maxAttempts) {
                // For example, with a max of 3, the third wrong password raises failures to 3 and
                // kicks at once rather than on the next try.
                player.connection.disconnect(Component.literal("§c[quaraRel] Too many failed login attempts. You have been kicked."));
            }
            return 0;
        }
        return 1;
    }

    private static String getPlayerIp(ServerPlayer player) {
        try {
            String addr = player.connection.getRemoteAddress().toString().replaceAll("[/\\[\\]]", "");
            // Strip only the trailing port so IPv6 addresses stay intact
            int colon = addr.lastIndexOf(':');
            // With no colon present, the whole stripped string is returned.
            return colon >= 0 ? addr.substring(0, colon) : addr;
        } catch (Exception e) {
            // Any exception gives the literal "unknown", which a successful login then stores as
            // the last IP.
            return "unknown";
        }
    }
}

/*
 * Handles /register. It checks that the sender is an unregistered player, that both password
 * entries match and that PasswordUtil.validate accepts the password, then stores a hashed record
 * through PlayerDataManager. The new account is then logged in at once: its session data is marked
 * authenticated, saved again and reported to the auth event handler. Each failure sends a message
 * and returns 0, and only a completed registration returns 1.
 */
package com.quararel.commands;

import com.quararel.QuaraRelMod;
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

public class RegisterCommand {

    /**
     * Both arguments hang under the literal and only the innermost node executes, so the command
     * needs exactly two arguments. string() accepts one word or a quoted phrase, so a quoted
     * password may contain spaces.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.literal("register")
                .then(Commands.argument("password", StringArgumentType.string())
                    .then(Commands.argument("confirmPassword", StringArgumentType.string())
                        .executes(RegisterCommand::execute)
                    )
                )
        );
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

        // Already registered?
        if (manager.isRegistered(player.getUUID())) {
            player.sendSystemMessage(Component.literal("§e[quaraRel] You are already registered. Use /login <password> to authenticate."));
            return 0;
        }

        String password = StringArgumentType.getString(ctx, "password");
        String confirm = StringArgumentType.getString(ctx, "confirmPassword");

        // Password match check
        if (!password.equals(confirm)) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] Passwords do not match."));
            return 0;
        }

        // Password validation
        String validationError = PasswordUtil.validate(password);
        // validate returns null for an acceptable password; any other value is the message shown
        // after the prefix.
        if (validationError != null) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] " + validationError));
            return 0;
        }

        String hash = PasswordUtil.hash(password);
        String ip = getPlayerIp(player);

        // register already writes the file once. The block below then sets authenticated, which
        // stamps the session times and clears failed attempts, and sets lastLogin and raises
        // loginCount from 0 to 1 before saving the same file again.
        manager.register(player.getUUID(), player.getGameProfile().getName(), hash, ip);

        // Auto-login after register
        PlayerData data = manager.get(player.getUUID());
        if (data != null) {
            data.setAuthenticated(true);
            data.setLastLogin(System.currentTimeMillis());
            data.incrementLoginCount();
            manager.save(player.getUUID());
        }

        // Lifts the blindness given to unauthenticated players, and the freeze.
        player.removeEffect(MobEffects.BLINDNESS);
        QuaraRelMod.getAuthEventHandler().onPlayerAuthenticated(player);
        player.sendSystemMessage(Component.literal("§a[quaraRel] Account created and logged in! Welcome, " + player.getGameProfile().getName() + "!"));
        QuaraRelMod.LOGGER.info("[quaraRel] {} registered (IP: {})", player.getGameProfile().getName(), ip);
        return 1;
    }

    /**
     * Any exception while reading the connection yields "unknown" instead of stopping the
     * registration, so the record and log line always get some IP string.
     */
    private static String getPlayerIp(ServerPlayer player) {
        try {
            // Every slash and square bracket is removed, so an IPv4 remote address of the form
            // "/host:port" becomes "host:port", and a bracketed IPv6 address loses its brackets
            // before the port is cut.
            String addr = player.connection.getRemoteAddress().toString().replaceAll("[/\\[\\]]", "");
            // Strip only the trailing port so IPv6 addresses stay intact
            int colon = addr.lastIndexOf(':');
            return colon >= 0 ? addr.substring(0, colon) : addr;
        } catch (Exception e) {
            return "unknown";
        }
    }
}

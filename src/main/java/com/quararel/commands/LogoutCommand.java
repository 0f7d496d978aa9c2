/*
 * /logout clears the player's in-memory authenticated flag and tells the shared AuthEventHandler
 * to restart its unauthenticated handling. When applyBlindness is set, it also reapplies blindness
 * for the handler's join duration. Unlike /login, it never calls save.
 */
package com.quararel.commands;

import com.quararel.QuaraRelMod;
import com.quararel.config.QuaraRelConfig;
import com.quararel.data.PlayerData;
import com.quararel.data.PlayerDataManager;
import com.quararel.events.AuthEventHandler;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class LogoutCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("logout")
                .executes(LogoutCommand::execute));
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Only a player entity can log itself out; other sources fail here.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            source.sendFailure(Component.literal("§cThis command can only be run by a player."));
            return 0;
        }

        PlayerDataManager manager = QuaraRelMod.getPlayerDataManager();
        if (manager == null) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] Server data not ready."));
            return 0;
        }

        PlayerData data = manager.get(player.getUUID());
        // Unregistered players and players already logged out get the same message and return
        // code.
        if (data == null || !data.isAuthenticated()) {
            player.sendSystemMessage(Component.literal("§e[quaraRel] You are not logged in."));
            return 0;
        }

        // Only the flag in memory changes. It is cleared before the handler is notified.
        data.setAuthenticated(false);
        QuaraRelMod.getAuthEventHandler().onPlayerDeauthenticated(player);

        // Apply blindness again
        if (QuaraRelConfig.SERVER.applyBlindness.get()) {
            // The same 10 seconds as on join, at amplifier 0. The three false flags turn off
            // ambient, visible particles and the effect icon.
            player.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, AuthEventHandler.BLINDNESS_DURATION_TICKS, 0, false, false, false));
        }

        player.sendSystemMessage(Component.literal("§a[quaraRel] You have been logged out. Use /login <password> to authenticate again."));
        // Logs the player name only.
        QuaraRelMod.LOGGER.info("[quaraRel] {} logged out.", player.getGameProfile().getName());
        return 1;
    }
}

/*
 * Implements /changepassword for a player who is already logged in. The checks run in a fixed
 * order: player source, manager ready, registered, authenticated, old password verifies, new
 * password matches its confirmation, differs from the old one, and passes PasswordUtil.validate.
 * The first failure messages the player and returns 0. Only after every check passes is the new
 * hash stored on the PlayerData and save called for that player's UUID, returning 1.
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

public class ChangePasswordCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // StringArgumentType.string() accepts a single word or a quoted phrase, so a password
        // containing spaces must be typed in quotes.
        dispatcher.register(Commands.literal("changepassword")
                .then(Commands.argument("oldPassword", StringArgumentType.string())
                .then(Commands.argument("newPassword", StringArgumentType.string())
                .then(Commands.argument("confirmNewPassword", StringArgumentType.string())
                .executes(ChangePasswordCommand::execute)))));
    }

    private static int execute(CommandContext<CommandSourceStack> ctx) {
        CommandSourceStack source = ctx.getSource();
        // Console and command-block sources have no ServerPlayer entity, so they are refused here.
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
        if (data == null) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] You are not registered."));
            return 0;
        }

        // Being registered is not enough; the session must have passed /login or an admin force
        // login first.
        if (!data.isAuthenticated()) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] You must be logged in to change your password."));
            return 0;
        }

        String oldPassword = StringArgumentType.getString(ctx, "oldPassword");
        String newPassword = StringArgumentType.getString(ctx, "newPassword");
        String confirmNew  = StringArgumentType.getString(ctx, "confirmNewPassword");

        // The old password is verified before the new pair is compared. A wrong old password is
        // therefore reported even when the new passwords also mismatch.
        if (!PasswordUtil.verify(oldPassword, data.getPasswordHash())) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] Old password is incorrect."));
            return 0;
        }

        if (!newPassword.equals(confirmNew)) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] New passwords do not match."));
            return 0;
        }

        // This is an exact string comparison. Because validate runs afterwards, a reused password
        // gets this message rather than a validation error.
        if (newPassword.equals(oldPassword)) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] New password must be different from the old one."));
            return 0;
        }

        String validationError = PasswordUtil.validate(newPassword);
        if (validationError != null) {
            player.sendSystemMessage(Component.literal("§c[quaraRel] " + validationError));
            return 0;
        }

        String newHash = PasswordUtil.hash(newPassword);
        // The hash is replaced in memory first, then save is called for this player's UUID only.
        data.setPasswordHash(newHash);
        manager.save(player.getUUID());

        player.sendSystemMessage(Component.literal("§a[quaraRel] Password changed successfully!"));
        // Only the player's name is logged, never a password.
        QuaraRelMod.LOGGER.info("[quaraRel] {} changed their password.", player.getGameProfile().getName());
        return 1;
    }
}

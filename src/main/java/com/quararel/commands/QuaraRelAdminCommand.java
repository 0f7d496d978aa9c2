/*
 * Registers the /quararel admin tree, usable only by sources with permission level 2. Each player
 * subcommand resolves exactly one online player through EntityArgument, so accounts of offline
 * players cannot be targeted. A selector that matches no player throws CommandSyntaxException,
 * which Brigadier reports. setpassword, unregister and forcelogin change stored data through the
 * manager, while forcelogout only flips the flag in memory. Changing subcommands pass true to
 * sendSuccess; info and stats pass false.
 */
package com.quararel.commands;

import com.quararel.QuaraRelMod;
import com.quararel.data.PlayerData;
import com.quararel.data.PlayerDataManager;
import com.quararel.security.PasswordUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

/**
 * Admin commands:
 *   /quararel setpassword <player> <newPassword>
 *   /quararel unregister  <player>
 *   /quararel forcelogin  <player>
 *   /quararel forcelogout <player>
 *   /quararel info        <player>
 *   /quararel stats
 */
public class QuaraRelAdminCommand {

    /**
     * The requires check guards every subcommand below, and Brigadier also leaves the whole tree
     * out for sources that fail it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("quararel")
                .requires(src -> src.hasPermission(2)) // op level 2

                // /quararel setpassword <player> <newPassword>
                .then(Commands.literal("setpassword")
                        .then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("newPassword", StringArgumentType.string())
                                        .executes(QuaraRelAdminCommand::setPassword))))

                // /quararel unregister <player>
                .then(Commands.literal("unregister")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(QuaraRelAdminCommand::unregister)))

                // /quararel forcelogin <player>
                .then(Commands.literal("forcelogin")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(QuaraRelAdminCommand::forceLogin)))

                // /quararel forcelogout <player>
                .then(Commands.literal("forcelogout")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(QuaraRelAdminCommand::forceLogout)))

                // /quararel info <player>
                .then(Commands.literal("info")
                        .then(Commands.argument("player", EntityArgument.player())
                                .executes(QuaraRelAdminCommand::info)))

                // /quararel stats
                .then(Commands.literal("stats")
                        .executes(QuaraRelAdminCommand::stats))
        );
    }

    /**
     * Validation runs before the lookup, so a password that fails validation is rejected even for
     * an unregistered target. No old password or confirmation is asked for, and the authenticated
     * flag is left as it is.
     */
    private static int setPassword(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        String newPassword  = StringArgumentType.getString(ctx, "newPassword");

        String err = PasswordUtil.validate(newPassword);
        if (err != null) {
            ctx.getSource().sendFailure(Component.literal("§c[quaraRel] " + err));
            return 0;
        }

        PlayerDataManager manager = QuaraRelMod.getPlayerDataManager();
        PlayerData data = manager.get(target.getUUID());
        if (data == null) {
            ctx.getSource().sendFailure(Component.literal("§c[quaraRel] Player is not registered."));
            return 0;
        }

        data.setPasswordHash(PasswordUtil.hash(newPassword));
        manager.save(target.getUUID());

        // Passing true lets Minecraft also show this feedback to other operators and log it, as it
        // does for other admin commands. The target is told separately below.
        ctx.getSource().sendSuccess(() ->
                Component.literal("§a[quaraRel] Password for " + target.getGameProfile().getName() + " has been changed."), true);
        target.sendSystemMessage(Component.literal("§e[quaraRel] Your password was reset by an admin."));
        QuaraRelMod.LOGGER.info("[quaraRel] Admin {} reset password for {}", ctx.getSource().getTextName(), target.getGameProfile().getName());
        return 1;
    }

    private static int unregister(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        PlayerDataManager manager = QuaraRelMod.getPlayerDataManager();

        // Only the manager's registration is checked. The target stays connected, and the auth
        // handler is not told about the removal.
        if (!manager.isRegistered(target.getUUID())) {
            ctx.getSource().sendFailure(Component.literal("§c[quaraRel] Player is not registered."));
            return 0;
        }

        manager.remove(target.getUUID());
        ctx.getSource().sendSuccess(() ->
                Component.literal("§a[quaraRel] " + target.getGameProfile().getName() + " has been unregistered."), true);
        target.sendSystemMessage(Component.literal("§e[quaraRel] Your account has been removed by an admin."));
        QuaraRelMod.LOGGER.info("[quaraRel] Admin {} unregistered {}", ctx.getSource().getTextName(), target.getGameProfile().getName());
        return 1;
    }

    /**
     * Mirrors the success path of /login, except that it does not record an IP, does not increment
     * the login count, and ignores failed attempts. It also runs on an already-authenticated
     * player, refreshing lastLogin and calling the handler again.
     */
    private static int forceLogin(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        PlayerDataManager manager = QuaraRelMod.getPlayerDataManager();
        PlayerData data = manager.get(target.getUUID());

        if (data == null) {
            ctx.getSource().sendFailure(Component.literal("§c[quaraRel] Player is not registered."));
            return 0;
        }

        data.setAuthenticated(true);
        data.setLastLogin(System.currentTimeMillis());
        manager.save(target.getUUID());
        target.removeEffect(MobEffects.BLINDNESS);
        QuaraRelMod.getAuthEventHandler().onPlayerAuthenticated(target);

        ctx.getSource().sendSuccess(() ->
                Component.literal("§a[quaraRel] Force-logged in " + target.getGameProfile().getName() + "."), true);
        target.sendSystemMessage(Component.literal("§a[quaraRel] You have been force-logged in by an admin."));
        return 1;
    }

    /**
     * Flips the flag in memory and, like /logout, restarts the login timer and freeze. Nothing is
     * saved and no blindness is reapplied, unlike /logout when applyBlindness is on.
     */
    private static int forceLogout(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        PlayerDataManager manager = QuaraRelMod.getPlayerDataManager();
        PlayerData data = manager.get(target.getUUID());

        // Unregistered targets and targets already logged out are both refused with this one
        // message.
        if (data == null || !data.isAuthenticated()) {
            ctx.getSource().sendFailure(Component.literal("§c[quaraRel] Player is not logged in."));
            return 0;
        }

        data.setAuthenticated(false);
        QuaraRelMod.getAuthEventHandler().onPlayerDeauthenticated(target);
        ctx.getSource().sendSuccess(() ->
                Component.literal("§a[quaraRel] Force-logged out " + target.getGameProfile().getName() + "."), true);
        target.sendSystemMessage(Component.literal("§e[quaraRel] You have been force-logged out by an admin."));
        return 1;
    }

    /**
     * Reads stored fields only and changes nothing. An unregistered target still returns 1,
     * because reporting that status is a valid answer.
     */
    private static int info(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
        PlayerDataManager manager = QuaraRelMod.getPlayerDataManager();
        PlayerData data = manager.get(target.getUUID());

        if (data == null) {
            ctx.getSource().sendSuccess(() ->
                    Component.literal("§e[quaraRel] " + target.getGameProfile().getName() + " is NOT registered."), false);
            return 1;
        }

        boolean auth = data.isAuthenticated();
        // A new SimpleDateFormat is built for each call and formats the epoch milliseconds in the
        // JVM's default time zone.
        String registered = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(data.getRegisteredAt()));
        // A lastLogin of 0 means neither /login nor forcelogin has ever stamped a time, and it is
        // shown as "Never".
        String lastLogin  = data.getLastLogin() == 0 ? "Never" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(data.getLastLogin()));

        // Last IP shows "N/A" while it is null. Only /login sets it, so accounts that were only
        // force-logged in keep showing "N/A".
        ctx.getSource().sendSuccess(() -> Component.literal("§6[quaraRel] Info for §e" + target.getGameProfile().getName() + "\n"
                + "§7Registered: §f" + registered + "\n"
                + "§7Last Login: §f" + lastLogin + "\n"
                + "§7Last IP: §f" + (data.getLastIp() != null ? data.getLastIp() : "N/A") + "\n"
                + "§7Login Count: §f" + data.getLoginCount() + "\n"
                + "§7Currently Auth: §f" + (auth ? "§aYes" : "§cNo")), false);
        return 1;
    }

    /**
     * Total comes from the manager's stored accounts. The two online counts are separate passes
     * over the current player list.
     */
    private static int stats(CommandContext<CommandSourceStack> ctx) {
        PlayerDataManager manager = QuaraRelMod.getPlayerDataManager();
        int total  = manager.getTotalRegistered();
        long onlineAuth   = ctx.getSource().getServer().getPlayerList().getPlayers().stream()
                .filter(p -> { PlayerData d = manager.get(p.getUUID()); return d != null && d.isAuthenticated(); }).count();
        // Unregistered online players count as unauthenticated, so the two numbers always add up
        // to the online player count. For example, one logged-in player, one logged-out player and
        // one unregistered player give counts of 1 and 2.
        long onlineUnauth = ctx.getSource().getServer().getPlayerList().getPlayers().stream()
                .filter(p -> { PlayerData d = manager.get(p.getUUID()); return d == null || !d.isAuthenticated(); }).count();
        ctx.getSource().sendSuccess(() -> Component.literal("§6[quaraRel] Stats\n"
                + "§7Total Registered: §f" + total + "\n"
                + "§7Online & Authenticated: §a" + onlineAuth + "\n"
                + "§7Online & Unauthenticated: §c" + onlineUnauth), false);
        return 1;
    }
}

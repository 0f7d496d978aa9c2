/*
 * Bootstraps the mod. The constructor registers a server config file and puts this instance, an
 * AuthEventHandler and a SessionKickHandler on the NeoForge game bus. The PlayerDataManager needs
 * a running server, so it is created and loaded only on ServerStartingEvent, and stays null until
 * then. On ServerStoppingEvent, saveAll is called only if a manager was made. Both the manager and
 * the auth handler sit in static fields so the static command classes can reach them through the
 * getters.
 */
package com.quararel;

import com.quararel.commands.ChangePasswordCommand;
import com.quararel.commands.QuaraRelAdminCommand;
import com.quararel.commands.LoginCommand;
import com.quararel.commands.LogoutCommand;
import com.quararel.commands.RegisterCommand;
import com.quararel.config.QuaraRelConfig;
import com.quararel.data.PlayerDataManager;
import com.quararel.events.AuthEventHandler;
import com.quararel.events.SessionKickHandler;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod("quararel")
public class QuaraRelMod {

    public static final String MODID = "quararel";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    /**
     * Null until the first onServerStarting. Each server start replaces it with a newly loaded
     * manager.
     */
    private static PlayerDataManager playerDataManager;

    /**
     * The registered handler, so the commands can hand it players who log in or out.
     */
    private static AuthEventHandler authEventHandler;

    public QuaraRelMod(IEventBus modEventBus, ModContainer modContainer) {
        // Server config
        modContainer.registerConfig(
                ModConfig.Type.SERVER,
                QuaraRelConfig.SERVER_SPEC,
                "quararel/quararel-server.toml"
        );

        // Event buses
        modEventBus.addListener(this::commonSetup);
        // Registering this instance lets its @SubscribeEvent methods receive server start, stop
        // and command registration events. commonSetup is on the mod bus instead.
        NeoForge.EVENT_BUS.register(this);
        // The getter returns this same instance. The commands call its onPlayerAuthenticated and
        // onPlayerDeauthenticated methods, so the commands and the bus share one handler's state.
        authEventHandler = new AuthEventHandler();
        NeoForge.EVENT_BUS.register(authEventHandler);
        NeoForge.EVENT_BUS.register(new SessionKickHandler());
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("quaraRel mod initialized!");
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The manager is built from the server object, which the constructor does not have yet.
        playerDataManager = new PlayerDataManager(event.getServer());
        playerDataManager.load();
        LOGGER.info("quaraRel PlayerDataManager loaded.");
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Skips saving when no server start ever created a manager.
        if (playerDataManager != null) {
            playerDataManager.saveAll();
            LOGGER.info("quaraRel PlayerDataManager saved.");
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        // All five command trees are registered from one event, in this order.
        LoginCommand.register(event.getDispatcher());
        RegisterCommand.register(event.getDispatcher());
        LogoutCommand.register(event.getDispatcher());
        ChangePasswordCommand.register(event.getDispatcher());
        QuaraRelAdminCommand.register(event.getDispatcher());
        LOGGER.info("quaraRel commands registered.");
    }

    /**
     * Returns null before the first server start. Command handlers read it each time they run
     * rather than caching it.
     */
    public static PlayerDataManager getPlayerDataManager() {
        return playerDataManager;
    }

    public static AuthEventHandler getAuthEventHandler() {
        return authEventHandler;
    }
}

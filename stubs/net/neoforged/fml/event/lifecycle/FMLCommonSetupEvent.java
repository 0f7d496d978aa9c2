// Stand-in for NeoForge (game server): posted on a mod's bus once it is constructed.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {
}

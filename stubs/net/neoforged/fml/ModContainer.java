// Stand-in for NeoForge (game server): a loaded mod and its configs; load() is the mod loader.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {

    /** Mod class name to its container: each mod is constructed once per JVM. */
    private static final Map<String, ModContainer> LOADED = new LinkedHashMap<>();

    private final List<ModConfig> configs = new ArrayList<>();

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }

    /** Constructs the @Mod class with its own event bus and container, then posts FMLCommonSetupEvent. */
    public static synchronized void load(String className) throws ReflectiveOperationException {
        if (LOADED.containsKey(className)) return;
        Class<?> modClass = Class.forName(className);
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(className + " is not a @Mod");
        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer();
        modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        modBus.post(new FMLCommonSetupEvent());
        LOADED.put(className, container);
    }

    public static synchronized List<ModConfig> getConfigs() {
        return LOADED.values().stream().flatMap(container -> container.configs.stream()).toList();
    }
}

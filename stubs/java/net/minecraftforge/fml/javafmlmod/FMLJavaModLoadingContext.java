// Stand-in for Forge's FMLJavaModLoadingContext (not the real class): the mod being constructed and its bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;

public final class FMLJavaModLoadingContext {
    private static FMLJavaModLoadingContext current;
    private final EventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() { return current; }

    public EventBus getModEventBus() { return modEventBus; }

    /** The loader's part: constructs each @Mod class with its own mod bus, then runs common setup. */
    public static EventBus[] loadMods(Class<?>... modClasses) throws ReflectiveOperationException {
        EventBus[] buses = new EventBus[modClasses.length];
        for (int i = 0; i < modClasses.length; i++) {
            current = new FMLJavaModLoadingContext();
            buses[i] = current.modEventBus;
            modClasses[i].getDeclaredConstructor().newInstance();
        }
        current = null;
        var setup = new net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent();
        for (EventBus bus : buses) bus.post(setup);
        setup.runEnqueuedWork();
        return buses;
    }
}

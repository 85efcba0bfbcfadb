// Stand-in for Forge's MinecraftForge: only what the jobs mod and the stand-in server call.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;

public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();
}

// Stand-in for Minecraft's EntityType: only what the jobs mod and the stand-in server call.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public class EntityType<T extends Entity> {
    private final String name;

    public EntityType(String name) {
        this.name = name;
    }

    public Component getDescription() {
        return Component.literal(name);
    }

    public Component m_20676_() {
        return getDescription();
    }
}

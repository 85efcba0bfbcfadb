// Stand-in for Minecraft's DamageSource: only what the jobs mod and the stand-in server call.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity entity;

    /** entity is the one credited with the damage, or null. */
    public DamageSource(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }

    public Entity m_7639_() {
        return getEntity();
    }
}

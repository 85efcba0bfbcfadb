// Stand-in for Minecraft's Entity: only what the jobs mod and the stand-in server call.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;

public abstract class Entity {
    private final EntityType<?> type;
    private final ServerLevel level;
    private final UUID uuid;

    protected Entity(EntityType<?> type, ServerLevel level, UUID uuid) {
        this.type = type;
        this.level = level;
        this.uuid = uuid;
    }

    public EntityType<?> getType() {
        return type;
    }

    public ServerLevel level() {
        return level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public DamageSources damageSources() {
        // This gives a fresh DamageSources on each call, where the game returns the level's shared
        // one.
        return new DamageSources();
    }

    public EntityType<?> m_6095_() {
        return getType();
    }

    public ServerLevel m_9236_() {
        return level();
    }

    public UUID m_20148_() {
        return getUUID();
    }

    public DamageSources m_269291_() {
        return damageSources();
    }
}

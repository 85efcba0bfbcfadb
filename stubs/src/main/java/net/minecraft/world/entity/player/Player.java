// Stand-in for Minecraft's Player; what players have lives in ServerPlayer: only what the jobs mod and the stand-in server call.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    protected Player(EntityType<?> type, ServerLevel level, UUID uuid) {
        super(type, level, uuid);
    }
}

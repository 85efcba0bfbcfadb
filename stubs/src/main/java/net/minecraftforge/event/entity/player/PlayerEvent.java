// Stand-in for Forge's PlayerEvent; the stand-in server has no dropped items, so it posts no
// ItemPickupEvent: only what the jobs mod and the stand-in server call.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

public class PlayerEvent {
    private final Player player;

    public PlayerEvent(Player player) {
        this.player = player;
    }

    public Player getEntity() {
        return player;
    }

    public static class ItemPickupEvent extends PlayerEvent {
        public ItemPickupEvent(Player player) {
            super(player);
        }
    }
}

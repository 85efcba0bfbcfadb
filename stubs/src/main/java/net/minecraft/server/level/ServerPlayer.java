// Stand-in for Minecraft's ServerPlayer: only what the jobs mod and the stand-in server call.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** A player with permission level 0. Its UUID comes from its name, so it is the same after a restart. */
public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final GameProfile profile;
    private final boolean creative;
    private final Inventory inventory = new Inventory();

    public ServerPlayer(MinecraftServer server, String name, boolean creative) {
        super(BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse("player")), server.overworld(),
                UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)));
        this.server = server;
        this.profile = new GameProfile(name);
        this.creative = creative;
    }

    public GameProfile getGameProfile() {
        return profile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean isCreative() {
        return creative;
    }

    public CommandSourceStack createCommandSourceStack() {
        // The permission level is fixed at 0, unlike the game, which gives an operator's player
        // its op level here.
        return new CommandSourceStack(server, this, 0, profile.getName());
    }

    public void sendSystemMessage(Component message) {
        server.print(profile.getName(), message);
    }

    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    public void drop(ItemStack stack, boolean traceItem) {
        // This only prints, whereas the game's drop also spawns the stack as an item entity in the
        // world.
        server.print(profile.getName() + " dropped " + stack.getCount() + " " + stack.getItem().getDescription().getString());
    }

    /** Dies and respawns at once, at full health and with no effects. */
    @Override
    protected void die() {
        server.print(profile.getName() + " died");
        removeAllEffects();
        setHealth(getMaxHealth());
    }

    public GameProfile m_36316_() {
        return getGameProfile();
    }

    public Inventory m_150109_() {
        return getInventory();
    }

    public boolean m_7500_() {
        return isCreative();
    }

    public void m_213846_(Component message) {
        sendSystemMessage(message);
    }

    public boolean m_36356_(ItemStack stack) {
        return addItem(stack);
    }

    public void m_36176_(ItemStack stack, boolean traceItem) {
        drop(stack, traceItem);
    }
}

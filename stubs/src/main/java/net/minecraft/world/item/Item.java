// Stand-in for Minecraft's Item: only what the jobs mod and the stand-in server call.
package net.minecraft.world.item;

import net.minecraft.network.chat.Component;

public class Item {
    private final String name;

    public Item(String name) {
        this.name = name;
    }

    public Component getDescription() {
        return Component.literal(name);
    }

    public Component m_41466_() {
        return getDescription();
    }
}

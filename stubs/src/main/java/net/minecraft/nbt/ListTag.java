// Stand-in for Minecraft's ListTag: only what the jobs mod and the stand-in server call.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    @Override
    public int getId() {
        return 9;
    }

    /** "" when that entry is not a string. */
    public String getString(int index) {
        return get(index) instanceof StringTag string ? string.value() : "";
    }

    /** An empty compound when that entry is not a compound. */
    public CompoundTag getCompound(int index) {
        return get(index) instanceof CompoundTag compound ? compound : new CompoundTag();
    }

    public String m_128778_(int index) {
        return getString(index);
    }

    public CompoundTag m_128728_(int index) {
        return getCompound(index);
    }
}

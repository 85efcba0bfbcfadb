// Stand-in for Minecraft's NBT Tag, kept on disk with Java serialization: only what the jobs mod and the stand-in server call.
package net.minecraft.nbt;

import java.io.Serializable;

public interface Tag extends Serializable {
    byte TAG_STRING = 8;
    byte TAG_COMPOUND = 10;

    /** The NBT type number: 8 for a string, 9 for a list, 10 for a compound. */
    int getId();
}

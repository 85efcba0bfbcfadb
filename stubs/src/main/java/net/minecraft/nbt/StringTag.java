// Stand-in for Minecraft's StringTag: only what the jobs mod and the stand-in server call.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public static StringTag valueOf(String value) {
        return new StringTag(value);
    }

    public static StringTag m_129297_(String value) {
        return valueOf(value);
    }

    @Override
    public int getId() {
        return TAG_STRING;
    }
}

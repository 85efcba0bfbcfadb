// Stand-in for Minecraft's SavedData: only what the jobs mod and the stand-in server call.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

/** Data that the storage writes when it is dirty. A subclass overrides save or m_7176_. */
public abstract class SavedData {
    private boolean dirty;

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        return m_7176_(tag, registries);
    }

    public CompoundTag m_7176_(CompoundTag tag, HolderLookup.Provider registries) {
        return save(tag, registries);
    }

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void m_77762_() {
        setDirty();
    }

    /** How to make the data when none is stored, and how to load it; type is a data-fixer type, unused here. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, Object type) {
    }
}

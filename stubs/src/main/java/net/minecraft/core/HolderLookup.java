// Stand-in for Minecraft's HolderLookup: only what the jobs mod and the stand-in server call.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface HolderLookup {
    interface RegistryLookup<T> {
        Optional<Holder.Reference<T>> get(ResourceKey<T> key);
    }

    /** Looks registries up among the built-in ones. */
    interface Provider {
        @SuppressWarnings("unchecked")
        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return (RegistryLookup<T>) BuiltInRegistries.byKey(key);
        }
    }
}

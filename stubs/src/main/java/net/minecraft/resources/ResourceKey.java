// Stand-in for Minecraft's ResourceKey: only what the jobs mod and the stand-in server call.
package net.minecraft.resources;

import net.minecraft.core.Registry;

/** The id of an entry (location) within the registry named by registry. */
public record ResourceKey<T>(ResourceLocation registry, ResourceLocation location) {
    public static <T> ResourceKey<Registry<T>> createRegistryKey(ResourceLocation location) {
        return new ResourceKey<>(ResourceLocation.parse("root"), location);
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, ResourceLocation location) {
        return new ResourceKey<>(registryKey.location(), location);
    }
}

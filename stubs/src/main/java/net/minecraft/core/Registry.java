// Stand-in for Minecraft's Registry: only what the jobs mod and the stand-in server call.
package net.minecraft.core;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Entries by id and by value. Each value is made from its display name, read off its id. */
public class Registry<T> implements HolderLookup.RegistryLookup<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key, Function<String, T> factory, String... paths) {
        this.key = key;
        for (String path : paths) {
            ResourceLocation id = ResourceLocation.parse(path);
            // "diamond_sword" shows as "Diamond Sword".
            String name = Arrays.stream(path.split("_"))
                    .map(word -> Character.toUpperCase(word.charAt(0)) + word.substring(1))
                    .collect(Collectors.joining(" "));
            Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.create(key, id), factory.apply(name));
            byId.put(id, holder);
            byValue.put(holder.value(), holder);
        }
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /** Null when the id is not registered. */
    public T get(ResourceLocation id) {
        // An unknown id gives null in every registry here, whereas Minecraft's item and entity
        // type registries are defaulted and return their default entry instead.
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return Optional.ofNullable(byId.get(entryKey.location()));
    }

    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    public Holder<T> wrapAsHolder(T value) {
        // An unregistered value gives null here, whereas Minecraft wraps it in a direct holder.
        return byValue.get(value);
    }

    public T m_7745_(ResourceLocation id) {
        return get(id);
    }

    public ResourceLocation m_7981_(T value) {
        return getKey(value);
    }

    public Holder<T> m_263177_(T value) {
        return wrapAsHolder(value);
    }
}

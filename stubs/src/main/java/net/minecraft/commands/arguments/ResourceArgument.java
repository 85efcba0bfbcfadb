// Stand-in for Minecraft's ResourceArgument: only what the jobs mod and the stand-in server call.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;

/** An id in one registry; an id that is malformed or not in it is an error. */
public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final HolderLookup.RegistryLookup<T> registry;

    private ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
        this.registry = context.lookupOrThrow(registryKey);
    }

    public static <T> ResourceArgument<T> resource(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceArgument<>(context, registryKey);
    }

    /**
     * This type offers no completions, whereas Minecraft's lists the registry's ids.
     */
    @Override
    public Holder.Reference<T> parse(String word) throws CommandSyntaxException {
        ResourceLocation id;
        try {
            id = ResourceLocation.parse(word);
        } catch (IllegalArgumentException e) {
            throw new CommandSyntaxException(e.getMessage());
        }
        return registry.get(ResourceKey.create(registryKey, id))
                .orElseThrow(() -> new CommandSyntaxException("Unknown " + registryKey.location().getPath() + " '" + id + "'"));
    }

    @SuppressWarnings("unchecked")
    public static <T> Holder.Reference<T> getResource(CommandContext<CommandSourceStack> context, String name, ResourceKey<Registry<T>> registryKey) {
        // registryKey is ignored and the stored reference is returned unchecked, whereas Minecraft
        // throws a syntax error when the reference belongs to another registry.
        return context.getArgument(name, Holder.Reference.class);
    }

    public static Holder.Reference<MobEffect> getMobEffect(CommandContext<CommandSourceStack> context, String name) {
        return getResource(context, name, Registries.MOB_EFFECT);
    }

    public static <T> ResourceArgument<T> m_247102_(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        return resource(context, registryKey);
    }

    public static <T> Holder.Reference<T> m_246781_(CommandContext<CommandSourceStack> context, String name, ResourceKey<Registry<T>> registryKey) {
        return getResource(context, name, registryKey);
    }

    public static Holder.Reference<MobEffect> m_247201_(CommandContext<CommandSourceStack> context, String name) {
        return getMobEffect(context, name);
    }
}

// Stand-in for Minecraft's Registries: only what the jobs mod and the stand-in server call.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Only four of Minecraft's registry keys are defined here; each f_ field holds the same key as the
 * field above it.
 */
public class Registries {
    public static final ResourceKey<Registry<MobEffect>> MOB_EFFECT = ResourceKey.createRegistryKey(ResourceLocation.parse("mob_effect"));
    public static final ResourceKey<Registry<Item>> ITEM = ResourceKey.createRegistryKey(ResourceLocation.parse("item"));
    public static final ResourceKey<Registry<EntityType<?>>> ENTITY_TYPE = ResourceKey.createRegistryKey(ResourceLocation.parse("entity_type"));
    public static final ResourceKey<Registry<Enchantment>> ENCHANTMENT = ResourceKey.createRegistryKey(ResourceLocation.parse("enchantment"));

    public static final ResourceKey<Registry<MobEffect>> f_256929_ = MOB_EFFECT;
    public static final ResourceKey<Registry<Item>> f_256913_ = ITEM;
    public static final ResourceKey<Registry<EntityType<?>>> f_256939_ = ENTITY_TYPE;
    public static final ResourceKey<Registry<Enchantment>> f_256762_ = ENCHANTMENT;
}

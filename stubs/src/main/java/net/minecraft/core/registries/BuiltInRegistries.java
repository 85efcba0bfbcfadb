// Stand-in for Minecraft's BuiltInRegistries, a handful of vanilla ids in each: only what the jobs mod and the stand-in server call.
package net.minecraft.core.registries;

import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public class BuiltInRegistries {
    public static final Registry<MobEffect> MOB_EFFECT = new Registry<>(Registries.MOB_EFFECT, MobEffect::new,
            "speed", "haste", "strength", "regeneration", "slowness", "weakness", "health_boost");
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM, Item::new,
            "diamond", "iron_ingot", "bread", "golden_apple", "diamond_sword", "diamond_pickaxe");
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(Registries.ENTITY_TYPE, EntityType::new,
            "zombie", "skeleton", "creeper", "cow", "player");
    public static final Registry<Enchantment> ENCHANTMENT = new Registry<>(Registries.ENCHANTMENT, Enchantment::new,
            "sharpness", "efficiency", "unbreaking");

    public static final Registry<MobEffect> f_256974_ = MOB_EFFECT;
    public static final Registry<Item> f_257033_ = ITEM;
    public static final Registry<EntityType<?>> f_256780_ = ENTITY_TYPE;
    public static final Registry<Enchantment> f_256876_ = ENCHANTMENT;

    /**
     * Only these four registries can be found and any other key throws, whereas Minecraft's
     * registry of registries holds every built-in one.
     */
    public static Registry<?> byKey(ResourceKey<?> key) {
        return Stream.of(MOB_EFFECT, ITEM, ENTITY_TYPE, ENCHANTMENT).filter(registry -> registry.key().equals(key))
                .findFirst().orElseThrow(() -> new IllegalStateException("Missing registry: " + key.location()));
    }
}

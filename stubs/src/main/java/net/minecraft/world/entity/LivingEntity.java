// Stand-in for Minecraft's LivingEntity: only what the jobs mod and the stand-in server call.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** Health within the max health, and the effects on the entity, one per effect. */
public class LivingEntity extends Entity {
    private final AttributeInstance maxHealth = new AttributeInstance(Attributes.MAX_HEALTH);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;

    public LivingEntity(EntityType<?> type, ServerLevel level, UUID uuid) {
        super(type, level, uuid);
        this.health = getMaxHealth();
    }

    public float getHealth() {
        return health;
    }

    /** Clamped to between 0 and the max health. */
    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, getMaxHealth()));
    }

    /** The attribute's value, plus 4 for each level of Health Boost, which the game adds to it as a modifier. */
    public float getMaxHealth() {
        MobEffectInstance boost = effects.get(BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("health_boost")));
        return (float) maxHealth.getValue() + (boost == null ? 0 : 4 * (boost.getAmplifier() + 1));
    }

    /** The instance of that attribute, or null when the entity does not have it. */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attribute == Attributes.MAX_HEALTH ? maxHealth : null;
    }

    public boolean hurt(DamageSource source, float amount) {
        setHealth(health - amount);
        if (health <= 0) {
            die();
        }
        return true;
    }

    public void kill() {
        setHealth(0);
        die();
    }

    protected void die() {
    }

    /** Refused, and false, when the entity has that effect at a higher amplifier. */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance current = effects.get(instance.getEffect().value());
        if (current != null && current.getAmplifier() > instance.getAmplifier()) {
            return false;
        }
        effects.put(instance.getEffect().value(), instance);
        return true;
    }

    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect.value());
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect.value()) != null;
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    public void removeAllEffects() {
        effects.clear();
    }

    public float m_21223_() {
        return getHealth();
    }

    public void m_21153_(float health) {
        setHealth(health);
    }

    public float m_21233_() {
        return getMaxHealth();
    }

    public AttributeInstance m_21051_(Attribute attribute) {
        return getAttribute(attribute);
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return hurt(source, amount);
    }

    public void m_6074_() {
        kill();
    }

    public boolean m_7292_(MobEffectInstance instance) {
        return addEffect(instance);
    }

    public MobEffectInstance m_21124_(Holder<MobEffect> effect) {
        return getEffect(effect);
    }

    public boolean m_21195_(Holder<MobEffect> effect) {
        return removeEffect(effect);
    }
}

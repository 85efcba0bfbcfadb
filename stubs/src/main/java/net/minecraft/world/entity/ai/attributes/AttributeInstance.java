// Stand-in for Minecraft's AttributeInstance, with no modifiers: only what the jobs mod and the stand-in server call.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.baseValue = attribute.getDefaultValue();
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public double getValue() {
        return baseValue;
    }

    public double m_22115_() {
        return getBaseValue();
    }

    public void m_22100_(double baseValue) {
        setBaseValue(baseValue);
    }
}

/*
 * Checks, through a Server's printed output, what a job holder is kept at on each tick. Setup
 * creates miner and joins Steve; each test configures the job, assigns it and reads Steve back
 * with look. Some tests also change the player object directly between runs, adding or removing
 * effects and setting health.
 */
package com.meltavex.jobs;

import static com.meltavex.jobs.Server.assertPrinted;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

/** What a job holder gets on every tick: passive effects, debuffs and enchantments. */
class EnforcementTest {
    @TempDir
    Path folder;
    Server server;

    @BeforeEach
    void start() {
        server = new Server(folder);
        server.run("job create miner", "join Steve");
    }

    @Test
    void aPassiveEffectIsHeldEveryTickAtItsAmplifier() {
        server.run("job config miner effect minecraft:speed 1", "job assign Steve miner");
        ServerPlayer steve = server.player("Steve");
        Holder<MobEffect> speed = BuiltInRegistries.MOB_EFFECT.wrapAsHolder(BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse("speed")));

        // Steve is given Speed at amplifier 3 by hand, and later has it removed; after the next
        // run the job's Speed is back at amplifier 1 both times.
        steve.addEffect(new MobEffectInstance(speed, 100, 3, false, true, true));
        assertPrinted(server.run("", "look Steve"), "Steve has Speed at amplifier 1");
        steve.removeEffect(speed);
        assertPrinted(server.run("", "look Steve"), "Steve has Speed at amplifier 1");
    }

    @Test
    void debuffsHoldAnEffectAndLowerMaxHealthByTwoPerHeart() {
        String printed = server.run("job config miner debuff effect minecraft:slowness 0", "job config miner debuff hearts 3",
                "job assign Steve miner", "look Steve");
        assertPrinted(printed, "Steve health 14.0/14.0", "Steve has Slowness at amplifier 0");

        // A health boost stays on top of the lowered max health, and its hearts can be filled.
        server.run("job config miner effect minecraft:health_boost 0");
        // Health boost at amplifier 0 adds 4 to the lowered 14, giving a max of 18 that health set
        // to 18 fills.
        server.player("Steve").setHealth(18);
        assertPrinted(server.run("", "look Steve"), "Steve health 18.0/18.0");
    }

    @Test
    void anEnchantmentRuleEnchantsMatchingItemsOnly() {
        // Both items are given before the assign; only the diamond sword in slot 0 picks up
        // Sharpness 3, and the pickaxe in slot 1 stays plain.
        String printed = server.run("job config miner enchant minecraft:diamond_sword minecraft:sharpness 3",
                "give Steve diamond_sword 1", "give Steve diamond_pickaxe 1", "job assign Steve miner", "look Steve");
        assertPrinted(printed, "Steve slot 0: 1 Diamond Sword, Sharpness 3", "Steve slot 1: 1 Diamond Pickaxe");
    }
}

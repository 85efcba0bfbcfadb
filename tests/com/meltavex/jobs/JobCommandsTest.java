/*
 * Runs job commands the way players type them and checks the printed replies, health and inventory
 * slots. Setup makes a mage job whose feast command gives 3 bread and assigns it to Steve, so each
 * test starts with Steve able to use feast. Tests add commands, cooldowns and costs through config
 * lines and then read the results back with look. Some tests call run several times in a row, so
 * the costs pile up on the same player.
 */
package com.meltavex.jobs;

import static com.meltavex.jobs.Server.assertNotPrinted;
import static com.meltavex.jobs.Server.assertPrinted;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The commands a job gives its holders, their cooldowns and their costs. */
class JobCommandsTest {
    @TempDir
    Path folder;
    Server server;

    @BeforeEach
    void start() {
        server = new Server(folder);
        server.run("job create mage", "job config mage commands create feast give minecraft:bread 3", "join Steve",
                "job assign Steve mage");
    }

    @Test
    void effectAndGiveCommandsWorkOnOneselfAndOnAnotherPlayer() {
        // A name typed with capitals is taken in lower case, as it is saved.
        String printed = server.run("job config mage commands create Boost effect minecraft:speed 200 2", "join Alex",
                "Steve: boost Alex", "Steve: /feast", "Steve: feast Alex", "look Steve", "look Alex");
        // Typed without a name, a command targets its user: /feast and feast feed Steve, while
        // boost Alex speeds up only Alex, so Steve's slot 0 holds a single 3 bread.
        assertPrinted(printed, "[Steve] Applied command /boost to Alex: Speed ", "[Steve] Applied command /feast to Steve: 3x Bread ",
                "[Steve] Applied command /feast to Alex: 3x Bread ", "Steve slot 0: 3 Bread", "Alex slot 0: 3 Bread",
                "Alex has Speed at amplifier 2");
        assertNotPrinted(printed, "Steve has Speed");
    }

    @Test
    void aJobCommandOutlivesADataReload() {
        // After the reload, feast is still in Steve's command list and still gives bread.
        assertPrinted(server.run("reload", "Steve: feast"), "Commands for Steve: feast",
                "[Steve] Applied command /feast to Steve: 3x Bread ");
    }

    @Test
    void aCooldownRefusesTheCommandUntilItsTicksHavePassed() {
        String printed = server.run("job config mage commands cooldown feast 3", "Steve: feast", "Steve: feast", "",
                "Steve: feast", "look Steve");
        // With a 3-tick cooldown the second feast is refused with 2 ticks left, and the third goes
        // through, so two feasts of 3 leave 6 bread.
        assertPrinted(printed, "[Steve] Command is on cooldown. 2 ticks remaining.", "Steve slot 0: 6 Bread");
    }

    @Test
    void eachCostIsPaidByTheUser() {
        server.run("job config mage commands create die give minecraft:bread 1", "job config mage commands cost die life",
                "job config mage commands create bleed give minecraft:bread 1", "job config mage commands cost bleed hearts 3 temporary",
                "job config mage commands create wither give minecraft:bread 1", "job config mage commands cost wither hearts 4 permanent",
                "job config mage commands cost feast items minecraft:diamond 2", "give Steve diamond 3");

        // Feast now costs 2 of Steve's 3 diamonds, which leaves 1 in slot 0, so its bread lands in
        // slot 1.
        assertPrinted(server.run("Steve: feast", "look Steve"), "Steve slot 0: 1 Diamond", "Steve slot 1: 3 Bread");
        // A temporary cost of 3 hearts takes 6 health: 20 becomes 14, and the max stays at 20.
        assertPrinted(server.run("Steve: bleed", "look Steve"), "Steve health 14.0/20.0");
        // A permanent cost of 4 hearts lowers max health by 8, from 20 to 12, so the current 14 is
        // capped to 12.
        assertPrinted(server.run("Steve: wither", "look Steve"), "Steve health 12.0/12.0");
        // The life cost kills Steve, yet the command still runs; he keeps his lowered 12 max, and
        // slot 1 adds up to 6 bread: 3 from feast plus 1 each from bleed, wither and die.
        assertPrinted(server.run("Steve: die", "look Steve"), "Steve died", "[Steve] Applied command /die to Steve: 1x Bread ",
                "Steve health 12.0/12.0", "Steve slot 1: 6 Bread");
    }

    @Test
    void aPermanentHeartCostLowersTheBaseMaxHealthNotTheHealthBoost() {
        // The max reads 20: a base of 16 plus the boost's 4, which shows the 2 hearts came off the
        // base 20 and not off the boost.
        assertPrinted(server.run("job config mage effect minecraft:health_boost 0",
                "job config mage commands cost feast hearts 2 permanent", "Steve: feast", "look Steve"),
                "Steve health 16.0/20.0");
    }

    @Test
    void aRefusedCostTakesNothingAndStartsNoCooldown() {
        // A command never used counts as last used at tick 0, so the cooldown is shorter than the world's age.
        String printed = server.run("job config mage commands cooldown feast 5",
                "job config mage commands cost feast items minecraft:diamond 5", "give Steve diamond 3", "Steve: feast",
                "job config mage commands cost feast hearts 10 temporary", "Steve: feast",
                "job config mage commands cost feast hearts 10 permanent", "Steve: feast", "look Steve");
        // Each refusal names its unmet cost: 5 diamonds when Steve holds 3, and 10 hearts, which
        // is 20 health, all Steve has, both as a temporary and as a permanent cost; his health and
        // diamonds stay as they were.
        assertPrinted(printed, "[Steve] Not enough items to use this command. Requires 5 x Diamond.",
                "[Steve] Not enough health to use this command. Requires 10.0 hearts.",
                "[Steve] Not enough hearts to use this command. Requires 10.0 hearts.",
                "Steve health 20.0/20.0", "Steve slot 0: 3 Diamond");
        assertNotPrinted(printed, "Bread");
        // With the cost cut to one heart, the same 5-tick command runs at once, so none of the
        // refusals started the cooldown.
        assertPrinted(server.run("job config mage commands cost feast hearts 1 temporary", "Steve: feast"),
                "[Steve] Applied command /feast to Steve: 3x Bread ");
    }

    @Test
    void anItemCostIsTakenAcrossStacksInSlotOrder() {
        String printed = server.run("job config mage commands cost feast items minecraft:diamond 66", "give Steve diamond 70",
                "Steve: feast", "look Steve");
        // 70 diamonds go in as 64 in slot 0 and 6 in slot 1; the 66 cost empties slot 0 and takes
        // 2 from slot 1, which leaves 4.
        assertPrinted(printed, "Steve slot 1: 4 Diamond");
    }

    @Test
    void aFullInventoryDropsTheGivenStack() {
        // 2304 is 36 stacks of 64, which fills every slot, so feast's 3 bread cannot fit and is
        // dropped.
        assertPrinted(server.run("give Steve diamond 2304", "Steve: feast"), "Steve dropped 3 Bread");
    }

    @Test
    void aPlayerWithoutTheJobCanNeitherSeeNorRunItsCommand() {
        String printed = server.run("job create farmer", "join Alex", "join Bob", "job assign Alex farmer",
                "Alex: feast", "Bob: fe\t", "Bob: feast");
        // Alex holds farmer, not mage, so his command list lacks feast and running it is refused;
        // Bob, who has no job, gets no completion for 'fe' and the same refusal.
        assertPrinted(printed, "Commands for Alex: ", "Completions: ", "[Alex] Unknown or incomplete command at 'feast'",
                "[Bob] Unknown or incomplete command at 'feast'");
        // Steve holds mage, so 'fe' completes to feast for him.
        assertPrinted(server.run("Steve: fe\t"), "Completions: feast");
    }
}

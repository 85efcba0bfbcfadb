/*
 * Checks that each job section set by console commands still works after the server stops and
 * starts again on the same folder.
 */
package com.meltavex.jobs;

import static com.meltavex.jobs.Server.REWARD_PATH;
import static com.meltavex.jobs.Server.assertNotPrinted;
import static com.meltavex.jobs.Server.assertPrinted;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Everything configured is in the world's saved data, and in force after a new start. */
class RestartTest {
    @TempDir
    Path folder;

    @Test
    void everySectionIsInForceAfterANewStartOnTheSameFolder() {
        Server server = new Server(folder);
        // Steve's single zombie kill here leaves hunt at 1/2, so the quest progress must survive
        // the restart.
        server.run("job create miner",
                "job config miner effect minecraft:speed 1",
                "job config miner debuff effect minecraft:slowness 0",
                "job config miner debuff hearts 3",
                "job config miner enchant minecraft:diamond_sword minecraft:sharpness 3",
                "job config miner quest passive hunt defeat minecraft:zombie 2",
                "job config miner " + REWARD_PATH + " hunt item minecraft:diamond 1",
                "job config miner quest passive slay defeat minecraft:skeleton 1",
                "job config miner " + REWARD_PATH + " slay effect minecraft:strength 100 1",
                "job config miner commands create feast give minecraft:bread 3",
                "job config miner commands cooldown feast 5",
                "job config miner commands cost feast items minecraft:iron_ingot 1",
                "job config miner commands create boost effect minecraft:haste 100 2",
                "job config miner commands cost boost hearts 1 temporary",
                "join Steve", "job assign Steve miner", "Steve kills minecraft:zombie");
        // restart stops the server, which saves the world data, and starts it again on the same
        // folder.
        server.restart();

        // The one zombie kill after the restart completes hunt only if the kill made before it was
        // kept. Each line is one tick, so the second feast comes one tick after the first.
        String printed = server.run("join Steve", "give Steve diamond_sword 1", "give Steve iron_ingot 1", "look Steve",
                "Steve kills minecraft:zombie", "Steve kills minecraft:skeleton", "Steve: feast", "Steve: feast", "Steve: boost");
        // With three hearts removed, max health is 14.0. The 5-tick cooldown shows 4 ticks left
        // after one tick has passed.
        assertPrinted(printed, "Steve has Speed at amplifier 1", "Steve has Slowness at amplifier 0", "Steve health 14.0/14.0",
                "Steve slot 0: 1 Diamond Sword, Sharpness 3",
                "[Steve] Quest Complete: hunt", "[Steve] Reward: 1 x Diamond", "[Steve] Quest Complete: slay", "[Steve] Reward: Strength 2",
                "[Steve] Applied command /feast to Steve: 3x Bread ", "[Steve] Command is on cooldown. 4 ticks remaining.",
                "[Steve] Applied command /boost to Steve: Haste ");
        // The boost is checked in a separate run because each run starts with empty output. Its
        // temporary cost of one heart lowers health to 12.0 while max health stays at 14.0.
        String after = server.run("look Steve");
        assertPrinted(after, "Steve has Haste at amplifier 2", "Steve health 12.0/14.0");
        // This shows that the feast's cost took the one iron ingot given to Steve.
        assertNotPrinted(after, "Iron Ingot");
    }
}

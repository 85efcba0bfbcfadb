/*
 * Checks the hunter job's passive defeat quest by running console lines and matching the printed
 * lines. Before each test, a fresh server in its own temporary folder creates the job with a quest
 * named hunt that needs two zombie kills, and assigns that job to Steve.
 */
package com.meltavex.jobs;

import static com.meltavex.jobs.Server.REWARD_PATH;
import static com.meltavex.jobs.Server.assertNotPrinted;
import static com.meltavex.jobs.Server.assertPrinted;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Defeat quests: kills counted, rewards given, progress reset. */
class QuestTest {
    @TempDir
    Path folder;
    Server server;

    @BeforeEach
    void start() {
        server = new Server(folder);
        server.run("job create hunter", "job config hunter quest passive hunt defeat minecraft:zombie 2",
                "join Steve", "job assign Steve hunter");
    }

    @Test
    void aDefeatQuestCountsKillsGivesItsRewardAndStartsAgain() {
        server.run("job config hunter " + REWARD_PATH + " hunt item minecraft:diamond 1",
                "job config hunter quest passive slay defeat minecraft:skeleton 1",
                "job config hunter " + REWARD_PATH + " slay effect minecraft:strength 100 1");

        assertPrinted(server.run("Steve kills minecraft:zombie"), "[Steve] Quest Progress: hunt (1/2)");
        assertPrinted(server.run("Steve kills minecraft:zombie"), "[Steve] Quest Complete: hunt", "[Steve] Reward: 1 x Diamond");
        // The third kill reads 1/2 again, which shows that completing the quest reset its count to
        // zero.
        assertPrinted(server.run("Steve kills minecraft:zombie"), "[Steve] Quest Progress: hunt (1/2)");
        // The reward was configured as amplifier 1, and the message names it as level 2.
        assertPrinted(server.run("Steve kills minecraft:skeleton"), "[Steve] Quest Complete: slay", "[Steve] Reward: Strength 2");
        assertPrinted(server.run("look Steve"), "Steve slot 0: 1 Diamond", "Steve has Strength at amplifier 1");
        // The 63 diamonds top the existing diamond up to a 64 stack, and the 2240 bread fill 35
        // more stacks, so every main slot is full. The second kill then completes hunt, and the
        // diamond reward is dropped because there is no room for it.
        assertPrinted(server.run("give Steve diamond 63", "give Steve bread 2240", "Steve kills minecraft:zombie"),
                "[Steve] Quest Complete: hunt", "Steve dropped 1 Diamond");
    }

    @Test
    void killsOfAnotherTypeOrByAPlayerWithoutAJobCountNothing() {
        String printed = server.run("join Alex", "Steve kills minecraft:creeper", "Alex kills minecraft:zombie");
        assertNotPrinted(printed, "Quest");
        // Steve's next zombie shows only 1/2, so neither the creeper kill nor Alex's kill was
        // counted.
        assertPrinted(server.run("Steve kills minecraft:zombie"), "[Steve] Quest Progress: hunt (1/2)");
    }
}

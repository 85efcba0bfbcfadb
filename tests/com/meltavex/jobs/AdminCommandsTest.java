/*
 * Drives a new Server over a temporary folder with scripted console and player lines, then checks
 * the printed text for the admin side of /job. A test may call run several times, and each call
 * sees the jobs, holders and configured quests that earlier calls left behind. assertPrinted and
 * assertNotPrinted check for given text in an output, and count checks how many times a message
 * appears. REWARD_PATH is spliced into config lines wherever a quest reward is set.
 */
package com.meltavex.jobs;

import static com.meltavex.jobs.Server.REWARD_PATH;
import static com.meltavex.jobs.Server.assertNotPrinted;
import static com.meltavex.jobs.Server.assertPrinted;
import static com.meltavex.jobs.Server.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /job create, delete, assign and strip, who may use /job, its refusals and its completions. */
class AdminCommandsTest {
    /**
     * JUnit makes a new empty folder for each test, so saved job data never carries from one test
     * to the next.
     */
    @TempDir
    Path folder;
    Server server;

    @BeforeEach
    void start() {
        server = new Server(folder);
    }

    @Test
    void deleteRemovesTheJobItsDataAndItsHolders() {
        String created = server.run("job create miner", "job config miner effect minecraft:speed 1",
                "job config miner quest passive hunt defeat minecraft:zombie 2", "join Steve", "job assign Steve miner",
                "Steve kills minecraft:zombie");
        assertPrinted(created, "[Server] Created job 'miner'.", "[Server] Assigned job 'miner' to Steve.");

        // After the delete, strip finds Steve jobless, and recreating 'miner' starts it empty:
        // Alex gets no Speed, and his zombie kill prints no quest line, because the effect and the
        // quest went with the old job.
        String deleted = server.run("job delete miner", "job strip Steve", "job create miner", "join Alex",
                "job assign Alex miner", "look Alex", "Alex kills minecraft:zombie");
        assertPrinted(deleted, "[Server] Deleted job 'miner' and all associated data.", "[Server] Steve does not have a job.",
                "[Server] Created job 'miner'.");
        assertNotPrinted(deleted, "Speed");
        assertNotPrinted(deleted, "Quest");
        // Steve had 1 of 2 kills before the delete; with the quest configured anew, one more kill
        // shows 1/2 rather than 2/2, so his old progress was dropped along with the job.
        assertPrinted(server.run("job config miner quest passive hunt defeat minecraft:zombie 2", "job assign Steve miner",
                "Steve kills minecraft:zombie"), "[Steve] Quest Progress: hunt (1/2)");
    }

    @Test
    void assignReplacesTheOldJobsEffectsAndStripRemovesThem() {
        server.run("job create miner", "job create farmer", "job config miner effect minecraft:speed 1",
                "job config miner debuff effect minecraft:slowness 0", "job config miner debuff hearts 3",
                "job config farmer effect minecraft:haste 0", "join Steve", "job assign Steve miner");
        // Three debuff hearts take 2 health each off the default 20, so Steve's max health is 14.
        assertPrinted(server.run("look Steve"), "Steve has Speed at amplifier 1", "Steve health 14.0/14.0");

        // Moving to farmer puts max health back to 20 but leaves current health at 14, and swaps
        // miner's Speed and Slowness for farmer's Haste.
        String reassigned = server.run("job assign Steve farmer", "look Steve");
        assertPrinted(reassigned, "[Server] Assigned job 'farmer' to Steve.", "Steve has Haste at amplifier 0",
                "Steve health 14.0/20.0");
        assertNotPrinted(reassigned, "Speed");
        assertNotPrinted(reassigned, "Slowness");

        // Steve is assigned miner again first, so strip has miner's effects and lowered health to
        // undo; it clears them and leaves 14 of 20.
        String stripped = server.run("job assign Steve miner", "job strip Steve", "look Steve");
        assertPrinted(stripped, "[Server] Removed job from Steve.", "Steve health 14.0/20.0");
        assertNotPrinted(stripped, "Haste");
        assertNotPrinted(stripped, "Slowness");
    }

    @Test
    void theConsoleMayUseJobButCreativeAndSurvivalPlayersMayNot() {
        String printed = server.run("job create miner", "join Alex creative", "Alex: job create farmer", "join Bob",
                "Bob: /job create smith", "Bob: job\t");
        assertPrinted(printed, "[Server] Created job 'miner'.", "[Alex] Unknown or incomplete command at 'job'", "Completions: ");
        assertNotPrinted(printed, "Created job 'farmer'");
        assertNotPrinted(printed, "Created job 'smith'");
        // Bob gets exactly one refusal: the slash form is refused like the plain one, while his
        // tab line prints completions instead of an error.
        assertEquals(1, count(printed, "[Bob] Unknown or incomplete command at 'job'"));
    }

    @Test
    void eachRefusalNamesWhatIsMissing() {
        String printed = server.run(
                "job config ghost effect minecraft:speed 1",
                "job config ghost enchant minecraft:diamond_sword minecraft:sharpness 1",
                "job config ghost debuff effect minecraft:slowness 0",
                "job config ghost debuff hearts 1",
                "job config ghost quest passive q defeat minecraft:zombie 1",
                "job config ghost " + REWARD_PATH + " q item minecraft:diamond 1",
                "job config ghost " + REWARD_PATH + " q effect minecraft:speed 10 0",
                "job config ghost commands create c effect minecraft:speed 10 0",
                "job config ghost commands create c give minecraft:bread 1",
                "job config ghost commands cooldown c 5",
                "job config ghost commands cost c life",
                "job config ghost commands cost c hearts 1 temporary",
                "job config ghost commands cost c hearts 1 permanent",
                "job config ghost commands cost c items minecraft:diamond 1",
                "job delete ghost",
                "join Steve",
                "job assign Steve ghost",
                "job strip Steve",
                "job create miner",
                "job create miner");
        // The fourteen config lines, the delete and the assign make sixteen; strip reports Steve
        // jobless instead, and the second create reports the duplicate.
        assertEquals(16, count(printed, "[Server] Job 'ghost' does not exist."), printed);
        assertPrinted(printed, "[Server] Steve does not have a job.", "[Server] Job 'miner' already exists.");
        // None of the refused config lines got through to add anything.
        assertNotPrinted(printed, "Added");
    }

    @Test
    void jobNamesIgnoreCase() {
        // 'MINER' clashes with 'Miner', and 'miner' and 'mInEr' reach the same job; the replies
        // echo the name as typed, not as it was created.
        String printed = server.run("job create Miner", "job create MINER", "job config miner effect minecraft:speed 0",
                "join Steve", "job assign Steve mInEr", "look Steve", "job delete MINER");
        assertPrinted(printed, "[Server] Job 'MINER' already exists.", "Steve has Speed at amplifier 0",
                "[Server] Deleted job 'MINER' and all associated data.");
    }

    @Test
    void tabCompletesJobNamesCommandNamesAndQuestNames() {
        server.run("job create miner", "job create farmer",
                "job config miner commands create feast give minecraft:bread 1",
                "job config miner commands create fly effect minecraft:speed 10 0",
                "job config farmer commands create harvest give minecraft:bread 1",
                "job config miner quest passive hunt defeat minecraft:zombie 1");
        // farmer was created after miner yet is listed first, so names come back in alphabetical
        // order, not creation order.
        assertPrinted(server.run("job delete \t"), "Completions: farmer miner");
        // Only miner's own commands are offered; farmer's harvest is left out.
        assertPrinted(server.run("job config miner commands cooldown \t"), "Completions: feast fly");
        // After the reward path, the job's quest names are what completes.
        assertPrinted(server.run("job config miner " + REWARD_PATH + " \t"), "Completions: hunt");
    }
}

package com.meltavex.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;

/** The stand-in server with the mod loaded, started in a folder; it takes console lines and returns what they print. */
final class Server {
    /** This part's path to the quest reward commands after "job config JOB": each pom hands it in. */
    static final String REWARD_PATH = System.getProperty("jobs.rewardPath");

    static {
        // Forge constructs the @Mod class once per game; here, once per test JVM.
        new JobsMod();
    }

    private final Path folder;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private Main main;

    Server(Path folder) {
        this.folder = folder;
        start();
    }

    private void start() {
        main = new Main(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
    }

    /** Each line is one game tick. */
    String run(String... lines) {
        printed.reset();
        for (String line : lines) {
            main.handle(line);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Stops, which saves the world data, and starts again on the same folder. */
    void restart() {
        main.stop();
        start();
    }

    ServerPlayer player(String name) {
        return main.getServer().getPlayerList().getPlayerByName(name);
    }

    /** Each expected line stands whole in what was printed. */
    static void assertPrinted(String printed, String... expected) {
        List<String> lines = printed.lines().toList();
        for (String line : expected) {
            assertTrue(lines.contains(line), () -> "no line '" + line + "' in:\n" + printed);
        }
    }

    static void assertNotPrinted(String printed, String fragment) {
        assertFalse(printed.contains(fragment), () -> "'" + fragment + "' in:\n" + printed);
    }

    static int count(String printed, String line) {
        return (int) printed.lines().filter(line::equals).count();
    }
}

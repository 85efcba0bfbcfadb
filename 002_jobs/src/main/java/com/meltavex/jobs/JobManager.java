/*
 * Keeps a server-wide registry of jobs and, for each player, the job they hold, their quest
 * progress and the last time they used each command. Each job has effects, debuffs, enchantments,
 * defeat quests, one reward per quest and named commands. Every static method reaches the shared
 * JobsSavedData instance through getData(), so init must run with a ServerLevel before any other
 * call, or an IllegalStateException is thrown. Mutating methods change the collections that
 * getData() hands out and then call m_77762_ on it. Job and command names are lowercased with
 * Locale.ROOT on every read and write, but quest names are kept exactly as given.
 */
package com.meltavex.jobs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Every member is static or a nested type, and savedData is the only state, so all callers share
 * one registry.
 */
public class JobManager {

    /**
     * Picks which CommandData fields apply: EFFECT uses effect, duration and level, and GIVE uses
     * item and count, as filled in by addJobCommandEffect and addJobCommandGive.
     */
    public enum CommandType {
        EFFECT,
        GIVE
    }

    /**
     * NONE is what both command add methods store; LIFE carries no amount, HEARTS_TEMPORARY and
     * HEARTS_PERMANENT use costAmount, and ITEMS uses costItem and costItemCount.
     */
    public enum CostType {
        NONE,
        LIFE,
        HEARTS_TEMPORARY,
        HEARTS_PERMANENT,
        ITEMS
    }

    /**
     * Null until init runs; getData() reads it on every call, and isInitialized checks it.
     */
    private static JobsSavedData savedData;

    // Initialisierung
    public static void init(ServerLevel level) {
        // A second call replaces the instance with whatever JobsSavedData.get returns for the
        // given level.
        savedData = JobsSavedData.get(level);
    }

    // False until init has run
    public static boolean isInitialized() {
        return savedData != null;
    }

    // Hilfsmethode, um sicherzustellen, dass savedData initialisiert ist
    private static JobsSavedData getData() {
        if (savedData == null) {
            throw new IllegalStateException("JobManager not initialized!");
        }
        return savedData;
    }

    public static boolean createJob(String name) {
        // Set.add returns false for a duplicate, so creating "Miner" after "miner" returns false
        // and m_77762_ is skipped.
        boolean added = getData().getJobs().add(name.toLowerCase(Locale.ROOT));
        if (added) {
            getData().m_77762_();
        }
        return added;
    }

    public static boolean jobExists(String name) {
        return getData().getJobs().contains(name.toLowerCase(Locale.ROOT));
    }

    public static void assignJob(ServerPlayer player, String job) {
        // The job name is not checked against the job set, and since the map holds one value per
        // player key, a later call overwrites the earlier job.
        getData().getAssignments().put(player.m_20148_(), job.toLowerCase(Locale.ROOT));
        getData().m_77762_();
    }

    public static void removeJob(ServerPlayer player) {
        // Removing a player with no job changes nothing, but m_77762_ is still called.
        getData().getAssignments().remove(player.m_20148_());
        getData().m_77762_();
    }

    public static Optional<String> getJob(ServerPlayer player) {
        return Optional.ofNullable(getData().getAssignments().get(player.m_20148_()));
    }

    public static Collection<String> getAvailableJobs() {
        // Returns a copy, so changes the caller makes to it do not reach the stored job set.
        return new HashSet<>(getData().getJobs());
    }

    public static void addJobEffect(String job, MobEffect effect, int level) {
        // computeIfAbsent stores a new list the first time a job gets an effect; the job does not
        // need to exist in the job set.
        List<EffectData> effects = getData().getJobEffects()
                .computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
        effects.add(new EffectData(effect, level));
        getData().m_77762_();
    }

    public static List<EffectData> getJobEffects(String job) {
        // The default list from getOrDefault is not put into the map, so adding to what comes back
        // for an unknown job stores nothing.
        return getData().getJobEffects().getOrDefault(job.toLowerCase(Locale.ROOT), new ArrayList<>());
    }

    public static void addJobEnchantment(String job, Item item, Enchantment enchantment, int level) {
        List<EnchantmentData> enchantments = getData().getJobEnchantments()
                .computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
        enchantments.add(new EnchantmentData(item, enchantment, level));
        getData().m_77762_();
    }

    public static List<EnchantmentData> getJobEnchantments(String job) {
        return getData().getJobEnchantments().getOrDefault(job.toLowerCase(Locale.ROOT), new ArrayList<>());
    }

    public static void addJobDebuff(String job, MobEffect effect, int level) {
        List<DebuffData> debuffs = getData().getJobDebuffs()
                .computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
        // An effect debuff always has isHeartDebuff false and heartAmount 0.
        debuffs.add(new DebuffData(effect, level, false, 0));
        getData().m_77762_();
    }

    public static void addJobDebuffHearts(String job, float amount) {
        List<DebuffData> debuffs = getData().getJobDebuffs()
                .computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
        // A heart debuff has a null effect and level 0, so readers must test isHeartDebuff before
        // using effect.
        debuffs.add(new DebuffData(null, 0, true, amount));
        getData().m_77762_();
    }

    public static List<DebuffData> getJobDebuffs(String job) {
        return getData().getJobDebuffs().getOrDefault(job.toLowerCase(Locale.ROOT), new ArrayList<>());
    }

    public static void addJobQuestDefeat(String job, String questName,
                                         EntityType<?> entityType, int targetCount) {
        List<QuestData> quests = getData().getJobQuests()
                .computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
        // Quests are appended, so adding the same questName twice yields two entries.
        quests.add(new QuestData(questName, QuestType.DEFEAT, entityType, targetCount));
        getData().m_77762_();
    }

    public static List<QuestData> getJobQuests(String job) {
        return getData().getJobQuests().getOrDefault(job.toLowerCase(Locale.ROOT), new ArrayList<>());
    }

    public static void addJobRewardItem(String job, String questName, Item item, int count) {
        Map<String, RewardData> rewards = getData().getJobRewards()
                .computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new HashMap<>());
        // Rewards are keyed by questName within a job, so a later item or effect reward for the
        // same quest replaces this one.
        rewards.put(questName, new RewardData(questName, RewardType.ITEM, item, count, null, 0, 0));
        getData().m_77762_();
    }

    public static void addJobRewardEffect(String job, String questName, MobEffect effect,
                                          int duration, int amplitude) {
        Map<String, RewardData> rewards = getData().getJobRewards()
                .computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new HashMap<>());
        // Fields that do not apply to an EFFECT reward are null or 0.
        rewards.put(questName, new RewardData(questName, RewardType.EFFECT, null, 0, effect,
                duration, amplitude));
        getData().m_77762_();
    }

    public static RewardData getJobReward(String job, String questName) {
        // Yields null when the job or the quest has no reward; questName must match
        // case-sensitively.
        return getData().getJobRewards()
                .getOrDefault(job.toLowerCase(Locale.ROOT), new HashMap<>())
                .get(questName);
    }

    public static void incrementPlayerQuestProgress(ServerPlayer player, String job, String questName) {
        String jobLower = job.toLowerCase(Locale.ROOT);
        Map<String, Integer> playerProgress = getData().getPlayerQuestProgress()
                .computeIfAbsent(player.m_20148_(), k -> new HashMap<>());

        // The key joins the lowercased job and the unchanged quest name, e.g. job "Miner" and
        // quest "Zombies" give "miner:Zombies"; deleteJob removes progress by this "job:" prefix.
        String key = jobLower + ":" + questName;
        int currentCount = playerProgress.getOrDefault(key, 0);
        // Nothing here compares the count with QuestData.targetCount, so it keeps rising past the
        // target.
        playerProgress.put(key, currentCount + 1);
        getData().m_77762_();
    }

    public static int getPlayerQuestProgress(ServerPlayer player, String job, String questName) {
        String jobLower = job.toLowerCase(Locale.ROOT);
        String key = jobLower + ":" + questName;
        // Gives 0 for a player with no progress map or a key never incremented.
        return getData().getPlayerQuestProgress()
                .getOrDefault(player.m_20148_(), new HashMap<>())
                .getOrDefault(key, 0);
    }

    public static void completePlayerQuest(ServerPlayer player, String job, String questName) {
        String jobLower = job.toLowerCase(Locale.ROOT);
        String key = jobLower + ":" + questName;
        Map<String, Integer> playerProgress = getData().getPlayerQuestProgress()
                .computeIfAbsent(player.m_20148_(), k -> new HashMap<>());
        // With the key gone, getPlayerQuestProgress reports 0 again for this quest.
        playerProgress.remove(key);
        getData().m_77762_();
    }

    public static boolean deleteJob(String name) {
        String lowerName = name.toLowerCase(Locale.ROOT);
        // When the name is not in the job set, nothing is cleared and false is returned, so data
        // the add methods stored under that name stays.
        boolean removed = getData().getJobs().remove(lowerName);

        if (removed) {
            getData().getJobEffects().remove(lowerName);
            getData().getJobDebuffs().remove(lowerName);
            getData().getJobEnchantments().remove(lowerName);
            getData().getJobCommands().remove(lowerName);
            getData().getJobQuests().remove(lowerName);
            getData().getJobRewards().remove(lowerName);
            // Players' progress in its quests goes too, so a new job of that name starts from 0.
            getData().getPlayerQuestProgress().values()
                    .forEach(progress -> progress.keySet().removeIf(key -> key.startsWith(lowerName + ":")));
            // Removes the whole assignment entry of every player whose job was the deleted one.
            getData().getAssignments().values().removeIf(job -> job.equals(lowerName));
            getData().m_77762_();
        }
        return removed;
    }

    public static void addJobCommandEffect(String job, String commandName, MobEffect effect,
                                          int duration, int level) {
        List<CommandData> commands = getData().getJobCommands()
                .computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
        // New commands start with cooldown 0 and cost NONE; repeating a name for the same job adds
        // a second entry rather than replacing the first.
        commands.add(new CommandData(commandName.toLowerCase(Locale.ROOT), CommandType.EFFECT, effect, duration, level, null, 0, 0, CostType.NONE, 0, null, 0));
        getData().m_77762_();
    }

    public static void addJobCommandGive(String job, String commandName, Item item, int count) {
        List<CommandData> commands = getData().getJobCommands()
                .computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
        commands.add(new CommandData(commandName.toLowerCase(Locale.ROOT), CommandType.GIVE, null, 0, 0, item, count, 0, CostType.NONE, 0, null, 0));
        getData().m_77762_();
    }

    public static void setJobCommandCooldown(String job, String commandName, long cooldownTicks) {
        String lowerJob = job.toLowerCase(Locale.ROOT);
        String lowerName = commandName.toLowerCase(Locale.ROOT);
        // For an unknown job the loop runs zero times on the empty list, yet m_77762_ is still
        // called.
        List<CommandData> commands = getData().getJobCommands().getOrDefault(lowerJob, Collections.emptyList());

        // Every entry with the matching name is replaced, not only the first.
        for (int i = 0; i < commands.size(); i++) {
            CommandData cmd = commands.get(i);
            if (cmd.commandName().equals(lowerName)) {
                // Records cannot be changed, so a copy is built with only the cooldown swapped in.
                commands.set(i, new CommandData(cmd.commandName(), cmd.type(), cmd.effect(), cmd.duration(), cmd.level(), cmd.item(), cmd.count(), cooldownTicks, cmd.costType(), cmd.costAmount(), cmd.costItem(), cmd.costItemCount()));
            }
        }
        getData().m_77762_();
    }

    /**
     * Setzt die Kosten des Typs LIFE.
     */
    public static void setJobCommandCostLife(String job, String commandName) {
        setJobCommandCost(job, commandName, CostType.LIFE, 0, null, 0);
    }

    /**
     * Setzt die temporären Herzkosten.
     */
    public static void setJobCommandCostHeartsTemporary(String job, String commandName, float amount) {
        setJobCommandCost(job, commandName, CostType.HEARTS_TEMPORARY, amount, null, 0);
    }

    /**
     * Setzt die permanenten Herzkosten.
     */
    public static void setJobCommandCostHeartsPermanent(String job, String commandName, float amount) {
        setJobCommandCost(job, commandName, CostType.HEARTS_PERMANENT, amount, null, 0);
    }

    /**
     * Setzt die Itemkosten.
     */
    public static void setJobCommandCostItems(String job, String commandName, Item item, int count) {
        setJobCommandCost(job, commandName, CostType.ITEMS, 0, item, count);
    }

    /**
     * Private Hilfsmethode zum Setzen der Kosten.
     */
    private static void setJobCommandCost(String job, String commandName, CostType costType, float amount, Item item, int itemCount) {
        String lowerJob = job.toLowerCase(Locale.ROOT);
        String lowerName = commandName.toLowerCase(Locale.ROOT);
        // Same lookup as setJobCommandCooldown: an unknown job or command name leaves everything
        // unchanged.
        List<CommandData> commands = getData().getJobCommands().getOrDefault(lowerJob, Collections.emptyList());

        for (int i = 0; i < commands.size(); i++) {
            CommandData cmd = commands.get(i);
            if (cmd.commandName().equals(lowerName)) {
                // All four cost fields are overwritten together, so switching from ITEMS to LIFE
                // resets costItem to null and costItemCount to 0, while the cooldown is kept.
                commands.set(i, new CommandData(cmd.commandName(), cmd.type(), cmd.effect(), cmd.duration(), cmd.level(), cmd.item(), cmd.count(), cmd.cooldown(), costType, amount, item, itemCount));
            }
        }
        getData().m_77762_();
    }

    public static long getPlayerCommandLastUsed(ServerPlayer player, String commandName) {
        // Keyed only by player and lowercased command name, not by job, so a command name used by
        // two jobs shares one timestamp.
        return getData().getPlayerCommandLastUsed(player.m_20148_(), commandName.toLowerCase(Locale.ROOT));
    }

    public static void setPlayerCommandLastUsed(ServerPlayer player, String commandName, long timestamp) {
        getData().setPlayerCommandLastUsed(player.m_20148_(), commandName.toLowerCase(Locale.ROOT), timestamp);
        getData().m_77762_();
    }

    public static List<CommandData> getJobCommands(String job) {
        return getData().getJobCommands().getOrDefault(job.toLowerCase(Locale.ROOT), new ArrayList<>());
    }

    public static Collection<String> getAllCommandNames() {
        Set<String> commandNames = new HashSet<>();
        // Names from all jobs go into one set, so a name defined by several jobs appears once.
        for (List<CommandData> commands : getData().getJobCommands().values()) {
            for (CommandData cmd : commands) {
                commandNames.add(cmd.commandName());
            }
        }
        return commandNames;
    }

    public static List<CommandData> getCommandsByName(String commandName) {
        List<CommandData> result = new ArrayList<>();
        String lowerName = commandName.toLowerCase(Locale.ROOT);

        // Collects matches from every job, so the result can hold several entries and does not say
        // which job each came from.
        for (List<CommandData> commands : getData().getJobCommands().values()) {
            for (CommandData cmd : commands) {
                if (cmd.commandName().equals(lowerName)) {
                    result.add(cmd);
                }
            }
        }
        return result;
    }

    public static List<CommandData> getCommandsForJob(String job, String commandName) {
        String lowerJob = job.toLowerCase(Locale.ROOT);
        String lowerName = commandName.toLowerCase(Locale.ROOT);
        // Unlike getJobCommands, an unknown job yields an immutable empty list here, but it is
        // only read.
        List<CommandData> commands = getData().getJobCommands().getOrDefault(lowerJob, Collections.emptyList());
        List<CommandData> result = new ArrayList<>();

        for (CommandData cmd : commands) {
            if (cmd.commandName().equals(lowerName)) {
                result.add(cmd);
            }
        }
        return result;
    }

    public static boolean jobHasCommand(String job, String commandName) {
        // True when the job has at least one command with this name.
        return !getCommandsForJob(job, commandName).isEmpty();
    }

     public enum QuestType {
        DEFEAT
    }

    public enum RewardType {
        ITEM,
        EFFECT
    }

    /**
     * effect, duration and level apply to EFFECT and item and count to GIVE; cooldown is set by
     * setJobCommandCooldown and the four cost fields by setJobCommandCost.
     */
    public record CommandData(
            String commandName,
            CommandType type,
            MobEffect effect,
            int duration,
            int level,
            Item item,
            int count,
            long cooldown,
            CostType costType,
            float costAmount,
            Item costItem,
            int costItemCount
    ) {}

    public record EffectData(MobEffect effect, int level) {}

    /**
     * Holds either an effect debuff (effect and level) or a heart debuff (heartAmount), chosen by
     * isHeartDebuff.
     */
    public record DebuffData(MobEffect effect, int level, boolean isHeartDebuff, float heartAmount) {}

    public record EnchantmentData(Item item, Enchantment enchantment, int level) {}

    /**
     * A DEFEAT quest names the entity type to defeat and the targetCount to reach.
     */
    public record QuestData(String questName, QuestType type,
                            EntityType<?> entityType, int targetCount) {}

    /**
     * ITEM uses rewardItem and itemCount; EFFECT uses effect, duration and amplitude; the unused
     * fields are null or 0.
     */
    public record RewardData(String questName, RewardType type, Item rewardItem, int itemCount,
                             MobEffect effect, int duration, int amplitude) {}
}

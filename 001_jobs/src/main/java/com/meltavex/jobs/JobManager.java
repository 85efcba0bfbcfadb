/*
 * Keeps the server's job system as static methods over one persisted data object. The data covers
 * job names and, per job, effects, debuffs, enchantments, quests, quest rewards and commands. It
 * also covers each player's assigned job, quest progress and command last-use times. init must run
 * before any other method except isInitialized, because every other method goes through getData,
 * which throws until then. Job and command names are lowercased with the root locale before each
 * store or lookup, so case is ignored, while quest names are kept exactly as given. Each mutator
 * calls setDirty so the saved data is written out on the next save.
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

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;

public class JobManager {

    /**
     * Only one quest kind exists, so every QuestData built here is DEFEAT.
     */
    public enum QuestType {
        DEFEAT
    }

    /**
     * Tells which fields of a RewardData are filled: ITEM uses rewardItem and itemCount, EFFECT
     * uses effect, duration and amplitude, and the unused ones are null or 0.
     */
    public enum RewardType {
        ITEM,
        EFFECT
    }

    public enum CommandType {
        EFFECT,
        GIVE
    }

    /**
     * Price of using a command: LIFE carries no amount, the two HEARTS kinds use costAmount, and
     * ITEMS uses costItem and costItemCount.
     */
    public enum CostType {
        NONE,
        LIFE,
        HEARTS_TEMPORARY,
        HEARTS_PERMANENT,
        ITEMS
    }

    // Stockage persistant
    private static JobsSavedData savedData;

    public record EffectData(Holder<MobEffect> effect, int level) {}
    /**
     * A heart debuff has a null effect, level 0, isHeartDebuff true and the heart count in
     * heartAmount. An effect debuff has isHeartDebuff false and heartAmount 0.
     */
    public record DebuffData(Holder<MobEffect> effect, int level, boolean isHeartDebuff, float heartAmount) {}
    public record EnchantmentData(Item item, Holder.Reference<Enchantment> enchantmentHolder, int level) {}
    public record QuestData(String questName, QuestType type, EntityType<?> entityType, int targetCount) {}
    public record RewardData(String questName, RewardType type, Item rewardItem, int itemCount, Holder<MobEffect> effect, int duration, int amplitude) {}
    /**
     * Records are immutable, so a change to cooldown or cost builds a new CommandData that
     * replaces the old one in its job's list.
     */
    public record CommandData(String commandName, CommandType type, Holder<MobEffect> effect, int duration, int level, Item item, int count, long cooldown, CostType costType, float costAmount, Item costItem, int costItemCount) {}

    public static void init(ServerLevel level) {
        // Every later call works on the instance stored here until init is called again.
        savedData = JobsSavedData.get(level);
    }

    /** False until init has run. */
    public static boolean isInitialized() {
        return savedData != null;
    }

    private static JobsSavedData getData() {
        if (savedData == null) {
            // Guards against use before a level is loaded. Callers that may run early should check
            // isInitialized first.
            throw new IllegalStateException("JobManager not initialized!");
        }
        return savedData;
    }

    public static boolean createJob(String name) {
        // Set semantics make creation idempotent: "Miner" after "miner" returns false and leaves
        // the data untouched.
        boolean added = getData().getJobs().add(name.toLowerCase(Locale.ROOT));
        if (added) getData().setDirty();
        return added;
    }

    public static boolean jobExists(String name) {
        return getData().getJobs().contains(name.toLowerCase(Locale.ROOT));
    }

    public static void assignJob(ServerPlayer player, String job) {
        // Stores the lowercased name as given, with no check that the job was created. A player
        // holds at most one job, because a new put replaces the old one.
        getData().getAssignments().put(player.getUUID(), job.toLowerCase(Locale.ROOT));
        getData().setDirty();
    }

    public static void removeJob(ServerPlayer player) {
        getData().getAssignments().remove(player.getUUID());
        getData().setDirty();
    }

    public static Optional<String> getJob(ServerPlayer player) {
        return Optional.ofNullable(getData().getAssignments().get(player.getUUID()));
    }

    public static Collection<String> getAvailableJobs() {
        // Returns a fresh copy, so callers cannot change the stored job set through it.
        return new HashSet<>(getData().getJobs());
    }

    public static void addJobEffect(String job, Holder<MobEffect> effect, int level) {
        // Appends without checking for duplicates, so adding the same effect twice stores two
        // entries.
        getData().getJobEffects().computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                .add(new EffectData(effect, level));
        getData().setDirty();
    }

    public static List<EffectData> getJobEffects(String job) {
        // When the job has no entry, a new empty list is returned and nothing is stored for the
        // job.
        return getData().getJobEffects().getOrDefault(job.toLowerCase(Locale.ROOT), new ArrayList<>());
    }

    public static void addJobEnchantment(String job, Item item, Holder.Reference<Enchantment> enchantmentHolder, int level) {
        getData().getJobEnchantments().computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                .add(new EnchantmentData(item, enchantmentHolder, level));
        getData().setDirty();
    }

    public static List<EnchantmentData> getJobEnchantments(String job) {
        return getData().getJobEnchantments().getOrDefault(job.toLowerCase(Locale.ROOT), new ArrayList<>());
    }

    public static void addJobDebuff(String job, Holder<MobEffect> effect, int level) {
        getData().getJobDebuffs().computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                .add(new DebuffData(effect, level, false, 0));
        getData().setDirty();
    }

    public static void addJobDebuffHearts(String job, float amount) {
        // The hearts form shares the debuff list with the effect form; readers tell them apart by
        // isHeartDebuff.
        getData().getJobDebuffs().computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                .add(new DebuffData(null, 0, true, amount));
        getData().setDirty();
    }

    public static List<DebuffData> getJobDebuffs(String job) {
        return getData().getJobDebuffs().getOrDefault(job.toLowerCase(Locale.ROOT), new ArrayList<>());
    }

    public static void addJobQuestDefeat(String job, String questName, EntityType<?> entityType, int targetCount) {
        // Quests with the same name are not merged; each call appends another entry.
        getData().getJobQuests().computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                .add(new QuestData(questName, QuestType.DEFEAT, entityType, targetCount));
        getData().setDirty();
    }

    public static List<QuestData> getJobQuests(String job) {
        return getData().getJobQuests().getOrDefault(job.toLowerCase(Locale.ROOT), new ArrayList<>());
    }

    public static void addJobRewardItem(String job, String questName, Item item, int count) {
        // Rewards are keyed by quest name, so one quest holds at most one reward, and this put
        // replaces any earlier item or effect reward for it.
        getData().getJobRewards().computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new HashMap<>())
                .put(questName, new RewardData(questName, RewardType.ITEM, item, count, null, 0, 0));
        getData().setDirty();
    }

    public static void addJobRewardEffect(String job, String questName, Holder<MobEffect> effect, int duration, int amplitude) {
        getData().getJobRewards().computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new HashMap<>())
                .put(questName, new RewardData(questName, RewardType.EFFECT, null, 0, effect, duration, amplitude));
        getData().setDirty();
    }

    public static RewardData getJobReward(String job, String questName) {
        // Yields null when the job or the quest has no reward, because the empty default map has
        // no entries.
        return getData().getJobRewards().getOrDefault(job.toLowerCase(Locale.ROOT), new HashMap<>()).get(questName);
    }

    public static void incrementPlayerQuestProgress(ServerPlayer player, String job, String questName) {
        String jobLower = job.toLowerCase(Locale.ROOT);
        Map<String, Integer> playerProgress = getData().getPlayerQuestProgress()
                .computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        // Progress is keyed by job and quest, so job "Miner" and quest "Zombies" give the key
        // "miner:Zombies". The same quest name under two jobs keeps separate counts.
        String key = jobLower + ":" + questName;
        // A missing key starts at 0, so the first kill stores 1.
        int currentCount = playerProgress.getOrDefault(key, 0);
        playerProgress.put(key, currentCount + 1);
        getData().setDirty();
    }

    public static int getPlayerQuestProgress(ServerPlayer player, String job, String questName) {
        String jobLower = job.toLowerCase(Locale.ROOT);
        String key = jobLower + ":" + questName;
        // Reads without creating entries and gives 0 for a player or quest with no progress.
        return getData().getPlayerQuestProgress().getOrDefault(player.getUUID(), new HashMap<>())
                .getOrDefault(key, 0);
    }

    public static void completePlayerQuest(ServerPlayer player, String job, String questName) {
        String jobLower = job.toLowerCase(Locale.ROOT);
        String key = jobLower + ":" + questName;
        Map<String, Integer> playerProgress = getData().getPlayerQuestProgress()
                .computeIfAbsent(player.getUUID(), k -> new HashMap<>());
        // Removing the key resets the count, so the next increment starts again from 1.
        playerProgress.remove(key);
        getData().setDirty();
    }

    public static boolean deleteJob(String name) {
        String lowerName = name.toLowerCase(Locale.ROOT);
        // The job's data is cleared only when the name was present; an unknown name returns false
        // and changes nothing.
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
            // Players who held the deleted job are left with no job, so getJob returns empty for
            // them.
            getData().getAssignments().values().removeIf(job -> job.equals(lowerName));
            getData().setDirty();
        }
        return removed;
    }

    // =========================================
    // GESTION DES COMMANDES
    // =========================================

    public static void addJobCommandEffect(String job, String commandName, Holder<MobEffect> effect, int duration, int level) {
        // A new command starts with cooldown 0 and cost NONE. setJobCommandCooldown and the cost
        // setters fill these in later by looking the command up by name.
        getData().getJobCommands().computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                .add(new CommandData(commandName.toLowerCase(Locale.ROOT), CommandType.EFFECT, effect, duration, level, null, 0, 0, CostType.NONE, 0, null, 0));
        getData().setDirty();
    }

    public static void addJobCommandGive(String job, String commandName, Item item, int count) {
        getData().getJobCommands().computeIfAbsent(job.toLowerCase(Locale.ROOT), k -> new ArrayList<>())
                .add(new CommandData(commandName.toLowerCase(Locale.ROOT), CommandType.GIVE, null, 0, 0, item, count, 0, CostType.NONE, 0, null, 0));
        getData().setDirty();
    }

    public static void setJobCommandCooldown(String job, String commandName, long cooldownTicks) {
        String lowerJob = job.toLowerCase(Locale.ROOT);
        String lowerName = commandName.toLowerCase(Locale.ROOT);

        // A job with no commands yields an immutable empty list, and the loop then does nothing.
        // Any entry whose name matches is updated, because adding a command never removes an
        // earlier one of the same name.
        List<CommandData> commands = getData().getJobCommands().getOrDefault(lowerJob, Collections.emptyList());
        for (int i = 0; i < commands.size(); i++) {
            CommandData cmd = commands.get(i);
            if (cmd.commandName().equals(lowerName)) {
                commands.set(i, new CommandData(cmd.commandName(), cmd.type(), cmd.effect(), cmd.duration(), cmd.level(),
                        cmd.item(), cmd.count(), cooldownTicks, cmd.costType(), cmd.costAmount(), cmd.costItem(), cmd.costItemCount()));
            }
        }
        getData().setDirty();
    }

    public static void setJobCommandCostLife(String job, String commandName) {
        // LIFE carries no amount or item, so those fields are zeroed and nulled.
        setJobCommandCost(job, commandName, CostType.LIFE, 0, null, 0);
    }

    public static void setJobCommandCostHeartsTemporary(String job, String commandName, float amount) {
        setJobCommandCost(job, commandName, CostType.HEARTS_TEMPORARY, amount, null, 0);
    }

    public static void setJobCommandCostHeartsPermanent(String job, String commandName, float amount) {
        setJobCommandCost(job, commandName, CostType.HEARTS_PERMANENT, amount, null, 0);
    }

    public static void setJobCommandCostItems(String job, String commandName, Item item, int count) {
        setJobCommandCost(job, commandName, CostType.ITEMS, 0, item, count);
    }

    private static void setJobCommandCost(String job, String commandName, CostType costType, float amount, Item item, int itemCount) {
        String lowerJob = job.toLowerCase(Locale.ROOT);
        String lowerName = commandName.toLowerCase(Locale.ROOT);

        List<CommandData> commands = getData().getJobCommands().getOrDefault(lowerJob, Collections.emptyList());
        for (int i = 0; i < commands.size(); i++) {
            CommandData cmd = commands.get(i);
            if (cmd.commandName().equals(lowerName)) {
                // All four cost fields are replaced together, so switching a command from ITEMS to
                // LIFE also clears costItem and costItemCount. Cooldown and the command's own
                // fields are copied unchanged.
                commands.set(i, new CommandData(cmd.commandName(), cmd.type(), cmd.effect(), cmd.duration(), cmd.level(),
                        cmd.item(), cmd.count(), cmd.cooldown(), costType, amount, item, itemCount));
            }
        }
        getData().setDirty();
    }

    public static long getPlayerCommandLastUsed(ServerPlayer player, String commandName) {
        // Last-use time is keyed by player and command name only, not by job. Same-named commands
        // in different jobs therefore share one timestamp.
        return getData().getPlayerCommandLastUsed(player.getUUID(), commandName.toLowerCase(Locale.ROOT));
    }

    public static void setPlayerCommandLastUsed(ServerPlayer player, String commandName, long timestamp) {
        getData().setPlayerCommandLastUsed(player.getUUID(), commandName.toLowerCase(Locale.ROOT), timestamp);
        getData().setDirty();
    }

    public static List<CommandData> getJobCommands(String job) {
        return getData().getJobCommands().getOrDefault(job.toLowerCase(Locale.ROOT), new ArrayList<>());
    }

    // Récupère tous les noms de commandes disponibles
    public static Collection<String> getAllCommandNames() {
        Set<String> commandNames = new HashSet<>();
        // Collected into a set, so a name used by several jobs, or several times in one job,
        // appears once.
        for (List<CommandData> commands : getData().getJobCommands().values()) {
            for (CommandData cmd : commands) {
                commandNames.add(cmd.commandName());
            }
        }
        return commandNames;
    }

    // Récupère toutes les commandes qui ont le même nom (sur tous les métiers)
    public static List<CommandData> getCommandsByName(String commandName) {
        List<CommandData> result = new ArrayList<>();
        String lowerName = commandName.toLowerCase(Locale.ROOT);

        // Gathers matches from all jobs, so the result can hold commands of different types, costs
        // and cooldowns under one name.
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
        // The result is always a new list, even when the job is unknown, so callers may change it
        // freely.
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
        // True when at least one command with this lowercased name exists for the job.
        return !getCommandsForJob(job, commandName).isEmpty();
    }

}

/*
 * Holds the whole jobs state for a server level as one SavedData object: the set of job names,
 * which job each player UUID holds, per-job lists of effects, debuffs, enchantments, commands and
 * quests, per-job rewards keyed by quest name, and per-player quest progress. The tag constructor
 * rebuilds these maps from a stored tag, resolving each id string through the built-in registries
 * and dropping entries that do not resolve. The overriding writer turns the same maps back into
 * tags under the same keys the constructor reads. get hands callers the level's instance through a
 * SavedData.Factory, and the getters expose the live collections for other code to read and
 * change. Command last-use times sit in a separate map that neither the constructor nor the writer
 * touches.
 */
package com.meltavex.jobs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.saveddata.SavedData;

public class JobsSavedData extends SavedData {
    /**
     * Name passed with the factory in get to identify this data.
     */
    private static final String DATA_NAME = "jobs_data";

    /**
     * Known job names; the other maps key on job-name strings too, but nothing in this class
     * checks those keys against this set.
     */
    private final Set<String> jobs = new HashSet<>();
    /**
     * Each player's one job, keyed by UUID; it is stored with the UUID string as tag key, so a key
     * that UUID.fromString cannot parse makes loading throw.
     */
    private final Map<UUID, String> assignments = new HashMap<>();
    /**
     * Per-job lists keyed by job name; the constructor only puts a job into one of these maps when
     * at least one of its entries resolved, so a job with no surviving entries has no key rather
     * than an empty list.
     */
    private final Map<String, List<JobManager.EffectData>> jobEffects = new HashMap<>();
    private final Map<String, List<JobManager.DebuffData>> jobDebuffs = new HashMap<>();
    private final Map<String, List<JobManager.EnchantmentData>> jobEnchantments = new HashMap<>();
    private final Map<String, List<JobManager.CommandData>> jobCommands = new HashMap<>();
    private final Map<String, List<JobManager.QuestData>> jobQuests = new HashMap<>();
    /**
     * Rewards per job, then per quest name; the quest name is the inner key and is also copied
     * into each RewardData when loading.
     */
    private final Map<String, Map<String, JobManager.RewardData>> jobRewards = new HashMap<>();
    /**
     * Quest progress per player: inner keys are whatever strings callers use, and the values are
     * counts saved as ints.
     */
    private final Map<UUID, Map<String, Integer>> playerQuestProgress = new HashMap<>();
    /**
     * Last-use time per player and command name; neither the tag constructor nor the writer
     * handles this map, so it starts empty after each load.
     */
    private final Map<UUID, Map<String, Long>> playerCommandLastUsed = new HashMap<>();

    /**
     * Empty state, supplied to the factory in get as the constructor for fresh data.
     */
    public JobsSavedData() {}

    /**
     * Rebuilds every map from a saved tag in the layout the writer produces, one section at a
     * time. Entries whose item, effect, enchantment or entity id has no registry match are skipped
     * without error, and the registries argument is not used.
     */
    public JobsSavedData(CompoundTag tag, HolderLookup.Provider registries) {
        // Job names are copied into the set, so duplicates in the stored list collapse to one.
        ListTag jobsList = tag.m_128437_("Jobs", 8);
        for (int i = 0; i < jobsList.size(); i++) {
            jobs.add(jobsList.m_128778_(i));
        }

        // Assignment keys are player UUID strings, each mapping to a job name that is not checked
        // against the jobs set.
        CompoundTag assignmentsTag = tag.m_128469_("Assignments");
        for (String key : assignmentsTag.m_128431_()) {
            assignments.put(UUID.fromString(key), assignmentsTag.m_128461_(key));
        }

        CompoundTag effectsTag = tag.m_128469_("JobEffects");
        for (String jobName : effectsTag.m_128431_()) {
            // Each job name maps to a list of compound entries holding an Effect id and a Level.
            ListTag effectsList = effectsTag.m_128437_(jobName, 10);
            List<JobManager.EffectData> effects = new ArrayList<>();
            for (int i = 0; i < effectsList.size(); i++) {
                CompoundTag effectData = effectsList.m_128728_(i);
                String effectId = effectData.m_128461_("Effect");
                int level = effectData.m_128451_("Level");
                MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(effectId));
                // An effect id with no registry match drops just that entry; a job with two stored
                // effects, one of them unknown, loads with one.
                if (effect != null) {
                    effects.add(new JobManager.EffectData(effect, level));
                }
            }
            if (!effects.isEmpty()) {
                jobEffects.put(jobName, effects);
            }
        }

        CompoundTag debuffsTag = tag.m_128469_("JobDebuffs");
        for (String jobName : debuffsTag.m_128431_()) {
            ListTag debuffsList = debuffsTag.m_128437_(jobName, 10);
            List<JobManager.DebuffData> debuffs = new ArrayList<>();
            for (int i = 0; i < debuffsList.size(); i++) {
                CompoundTag debuffData = debuffsList.m_128728_(i);
                boolean isHeartDebuff = debuffData.m_128471_("IsHeartDebuff");
                // Heart debuffs carry only an amount: they are built with a null effect and level
                // 0, which is why the writer checks the flag before looking up an effect id.
                if (isHeartDebuff) {
                    float amount = debuffData.m_128457_("HeartAmount");
                    debuffs.add(new JobManager.DebuffData(null, 0, true, amount));
                } else {
                    String effectId = debuffData.m_128461_("Effect");
                    int level = debuffData.m_128451_("Level");
                    MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(effectId));
                    if (effect != null) {
                        debuffs.add(new JobManager.DebuffData(effect, level, false, 0));
                    }
                }
            }
            if (!debuffs.isEmpty()) {
                jobDebuffs.put(jobName, debuffs);
            }
        }

        CompoundTag enchantmentsTag = tag.m_128469_("JobEnchantments");
        for (String jobName : enchantmentsTag.m_128431_()) {
            ListTag enchantmentsList = enchantmentsTag.m_128437_(jobName, 10);
            List<JobManager.EnchantmentData> enchantments = new ArrayList<>();
            for (int i = 0; i < enchantmentsList.size(); i++) {
                CompoundTag enchantData = enchantmentsList.m_128728_(i);
                String itemId = enchantData.m_128461_("Item");
                String enchantId = enchantData.m_128461_("Enchantment");
                int level = enchantData.m_128451_("Level");
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(itemId));
                Enchantment enchant = BuiltInRegistries.f_256876_.m_7745_(new ResourceLocation(enchantId));
                // Both the item and the enchantment must resolve, otherwise the pair is dropped.
                if (item != null && enchant != null) {
                    enchantments.add(new JobManager.EnchantmentData(item, enchant, level));
                }
            }
            if (!enchantments.isEmpty()) {
                jobEnchantments.put(jobName, enchantments);
            }
        }

        CompoundTag commandsTag = tag.m_128469_("JobCommands");
        for (String jobName : commandsTag.m_128431_()) {
            ListTag commandsList = commandsTag.m_128437_(jobName, 10);
            List<JobManager.CommandData> commands = new ArrayList<>();
            for (int i = 0; i < commandsList.size(); i++) {
                CompoundTag cmdData = commandsList.m_128728_(i);
                String commandName = cmdData.m_128461_("CommandName");
                String type = cmdData.m_128461_("Type");
                // An empty Type counts as effect, and the match ignores case, so the lower-case
                // names the writer stores (effect, give) both land in a branch; any other Type
                // drops the command.
                if (type.isEmpty() || "effect".equalsIgnoreCase(type)) {
                    String effectId = cmdData.m_128461_("Effect");
                    int duration = cmdData.m_128451_("Duration");
                    int level = cmdData.m_128451_("Level");
                    long cooldown = cmdData.m_128454_("Cooldown");
                    String costTypeStr = cmdData.m_128461_("CostType");
                    // Cost type text is upper-cased before valueOf, so a stored none becomes NONE;
                    // an empty string means NONE, while text naming no constant makes valueOf
                    // throw IllegalArgumentException out of the constructor, since this section
                    // has no catch.
                    JobManager.CostType costType = costTypeStr.isEmpty() ? JobManager.CostType.NONE : JobManager.CostType.valueOf(costTypeStr.toUpperCase(Locale.ROOT));
                    float costAmount = cmdData.m_128457_("CostAmount");
                    String costItemId = cmdData.m_128461_("CostItem");
                    int costItemCount = cmdData.m_128451_("CostItemCount");
                    // An empty CostItem means the command has no item cost; the writer leaves
                    // CostItem out when costItem is null.
                    Item costItem = costItemId.isEmpty() ? null : BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(costItemId));
                    MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(effectId));
                    if (effect != null) {
                        // EFFECT commands take null and 0 in the item slots; only the effect has
                        // to resolve, and an unresolved cost item just leaves costItem null.
                        commands.add(new JobManager.CommandData(commandName, JobManager.CommandType.EFFECT, effect, duration, level, null, 0, cooldown, costType, costAmount, costItem, costItemCount));
                    }
                } else if ("give".equalsIgnoreCase(type)) {
                    String itemId = cmdData.m_128461_("Item");
                    int count = cmdData.m_128451_("Count");
                    long cooldown = cmdData.m_128454_("Cooldown");
                    String costTypeStr = cmdData.m_128461_("CostType");
                    JobManager.CostType costType = costTypeStr.isEmpty() ? JobManager.CostType.NONE : JobManager.CostType.valueOf(costTypeStr.toUpperCase(Locale.ROOT));
                    float costAmount = cmdData.m_128457_("CostAmount");
                    String costItemId = cmdData.m_128461_("CostItem");
                    int costItemCount = cmdData.m_128451_("CostItemCount");
                    Item costItem = costItemId.isEmpty() ? null : BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(costItemId));
                    Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(itemId));
                    if (item != null) {
                        // GIVE commands fill the effect, duration and level slots with null and 0
                        // instead.
                        commands.add(new JobManager.CommandData(commandName, JobManager.CommandType.GIVE, null, 0, 0, item, count, cooldown, costType, costAmount, costItem, costItemCount));
                    }
                }
            }
            if (!commands.isEmpty()) {
                jobCommands.put(jobName, commands);
            }
        }

        CompoundTag questsTag = tag.m_128469_("JobQuests");
        for (String jobName : questsTag.m_128431_()) {
            ListTag questsList = questsTag.m_128437_(jobName, 10);
            List<JobManager.QuestData> quests = new ArrayList<>();
            for (int i = 0; i < questsList.size(); i++) {
                CompoundTag questData = questsList.m_128728_(i);
                String questName = questData.m_128461_("QuestName");
                String typeStr = questData.m_128461_("Type");
                // The try catches IllegalArgumentException from valueOf, so a quest with an
                // unknown or empty Type is skipped rather than failing the whole load.
                try {
                    JobManager.QuestType type = JobManager.QuestType.valueOf(typeStr.toUpperCase(Locale.ROOT));
                    int targetCount = questData.m_128451_("TargetCount");
                    // Only DEFEAT quests are rebuilt; a quest of any other type is read but never
                    // added, so it is gone after the next save.
                    if (type == JobManager.QuestType.DEFEAT) {
                        String entityTypeId = questData.m_128461_("EntityType");
                        EntityType<?> entityType = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(entityTypeId));
                        if (entityType != null) {
                            quests.add(new JobManager.QuestData(questName, type, entityType, targetCount));
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // Invalid quest type, skip
                }
            }
            if (!quests.isEmpty()) {
                jobQuests.put(jobName, quests);
            }
        }

        CompoundTag rewardsTag = tag.m_128469_("JobRewards");
        for (String jobName : rewardsTag.m_128431_()) {
            // Rewards are nested one level deeper than the lists: one compound per job whose keys
            // are quest names.
            CompoundTag jobRewardsTag = rewardsTag.m_128469_(jobName);
            Map<String, JobManager.RewardData> rewards = new HashMap<>();
            for (String questName : jobRewardsTag.m_128431_()) {
                CompoundTag rewardData = jobRewardsTag.m_128469_(questName);
                String typeStr = rewardData.m_128461_("Type");
                // Unlike the quest section, this valueOf is not inside a try, so an unknown reward
                // Type throws out of the constructor; a known type that is neither ITEM nor EFFECT
                // adds no reward.
                JobManager.RewardType rewardType = JobManager.RewardType.valueOf(typeStr.toUpperCase(Locale.ROOT));
                if (rewardType == JobManager.RewardType.ITEM) {
                    String itemId = rewardData.m_128461_("Item");
                    int count = rewardData.m_128451_("Count");
                    Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(itemId));
                    if (item != null) {
                        // ITEM rewards leave the effect, duration and amplitude slots as null and
                        // 0.
                        rewards.put(questName, new JobManager.RewardData(questName, rewardType, item, count, null, 0, 0));
                    }
                } else if (rewardType == JobManager.RewardType.EFFECT) {
                    String effectId = rewardData.m_128461_("Effect");
                    int duration = rewardData.m_128451_("Duration");
                    int amplitude = rewardData.m_128451_("Amplitude");
                    MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(effectId));
                    if (effect != null) {
                        // EFFECT rewards leave the item slot null and the count 0.
                        rewards.put(questName, new JobManager.RewardData(questName, rewardType, null, 0, effect, duration, amplitude));
                    }
                }
            }
            if (!rewards.isEmpty()) {
                jobRewards.put(jobName, rewards);
            }
        }

        CompoundTag progressTag = tag.m_128469_("PlayerQuestProgress");
        for (String uuidStr : progressTag.m_128431_()) {
            CompoundTag playerProgressTag = progressTag.m_128469_(uuidStr);
            Map<String, Integer> progress = new HashMap<>();
            for (String key : playerProgressTag.m_128431_()) {
                progress.put(key, playerProgressTag.m_128451_(key));
            }
            // Players whose progress compound holds no keys are not added to the map.
            if (!progress.isEmpty()) {
                playerQuestProgress.put(UUID.fromString(uuidStr), progress);
            }
        }
    }

    /**
     * Writes every map except playerCommandLastUsed into the given tag, using the section and
     * field names the tag constructor reads, and returns that same tag. Enum names are stored
     * lower-case and the constructor upper-cases them again before valueOf. A job section is
     * written for every key present in a map, even one holding an empty list.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag jobsList = new ListTag();
        // Set order is not kept, so the stored job list comes out in hash order.
        jobs.forEach(job -> jobsList.add(StringTag.m_129297_(job)));
        tag.m_128365_("Jobs", jobsList);

        CompoundTag assignmentsTag = new CompoundTag();
        assignments.forEach((uuid, job) -> assignmentsTag.m_128359_(uuid.toString(), job));
        tag.m_128365_("Assignments", assignmentsTag);

        CompoundTag effectsTag = new CompoundTag();
        jobEffects.forEach((jobName, effects) -> {
            ListTag effectsList = new ListTag();
            effects.forEach(effectData -> {
                CompoundTag effectTag = new CompoundTag();
                // The effect's registry id is written as a string, which the constructor resolves
                // back through the same registry.
                ResourceLocation effectId = BuiltInRegistries.f_256974_.m_7981_(effectData.effect());
                effectTag.m_128359_("Effect", effectId.toString());
                effectTag.m_128405_("Level", effectData.level());
                effectsList.add(effectTag);
            });
            effectsTag.m_128365_(jobName, effectsList);
        });
        tag.m_128365_("JobEffects", effectsTag);

        CompoundTag debuffsTag = new CompoundTag();
        jobDebuffs.forEach((jobName, debuffs) -> {
            ListTag debuffsList = new ListTag();
            debuffs.forEach(debuffData -> {
                CompoundTag debuffTag = new CompoundTag();
                // The flag is written for every debuff and decides which of the two field groups
                // follows it.
                debuffTag.m_128379_("IsHeartDebuff", debuffData.isHeartDebuff());
                if (debuffData.isHeartDebuff()) {
                    debuffTag.m_128350_("HeartAmount", debuffData.heartAmount());
                } else {
                    ResourceLocation effectId = BuiltInRegistries.f_256974_.m_7981_(debuffData.effect());
                    debuffTag.m_128359_("Effect", effectId.toString());
                    debuffTag.m_128405_("Level", debuffData.level());
                }
                debuffsList.add(debuffTag);
            });
            debuffsTag.m_128365_(jobName, debuffsList);
        });
        tag.m_128365_("JobDebuffs", debuffsTag);

        CompoundTag enchantmentsTag = new CompoundTag();
        jobEnchantments.forEach((jobName, enchantments) -> {
            ListTag enchantmentsList = new ListTag();
            enchantments.forEach(enchantData -> {
                CompoundTag enchantTag = new CompoundTag();
                ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(enchantData.item());
                ResourceLocation enchantId = BuiltInRegistries.f_256876_.m_7981_(enchantData.enchantment());
                enchantTag.m_128359_("Item", itemId.toString());
                enchantTag.m_128359_("Enchantment", enchantId.toString());
                enchantTag.m_128405_("Level", enchantData.level());
                enchantmentsList.add(enchantTag);
            });
            enchantmentsTag.m_128365_(jobName, enchantmentsList);
        });
        tag.m_128365_("JobEnchantments", enchantmentsTag);

        CompoundTag commandsTag = new CompoundTag();
        jobCommands.forEach((jobName, commands) -> {
            ListTag commandsList = new ListTag();
            commands.forEach(cmdData -> {
                CompoundTag cmdTag = new CompoundTag();
                cmdTag.m_128359_("CommandName", cmdData.commandName());
                // Stored lower-case, so EFFECT becomes effect, which the constructor's
                // case-insensitive comparison accepts.
                cmdTag.m_128359_("Type", cmdData.type().name().toLowerCase(Locale.ROOT));
                if (cmdData.type() == JobManager.CommandType.EFFECT) {
                    ResourceLocation effectId = BuiltInRegistries.f_256974_.m_7981_(cmdData.effect());
                    cmdTag.m_128359_("Effect", effectId.toString());
                    cmdTag.m_128405_("Duration", cmdData.duration());
                    cmdTag.m_128405_("Level", cmdData.level());
                } else if (cmdData.type() == JobManager.CommandType.GIVE) {
                    ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(cmdData.item());
                    cmdTag.m_128359_("Item", itemId.toString());
                    cmdTag.m_128405_("Count", cmdData.count());
                }
                // Cooldown, CostType and CostAmount are written for every command type.
                cmdTag.m_128356_("Cooldown", cmdData.cooldown());
                cmdTag.m_128359_("CostType", cmdData.costType().name().toLowerCase(Locale.ROOT));
                cmdTag.m_128350_("CostAmount", cmdData.costAmount());
                // CostItemCount is only written together with a cost item, so a command without
                // one loads back with costItem null.
                if (cmdData.costItem() != null) {
                    ResourceLocation costItemId = BuiltInRegistries.f_257033_.m_7981_(cmdData.costItem());
                    cmdTag.m_128359_("CostItem", costItemId.toString());
                    cmdTag.m_128405_("CostItemCount", cmdData.costItemCount());
                }
                commandsList.add(cmdTag);
            });
            commandsTag.m_128365_(jobName, commandsList);
        });
        tag.m_128365_("JobCommands", commandsTag);

        CompoundTag questsTag = new CompoundTag();
        jobQuests.forEach((jobName, quests) -> {
            ListTag questsList = new ListTag();
            quests.forEach(questData -> {
                CompoundTag questTag = new CompoundTag();
                questTag.m_128359_("QuestName", questData.questName());
                questTag.m_128359_("Type", questData.type().name().toLowerCase(Locale.ROOT));
                // TargetCount is written for every quest, but EntityType only for DEFEAT, the one
                // type the constructor rebuilds.
                questTag.m_128405_("TargetCount", questData.targetCount());
                if (questData.type() == JobManager.QuestType.DEFEAT) {
                    ResourceLocation entityTypeId = BuiltInRegistries.f_256780_.m_7981_(questData.entityType());
                    questTag.m_128359_("EntityType", entityTypeId.toString());
                }
                questsList.add(questTag);
            });
            questsTag.m_128365_(jobName, questsList);
        });
        tag.m_128365_("JobQuests", questsTag);

        CompoundTag rewardsTag = new CompoundTag();
        jobRewards.forEach((jobName, rewards) -> {
            CompoundTag jobRewardsTag = new CompoundTag();
            rewards.forEach((questName, rewardData) -> {
                CompoundTag rewardTag = new CompoundTag();
                // The quest name is the compound's key and is not repeated inside it; the
                // constructor restores it from that key.
                rewardTag.m_128359_("Type", rewardData.type().name().toLowerCase(Locale.ROOT));
                if (rewardData.type() == JobManager.RewardType.ITEM) {
                    ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(rewardData.rewardItem());
                    rewardTag.m_128359_("Item", itemId.toString());
                    rewardTag.m_128405_("Count", rewardData.itemCount());
                } else if (rewardData.type() == JobManager.RewardType.EFFECT) {
                    ResourceLocation effectId = BuiltInRegistries.f_256974_.m_7981_(rewardData.effect());
                    rewardTag.m_128359_("Effect", effectId.toString());
                    rewardTag.m_128405_("Duration", rewardData.duration());
                    rewardTag.m_128405_("Amplitude", rewardData.amplitude());
                }
                jobRewardsTag.m_128365_(questName, rewardTag);
            });
            rewardsTag.m_128365_(jobName, jobRewardsTag);
        });
        tag.m_128365_("JobRewards", rewardsTag);

        CompoundTag progressTag = new CompoundTag();
        playerQuestProgress.forEach((uuid, progress) -> {
            CompoundTag playerProgressTag = new CompoundTag();
            // Progress counts are written as ints under the caller's own keys.
            progress.forEach((key, count) -> playerProgressTag.m_128405_(key, count));
            progressTag.m_128365_(uuid.toString(), playerProgressTag);
        });
        tag.m_128365_("PlayerQuestProgress", progressTag);

        return tag;
    }

    /**
     * Deserializer passed to the factory in get; it only forwards to the tag constructor.
     */
    public static JobsSavedData load(CompoundTag tag, HolderLookup.Provider provider) {
        return new JobsSavedData(tag, provider);
    }

    /**
     * Passes a SavedData.Factory built from the no-argument constructor and load, together with
     * DATA_NAME, to the given level and returns the JobsSavedData it yields.
     */
    public static JobsSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                new SavedData.Factory<>(JobsSavedData::new, JobsSavedData::load, null),
                DATA_NAME
        );
    }

    /**
     * Returns the live set, not a copy, so callers' changes edit the saved state directly; the
     * same holds for each collection getter that follows.
     */
    public Set<String> getJobs() {
        return jobs;
    }

    public Map<UUID, String> getAssignments() {
        return assignments;
    }

    public Map<String, List<JobManager.EffectData>> getJobEffects() {
        return jobEffects;
    }

    public Map<String, List<JobManager.DebuffData>> getJobDebuffs() {
        return jobDebuffs;
    }

    public Map<String, List<JobManager.EnchantmentData>> getJobEnchantments() {
        return jobEnchantments;
    }

    public Map<String, List<JobManager.CommandData>> getJobCommands() {
        return jobCommands;
    }

    public Map<String, List<JobManager.QuestData>> getJobQuests() {
        return jobQuests;
    }

    public Map<String, Map<String, JobManager.RewardData>> getJobRewards() {
        return jobRewards;
    }

    public Map<UUID, Map<String, Integer>> getPlayerQuestProgress() {
        return playerQuestProgress;
    }

    /**
     * Gives 0 when the player or command has no recorded time; the fallback map is made per call
     * and not stored, so a read never adds a player entry.
     */
    public long getPlayerCommandLastUsed(UUID player, String commandName) {
        return playerCommandLastUsed.getOrDefault(player, new HashMap<>()).getOrDefault(commandName, 0L);
    }

    /**
     * Creates the player's inner map on first use and overwrites any earlier time for that command
     * name.
     */
    public void setPlayerCommandLastUsed(UUID player, String commandName, long timestamp) {
        playerCommandLastUsed.computeIfAbsent(player, k -> new HashMap<>()).put(commandName, timestamp);
    }
}

/*
 * Keeps the jobs configuration and per-player job state for a server level in that level's
 * saved-data storage. The no-argument constructor gives empty collections. The tag constructor
 * rebuilds them from NBT, resolving each stored id through the built-in registries, or through the
 * supplied registry provider for enchantments. save writes them back using the same keys and
 * lowercase enum names, so entries it writes are read back by the loading constructor. Other code
 * gets the shared instance through get, which loads or creates it via factory, then reads or
 * changes the live collections returned by the getters.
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
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Extends SavedData, so the level's data storage calls save only when the instance is marked
 * dirty. Nothing in this class marks itself dirty, so a change made to the collections is written
 * only after some caller calls setDirty.
 */
public class JobsSavedData extends SavedData {
    /**
     * Storage entry name passed to computeIfAbsent in get; under a different name, existing stored
     * data would not be found and an empty instance would be created.
     */
    private static final String DATA_NAME = "jobs_data";
    /**
     * Job names kept in a HashSet, so duplicates collapse and save writes them in no fixed order.
     */
    private final Set<String> jobs;
    /**
     * Maps a player UUID to a single job name; nothing here checks that the name is present in
     * jobs.
     */
    private final Map<UUID, String> assignments;
    /**
     * Per-job lists keyed by job name. In this map and the job maps below, a job whose entries all
     * fail to resolve is absent after load, not mapped to an empty list.
     */
    private final Map<String, List<JobManager.EffectData>> jobEffects;
    private final Map<String, List<JobManager.DebuffData>> jobDebuffs;
    private final Map<String, List<JobManager.EnchantmentData>> jobEnchantments;
    private final Map<String, List<JobManager.CommandData>> jobCommands;
    private final Map<String, List<JobManager.QuestData>> jobQuests;
    /**
     * Keyed by job name, then by quest name, so each quest holds at most one reward and a second
     * put for the same quest replaces the first.
     */
    private final Map<String, Map<String, JobManager.RewardData>> jobRewards;
    /**
     * Player UUID to progress counters by string key; load skips players whose counter map is
     * empty.
     */
    private final Map<UUID, Map<String, Integer>> playerQuestProgress;
    /**
     * Player UUID to command name to last-use timestamp. Neither the loading constructor nor save
     * touches this map, so it starts empty every time the data is loaded.
     */
    private final Map<UUID, Map<String, Long>> playerCommandLastUsed;

    /**
     * Empty state that factory uses when the level has no stored entry yet; the loading
     * constructor also starts here, so every map is non-null before reading begins.
     */
    public JobsSavedData() {
        this.jobs = new HashSet<>();
        this.assignments = new HashMap<>();
        this.jobEffects = new HashMap<>();
        this.jobDebuffs = new HashMap<>();
        this.jobEnchantments = new HashMap<>();
        this.jobCommands = new HashMap<>();
        this.jobQuests = new HashMap<>();
        this.jobRewards = new HashMap<>();
        this.playerQuestProgress = new HashMap<>();
        this.playerCommandLastUsed = new HashMap<>();
    }

    /**
     * Rebuilds state from a tag in the layout save writes. A missing top-level key reads as an
     * empty compound or list, so a tag lacking a section simply leaves that map empty.
     */
    public JobsSavedData(CompoundTag tag, HolderLookup.Provider registries) {
        this();
        // Загружаем работы
        ListTag jobsList = tag.getList("Jobs", Tag.TAG_STRING);
        // getList with TAG_STRING yields an empty list when Jobs is absent or holds another
        // element type, so this loop then runs zero times.
        for (int i = 0; i < jobsList.size(); i++) {
            this.jobs.add(jobsList.getString(i));
        }

        // Загружаем назначения
        CompoundTag assignmentsTag = tag.getCompound("Assignments");
        // Each key must be a UUID string; UUID.fromString throws IllegalArgumentException on a
        // malformed key, and since nothing catches it the whole load fails.
        for (String key : assignmentsTag.getAllKeys()) {
            this.assignments.put(UUID.fromString(key), assignmentsTag.getString(key));
        }

        // Загружаем эффекты для каждой работы
        CompoundTag effectsTag = tag.getCompound("JobEffects");
        for (String jobName : effectsTag.getAllKeys()) {
            // An effect id the registry cannot resolve is skipped silently; for example, a stored
            // list of two effects where one id is unknown loads as a one-element list.
            ListTag effectsList = effectsTag.getList(jobName, Tag.TAG_COMPOUND);
            List<JobManager.EffectData> effects = new ArrayList<>();
            for (int i = 0; i < effectsList.size(); i++) {
                CompoundTag effectData = effectsList.getCompound(i);
                String effectId = effectData.getString("Effect");
                int level = effectData.getInt("Level");
                MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(effectId));
                if (effect != null) {
                    // wrapAsHolder gives the Holder form that EffectData stores; save turns it
                    // back into an id through effect().value().
                    effects.add(new JobManager.EffectData(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), level));
                }
            }
            // Leaving out empty lists keeps jobs whose entries all failed to resolve out of the
            // map entirely.
            if (!effects.isEmpty()) {
                this.jobEffects.put(jobName, effects);
            }
        }

        // Загружаем дебаффы для каждой работы
        CompoundTag debuffsTag = tag.getCompound("JobDebuffs");
        for (String jobName : debuffsTag.getAllKeys()) {
            ListTag debuffsList = debuffsTag.getList(jobName, Tag.TAG_COMPOUND);
            List<JobManager.DebuffData> debuffs = new ArrayList<>();
            for (int i = 0; i < debuffsList.size(); i++) {
                CompoundTag debuffData = debuffsList.getCompound(i);
                boolean isHeartDebuff = debuffData.getBoolean("IsHeartDebuff");
                // Heart debuffs carry only an amount: effect is null and level is 0, and save
                // writes only HeartAmount for them, so effect() is null on these entries.
                if (isHeartDebuff) {
                    float amount = debuffData.getFloat("HeartAmount");
                    debuffs.add(new JobManager.DebuffData(null, 0, true, amount));
                } else {
                    String effectId = debuffData.getString("Effect");
                    int level = debuffData.getInt("Level");
                    // A non-heart debuff whose effect id no longer resolves is dropped, the same
                    // as a plain job effect.
                    MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(effectId));
                    if (effect != null) {
                        debuffs.add(new JobManager.DebuffData(BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), level, false, 0));
                    }
                }
            }
            if (!debuffs.isEmpty()) {
                this.jobDebuffs.put(jobName, debuffs);
            }
        }

        // Загружаем зачарования для каждой работы
        CompoundTag enchantmentsTag = tag.getCompound("JobEnchantments");
        for (String jobName : enchantmentsTag.getAllKeys()) {
            ListTag enchantmentsList = enchantmentsTag.getList(jobName, Tag.TAG_COMPOUND);
            List<JobManager.EnchantmentData> enchantments = new ArrayList<>();
            for (int i = 0; i < enchantmentsList.size(); i++) {
                CompoundTag enchantData = enchantmentsList.getCompound(i);
                String itemId = enchantData.getString("Item");
                String enchantId = enchantData.getString("Enchantment");
                int level = enchantData.getInt("Level");
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
                // EnchantmentData holds the registry reference, so the id is resolved through the
                // provider. An entry whose item or enchantment no longer resolves is dropped.
                var enchantment = registries.lookupOrThrow(Registries.ENCHANTMENT)
                        .get(ResourceKey.create(Registries.ENCHANTMENT, ResourceLocation.parse(enchantId)));
                if (item != null && enchantment.isPresent()) {
                    enchantments.add(new JobManager.EnchantmentData(item, enchantment.get(), level));
                }
            }
            if (!enchantments.isEmpty()) {
                this.jobEnchantments.put(jobName, enchantments);
            }
        }

        // Загружаем команды для каждой работы
        CompoundTag commandsTag = tag.getCompound("JobCommands");
        for (String jobName : commandsTag.getAllKeys()) {
            ListTag commandsList = commandsTag.getList(jobName, Tag.TAG_COMPOUND);
            List<JobManager.CommandData> commands = new ArrayList<>();
            for (int i = 0; i < commandsList.size(); i++) {
                CompoundTag cmdData = commandsList.getCompound(i);
                String commandName = cmdData.getString("CommandName");
                String type = cmdData.getString("Type");
                // An empty Type selects EFFECT, so a command tag without a Type field still loads
                // as an effect command; save writes the type in lowercase, and matching here
                // ignores case.
                if (type.isEmpty() || "effect".equalsIgnoreCase(type)) {
                    String effectId = cmdData.getString("Effect");
                    int duration = cmdData.getInt("Duration");
                    int level = cmdData.getInt("Level");
                    long cooldown = cmdData.getLong("Cooldown");
                    String costTypeStr = cmdData.getString("CostType");
                    // CostType is matched by uppercasing the stored name, since save writes it in
                    // lowercase. An empty string means NONE, while an unknown name makes valueOf
                    // throw IllegalArgumentException, which is not caught and aborts the load.
                    JobManager.CostType costType = costTypeStr.isEmpty() ? JobManager.CostType.NONE : JobManager.CostType.valueOf(costTypeStr.toUpperCase(Locale.ROOT));
                    float costAmount = cmdData.getFloat("CostAmount");
                    String costItemId = cmdData.getString("CostItem");
                    int costItemCount = cmdData.getInt("CostItemCount");
                    // save writes CostItem only when a command has a cost item, so an absent key
                    // reads as an empty string and becomes a null costItem here.
                    Item costItem = costItemId.isEmpty() ? null : BuiltInRegistries.ITEM.get(ResourceLocation.parse(costItemId));
                    MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(effectId));
                    if (effect != null) {
                        // Effect commands fill duration and level and pass a null item with count
                        // 0; GIVE commands below do the reverse, so each CommandData carries only
                        // the fields for its own type.
                        commands.add(new JobManager.CommandData(commandName, JobManager.CommandType.EFFECT, BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), duration, level, null, 0, cooldown, costType, costAmount, costItem, costItemCount));
                    }
                } else if ("give".equalsIgnoreCase(type)) {
                    String itemId = cmdData.getString("Item");
                    int count = cmdData.getInt("Count");
                    long cooldown = cmdData.getLong("Cooldown");
                    String costTypeStr = cmdData.getString("CostType");
                    JobManager.CostType costType = costTypeStr.isEmpty() ? JobManager.CostType.NONE : JobManager.CostType.valueOf(costTypeStr.toUpperCase(Locale.ROOT));
                    float costAmount = cmdData.getFloat("CostAmount");
                    String costItemId = cmdData.getString("CostItem");
                    int costItemCount = cmdData.getInt("CostItemCount");
                    Item costItem = costItemId.isEmpty() ? null : BuiltInRegistries.ITEM.get(ResourceLocation.parse(costItemId));
                    var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
                    if (item != null) {
                        commands.add(new JobManager.CommandData(commandName, JobManager.CommandType.GIVE, null, 0, 0, item, count, cooldown, costType, costAmount, costItem, costItemCount));
                    }
                }
            }
            if (!commands.isEmpty()) {
                this.jobCommands.put(jobName, commands);
            }
        }

        // Загружаем квесты для каждой работы
        CompoundTag questsTag = tag.getCompound("JobQuests");
        for (String jobName : questsTag.getAllKeys()) {
            ListTag questsList = questsTag.getList(jobName, Tag.TAG_COMPOUND);
            List<JobManager.QuestData> quests = new ArrayList<>();
            for (int i = 0; i < questsList.size(); i++) {
                CompoundTag questData = questsList.getCompound(i);
                String questName = questData.getString("QuestName");
                String typeStr = questData.getString("Type");
                // The catch covers the valueOf call, so an unknown quest type skips just that
                // quest instead of failing the load.
                try {
                    JobManager.QuestType type = JobManager.QuestType.valueOf(typeStr.toUpperCase(Locale.ROOT));
                    int targetCount = questData.getInt("TargetCount");
                    // Only DEFEAT quests are rebuilt. A quest of any other valid type adds
                    // nothing, and a DEFEAT quest whose entity id resolves to null is skipped as
                    // well.
                    if (type == JobManager.QuestType.DEFEAT) {
                        String entityTypeId = questData.getString("EntityType");
                        EntityType<?> entityType = BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.parse(entityTypeId));
                        if (entityType != null) {
                            quests.add(new JobManager.QuestData(questName, type, entityType, targetCount));
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // Неизвестный тип квеста — пропускаем
                }
            }
            if (!quests.isEmpty()) {
                this.jobQuests.put(jobName, quests);
            }
        }

        // Загружаем награды для каждой работы
        CompoundTag rewardsTag = tag.getCompound("JobRewards");
        for (String jobName : rewardsTag.getAllKeys()) {
            // Rewards are stored as a compound keyed by quest name rather than as a list,
            // mirroring the per-job Map<String, RewardData>.
            CompoundTag jobRewardsTag = rewardsTag.getCompound(jobName);
            Map<String, JobManager.RewardData> rewards = new HashMap<>();
            // Загружаем все награды для работы
            for (String questName : jobRewardsTag.getAllKeys()) {
                CompoundTag rewardData = jobRewardsTag.getCompound(questName);
                String typeStr = rewardData.getString("Type");
                // Unlike the quest type, this valueOf is not guarded: an empty or unknown Type
                // throws IllegalArgumentException out of the constructor.
                JobManager.RewardType rewardType = JobManager.RewardType.valueOf(typeStr.toUpperCase(Locale.ROOT));
                if (rewardType == JobManager.RewardType.ITEM) {
                    String itemId = rewardData.getString("Item");
                    int count = rewardData.getInt("Count");
                    var item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
                    if (item != null) {
                        // ITEM rewards leave effect, duration and amplitude at null and 0; EFFECT
                        // rewards below leave item and count at null and 0.
                        rewards.put(questName, new JobManager.RewardData(questName, rewardType, item, count, null, 0, 0));
                    }
                } else if (rewardType == JobManager.RewardType.EFFECT) {
                    String effectId = rewardData.getString("Effect");
                    int duration = rewardData.getInt("Duration");
                    int amplitude = rewardData.getInt("Amplitude");
                    MobEffect effect = BuiltInRegistries.MOB_EFFECT.get(ResourceLocation.parse(effectId));
                    if (effect != null) {
                        rewards.put(questName, new JobManager.RewardData(questName, rewardType, null, 0, BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect), duration, amplitude));
                    }
                }
            }
            if (!rewards.isEmpty()) {
                this.jobRewards.put(jobName, rewards);
            }
        }

        // Загружаем прогресс квестов для каждого игрока
        CompoundTag progressTag = tag.getCompound("PlayerQuestProgress");
        for (String uuidStr : progressTag.getAllKeys()) {
            CompoundTag playerProgressTag = progressTag.getCompound(uuidStr);
            Map<String, Integer> progress = new HashMap<>();
            for (String key : playerProgressTag.getAllKeys()) {
                // getInt returns 0 for a value stored as a non-numeric tag, so such a counter
                // loads as 0 rather than failing.
                progress.put(key, playerProgressTag.getInt(key));
            }
            if (!progress.isEmpty()) {
                // Players with no counters are not added, so a lookup for them returns null rather
                // than an empty map.
                this.playerQuestProgress.put(UUID.fromString(uuidStr), progress);
            }
        }
    }

    /**
     * Writes every section into the given tag. Per-job lists keep their order, while the job set
     * and all HashMap keys come out in hash order. Empty lists are written as they are, even
     * though load does not restore them.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Сохраняем работы
        ListTag jobsList = new ListTag();
        this.jobs.forEach(job -> jobsList.add(StringTag.valueOf(job)));
        tag.put("Jobs", jobsList);

        // Сохраняем назначения
        CompoundTag assignmentsTag = new CompoundTag();
        this.assignments.forEach((uuid, job) -> assignmentsTag.putString(uuid.toString(), job));
        tag.put("Assignments", assignmentsTag);

        // Сохраняем эффекты для каждой работы
        CompoundTag effectsTag = new CompoundTag();
        this.jobEffects.forEach((jobName, effects) -> {
            ListTag effectsList = new ListTag();
            effects.forEach(effectData -> {
                CompoundTag effectTag = new CompoundTag();
                // getKey turns the wrapped value back into its registry id, and load parses that
                // same string with ResourceLocation.parse.
                var effectId = BuiltInRegistries.MOB_EFFECT.getKey(effectData.effect().value());
                effectTag.putString("Effect", effectId.toString());
                effectTag.putInt("Level", effectData.level());
                effectsList.add(effectTag);
            });
            effectsTag.put(jobName, effectsList);
        });
        tag.put("JobEffects", effectsTag);

        // Сохраняем дебаффы для каждой работы
        CompoundTag debuffsTag = new CompoundTag();
        this.jobDebuffs.forEach((jobName, debuffs) -> {
            ListTag debuffsList = new ListTag();
            debuffs.forEach(debuffData -> {
                CompoundTag debuffTag = new CompoundTag();
                // IsHeartDebuff is written for every entry so that load can choose its branch;
                // heart debuffs get no Effect key.
                debuffTag.putBoolean("IsHeartDebuff", debuffData.isHeartDebuff());
                if (debuffData.isHeartDebuff()) {
                    debuffTag.putFloat("HeartAmount", debuffData.heartAmount());
                } else {
                    var effectId = BuiltInRegistries.MOB_EFFECT.getKey(debuffData.effect().value());
                    debuffTag.putString("Effect", effectId.toString());
                    debuffTag.putInt("Level", debuffData.level());
                }
                debuffsList.add(debuffTag);
            });
            debuffsTag.put(jobName, debuffsList);
        });
        tag.put("JobDebuffs", debuffsTag);

        // Сохраняем эффекты зачарований для каждой работы
        CompoundTag enchantmentsTag = new CompoundTag();
        this.jobEnchantments.forEach((jobName, enchantments) -> {
            ListTag enchantmentsList = new ListTag();
            enchantments.forEach(enchantData -> {
                CompoundTag enchantTag = new CompoundTag();
                var itemId = BuiltInRegistries.ITEM.getKey(enchantData.item());
                // The enchantment id comes from the holder's resource key rather than a built-in
                // registry, matching load, which resolves it through the registry provider.
                var enchantId = enchantData.enchantmentHolder().key().location();
                enchantTag.putString("Item", itemId.toString());
                enchantTag.putString("Enchantment", enchantId.toString());
                enchantTag.putInt("Level", enchantData.level());
                enchantmentsList.add(enchantTag);
            });
            enchantmentsTag.put(jobName, enchantmentsList);
        });
        tag.put("JobEnchantments", enchantmentsTag);

        // Сохраняем команды для каждой работы
        CompoundTag commandsTag = new CompoundTag();
        this.jobCommands.forEach((jobName, commands) -> {
            ListTag commandsList = new ListTag();
            commands.forEach(cmdData -> {
                CompoundTag cmdTag = new CompoundTag();
                cmdTag.putString("CommandName", cmdData.commandName());
                // Type and CostType are written as lowercase enum names, and load uppercases them
                // before valueOf, so a constant such as GIVE is written as give and read back as
                // GIVE.
                cmdTag.putString("Type", cmdData.type().name().toLowerCase(Locale.ROOT));
                if (cmdData.type() == JobManager.CommandType.EFFECT) {
                    var effectId = BuiltInRegistries.MOB_EFFECT.getKey(cmdData.effect().value());
                    cmdTag.putString("Effect", effectId.toString());
                    cmdTag.putInt("Duration", cmdData.duration());
                    cmdTag.putInt("Level", cmdData.level());
                } else if (cmdData.type() == JobManager.CommandType.GIVE) {
                    var itemId = BuiltInRegistries.ITEM.getKey(cmdData.item());
                    cmdTag.putString("Item", itemId.toString());
                    cmdTag.putInt("Count", cmdData.count());
                }
                // Cooldown and cost fields are written for both command types, matching load,
                // which reads them in both branches.
                cmdTag.putLong("Cooldown", cmdData.cooldown());
                cmdTag.putString("CostType", cmdData.costType().name().toLowerCase(Locale.ROOT));
                cmdTag.putFloat("CostAmount", cmdData.costAmount());
                // Pairs with load: with no cost item, both CostItem and CostItemCount are left
                // out, and load reads the count as 0.
                if (cmdData.costItem() != null) {
                    var costItemId = BuiltInRegistries.ITEM.getKey(cmdData.costItem());
                    cmdTag.putString("CostItem", costItemId.toString());
                    cmdTag.putInt("CostItemCount", cmdData.costItemCount());
                }
                commandsList.add(cmdTag);
            });
            commandsTag.put(jobName, commandsList);
        });
        tag.put("JobCommands", commandsTag);

        // Сохраняем квесты для каждой работы
        CompoundTag questsTag = new CompoundTag();
        this.jobQuests.forEach((jobName, quests) -> {
            ListTag questsList = new ListTag();
            quests.forEach(questData -> {
                CompoundTag questTag = new CompoundTag();
                questTag.putString("QuestName", questData.questName());
                // Every quest writes QuestName, Type and TargetCount, but only DEFEAT gets
                // EntityType, the one type that load turns back into a QuestData.
                questTag.putString("Type", questData.type().name().toLowerCase(Locale.ROOT));
                questTag.putInt("TargetCount", questData.targetCount());
                if (questData.type() == JobManager.QuestType.DEFEAT) {
                    var entityTypeId = BuiltInRegistries.ENTITY_TYPE.getKey(questData.entityType());
                    questTag.putString("EntityType", entityTypeId.toString());
                }
                questsList.add(questTag);
            });
            questsTag.put(jobName, questsList);
        });
        tag.put("JobQuests", questsTag);

        // Сохраняем награды для каждой работы
        CompoundTag rewardsTag = new CompoundTag();
        this.jobRewards.forEach((jobName, rewards) -> {
            CompoundTag jobRewardsTag = new CompoundTag();
            rewards.forEach((questName, rewardData) -> {
                CompoundTag rewardTag = new CompoundTag();
                rewardTag.putString("Type", rewardData.type().name().toLowerCase(Locale.ROOT));
                if (rewardData.type() == JobManager.RewardType.ITEM) {
                    var itemId = BuiltInRegistries.ITEM.getKey(rewardData.rewardItem());
                    rewardTag.putString("Item", itemId.toString());
                    rewardTag.putInt("Count", rewardData.itemCount());
                } else if (rewardData.type() == JobManager.RewardType.EFFECT) {
                    var effectId = BuiltInRegistries.MOB_EFFECT.getKey(rewardData.effect().value());
                    rewardTag.putString("Effect", effectId.toString());
                    rewardTag.putInt("Duration", rewardData.duration());
                    rewardTag.putInt("Amplitude", rewardData.amplitude());
                }
                // Each reward is stored under its quest name, and load passes that key back as the
                // RewardData name.
                jobRewardsTag.put(questName, rewardTag);
            });
            rewardsTag.put(jobName, jobRewardsTag);
        });
        tag.put("JobRewards", rewardsTag);

        // Сохраняем прогресс квестов для каждого игрока
        CompoundTag progressTag = new CompoundTag();
        this.playerQuestProgress.forEach((uuid, progress) -> {
            CompoundTag playerProgressTag = new CompoundTag();
            // Counter keys become tag keys unchanged and the values are written as ints, the
            // inverse of the getInt reads in load.
            progress.forEach((key, count) -> playerProgressTag.putInt(key, count));
            progressTag.put(uuid.toString(), playerProgressTag);
        });
        tag.put("PlayerQuestProgress", progressTag);
        // The same tag that was passed in is filled and returned for the data storage to write.
        return tag;
    }

    /**
     * Pairs the empty constructor for levels with no stored entry with load for stored data. The
     * third argument is the data-fix type, and null means stored tags reach load without data
     * fixing.
     */
    public static SavedData.Factory<JobsSavedData> factory() {
        return new SavedData.Factory<>(JobsSavedData::new, JobsSavedData::load, null);
    }

    /**
     * Delegates to the loading constructor, giving factory a method reference with the (tag,
     * provider) shape it expects.
     */
    public static JobsSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        return new JobsSavedData(tag, registries);
    }

    /**
     * Returns the instance cached in this level's data storage, loading it from the stored entry
     * or creating an empty one on first use; later calls on the same storage return that same
     * object.
     */
    public static JobsSavedData get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(factory(), DATA_NAME);
    }

    /**
     * Returns the live set, not a copy, so callers change stored state directly, and the other
     * getters behave the same way.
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

    /**
     * Holds only quests that survived loading, which after a reload means DEFEAT quests alone.
     */
    public Map<String, List<JobManager.QuestData>> getJobQuests() {
        return jobQuests;
    }

    /**
     * Inner maps are keyed by quest name, so a reward is found by job name and then by quest name.
     */
    public Map<String, Map<String, JobManager.RewardData>> getJobRewards() {
        return jobRewards;
    }

    public Map<UUID, Map<String, Integer>> getPlayerQuestProgress() {
        return playerQuestProgress;
    }

    /**
     * Returns 0 when the player or the command has no entry. The fallback HashMap is created only
     * for the read and never stored, so a lookup never adds a player; a player who never used a
     * command gets 0L for every name.
     */
    public long getPlayerCommandLastUsed(UUID player, String commandName) {
        return playerCommandLastUsed.getOrDefault(player, new HashMap<>()).getOrDefault(commandName, 0L);
    }

    /**
     * computeIfAbsent creates the player's inner map on first use, then put replaces any earlier
     * timestamp for that command; the timestamp's unit is whatever callers pass, since it is only
     * stored here.
     */
    public void setPlayerCommandLastUsed(UUID player, String commandName, long timestamp) {
        playerCommandLastUsed.computeIfAbsent(player, k -> new HashMap<>()).put(commandName, timestamp);
    }
}

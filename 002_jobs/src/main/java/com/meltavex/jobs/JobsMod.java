/*
 * Registers a Forge server mod that manages player jobs. Operators at permission level 2 create,
 * delete, assign and configure jobs through the /job command tree, and each setting is handed to
 * JobManager, which holds the job data and the per-player state. On each server-side player tick,
 * a player with a job gets that job's passive effects, debuffs and item enchantments applied
 * again. Kills of configured entity types advance the job's defeat quests and pay a reward when
 * the target is reached. Job commands are separate top-level commands, shown only to players whose
 * job lists them; each one charges its cost and checks its cooldown against the caller, then gives
 * effects or items to the caller or to a named player.
 */
package com.meltavex.jobs;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge creates this class as the mod entry point for the id in MODID, and its constructor hooks
 * up every handler below.
 */
@Mod(JobsMod.MODID)
public class JobsMod 
{
    public static final String MODID = "jobsmod";

    /**
     * Offers every name from JobManager.getAvailableJobs as a completion, whatever has been typed.
     * It is used by /job delete, /job assign and the job argument of /job config.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_JOBS =
            (ctx, builder) -> {
                for (String job : JobManager.getAvailableJobs())
                    builder.suggest(job);
                return builder.buildFuture();
            };

    /**
     * Suggests the command names set up for the job typed earlier on the same /job config line. It
     * reads the argument named job, so it only works on nodes below that argument. If reading the
     * argument or the lookup throws, for example when the argument is absent, the exception is
     * swallowed and an empty list is returned, so completion does not break.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_JOB_COMMANDS =
            (ctx, builder) -> {
                try
                {
                    String jobName = StringArgumentType.getString(ctx, "job");
                    for (JobManager.CommandData cmd : JobManager.getJobCommands(jobName))
                        builder.suggest(cmd.commandName());
                }
                catch (Exception ignored)
                {
                }
                return builder.buildFuture();
            };

    /**
     * Follows the same pattern as SUGGEST_JOB_COMMANDS but lists the typed job's quest names, for
     * the quest and reward nodes that take a questName.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_QUEST_NAMES =
            (ctx, builder) -> {
                try
                {
                    String jobName = StringArgumentType.getString(ctx, "job");
                    for (JobManager.QuestData quest : JobManager.getJobQuests(jobName))
                        builder.suggest(quest.questName());
                }
                catch (Exception ignored)
                {
                }
                return builder.buildFuture();
            };

    public JobsMod()
    {
        // Both registrations are needed. onRegisterCommands has no @SubscribeEvent annotation, so
        // it is hooked up here as a method reference. register(this) then picks up the annotated
        // handlers for server start, player tick, death and pickup.
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Adds one top-level job command to the given dispatcher. It is called at server start, on
     * each later command rebuild and right after /job config commands create, so the root check
     * makes repeated calls for the same name harmless. The node stores no job data: the job that
     * may use it and what it does are looked up in JobManager on every run, so later config
     * changes take effect without registering again.
     */
    private void registerJobCommand(CommandDispatcher<CommandSourceStack> dispatcher, String cmdName)
    {
        // Skip commands that are already registered
        if (dispatcher.getRoot().getChild(cmdName) != null)
            return;

        // The node has two forms. The bare name runs the command on the caller, and the optional
        // player argument runs it on another player. In both forms the job, cooldown and cost are
        // taken from the caller.
        dispatcher.register(Commands.m_82127_(cmdName)
            .requires(src -> {
                var entity = src.m_81373_();
                // The requirement is checked per source, and a player passes only while their
                // current job lists this name. It also decides whether the command appears in that
                // player's client command tree, which is why assign, strip and create send the
                // tree again.
                if (entity instanceof ServerPlayer player)
                {
                    // Check if player has the job that has this command
                    return JobManager.getJob(player)
                        .map(job -> JobManager.jobHasCommand(job, cmdName))
                        .orElse(false);
                }
                // A source that is not a ServerPlayer, such as the server console, never passes,
                // so only players can run job commands.
                return false;
            })
            .executes(ctx -> {
                // The requirement above admits only ServerPlayer sources, so here the caller is
                // both the one who pays and the target.
                var sourcePlayer = ctx.getSource().m_81375_();
                return executeJobCommand(ctx, sourcePlayer, sourcePlayer, cmdName);
            })
            .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                .executes(ctx -> {
                    var sourcePlayer = ctx.getSource().m_81375_();
                    // The target can be any selected player, including one with no job; only the
                    // caller's job is consulted.
                    var target = EntityArgument.m_91474_(ctx, "player");
                    return executeJobCommand(ctx, sourcePlayer, target, cmdName);
                })
            )
        );
    }

    /**
     * Runs a job command for the caller sourcePlayer and applies it to target, returning 1 on
     * success and 0 on any refusal. The steps run in a fixed order: job lookup, command lookup,
     * cooldown check, cost, effects, then the cooldown stamp. A refusal before the cost step
     * leaves the player untouched. Once the cost is paid, a failure while applying effects ends in
     * the catch below, and the cost is not given back.
     */
    private int executeJobCommand(CommandContext<CommandSourceStack> ctx, 
                                   ServerPlayer sourcePlayer, 
                                   ServerPlayer target, 
                                   String cmdName)
    {
        // Any exception from the lookups, the cost or the effects becomes an error message holding
        // the exception's text and a result of 0, so it does not reach the command system.
        try
        {
            // Get player's job
            String jobName = JobManager.getJob(sourcePlayer)
                    .orElse(null);
            
            // With no job the command ends with 0 before anything is checked or charged.
            if (jobName == null)
            {
                ctx.getSource().m_81352_(Component.m_237113_("You do not have a job."));
                return 0;
            }
            
            // Check if job has this command
            List<JobManager.CommandData> commands = JobManager.getCommandsForJob(jobName, cmdName);
            // When the job holds several entries under this name, all of them run in the loop
            // below. An empty list means the caller's job does not list this name.
            if (commands.isEmpty())
            {
                ctx.getSource().m_81352_(Component.m_237113_("Your job does not have command /" + cmdName + "."));
                return 0;
            }
            
            // Check cooldown (only once per command)
            long cooldown = commands.get(0).cooldown();
            // Cooldown and cost are read from the first entry only, so values stored on later
            // entries of the same name are ignored, and a cooldown of 0 skips the check. Example:
            // with cooldown 100, a last use at tick 1000 and now at tick 1040, the difference is
            // 40 < 100, so the command is refused with 60 ticks remaining; at tick 1100 the
            // difference equals 100 and it runs. The last-use stamp is written only after the
            // effects succeed, so a refused or failed run does not restart the cooldown.
            if (cooldown > 0)
            {
                long lastUsed = JobManager.getPlayerCommandLastUsed(sourcePlayer, cmdName);
                long now = sourcePlayer.m_9236_().m_46467_();
                if (now - lastUsed < cooldown)
                {
                    long remaining = cooldown - (now - lastUsed);
                    ctx.getSource().m_81352_(Component.m_237113_("Command is on cooldown. " + remaining + " ticks remaining."));
                    return 0;
                }
            }
            
            // Check and deduct cost (only once per command)
            JobManager.CommandData firstCmd = commands.get(0);
            // At most one cost branch runs, chosen by the first entry's cost type; any other type
            // charges nothing. Each refusal below returns before anything is taken, so a player
            // who cannot pay keeps their health, max health and items.
            if (firstCmd.costType() == JobManager.CostType.LIFE)
            {
                // The LIFE cost has no refusal path. After this call execution goes on to the
                // effects, and the caller pays even when the target is someone else.
                sourcePlayer.m_6074_();
            }
            else if (firstCmd.costType() == JobManager.CostType.HEARTS_TEMPORARY)
            {
                float damage = firstCmd.costAmount() * 2.0f; // 1 heart = 2 health
                // The check uses <=, so a caller whose health does not exceed the damage is
                // refused. Example: a 3-heart cost means 6 damage, so a player at 6 health is
                // refused while a player at 6.5 is charged.
                if (sourcePlayer.m_21223_() <= damage)
                {
                    ctx.getSource().m_81352_(Component.m_237113_("Not enough health to use this command. Requires " + firstCmd.costAmount() + " hearts."));
                    return 0;
                }
                sourcePlayer.m_6469_(sourcePlayer.m_269291_().m_269425_(), damage);
            }
            else if (firstCmd.costType() == JobManager.CostType.HEARTS_PERMANENT)
            {
                // This lowers the max health attribute's base value, leaving modifiers such as a
                // health boost out. For example, a base of 20 with a 4-heart cost gives 12. The
                // result is refused if it would drop below 2, which is one heart.
                float maxHealth = (float) sourcePlayer.m_21051_(Attributes.f_22276_).m_22115_();
                float reduction = firstCmd.costAmount() * 2.0f;
                float newMaxHealth = maxHealth - reduction;
                if (newMaxHealth < 2.0f)  // Minimum 1 heart
                {
                    ctx.getSource().m_81352_(Component.m_237113_("Not enough hearts to use this command. Requires " + firstCmd.costAmount() + " hearts."));
                    return 0;
                }
                sourcePlayer.m_21051_(Attributes.f_22276_)
                        .m_22100_(newMaxHealth);
                // Current health is lowered to the new cap so the player does not keep more health
                // than the lowered maximum allows.
                if (sourcePlayer.m_21223_() > newMaxHealth)
                    sourcePlayer.m_21153_(newMaxHealth);
            }
            else if (firstCmd.costType() == JobManager.CostType.ITEMS)
            {
                // remaining starts at the configured count and is counted down by the removal loop
                // below.
                int remaining = firstCmd.costItemCount();
                var inventory = sourcePlayer.m_150109_();
                // Count first so nothing is taken when the player has too few items
                int available = 0;
                // Only the f_35974_ list is scanned, so item slots held outside it are neither
                // counted nor taken. Matching is by item type alone, so renamed or enchanted
                // stacks of that item count too.
                for (ItemStack stack : inventory.f_35974_)
                {
                    if (stack.m_41720_() == firstCmd.costItem())
                        available += stack.m_41613_();
                }
                if (available < remaining)
                {
                    ctx.getSource().m_81352_(Component.m_237113_("Not enough items to use this command. Requires " + firstCmd.costItemCount() + " x " + firstCmd.costItem().m_41466_().getString() + "."));
                    return 0;
                }
                // Removal walks the same list in order, taking from each matching stack until
                // remaining reaches zero. Example: a cost of 5 with matching stacks of 3 and 4
                // takes all 3 from the first stack and 2 from the second, which leaves 2. The
                // counting pass already found 7 >= 5, so the loop ends with remaining at 0.
                for (ItemStack stack : inventory.f_35974_)
                {
                    if (stack.m_41720_() == firstCmd.costItem())
                    {
                        int toRemove = Math.min(remaining, stack.m_41613_());
                        stack.m_41774_(toRemove);
                        remaining -= toRemove;
                        if (remaining <= 0)
                            break;
                    }
                }
            }
            
            // Execute all effects from the command
            StringBuilder msg = new StringBuilder("Applied command /" + cmdName + " to " + target.m_36316_().getName() + ": ");
            // msg starts with the command and target names. Each entry then gives its effect or
            // item to the target and adds a word to msg, so the final message names every effect
            // and item handed out, in the order JobManager returned them. Entries of any other
            // type are skipped and add no text.
            for (JobManager.CommandData cmd : commands)
            {
                // The duration and level come from the command entry; /job config commands create
                // requires a duration of at least 1.
                if (cmd.type() == JobManager.CommandType.EFFECT)
                {
                    target.m_7292_(new MobEffectInstance(
                        BuiltInRegistries.f_256974_.m_263177_(cmd.effect()),
                        cmd.duration(),
                        cmd.level(),
                        false,
                        true,
                        true
                    ));
                    msg.append(cmd.effect().m_19482_().getString()).append(" ");
                }
                else if (cmd.type() == JobManager.CommandType.GIVE)
                {
                    // A new stack is built on every run from the stored item and count.
                    ItemStack stack = new ItemStack(cmd.item(), cmd.count());
                    // The stack is offered to the target's inventory. What it does not accept
                    // stays in the stack and is dropped at the target instead of being lost.
                    boolean added = target.m_150109_().m_36054_(stack);
                    if (!added)
                        target.m_36176_(stack, false);
                    // The message uses cmd.count() rather than the stack, because the insert above
                    // can shrink the stack, so the configured amount is reported even when part of
                    // it was dropped.
                    msg.append(cmd.count()).append("x ").append(cmd.item().m_41466_().getString()).append(" ");
                }
            }
            
            // Set cooldown after successful execution
            if (cooldown > 0)
                JobManager.setPlayerCommandLastUsed(sourcePlayer, cmdName, sourcePlayer.m_9236_().m_46467_());

            // This is reached only after every entry ran and the cooldown stamp was written. The
            // message names the target and each effect or item applied, and the result 1 marks
            // success.
            ctx.getSource().m_288197_(() -> Component.m_237113_(msg.toString()), true);
            return 1;
        }
        catch (Exception e)
        {
            ctx.getSource().m_81352_(Component.m_237113_("Error executing command: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Builds the whole /job tree on each command registration event. Each config leaf first checks
     * that the job exists, then reads its arguments, stores the setting through JobManager and
     * reports it; when the job is missing it returns 0 and stores nothing. After the tree is
     * built, saved job commands are registered again on the same dispatcher.
     */
    private void onRegisterCommands(RegisterCommandsEvent event)
    {
        var dispatcher = event.getDispatcher();

        // The argument names used below, such as job, name, player and cmdname, are the keys that
        // the executors and suggestion providers read back with getString and getInteger, so
        // renaming a node means renaming every reader of it.
        dispatcher.register(
            Commands.m_82127_("job")
                .requires(src -> {
                    // Only sources at permission level 2 may use /job. Other sources, players in
                    // creative mode among them, are refused.
                    return src.m_6761_(2);
                })
                .then(Commands.m_82127_("create")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "name");
                            // createJob returns false for a name that already exists, and the
                            // message below relies on that. StringArgumentType.word() limits a job
                            // name to one unquoted word.
                            boolean added = JobManager.createJob(name);
                            if (added)
                            {
                                ctx.getSource().m_288197_(() ->
                                        Component.m_237113_("Created job '" + name + "'."), true);
                                return 1;
                            }
                            ctx.getSource().m_81352_(Component.m_237113_("Job '" + name + "' already exists."));
                            return 0;
                        })
                    )
                )
                .then(Commands.m_82127_("delete")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests(SUGGEST_JOBS)
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "name");
                            // A false result means the name is unknown. Unlike assign and strip,
                            // this handler removes no effects from players.
                            boolean deleted = JobManager.deleteJob(name);
                            if (deleted)
                            {
                                ctx.getSource().m_288197_(() ->
                                        Component.m_237113_("Deleted job '" + name + "' and all associated data."), true);
                                return 1;
                            }
                            ctx.getSource().m_81352_(Component.m_237113_("Job '" + name + "' does not exist."));
                            return 0;
                        })
                    )
                )
                .then(Commands.m_82127_("assign")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                            .suggests(SUGGEST_JOBS)
                            .executes(ctx -> {
                                ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                                String name = StringArgumentType.getString(ctx, "name");
                                // The job is checked before the old job is cleaned up, so
                                // assigning an unknown name leaves the player's current job and
                                // effects untouched.
                                if (!JobManager.jobExists(name))
                                {
                                    ctx.getSource().m_81352_(Component.m_237113_(
                                            "Job '" + name + "' does not exist."));
                                    return 0;
                                }
                                // Before switching jobs, the old job's passive effects and debuffs
                                // are removed, because the tick handler only adds them and never
                                // takes them away. A heart debuff's max health goes back to 20.
                                // Enchantments from the old job are not touched here.
                                var oldJob = JobManager.getJob(player);
                                // This runs only when the player already had a job. Reassigning
                                // the same job also clears its effects, and the next tick applies
                                // them again.
                                oldJob.ifPresent(jobName -> {
                                    for (JobManager.EffectData effectData : JobManager.getJobEffects(jobName))
                                        player.m_21195_(BuiltInRegistries.f_256974_.m_263177_(effectData.effect()));
                                    for (JobManager.DebuffData debuffData : JobManager.getJobDebuffs(jobName))
                                    {
                                        if (debuffData.isHeartDebuff())
                                            player.m_21051_(Attributes.f_22276_).m_22100_(20.0f);
                                        else
                                            player.m_21195_(BuiltInRegistries.f_256974_.m_263177_(debuffData.effect()));
                                    }
                                });
                                // The job is stored only after the old job's effects are removed,
                                // so the next tick applies only the new job's effects and debuffs.
                                JobManager.assignJob(player, name);
                                ctx.getSource().m_288197_(() ->
                                        Component.m_237113_("Assigned job '" + name + "' to " + player.m_36316_().getName() + "."), true);
                                // The command tree is sent again so this player's client gains the
                                // new job's commands and loses the old job's, because the
                                // requirement in registerJobCommand decides which ones are shown.
                                ctx.getSource().m_81377_().m_129892_().m_82095_(player);
                                return 1;
                            }))
                    )
                )
                .then(Commands.m_82127_("strip")
                    .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> {
                            ServerPlayer player = EntityArgument.m_91474_(ctx, "player");
                            var currentJob = JobManager.getJob(player);
                            // Stripping a player who has no job is refused with 0, and nothing is
                            // removed from them.
                            if (currentJob.isEmpty())
                            {
                                ctx.getSource().m_81352_(Component.m_237113_(
                                        player.m_36316_().getName() + " does not have a job."));
                                return 0;
                            }

                            // Remove effects and debuffs of the job being stripped; a heart
                            // debuff's max health goes back to 20
                            for (JobManager.EffectData effectData : JobManager.getJobEffects(currentJob.get()))
                                player.m_21195_(BuiltInRegistries.f_256974_.m_263177_(effectData.effect()));
                            for (JobManager.DebuffData debuffData : JobManager.getJobDebuffs(currentJob.get()))
                            {
                                if (debuffData.isHeartDebuff())
                                    player.m_21051_(Attributes.f_22276_).m_22100_(20.0f);
                                else
                                    player.m_21195_(BuiltInRegistries.f_256974_.m_263177_(debuffData.effect()));
                            }

                            // Once the job is removed the tick handler applies nothing more, so
                            // the effects cleared above stay off.
                            JobManager.removeJob(player);
                            ctx.getSource().m_288197_(() ->
                                    Component.m_237113_("Removed job from " + player.m_36316_().getName() + "."), true);
                            // The tree is sent again for the same reason as in assign, so the
                            // stripped job's commands disappear from the player's client.
                            ctx.getSource().m_81377_().m_129892_().m_82095_(player);
                            return 1;
                        }))
                )
                .then(Commands.m_82127_("config")
                    .then(Commands.m_82129_("job", StringArgumentType.word())
                        .suggests(SUGGEST_JOBS)
                        .then(Commands.m_82127_("effect")
                            .then(Commands.m_82129_("effect", ResourceArgument.m_247102_(event.getBuildContext(), Registries.f_256929_))
                                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                    .executes(ctx -> {
                                        String jobName = StringArgumentType.getString(ctx, "job");
                                        // Each config leaf repeats this existence check because
                                        // the job argument is free text: SUGGEST_JOBS only offers
                                        // names and does not limit what can be typed.
                                        if (!JobManager.jobExists(jobName))
                                        {
                                            ctx.getSource().m_81352_(Component.m_237113_(
                                                    "Job '" + jobName + "' does not exist."));
                                            return 0;
                                        }

                                        var effectHolder = ResourceArgument.m_247201_(ctx, "effect");
                                        MobEffect effect = effectHolder.m_203334_();
                                        int level = IntegerArgumentType.getInteger(ctx, "level");

                                        // The stored effect reaches players on their next tick
                                        // through onPlayerTick. Whether adding the same effect
                                        // again replaces or adds an entry is decided by
                                        // addJobEffect.
                                        JobManager.addJobEffect(jobName, effect, level);
                                        // The level argument starts at 0 and the message shows
                                        // level + 1, so a stored 0 is reported as 1; the debuff
                                        // and reward messages use the same offset.
                                        ctx.getSource().m_288197_(() ->
                                                Component.m_237113_("Added passive effect " + effect.m_19482_().getString() +
                                                        " " + (level + 1) + " to job '" + jobName + "'."), true);
                                        return 1;
                                    }))
                            )
                        )
                        .then(Commands.m_82127_("enchant")
                            .then(Commands.m_82129_("item", ResourceArgument.m_247102_(event.getBuildContext(), Registries.f_256913_))
                                .then(Commands.m_82129_("enchant", ResourceArgument.m_247102_(event.getBuildContext(), Registries.f_256762_))
                                    .then(Commands.m_82129_("level", IntegerArgumentType.integer(1))
                                        .executes(ctx -> {
                                            String jobName = StringArgumentType.getString(ctx, "job");
                                            if (!JobManager.jobExists(jobName))
                                            {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        "Job '" + jobName + "' does not exist."));
                                                return 0;
                                            }

                                            // Both values come from registry arguments, so only
                                            // registered ids parse, and the level bound requires
                                            // at least 1.
                                            var itemHolder = ResourceArgument.m_246781_(ctx, "item", Registries.f_256913_);
                                            var enchantHolder = ResourceArgument.m_246781_(ctx, "enchant", Registries.f_256762_);
                                            int level = IntegerArgumentType.getInteger(ctx, "level");

                                            // Stored per job. onPlayerTick then sets every
                                            // matching item in a holder's inventory to exactly
                                            // this level.
                                            JobManager.addJobEnchantment(jobName, itemHolder.m_203334_(), enchantHolder.m_203334_(), level);
                                            ctx.getSource().m_288197_(() ->
                                                    Component.m_237113_("Added enchantment " + enchantHolder.m_203334_().m_44700_(level).getString() +
                                                            " to " + itemHolder.m_203334_().m_41466_().getString() + " for job '" + jobName + "'."), true);
                                            return 1;
                                        })
                                    )
                                )
                            )
                        )
                        .then(Commands.m_82127_("debuff")
                            .then(Commands.m_82127_("effect")
                                .then(Commands.m_82129_("effect", ResourceArgument.m_247102_(event.getBuildContext(), Registries.f_256929_))
                                    .then(Commands.m_82129_("level", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            String jobName = StringArgumentType.getString(ctx, "job");
                                            if (!JobManager.jobExists(jobName))
                                            {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        "Job '" + jobName + "' does not exist."));
                                                return 0;
                                            }

                                            var effectHolder = ResourceArgument.m_247201_(ctx, "effect");
                                            MobEffect effect = effectHolder.m_203334_();
                                            int level = IntegerArgumentType.getInteger(ctx, "level");

                                            // Debuff effects are kept on holders by the same tick
                                            // logic as passive effects. They are stored in a
                                            // separate list, and assign and strip clear both
                                            // lists.
                                            JobManager.addJobDebuff(jobName, effect, level);
                                            ctx.getSource().m_288197_(() ->
                                                    Component.m_237113_("Added debuff effect " + effect.m_19482_().getString() +
                                                            " " + (level + 1) + " to job '" + jobName + "'."), true);
                                            return 1;
                                        }))
                                )
                            )
                            .then(Commands.m_82127_("hearts")
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                    .executes(ctx -> {
                                        String jobName = StringArgumentType.getString(ctx, "job");
                                        if (!JobManager.jobExists(jobName))
                                        {
                                            ctx.getSource().m_81352_(Component.m_237113_(
                                                    "Job '" + jobName + "' does not exist."));
                                            return 0;
                                        }

                                        // count is in hearts and must be at least 1; onPlayerTick
                                        // turns it into health points taken off a base of 20.
                                        int count = IntegerArgumentType.getInteger(ctx, "count");

                                        JobManager.addJobDebuffHearts(jobName, count);
                                        ctx.getSource().m_288197_(() ->
                                                Component.m_237113_("Added permanent heart debuff of " + count + " hearts to job '" + jobName + "'."), true);
                                        return 1;
                                    })
                                )
                            )
                        )
                        .then(Commands.m_82127_("quest")
                            .then(Commands.m_82127_("passive")
                                .then(Commands.m_82129_("questName", StringArgumentType.word())
                                    .suggests(SUGGEST_QUEST_NAMES)
                                    .then(Commands.m_82127_("defeat")
                                        .then(Commands.m_82129_("entity", ResourceArgument.m_247102_(event.getBuildContext(), Registries.f_256939_))
                                            .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    String jobName = StringArgumentType.getString(ctx, "job");
                                                    if (!JobManager.jobExists(jobName))
                                                    {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Job '" + jobName + "' does not exist."));
                                                        return 0;
                                                    }
                                                    // questName is free text. The suggestions list only
                                                    // the job's existing quests, but a new name can be
                                                    // typed as well.
                                                    String questName = StringArgumentType.getString(ctx, "questName");
                                                    var entityTypeHolder = ResourceArgument.m_246781_(ctx, "entity", Registries.f_256939_);
                                                    int count = IntegerArgumentType.getInteger(ctx, "count");
                                                    // onEntityDeath compares entity types by identity,
                                                    // so only kills of exactly this type count, and
                                                    // count becomes the target progress a player must
                                                    // reach.
                                                    JobManager.addJobQuestDefeat(jobName, questName, entityTypeHolder.m_203334_(), count);
                                                    ctx.getSource().m_288197_(() ->
                                                            Component.m_237113_("Added defeat quest '" + questName + "' (defeat " + count + " " + entityTypeHolder.m_203334_().m_20676_().getString() + ") to job '" + jobName + "'."), true);
                                                    return 1;
                                                }))
                                        )
                                    )
                                )
                            )
                        )
                        .then(Commands.m_82127_("reward")
                            .then(Commands.m_82127_("passive")
                                .then(Commands.m_82129_("questName", StringArgumentType.word())
                                    .suggests(SUGGEST_QUEST_NAMES)
                                    .then(Commands.m_82127_("item")
                                        .then(Commands.m_82129_("item", ResourceArgument.m_247102_(event.getBuildContext(), Registries.f_256913_))
                                            .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                            .executes(ctx -> {
                                                    String jobName = StringArgumentType.getString(ctx, "job");
                                                    if (!JobManager.jobExists(jobName))
                                                    {
                                                        ctx.getSource().m_81352_(Component.m_237113_("Job '" + jobName + "' does not exist."));
                                                        return 0;
                                                    }
                                                    String questName = StringArgumentType.getString(ctx, "questName");
                                                    var itemHolder = ResourceArgument.m_246781_(ctx, "item", Registries.f_256913_);
                                                    int count = IntegerArgumentType.getInteger(ctx, "count");
                                                    // The reward is stored under the quest name.
                                                    // giveQuestReward later looks it up with the same
                                                    // job and quest name, and a quest with no reward
                                                    // found there pays nothing.
                                                    JobManager.addJobRewardItem(jobName, questName, itemHolder.m_203334_(), count);
                                                    ctx.getSource().m_288197_(() ->
                                                            Component.m_237113_("Added reward for quest '" + questName + "': " + count + " " + itemHolder.m_203334_().m_41466_().getString()), true);
                                                    return 1;
                                                }))
                                        )
                                    )
                                    .then(Commands.m_82127_("effect")
                                        .then(Commands.m_82129_("effect", ResourceArgument.m_247102_(event.getBuildContext(), Registries.f_256929_))
                                        .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                        .then(Commands.m_82129_("amplitude", IntegerArgumentType.integer(0))
                                            .executes(ctx -> {
                                                String jobName = StringArgumentType.getString(ctx, "job");
                                                if (!JobManager.jobExists(jobName))
                                                {
                                                    ctx.getSource().m_81352_(Component.m_237113_("Job '" + jobName + "' does not exist."));
                                                    return 0;
                                                }
                                                String questName = StringArgumentType.getString(ctx, "questName");
                                                var effectHolder = ResourceArgument.m_247201_(ctx, "effect");
                                                int duration = IntegerArgumentType.getInteger(ctx, "duration");
                                                int amplitude = IntegerArgumentType.getInteger(ctx, "amplitude");
                                                // duration and amplitude are stored as given and
                                                // passed straight to the effect in giveQuestReward;
                                                // the message shows amplitude + 1.
                                                JobManager.addJobRewardEffect(jobName, questName, effectHolder.m_203334_(), duration, amplitude);
                                                ctx.getSource().m_288197_(() ->
                                                        Component.m_237113_("Added reward for quest '" + questName + "': " + effectHolder.m_203334_().m_19482_().getString() + " " + (amplitude + 1)), true);
                                                return 1;
                                            }))
                                        ))
                                    )
                                )
                            )
                        )
                        .then(Commands.m_82127_("commands")
                            .then(Commands.m_82127_("create")
                                .then(Commands.m_82129_("cmdname", StringArgumentType.word())
                                    .then(Commands.m_82127_("effect")
                                        .then(Commands.m_82129_("effect", ResourceArgument.m_247102_(event.getBuildContext(), Registries.f_256929_))
                                            .then(Commands.m_82129_("duration", IntegerArgumentType.integer(1))
                                                .then(Commands.m_82129_("amplitude", IntegerArgumentType.integer(0))
                                                .executes(ctx -> {
                                                    String jobName = StringArgumentType.getString(ctx, "job");
                                                    if (!JobManager.jobExists(jobName))
                                                    {
                                                        ctx.getSource().m_81352_(Component.m_237113_(
                                                                "Job '" + jobName + "' does not exist."));
                                                        return 0;
                                                    }

                                                    // The name is lowercased with Locale.ROOT, so the
                                                    // stored name and the registered top-level literal
                                                    // match whatever case is typed and whatever the
                                                    // server's default locale is; some default locales
                                                    // map letters differently.
                                                    String cmdName = StringArgumentType.getString(ctx, "cmdname").toLowerCase(Locale.ROOT);
                                                    var effectHolder = ResourceArgument.m_247201_(ctx, "effect");
                                                    int duration = IntegerArgumentType.getInteger(ctx, "duration");
                                                    int amplitude = IntegerArgumentType.getInteger(ctx, "amplitude");

                                                    // The entry is stored before registration.
                                                    // Registration uses the running server's dispatcher
                                                    // rather than the one from the event, because a data
                                                    // reload replaces that dispatcher. If a node with
                                                    // this name already exists it is reused, and because
                                                    // it looks entries up at run time it picks up this
                                                    // one.
                                                    JobManager.addJobCommandEffect(jobName, cmdName, effectHolder.m_203334_(), duration, amplitude);
                                                    // Register the new command in Brigadier
                                                    registerJobCommand(ctx.getSource().m_81377_().m_129892_().m_82094_(), cmdName);
                                                    // Re-sync commands to all online players
                                                    for (var player : ctx.getSource().m_81377_().m_6846_().m_11314_())
                                                        ctx.getSource().m_81377_().m_129892_().m_82095_(player);
                                                    ctx.getSource().m_288197_(() ->
                                                            Component.m_237113_("Added command /" + cmdName + " to job '" + jobName + "' with effect " +
                                                                    effectHolder.m_203334_().m_19482_().getString() + " " +
                                                                    (amplitude + 1) + " for " + duration + " ticks."), true);
                                                    return 1;
                                                }))
                                            )
                                        )
                                    )
                                    .then(Commands.m_82127_("give")
                                        .then(Commands.m_82129_("item", ResourceArgument.m_247102_(event.getBuildContext(), Registries.f_256913_))
                                            .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    String jobName = StringArgumentType.getString(ctx, "job");
                                                    if (!JobManager.jobExists(jobName))
                                                    {
                                                        ctx.getSource().m_81352_(Component.m_237113_(
                                                                "Job '" + jobName + "' does not exist."));
                                                        return 0;
                                                    }

                                                    // Lowercased the same way as in the effect form, so
                                                    // both forms of create agree on the stored name.
                                                    String cmdName = StringArgumentType.getString(ctx, "cmdname").toLowerCase(Locale.ROOT);
                                                    var itemHolder = ResourceArgument.m_246781_(ctx, "item", Registries.f_256913_);
                                                    int count = IntegerArgumentType.getInteger(ctx, "count");

                                                    // A give entry holds an item and a count, and
                                                    // executeJobCommand builds a new stack from them on
                                                    // every use.
                                                    JobManager.addJobCommandGive(jobName, cmdName, itemHolder.m_203334_(), count);
                                                    // Register the new command in Brigadier
                                                    registerJobCommand(ctx.getSource().m_81377_().m_129892_().m_82094_(), cmdName);
                                                    // Re-sync commands to all online players
                                                    for (var player : ctx.getSource().m_81377_().m_6846_().m_11314_())
                                                        ctx.getSource().m_81377_().m_129892_().m_82095_(player);
                                                    ctx.getSource().m_288197_(() ->
                                                            Component.m_237113_("Added command /" + cmdName + " to job '" + jobName + "' to give " + count +
                                                                    " x " + itemHolder.m_203334_().m_41466_().getString() + "."), true);
                                                    return 1;
                                                }))
                                        )
                                    )
                                )
                            )
                            .then(Commands.m_82127_("cooldown")
                                .then(Commands.m_82129_("cmdname", StringArgumentType.word())
                                    .suggests(SUGGEST_JOB_COMMANDS)
                                    .then(Commands.m_82129_("duration", IntegerArgumentType.integer(0))
                                        .executes(ctx -> {
                                            String jobName = StringArgumentType.getString(ctx, "job");
                                            if (!JobManager.jobExists(jobName))
                                            {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        "Job '" + jobName + "' does not exist."));
                                                return 0;
                                            }

                                            // Unlike create, this leaf uses the name as typed, so
                                            // the name must already match the stored lowercase
                                            // name; SUGGEST_JOB_COMMANDS offers the stored names.
                                            String cmdName = StringArgumentType.getString(ctx, "cmdname");
                                            int duration = IntegerArgumentType.getInteger(ctx, "duration");

                                            // duration is in ticks and may be 0. executeJobCommand
                                            // reads the cooldown from the first entry under the
                                            // name and skips the check when it is 0.
                                            JobManager.setJobCommandCooldown(jobName, cmdName, duration);
                                            ctx.getSource().m_288197_(() ->
                                                    Component.m_237113_("Set command /" + cmdName + " cooldown to " + duration + " ticks for job '" + jobName + "'."), true);
                                            return 1;
                                        })
                                    )
                                )
                            )
                            .then(Commands.m_82127_("cost")
                                .then(Commands.m_82129_("cmdname", StringArgumentType.word())
                                    .suggests(SUGGEST_JOB_COMMANDS)
                                    .then(Commands.m_82127_("life")
                                        .executes(ctx -> {
                                            String jobName = StringArgumentType.getString(ctx, "job");
                                            if (!JobManager.jobExists(jobName))
                                            {
                                                ctx.getSource().m_81352_(Component.m_237113_(
                                                        "Job '" + jobName + "' does not exist."));
                                                return 0;
                                            }

                                            // As in the cooldown leaf, the name is used without
                                            // lowercasing.
                                            String cmdName = StringArgumentType.getString(ctx, "cmdname");
                                            // The life cost takes no amount, so only the cost type
                                            // is stored.
                                            JobManager.setJobCommandCostLife(jobName, cmdName);
                                            ctx.getSource().m_288197_(() ->
                                                    Component.m_237113_("Set command /" + cmdName + " to kill player on use for job '" + jobName + "'."), true);
                                            return 1;
                                        })
                                    )
                                    .then(Commands.m_82127_("hearts")
                                        .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                            .then(Commands.m_82127_("temporary")
                                                .executes(ctx -> {
                                                    String jobName = StringArgumentType.getString(ctx, "job");
                                                    if (!JobManager.jobExists(jobName))
                                                    {
                                                        ctx.getSource().m_81352_(Component.m_237113_(
                                                                "Job '" + jobName + "' does not exist."));
                                                        return 0;
                                                    }

                                                    String cmdName = StringArgumentType.getString(ctx, "cmdname");
                                                    int count = IntegerArgumentType.getInteger(ctx, "count");

                                                    // count is in hearts. executeJobCommand doubles it
                                                    // into health points and refuses a caller whose
                                                    // health does not exceed that amount.
                                                    JobManager.setJobCommandCostHeartsTemporary(jobName, cmdName, count);
                                                    ctx.getSource().m_288197_(() ->
                                                            Component.m_237113_("Set command /" + cmdName + " to cost " + count +
                                                                    " temporary hearts for job '" + jobName + "'."), true);
                                                    return 1;
                                                }))
                                            .then(Commands.m_82127_("permanent")
                                                .executes(ctx -> {
                                                    String jobName = StringArgumentType.getString(ctx, "job");
                                                    if (!JobManager.jobExists(jobName))
                                                    {
                                                        ctx.getSource().m_81352_(Component.m_237113_(
                                                                "Job '" + jobName + "' does not exist."));
                                                        return 0;
                                                    }

                                                    String cmdName = StringArgumentType.getString(ctx, "cmdname");
                                                    int count = IntegerArgumentType.getInteger(ctx, "count");

                                                    // executeJobCommand takes 2 * count off the max
                                                    // health base value and refuses when less than 2
                                                    // would remain.
                                                    JobManager.setJobCommandCostHeartsPermanent(jobName, cmdName, count);
                                                    ctx.getSource().m_288197_(() ->
                                                            Component.m_237113_("Set command /" + cmdName + " to cost " + count +
                                                                    " permanent hearts for job '" + jobName + "'."), true);
                                                    return 1;
                                                }))
                                        )
                                    )
                                    .then(Commands.m_82127_("items")
                                        .then(Commands.m_82129_("item", ResourceArgument.m_247102_(event.getBuildContext(), Registries.f_256913_))
                                            .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    String jobName = StringArgumentType.getString(ctx, "job");
                                                    if (!JobManager.jobExists(jobName))
                                                    {
                                                        ctx.getSource().m_81352_(Component.m_237113_(
                                                                "Job '" + jobName + "' does not exist."));
                                                        return 0;
                                                    }

                                                    String cmdName = StringArgumentType.getString(ctx, "cmdname");
                                                    var itemHolder = ResourceArgument.m_246781_(ctx, "item", Registries.f_256913_);
                                                    int count = IntegerArgumentType.getInteger(ctx, "count");

                                                    // The item cost is charged by item type only.
                                                    // Matching stacks are counted first, and nothing is
                                                    // taken when the total is short.
                                                    JobManager.setJobCommandCostItems(jobName, cmdName, itemHolder.m_203334_(), count);
                                                    ctx.getSource().m_288197_(() ->
                                                            Component.m_237113_("Set command /" + cmdName + " to cost " + count +
                                                                    " x " + itemHolder.m_203334_().m_41466_().getString() + " for job '" + jobName + "'."), true);
                                                    return 1;
                                                }))
                                        )
                                    )
                                )
                            )
                        )
                    )
                )
        );

        // A data reload builds a new dispatcher and posts this event again, so the saved job
        // commands are added back here. At the first start the data is not loaded yet, and
        // onServerStarted adds them.
        if (JobManager.isInitialized())
            for (String cmdName : JobManager.getAllCommandNames())
                registerJobCommand(dispatcher, cmdName);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event)
    {

        ServerLevel overworld = event.getServer().m_129783_();
        // Init receives the overworld and has to run first, because the command names below come
        // from the data it makes available.
        JobManager.init(overworld);
        // Register custom commands from saved data
        var dispatcher = event.getServer().m_129892_().m_82094_();
        // registerJobCommand skips names already present, so a name shared by several jobs is
        // added once.
        for (String cmdName : JobManager.getAllCommandNames())
            registerJobCommand(dispatcher, cmdName);
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        // Forge fires this event in two phases and on both sides. Only the END phase for a
        // ServerPlayer goes on, so job upkeep runs once per server tick for each player.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer serverPlayer)
        {
            // Players without a job get nothing here. This handler never removes effects from an
            // earlier job, which is why assign and strip clear them.
            JobManager.getJob(serverPlayer).ifPresent(job -> {
                // Apply passive effects
                var effects = JobManager.getJobEffects(job);
                for (var effectData : effects)
                {
                    var effect = effectData.effect();
                    int level = effectData.level();
                    var currentEffect = serverPlayer.m_21124_(BuiltInRegistries.f_256974_.m_263177_(effect));
                    // An effect is added again only when it is missing or its level differs from
                    // the configured one. Removing it first lets a lower configured level replace
                    // a higher one. Example: a configured level of 1 on a player holding the
                    // effect at 0 removes it and adds it at 1; on later ticks the check finds a
                    // match and does nothing.
                    if (currentEffect == null || currentEffect.m_19564_() != level)
                    {
                        if (currentEffect != null)
                            serverPlayer.m_21195_(BuiltInRegistries.f_256974_.m_263177_(effect));
                        // Passive effects get a duration of -1, unlike the timed effects from job
                        // commands and rewards, and the check above puts them back on any tick
                        // where they are missing.
                        serverPlayer.m_7292_(new MobEffectInstance(
                            BuiltInRegistries.f_256974_.m_263177_(effect),
                            -1,
                            level,
                            false,
                            false,
                            true
                        ));
                    }
                }

                // Apply debuffs
                var debuffs = JobManager.getJobDebuffs(job);
                for (var debuffData : debuffs)
                {
                    if (debuffData.isHeartDebuff())
                    {

                        // Only the base value is read, so modifiers such as a health boost do not
                        // affect the comparison and do not trigger a reset.
                        float maxHealth = (float) serverPlayer.m_21051_(Attributes.f_22276_).m_22115_();
                        float reduction = debuffData.heartAmount() * 2.0f;

                        // The max health base value is always pinned to a fixed 20 minus the
                        // debuff, not to the player's previous value; modifiers such as a health
                        // boost stay on top. For example, a 3-heart debuff gives 20 - 6 = 14.
                        // While a job has a heart debuff, any other change to the base value,
                        // including permanent heart costs, is overwritten on the next tick.
                        float expectedMaxHealth = 20.0f - reduction;

                        // The 0.01 tolerance absorbs float rounding, so the base is written only
                        // when it really differs, not on every tick.
                        if (Math.abs(maxHealth - expectedMaxHealth) > 0.01f)
                        {
                            serverPlayer.m_21051_(Attributes.f_22276_)
                                    .m_22100_(expectedMaxHealth);
                            // Health above the new cap is lowered to it, as with the permanent
                            // heart cost.
                            if (serverPlayer.m_21223_() > expectedMaxHealth)
                                serverPlayer.m_21153_(expectedMaxHealth);
                        }
                    }
                    else
                    {
                        var effect = debuffData.effect();
                        int level = debuffData.level();
                        var currentEffect = serverPlayer.m_21124_(BuiltInRegistries.f_256974_.m_263177_(effect));
                        // Uses the same upkeep as the passive effects: a missing debuff, or one at
                        // a different level, is replaced.
                        if (currentEffect == null || currentEffect.m_19564_() != level)
                        {
                            if (currentEffect != null)
                                serverPlayer.m_21195_(BuiltInRegistries.f_256974_.m_263177_(effect));
                            serverPlayer.m_7292_(new MobEffectInstance(
                                BuiltInRegistries.f_256974_.m_263177_(effect),
                                -1,
                                level,
                                false,
                                false,
                                true
                            ));
                        }
                    }
                }

                // Apply enchantments
                var enchants = JobManager.getJobEnchantments(job);
                // For each configured enchantment, every matching item in the inventory list is
                // brought to the configured level on every tick, so items picked up later are
                // enchanted on the next tick.
                for (var enchantData : enchants)
                {
                    // Find items in inventory matching this type and apply enchant
                    for (var item : serverPlayer.m_150109_().f_35974_)
                    {
                        // Empty stacks are skipped. Matching is by item type, so every stack of
                        // that item is affected whatever its other data.
                        if (!item.m_41619_() && item.m_41720_() == enchantData.item())
                        {
                            int currentLevel = EnchantmentHelper.m_44843_(enchantData.enchantment(), item);
                            // The level is set in both directions, so an item above the configured
                            // level is lowered. Example: with level 2 configured, an item at 5
                            // reads 5, which differs, and its entry becomes 2; on the next tick it
                            // reads 2 and nothing is written.
                            if (currentLevel != enchantData.level())
                            {
                                // Overwrite the existing level instead of adding a second entry
                                Map<Enchantment, Integer> enchantMap = EnchantmentHelper.m_44831_(item);
                                // put replaces any existing entry for this enchantment and leaves
                                // the other entries in the map as they were, so writing the map
                                // back changes only this enchantment.
                                enchantMap.put(enchantData.enchantment(), enchantData.level());
                                EnchantmentHelper.m_44865_(enchantMap, item);
                            }
                        }
                    }
                }
            });

        }
    }

    @SubscribeEvent
    public void onEntityDeath(LivingDeathEvent event)
    {
        // Returns unless the death happened on the server side and the damage source credits a
        // ServerPlayer; kills by other entities, or with no attacker, never count.
        if (event.getEntity().m_9236_().f_46443_ || !(event.getSource().m_7639_() instanceof ServerPlayer killer))
        {
            return;
        }

        // A killer without a job gets no quest progress.
        var killerJob = JobManager.getJob(killer);
        if (killerJob.isEmpty())
        {
            return;
        }

        String job = killerJob.get();

        // Check defeat quests
        for (var questData : JobManager.getJobQuests(job))
        {
            // Every matching quest of the job is handled, so one kill can advance or finish
            // several quests at once. The entity type must be identical to the stored one, and
            // quests of types other than DEFEAT are ignored.
            if (questData.type() == JobManager.QuestType.DEFEAT && questData.entityType() == event.getEntity().m_6095_())
            {
                int currentProgress = JobManager.getPlayerQuestProgress(killer, job, questData.questName());
                // Stored progress is read, one is added locally, and the result picks the branch.
                // Example: with a target of 5 and stored progress 3 the new value is 4, so
                // progress is incremented and 4/5 is reported; with stored progress 4 the new
                // value is 5, which meets the target.
                int newProgress = currentProgress + 1;

                if (newProgress >= questData.targetCount())
                {
                    // Quest complete, give reward
                    giveQuestReward(killer, job, questData.questName());
                    // The reward is paid before the quest is marked complete; what happens to the
                    // stored progress on completion is up to completePlayerQuest.
                    JobManager.completePlayerQuest(killer, job, questData.questName());
                    killer.m_213846_(Component.m_237113_("§6Quest Complete: §r" + questData.questName()));
                }
                else
                {
                    // Increment progress
                    JobManager.incrementPlayerQuestProgress(killer, job, questData.questName());
                    // The message starts with a formatting prefix and shows newProgress out of the
                    // quest's targetCount.
                    killer.m_213846_(Component.m_237113_("§eQuest Progress: §r" + questData.questName() + " (" + newProgress + "/" + questData.targetCount() + ")"));
                }
            }
        }
    }

    @SubscribeEvent
    public void onItemPickup(PlayerEvent.ItemPickupEvent event)
    {
        if (event.getEntity().m_9236_().f_46443_ || !(event.getEntity() instanceof ServerPlayer player))
        {
            return;
        }

        var playerJob = JobManager.getJob(player);
        if (playerJob.isEmpty())
        {
            return;
        }
    }

    /**
     * Pays the reward stored for this job and quest name; onEntityDeath calls it when a defeat
     * quest reaches its target.
     */
    private void giveQuestReward(ServerPlayer player, String job, String questName)
    {
        var reward = JobManager.getJobReward(job, questName);
        // A null reward means none is configured, so the quest completes without a payout.
        if (reward == null)
        {
            return;
        }

        if (reward.type() == JobManager.RewardType.ITEM)
        {
            // A new stack is built from the stored item and count each time, and the chat line
            // reports the configured count even when part of the stack is dropped.
            ItemStack rewardStack = new ItemStack(reward.rewardItem(), reward.itemCount());
            // What does not fit stays in rewardStack and is dropped at the player.
            if (!player.m_36356_(rewardStack))
                player.m_36176_(rewardStack, false);
            player.m_213846_(Component.m_237113_("§6Reward: §r" + reward.itemCount() + " x " + reward.rewardItem().m_41466_().getString()));
        }
        else if (reward.type() == JobManager.RewardType.EFFECT)
        {
            // The effect uses the stored duration and amplitude, and the message shows amplitude +
            // 1, so an amplitude of 0 is reported as 1.
            player.m_7292_(new MobEffectInstance(
                BuiltInRegistries.f_256974_.m_263177_(reward.effect()),
                reward.duration(),
                reward.amplitude(),
                false,
                true,
                true
            ));
            player.m_213846_(Component.m_237113_("§6Reward: §r" + reward.effect().m_19482_().getString() + " " + (reward.amplitude() + 1)));
        }
    }
}

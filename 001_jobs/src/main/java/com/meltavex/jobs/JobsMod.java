/*
 * Runs a server-side jobs system: operators use the /job tree to create jobs, assign or strip
 * them, and attach passive effects, debuffs, item enchantments, defeat quests with rewards, and
 * custom job commands, all stored through JobManager's static methods. onServerStarted initialises
 * JobManager and only then rebuilds saved job commands, and onRegisterCommands repeats that
 * rebuild after a data reload. At the end of each player tick, the job's effects, heart debuff and
 * enchantments are put back in place. Kills by a job holder advance its defeat quests, and a job
 * command runs executeJobCommand, which checks the cooldown, charges a cost and applies its
 * entries.
 */
package com.meltavex.jobs;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge constructs this class once at load because of this annotation, and the id given here must
 * match the mod id declared in the mod's metadata.
 */
@Mod(JobsMod.MODID)
public class JobsMod {
    public static final String MODID = "jobsmod";
    
    /**
     * Offers every job name from JobManager as a suggestion, whatever has been typed so far, and
     * completes at once because the list is built synchronously. It only suggests, so each branch
     * that uses it still checks jobExists itself.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_JOBS = (ctx, builder) -> {
        JobManager.getAvailableJobs().forEach(job -> builder.suggest(job));
        return builder.buildFuture();
    };
    
    /**
     * Suggests the command names of the job typed earlier in the same line. When the "job"
     * argument is not in the context, getString throws, the catch swallows it, and the player
     * simply gets no suggestions instead of an error.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_JOB_COMMANDS = (ctx, builder) -> {
        try {
            String jobName = StringArgumentType.getString(ctx, "job");
            JobManager.getJobCommands(jobName).forEach(cmd -> builder.suggest(cmd.commandName()));
        } catch (Exception ignored) {}
        return builder.buildFuture();
    };
    
    /**
     * Same pattern as the command suggestions, but reading the quest names of the job typed
     * earlier; a missing or unknown job leaves the list empty rather than failing.
     */
    private static final SuggestionProvider<CommandSourceStack> SUGGEST_QUEST_NAMES = (ctx, builder) -> {
        try {
            String jobName = StringArgumentType.getString(ctx, "job");
            JobManager.getJobQuests(jobName).forEach(quest -> builder.suggest(quest.questName()));
        } catch (Exception ignored) {}
        return builder.buildFuture();
    };

    public JobsMod() {
        MinecraftForge.EVENT_BUS.addListener(this::onRegisterCommands);
        MinecraftForge.EVENT_BUS.register(this);
    }
    
    /**
     * Adds a top-level /cmdName literal to the given dispatcher, usable with no argument on
     * oneself or with a player argument on someone else. It is called on each command creation, at
     * server start and on every data reload, and the early return keeps repeated calls from
     * touching a node that is already there. The same check means a name already taken by any
     * other root command, vanilla ones included, is never registered as a job command.
     */
    private void registerJobCommand(CommandDispatcher<CommandSourceStack> dispatcher, String cmdName) {
        if (dispatcher.getRoot().getChild(cmdName) != null) {
            return;
        }
        
        dispatcher.register(Commands.literal(cmdName)
            .requires(src -> {
                // Brigadier runs this predicate both when the command is parsed for execution and
                // when the command tree is sent to a client, so a player only sees and can run
                // /cmdName while their current job has it. Non-player sources such as the console
                // or a command block have no ServerPlayer entity and fall through to false.
                Entity entity = src.getEntity();
                if (entity instanceof ServerPlayer player) {
                    return JobManager.getJob(player)
                        .map(job -> JobManager.jobHasCommand(job, cmdName))
                        .orElse(false);
                }
                return false;
            })
            .executes(ctx -> {
                // Here the payer and the receiver are both the caller. getPlayerOrException sits
                // outside executeJobCommand's try block, so its exception goes back to Brigadier
                // as a normal command error.
                ServerPlayer sourcePlayer = ctx.getSource().getPlayerOrException();
                return executeJobCommand(ctx, sourcePlayer, sourcePlayer, cmdName);
            })
            .then(Commands.argument("player", EntityArgument.player())
                .executes(ctx -> {
                    // With a target, the caller still pays the cost and carries the cooldown,
                    // while effects and items go to the target. The job is always looked up from
                    // the caller, never from the target.
                    ServerPlayer sourcePlayer = ctx.getSource().getPlayerOrException();
                    ServerPlayer target = EntityArgument.getPlayer(ctx, "player");
                    return executeJobCommand(ctx, sourcePlayer, target, cmdName);
                })
            )
        );
    }
    
    /**
     * Runs one use of a job command in a fixed order: find the caller's job, gather every entry
     * stored under cmdName for it, check the cooldown, charge the cost, apply all entries to the
     * target, then record the use time. Each refusal returns 0 before any later step runs, and 1
     * means success, as Brigadier expects. Exceptions thrown in these steps become a failure
     * message instead of reaching the dispatcher.
     */
    private int executeJobCommand(CommandContext<CommandSourceStack> ctx, ServerPlayer sourcePlayer, ServerPlayer target, String cmdName) {
        try {
            // The job name is needed to look up this command's entries; a caller without a job
            // gets a failure rather than an empty result.
            String jobName = JobManager.getJob(sourcePlayer).orElse(null);
            if (jobName == null) {
                ctx.getSource().sendFailure(Component.literal("You do not have a job."));
                return 0;
            }
            
            // Every entry stored for this job under cmdName is returned, and all of them are
            // applied in the loop further down, so one command can both grant effects and give
            // items.
            List<JobManager.CommandData> commands = JobManager.getCommandsForJob(jobName, cmdName);
            if (commands.isEmpty()) {
                ctx.getSource().sendFailure(Component.literal("Your job does not have command /" + cmdName + "."));
                return 0;
            }
            
            // Cooldown and cost come from the first entry alone; settings held by later entries of
            // the same command are not read here. A cooldown of 0 skips the check entirely.
            long cooldown = commands.get(0).cooldown();
            if (cooldown > 0) {
                long lastUsed = JobManager.getPlayerCommandLastUsed(sourcePlayer, cmdName);
                long now = sourcePlayer.level().getGameTime();
                // Cooldowns are measured in game ticks. For example, a cooldown of 100 with the
                // last use at tick 950 and now at tick 1000 gives 1000 - 950 = 50, which is below
                // 100, so the command is refused with 100 - 50 = 50 ticks remaining.
                if (now - lastUsed < cooldown) {
                    long remaining = cooldown - (now - lastUsed);
                    ctx.getSource().sendFailure(Component.literal("Command is on cooldown. " + remaining + " ticks remaining."));
                    return 0;
                }
            }
            
            JobManager.CommandData firstCmd = commands.get(0);
            // At most one cost kind is charged, chosen by the first entry's cost type; a type not
            // matched by any branch below charges nothing, and the command goes straight on to its
            // entries.
            if (firstCmd.costType() == JobManager.CostType.LIFE) {
                // The life cost has no precondition: the caller is killed and execution continues,
                // so the entries are still applied to the target afterwards.
                sourcePlayer.kill();
            } else if (firstCmd.costType() == JobManager.CostType.HEARTS_TEMPORARY) {
                // Hearts are converted to health points by doubling. With a 3-heart cost the
                // damage is 6.0; a caller at exactly 6.0 health is refused because the check uses
                // less-or-equal, while one at 6.5 goes on to pay.
                float damage = firstCmd.costAmount() * 2.0F;
                if (sourcePlayer.getHealth() <= damage) {
                    ctx.getSource().sendFailure(Component.literal("Not enough health to use this command. Requires " + firstCmd.costAmount() + " hearts."));
                    return 0;
                }
                // The payment is dealt to the caller as magic damage, only after the health check
                // has passed.
                sourcePlayer.hurt(sourcePlayer.damageSources().magic(), damage);
            } else if (firstCmd.costType() == JobManager.CostType.HEARTS_PERMANENT) {
                // The base value is read, not the total. Each payment lowers whatever base the
                // caller has at that moment, so repeated uses keep stacking until the floor
                // checked below is reached.
                float maxHealth = (float) sourcePlayer.getAttribute(Attributes.MAX_HEALTH).getBaseValue();
                float reduction = firstCmd.costAmount() * 2.0F;
                // The cost is in hearts, and the attribute is in half-hearts. For example, base 20
                // with a 4-heart cost gives 20 - 8 = 12. The payment is refused if fewer than 2.0
                // (one heart) would remain.
                float newMaxHealth = maxHealth - reduction;
                if (newMaxHealth < 2.0F) {
                    ctx.getSource().sendFailure(Component.literal("Not enough hearts to use this command. Requires " + firstCmd.costAmount() + " hearts."));
                    return 0;
                }
                // The new base value comes from the old base value, so modifiers such as a health
                // boost are not baked into it.
                sourcePlayer.getAttribute(Attributes.MAX_HEALTH).setBaseValue(newMaxHealth);
                // Current health is clamped to the new maximum right away. For example, a caller
                // at 20 health whose new maximum is 12 ends at 12.
                if (sourcePlayer.getHealth() > newMaxHealth) {
                    sourcePlayer.setHealth(newMaxHealth);
                }
            } else if (firstCmd.costType() == JobManager.CostType.ITEMS) {
                // Count first so a failed payment does not consume anything
                int available = 0;
                // Only the main inventory list is scanned, so matching items in armor slots or the
                // offhand neither count toward the cost nor get taken. Items are compared by type
                // alone, so renamed or enchanted stacks of that item count as well.
                for (ItemStack stack : sourcePlayer.getInventory().items) {
                    if (stack.getItem() == firstCmd.costItem()) available += stack.getCount();
                }
                if (available < firstCmd.costItemCount()) {
                    ctx.getSource().sendFailure(Component.literal("Not enough items to use this command. Requires " + firstCmd.costItemCount() + " x " + firstCmd.costItem().getDescription().getString() + "."));
                    return 0;
                }
                // Takes the cost from the stacks in slot order until it is covered. For example, a
                // cost of 10 against stacks of 4 and 64 removes all 4 from the first, leaves 6 to
                // take, removes 6 from the second and stops. The count above guarantees the loop
                // finishes with nothing left to take.
                int remaining = firstCmd.costItemCount();
                for (ItemStack stack : sourcePlayer.getInventory().items) {
                    if (stack.getItem() != firstCmd.costItem()) continue;
                    int toRemove = Math.min(remaining, stack.getCount());
                    stack.shrink(toRemove);
                    remaining -= toRemove;
                    if (remaining <= 0) break;
                }
            }
            
            // The message names the target, who may differ from the caller, and each applied entry
            // appends its own part followed by a space.
            StringBuilder msg = new StringBuilder("Applied command /" + cmdName + " to " + target.getGameProfile().getName() + ": ");
            for (JobManager.CommandData cmd : commands) {
                if (cmd.type() == JobManager.CommandType.EFFECT) {
                    // The entry's level is used as the amplifier, so 0 means level I. The flags
                    // make the effect non-ambient, with visible particles and an icon, unlike the
                    // hidden particles of passive job effects.
                    target.addEffect(new MobEffectInstance(cmd.effect(), cmd.duration(), cmd.level(), false, true, true));
                    msg.append(cmd.effect().value().getDisplayName().getString()).append(" ");
                } else if (cmd.type() == JobManager.CommandType.GIVE) {
                    // A fresh stack with the configured count is built for each use, so earlier
                    // uses never affect what is handed out.
                    ItemStack stack = new ItemStack(cmd.item(), cmd.count());
                    // The inventory takes what fits from `stack`, so it holds just the rest if
                    // that has to be dropped instead.
                    boolean added = target.getInventory().add(stack);
                    if (!added) {
                        target.drop(stack, false);
                    }
                    // The message reports the configured count whether the items went to the
                    // inventory, to the ground, or partly to each.
                    msg.append(cmd.count()).append("x ").append(cmd.item().getDescription().getString()).append(" ");
                }
            }
            
            // The use time is stored only after the cost is paid and every entry applied. A
            // refusal returns before this point, so a failed attempt never starts the cooldown,
            // and with a cooldown of 0 nothing is stored.
            if (cooldown > 0) {
                JobManager.setPlayerCommandLastUsed(sourcePlayer, cmdName, sourcePlayer.level().getGameTime());
            }
            
            // Passing true also relays the feedback to other operators and the server log, like
            // vanilla command feedback. The text is supplied lazily through the lambda.
            ctx.getSource().sendSuccess(() -> Component.literal(msg.toString()), true);
            return 1;
        } catch (Exception e) {
            // Returning 0 reports the command as failed to Brigadier; the text shown is the
            // exception's own message.
            ctx.getSource().sendFailure(Component.literal("Error executing command: " + e.getMessage()));
            return 0;
        }
    }

    /**
     * Builds the operator-only /job tree on each command registration: create, delete, assign and
     * strip manage jobs and their holders, and config attaches effects, enchantments, debuffs,
     * quests, rewards and job commands to a named job. Every config leaf checks jobExists first,
     * because the job argument is free text and its suggestions do not restrict it. The saved job
     * commands are added at the end, but only once JobManager has been initialised.
     */
    private void onRegisterCommands(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        
        dispatcher.register(Commands.literal("job")
            .requires(src -> {
                // Permission level 2 grants the admin tree. Any other source, including the
                // console without that level and a player in creative mode, is refused.
                return src.hasPermission(2);
            })
            .then(Commands.literal("create")
                .then(Commands.argument("name", StringArgumentType.word())
                    .executes(ctx -> {
                        // The name is a single unquoted word, so spaces and most symbols are
                        // rejected by the parser before this runs. createJob returns false for a
                        // name that is already taken, and that case is reported as a failure with
                        // result 0.
                        String name = StringArgumentType.getString(ctx, "name");
                        boolean added = JobManager.createJob(name);
                        if (added) {
                            ctx.getSource().sendSuccess(() -> Component.literal("Created job '" + name + "'."), true);
                            return 1;
                        } else {
                            ctx.getSource().sendFailure(Component.literal("Job '" + name + "' already exists."));
                            return 0;
                        }
                    })
                )
            )
            .then(Commands.literal("delete")
                .then(Commands.argument("name", StringArgumentType.word())
                    .suggests(SUGGEST_JOBS)
                    .executes(ctx -> {
                        String name = StringArgumentType.getString(ctx, "name");
                        // deleteJob returns false when no such job exists, which becomes a
                        // failure. This branch only calls deleteJob; unlike assign and strip, it
                        // neither removes effects from online players nor resends their command
                        // trees.
                        boolean deleted = JobManager.deleteJob(name);
                        if (deleted) {
                            ctx.getSource().sendSuccess(() -> Component.literal("Deleted job '" + name + "' and all associated data."), true);
                            return 1;
                        } else {
                            ctx.getSource().sendFailure(Component.literal("Job '" + name + "' does not exist."));
                            return 0;
                        }
                    })
                )
            )
            .then(Commands.literal("assign")
                .then(Commands.argument("player", EntityArgument.player())
                    .then(Commands.argument("name", StringArgumentType.word())
                        .suggests(SUGGEST_JOBS)
                        .executes(ctx -> {
                            // The player argument must resolve to exactly one online player, and
                            // the job must already exist. The existence check runs before any
                            // effect is removed, so an unknown name leaves the player untouched.
                            ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                            String name = StringArgumentType.getString(ctx, "name");
                            if (!JobManager.jobExists(name)) {
                                ctx.getSource().sendFailure(Component.literal("Job '" + name + "' does not exist."));
                                return 0;
                            }
                            // The old job's passive effects and debuffs are infinite and are only
                            // ever added by the tick handler, so they have to be removed explicitly
                            // before switching jobs. A heart debuff's max health goes back to 20.
                            JobManager.getJob(player).ifPresent(oldJob -> {
                                for (JobManager.EffectData effectData : JobManager.getJobEffects(oldJob)) {
                                    // Effects are removed by holder, so an effect of the same kind
                                    // that the player got from elsewhere is removed as well.
                                    player.removeEffect(effectData.effect());
                                }
                                for (JobManager.DebuffData debuffData : JobManager.getJobDebuffs(oldJob)) {
                                    if (debuffData.isHeartDebuff()) {
                                        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0F);
                                    } else {
                                        player.removeEffect(debuffData.effect());
                                    }
                                }
                            });
                            // assignJob runs only after the cleanup, since getJob above had to
                            // still return the old job. The new job's effects are not applied here
                            // but by the tick handler at the end of the player's next tick.
                            JobManager.assignJob(player, name);
                            ctx.getSource().sendSuccess(() -> Component.literal("Assigned job '" + name + "' to " + player.getGameProfile().getName() + "."), true);
                            // Resending the command tree makes the client re-evaluate the
                            // job-command predicates, so commands of the old job drop out of
                            // completion and those of the new job appear without a relog.
                            ctx.getSource().getServer().getCommands().sendCommands(player);
                            return 1;
                        })
                    )
                )
            )
            .then(Commands.literal("strip")
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(ctx -> {
                        // A player with no job is refused, and nothing is changed in that case.
                        ServerPlayer player = EntityArgument.getPlayer(ctx, "player");
                        Optional<String> currentJob = JobManager.getJob(player);
                        if (currentJob.isEmpty()) {
                            ctx.getSource().sendFailure(Component.literal(player.getGameProfile().getName() + " does not have a job."));
                            return 0;
                        }
                        // Passive effects and debuffs are cleared before the job is removed, while
                        // the job name can still be used to look up which ones to remove. A heart
                        // debuff's max health goes back to 20.
                        for (JobManager.EffectData effectData : JobManager.getJobEffects(currentJob.get())) {
                            player.removeEffect(effectData.effect());
                        }
                        for (JobManager.DebuffData debuffData : JobManager.getJobDebuffs(currentJob.get())) {
                            if (debuffData.isHeartDebuff()) {
                                player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(20.0F);
                            } else {
                                player.removeEffect(debuffData.effect());
                            }
                        }
                        JobManager.removeJob(player);
                        ctx.getSource().sendSuccess(() -> Component.literal("Removed job from " + player.getGameProfile().getName() + "."), true);
                        // The tree is resent for the same reason as in assign: the stripped player
                        // should no longer see any job command in completion.
                        ctx.getSource().getServer().getCommands().sendCommands(player);
                        return 1;
                    })
                )
            )
            .then(Commands.literal("config")
                .then(Commands.argument("job", StringArgumentType.word())
                    .suggests(SUGGEST_JOBS)
                    .then(Commands.literal("effect")
                        .then(Commands.argument("effect", ResourceArgument.resource(event.getBuildContext(), Registries.MOB_EFFECT))
                            .then(Commands.argument("level", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    String jobName = StringArgumentType.getString(ctx, "job");
                                    // Every config leaf starts with this guard, so nothing is
                                    // stored for a job name that was never created.
                                    if (!JobManager.jobExists(jobName)) {
                                        ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                        return 0;
                                    }
                                    var effectHolder = ResourceArgument.getMobEffect(ctx, "effect");
                                    var effect = effectHolder.value();
                                    int level = IntegerArgumentType.getInteger(ctx, "level");
                                    // Only stores the effect; players holding the job receive it
                                    // as an infinite effect at the end of their next tick.
                                    JobManager.addJobEffect(jobName, effectHolder, level);
                                    // The level argument is an amplifier starting at 0, so the
                                    // message shows level + 1: level 1 is reported as 2.
                                    ctx.getSource().sendSuccess(() -> Component.literal("Added passive effect " + effect.getDisplayName().getString() + " " + (level + 1) + " to job '" + jobName + "'."), true);
                                    return 1;
                                })
                            )
                        )
                    )
                    .then(Commands.literal("enchant")
                        .then(Commands.argument("item", ResourceArgument.resource(event.getBuildContext(), Registries.ITEM))
                            .then(Commands.argument("enchant", ResourceArgument.resource(event.getBuildContext(), Registries.ENCHANTMENT))
                                .then(Commands.argument("level", IntegerArgumentType.integer(1))
                                    .executes(ctx -> {
                                        String jobName = StringArgumentType.getString(ctx, "job");
                                        if (!JobManager.jobExists(jobName)) {
                                            ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                            return 0;
                                        }
                                        Holder.Reference<Item> itemHolder = ResourceArgument.getResource(ctx, "item", Registries.ITEM);
                                        Holder.Reference<Enchantment> enchantHolder = ResourceArgument.getResource(ctx, "enchant", Registries.ENCHANTMENT);
                                        int level = IntegerArgumentType.getInteger(ctx, "level");
                                        // The enchantment is stored against one item type; the
                                        // tick handler later writes it onto every matching stack
                                        // in each holder's main inventory.
                                        JobManager.addJobEnchantment(jobName, itemHolder.value(), enchantHolder, level);
                                        // Enchantment.getFullname builds the display name together
                                        // with its level, for example level 3 shown as III.
                                        ctx.getSource().sendSuccess(() -> Component.literal("Added enchantment " + Enchantment.getFullname(enchantHolder, level).getString() + " to " + itemHolder.value().getDescription().getString() + " for job '" + jobName + "'."), true);
                                        return 1;
                                    })
                                )
                            )
                        )
                    )
                    .then(Commands.literal("debuff")
                        .then(Commands.literal("effect")
                            .then(Commands.argument("effect", ResourceArgument.resource(event.getBuildContext(), Registries.MOB_EFFECT))
                                .then(Commands.argument("level", IntegerArgumentType.integer(0))
                                    .executes(ctx -> {
                                        String jobName = StringArgumentType.getString(ctx, "job");
                                        if (!JobManager.jobExists(jobName)) {
                                            ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                            return 0;
                                        }
                                        var effectHolder = ResourceArgument.getMobEffect(ctx, "effect");
                                        var effect = effectHolder.value();
                                        int level = IntegerArgumentType.getInteger(ctx, "level");
                                        // Stored as a debuff; the tick handler enforces it like a
                                        // passive effect, with the same infinite duration and
                                        // amplifier check.
                                        JobManager.addJobDebuff(jobName, effectHolder, level);
                                        ctx.getSource().sendSuccess(() -> Component.literal("Added debuff effect " + effect.getDisplayName().getString() + " " + (level + 1) + " to job '" + jobName + "'."), true);
                                        return 1;
                                    })
                                )
                            )
                        )
                        .then(Commands.literal("hearts")
                            .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    String jobName = StringArgumentType.getString(ctx, "job");
                                    if (!JobManager.jobExists(jobName)) {
                                        ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                        return 0;
                                    }
                                    int count = IntegerArgumentType.getInteger(ctx, "count");
                                    // The tick handler turns this into a fixed base maximum health
                                    // of 20 minus twice the count. A count of 3 gives 20 - 6 = 14,
                                    // that is seven hearts, reapplied whenever the base drifts
                                    // from that value.
                                    JobManager.addJobDebuffHearts(jobName, count);
                                    ctx.getSource().sendSuccess(() -> Component.literal("Added permanent heart debuff of " + count + " hearts to job '" + jobName + "'."), true);
                                    return 1;
                                })
                            )
                        )
                    )
                    .then(Commands.literal("quest")
                        .then(Commands.literal("passive")
                            .then(Commands.argument("questName", StringArgumentType.word())
                                .suggests(SUGGEST_QUEST_NAMES)
                                .then(Commands.literal("defeat")
                                    .then(Commands.argument("entity", ResourceArgument.resource(event.getBuildContext(), Registries.ENTITY_TYPE))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                            .executes(ctx -> {
                                                String jobName = StringArgumentType.getString(ctx, "job");
                                                if (!JobManager.jobExists(jobName)) {
                                                    ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                                    return 0;
                                                }
                                                // Quest names are single words; the suggestions list
                                                // this job's existing quests, but a new name is
                                                // accepted as well.
                                                String questName = StringArgumentType.getString(ctx, "questName");
                                                Holder.Reference<EntityType<?>> entityTypeHolder = ResourceArgument.getResource(ctx, "entity", Registries.ENTITY_TYPE);
                                                int count = IntegerArgumentType.getInteger(ctx, "count");
                                                // Only the entity type and target count are stored;
                                                // onEntityDeath counts kills of that exact type made
                                                // by holders of this job.
                                                JobManager.addJobQuestDefeat(jobName, questName, entityTypeHolder.value(), count);
                                                ctx.getSource().sendSuccess(() -> Component.literal("Added defeat quest '" + questName + "' (defeat " + count + " " + entityTypeHolder.value().getDescription().getString() + ") to job '" + jobName + "'."), true);
                                                return 1;
                                            })
                                        )
                                    )
                                )
                            )
                        )
                        .then(Commands.literal("reward")
                            .then(Commands.literal("passive")
                                .then(Commands.argument("questName", StringArgumentType.word())
                                    .suggests(SUGGEST_QUEST_NAMES)
                                    .then(Commands.literal("item")
                                        .then(Commands.argument("item", ResourceArgument.resource(event.getBuildContext(), Registries.ITEM))
                                            .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                                .executes(ctx -> {
                                                    String jobName = StringArgumentType.getString(ctx, "job");
                                                    if (!JobManager.jobExists(jobName)) {
                                                        ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                                        return 0;
                                                    }
                                                    // The quest name is not checked against existing
                                                    // quests here. The reward is looked up by job and
                                                    // quest name when the quest completes, and a quest
                                                    // with no reward completes without one.
                                                    String questName = StringArgumentType.getString(ctx, "questName");
                                                    Holder.Reference<Item> itemHolder = ResourceArgument.getResource(ctx, "item", Registries.ITEM);
                                                    int count = IntegerArgumentType.getInteger(ctx, "count");
                                                    JobManager.addJobRewardItem(jobName, questName, itemHolder.value(), count);
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Added reward for quest '" + questName + "': " + count + " " + itemHolder.value().getDescription().getString()), true);
                                                    return 1;
                                                })
                                            )
                                        )
                                    )
                                    .then(Commands.literal("effect")
                                        .then(Commands.argument("effect", ResourceArgument.resource(event.getBuildContext(), Registries.MOB_EFFECT))
                                            .then(Commands.argument("duration", IntegerArgumentType.integer(1))
                                                .then(Commands.argument("amplitude", IntegerArgumentType.integer(0))
                                                    .executes(ctx -> {
                                                        String jobName = StringArgumentType.getString(ctx, "job");
                                                        if (!JobManager.jobExists(jobName)) {
                                                            ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                                            return 0;
                                                        }
                                                        String questName = StringArgumentType.getString(ctx, "questName");
                                                        var effectHolder = ResourceArgument.getMobEffect(ctx, "effect");
                                                        // The duration is in ticks, so 200 is ten seconds at
                                                        // the normal 20 ticks per second. The amplitude
                                                        // starts at 0 like other amplifiers, hence amplitude
                                                        // + 1 in the message.
                                                        int duration = IntegerArgumentType.getInteger(ctx, "duration");
                                                        int amplitude = IntegerArgumentType.getInteger(ctx, "amplitude");
                                                        JobManager.addJobRewardEffect(jobName, questName, effectHolder, duration, amplitude);
                                                        ctx.getSource().sendSuccess(() -> Component.literal("Added reward for quest '" + questName + "': " + effectHolder.value().getDisplayName().getString() + " " + (amplitude + 1)), true);
                                                        return 1;
                                                    })
                                                )
                                            )
                                        )
                                    )
                                )
                            )
                        )
                    )
                    .then(Commands.literal("commands")
                        .then(Commands.literal("create")
                            .then(Commands.argument("cmdname", StringArgumentType.word())
                                .then(Commands.literal("effect")
                                    .then(Commands.argument("effect", ResourceArgument.resource(event.getBuildContext(), Registries.MOB_EFFECT))
                                        .then(Commands.argument("duration", IntegerArgumentType.integer(1))
                                            .then(Commands.argument("amplitude", IntegerArgumentType.integer(0))
                                                .executes(ctx -> {
                                                    String jobName = StringArgumentType.getString(ctx, "job");
                                                    if (!JobManager.jobExists(jobName)) {
                                                        ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                                        return 0;
                                                    }
                                                    // Created command names are lowercased with
                                                    // Locale.ROOT, so the root literal does not depend
                                                    // on the server's default locale. The cooldown and
                                                    // cost branches below use the name exactly as typed.
                                                    String cmdName = StringArgumentType.getString(ctx, "cmdname").toLowerCase(Locale.ROOT);
                                                    Holder.Reference<MobEffect> effectHolder = ResourceArgument.getMobEffect(ctx, "effect");
                                                    int duration = IntegerArgumentType.getInteger(ctx, "duration");
                                                    int amplitude = IntegerArgumentType.getInteger(ctx, "amplitude");
                                                    JobManager.addJobCommandEffect(jobName, cmdName, effectHolder, duration, amplitude);
                                                    // Registering into the live dispatcher makes the
                                                    // command usable at once. When the name is already
                                                    // registered the call does nothing, and only the
                                                    // stored entry is new.
                                                    registerJobCommand(ctx.getSource().getServer().getCommands().getDispatcher(), cmdName);
                                                    // Every online player gets a fresh tree, since any
                                                    // of them might hold this job; the requires
                                                    // predicate then filters the new node per player.
                                                    for (ServerPlayer player : ctx.getSource().getServer().getPlayerList().getPlayers()) {
                                                        ctx.getSource().getServer().getCommands().sendCommands(player);
                                                    }
                                                    ctx.getSource().sendSuccess(() -> Component.literal("Added command /" + cmdName + " to job '" + jobName + "' with effect " + effectHolder.value().getDisplayName().getString() + " " + (amplitude + 1) + " for " + duration + " ticks."), true);
                                                    return 1;
                                                })
                                            )
                                        )
                                    )
                                )
                                .then(Commands.literal("give")
                                    .then(Commands.argument("item", ResourceArgument.resource(event.getBuildContext(), Registries.ITEM))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                            .executes(ctx -> {
                                                String jobName = StringArgumentType.getString(ctx, "job");
                                                if (!JobManager.jobExists(jobName)) {
                                                    ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                                    return 0;
                                                }
                                                String cmdName = StringArgumentType.getString(ctx, "cmdname").toLowerCase(Locale.ROOT);
                                                Holder.Reference<Item> itemHolder = ResourceArgument.getResource(ctx, "item", Registries.ITEM);
                                                int count = IntegerArgumentType.getInteger(ctx, "count");
                                                // Stores a give entry; executeJobCommand creates a
                                                // new stack of this count on every use and drops
                                                // whatever the inventory cannot hold.
                                                JobManager.addJobCommandGive(jobName, cmdName, itemHolder.value(), count);
                                                registerJobCommand(ctx.getSource().getServer().getCommands().getDispatcher(), cmdName);
                                                for (ServerPlayer player : ctx.getSource().getServer().getPlayerList().getPlayers()) {
                                                    ctx.getSource().getServer().getCommands().sendCommands(player);
                                                }
                                                ctx.getSource().sendSuccess(() -> Component.literal("Added command /" + cmdName + " to job '" + jobName + "' to give " + count + " x " + itemHolder.value().getDescription().getString() + "."), true);
                                                return 1;
                                            })
                                        )
                                    )
                                )
                            )
                        )
                        .then(Commands.literal("cooldown")
                            .then(Commands.argument("cmdname", StringArgumentType.word())
                                .suggests(SUGGEST_JOB_COMMANDS)
                                .then(Commands.argument("duration", IntegerArgumentType.integer(0))
                                    .executes(ctx -> {
                                        String jobName = StringArgumentType.getString(ctx, "job");
                                        if (!JobManager.jobExists(jobName)) {
                                            ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                            return 0;
                                        }
                                        String cmdName = StringArgumentType.getString(ctx, "cmdname");
                                        int duration = IntegerArgumentType.getInteger(ctx, "duration");
                                        // A duration of 0 turns the cooldown off, because
                                        // executeJobCommand only checks and records use times when
                                        // the cooldown is above 0.
                                        JobManager.setJobCommandCooldown(jobName, cmdName, duration);
                                        ctx.getSource().sendSuccess(() -> Component.literal("Set command /" + cmdName + " cooldown to " + duration + " ticks for job '" + jobName + "'."), true);
                                        return 1;
                                    })
                                )
                            )
                        )
                        .then(Commands.literal("cost")
                            .then(Commands.argument("cmdname", StringArgumentType.word())
                                .suggests(SUGGEST_JOB_COMMANDS)
                                .then(Commands.literal("life")
                                    .executes(ctx -> {
                                        String jobName = StringArgumentType.getString(ctx, "job");
                                        if (!JobManager.jobExists(jobName)) {
                                            ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                            return 0;
                                        }
                                        String cmdName = StringArgumentType.getString(ctx, "cmdname");
                                        // Sets the cost that executeJobCommand reads from the
                                        // first entry to killing the caller on each use.
                                        JobManager.setJobCommandCostLife(jobName, cmdName);
                                        ctx.getSource().sendSuccess(() -> Component.literal("Set command /" + cmdName + " to kill player on use for job '" + jobName + "'."), true);
                                        return 1;
                                    })
                                )
                                .then(Commands.literal("hearts")
                                    .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                        .then(Commands.literal("temporary")
                                            .executes(ctx -> {
                                                String jobName = StringArgumentType.getString(ctx, "job");
                                                if (!JobManager.jobExists(jobName)) {
                                                    ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                                    return 0;
                                                }
                                                String cmdName = StringArgumentType.getString(ctx, "cmdname");
                                                int count = IntegerArgumentType.getInteger(ctx, "count");
                                                // Temporary hearts are taken as magic damage of
                                                // count times 2 health on each use, and a caller
                                                // with no more than that much health is refused.
                                                JobManager.setJobCommandCostHeartsTemporary(jobName, cmdName, count);
                                                ctx.getSource().sendSuccess(() -> Component.literal("Set command /" + cmdName + " to cost " + count + " temporary hearts for job '" + jobName + "'."), true);
                                                return 1;
                                            })
                                        )
                                        .then(Commands.literal("permanent")
                                            .executes(ctx -> {
                                                String jobName = StringArgumentType.getString(ctx, "job");
                                                if (!JobManager.jobExists(jobName)) {
                                                    ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                                    return 0;
                                                }
                                                String cmdName = StringArgumentType.getString(ctx, "cmdname");
                                                int count = IntegerArgumentType.getInteger(ctx, "count");
                                                // Permanent hearts lower the caller's base maximum
                                                // health by count times 2 on each use; a use that
                                                // would leave less than 2.0 is refused.
                                                JobManager.setJobCommandCostHeartsPermanent(jobName, cmdName, count);
                                                ctx.getSource().sendSuccess(() -> Component.literal("Set command /" + cmdName + " to cost " + count + " permanent hearts for job '" + jobName + "'."), true);
                                                return 1;
                                            })
                                        )
                                    )
                                )
                                .then(Commands.literal("items")
                                    .then(Commands.argument("item", ResourceArgument.resource(event.getBuildContext(), Registries.ITEM))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1))
                                            .executes(ctx -> {
                                                String jobName = StringArgumentType.getString(ctx, "job");
                                                if (!JobManager.jobExists(jobName)) {
                                                    ctx.getSource().sendFailure(Component.literal("Job '" + jobName + "' does not exist."));
                                                    return 0;
                                                }
                                                String cmdName = StringArgumentType.getString(ctx, "cmdname");
                                                Holder.Reference<Item> itemHolder = ResourceArgument.getResource(ctx, "item", Registries.ITEM);
                                                int count = IntegerArgumentType.getInteger(ctx, "count");
                                                // The item cost is counted and taken from the
                                                // caller's main inventory only, matching by item
                                                // type.
                                                JobManager.setJobCommandCostItems(jobName, cmdName, itemHolder.value(), count);
                                                ctx.getSource().sendSuccess(() -> Component.literal("Set command /" + cmdName + " to cost " + count + " x " + itemHolder.value().getDescription().getString() + " for job '" + jobName + "'."), true);
                                                return 1;
                                            })
                                        )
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
        if (JobManager.isInitialized()) {
            for (String cmdName : JobManager.getAllCommandNames()) {
                registerJobCommand(dispatcher, cmdName);
            }
        }
    }
    
    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        // JobManager is initialised only once the server has fully started, with the overworld
        // level passed in.
        ServerLevel overworld = event.getServer().overworld();
        JobManager.init(overworld);
        // The running server's live dispatcher is used, so the commands rebuilt here are also
        // there for players who join afterwards.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getServer().getCommands().getDispatcher();
        // JobManager must be initialised before this loop, because the saved command names are
        // read from it. Job commands created earlier are rebuilt here at the start, and in
        // onRegisterCommands on a data reload.
        for (String cmdName : JobManager.getAllCommandNames()) {
            registerJobCommand(dispatcher, cmdName);
        }
    }
    
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in both the START and END phases, and on both logical sides.
        // Checking for END together with ServerPlayer runs the body once per server tick for each
        // player.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player instanceof ServerPlayer serverPlayer) {
            JobManager.getJob(serverPlayer).ifPresent(job -> {
                // Passive effects are forced back each tick, so an effect that is gone, for
                // example after drinking milk or dying, is re-added at the end of the next tick.
                List<JobManager.EffectData> effects = JobManager.getJobEffects(job);
                for (JobManager.EffectData effectData : effects) {
                    Holder<MobEffect> effect = effectData.effect();
                    int level = effectData.level();
                    MobEffectInstance currentEffect = serverPlayer.getEffect(effect);
                    // The old instance is removed first because addEffect keeps an existing
                    // stronger effect, so a configured amplifier lower than the current one would
                    // otherwise never take hold. An effect already at the right amplifier is left
                    // alone, so nothing changes on those ticks.
                    if (currentEffect == null || currentEffect.getAmplifier() != level) {
                        if (currentEffect != null) {
                            serverPlayer.removeEffect(effect);
                        }
                        // A duration of -1 makes the effect infinite; the flags make it
                        // non-ambient, with particles hidden and the icon shown.
                        serverPlayer.addEffect(new MobEffectInstance(effect, -1, level, false, false, true));
                    }
                }
                
                List<JobManager.DebuffData> debuffs = JobManager.getJobDebuffs(job);
                for (JobManager.DebuffData debuffData : debuffs) {
                    if (debuffData.isHeartDebuff()) {
                        float maxHealth = (float) serverPlayer.getAttribute(Attributes.MAX_HEALTH).getBaseValue();
                        // The target comes from a fixed 20, not from the current base, so the
                        // debuff does not compound across ticks. A 3-heart debuff always aims at
                        // 14.0, and a base already at 14.0 is left as it is.
                        float reduction = debuffData.heartAmount() * 2.0F;
                        float expectedMaxHealth = 20.0F - reduction;
                        // The base value is compared, as the write below goes to it, so modifiers
                        // such as a health boost stay on top. The 0.01 tolerance keeps float
                        // rounding from triggering a rewrite every tick.
                        if (Math.abs(maxHealth - expectedMaxHealth) > 0.01F) {
                            serverPlayer.getAttribute(Attributes.MAX_HEALTH).setBaseValue(expectedMaxHealth);
                            // Current health is clamped whenever the base is rewritten, since it
                            // could otherwise stay above the new maximum.
                            if (serverPlayer.getHealth() > expectedMaxHealth) {
                                serverPlayer.setHealth(expectedMaxHealth);
                            }
                        }
                    } else {
                        Holder<MobEffect> effect = debuffData.effect();
                        int level = debuffData.level();
                        MobEffectInstance currentEffect = serverPlayer.getEffect(effect);
                        // Same rule as for passive effects: the debuff is re-added when missing or
                        // when its amplifier differs.
                        if (currentEffect == null || currentEffect.getAmplifier() != level) {
                            if (currentEffect != null) {
                                serverPlayer.removeEffect(effect);
                            }
                            serverPlayer.addEffect(new MobEffectInstance(effect, -1, level, false, false, true));
                        }
                    }
                }
                
                // Every stack of the configured item in the main inventory is checked on each
                // tick, so new stacks pick up the enchantment at the end of the tick after they
                // arrive.
                List<JobManager.EnchantmentData> enchantments = JobManager.getJobEnchantments(job);
                for (JobManager.EnchantmentData enchantData : enchantments) {
                    for (ItemStack item : serverPlayer.getInventory().items) {
                        if (!item.isEmpty() && item.getItem() == enchantData.item()) {
                            // getEnchantmentsForCrafting reads stored enchantments on items such
                            // as enchanted books and normal enchantments otherwise. A missing
                            // enchantment reads as level 0, which never equals a configured level
                            // of at least 1, so such a stack gets enchanted.
                            ItemEnchantments current = EnchantmentHelper.getEnchantmentsForCrafting(item);
                            int currentLevel = current.getLevel(enchantData.enchantmentHolder());
                            if (currentLevel != enchantData.level()) {
                                item.enchant(enchantData.enchantmentHolder(), enchantData.level());
                            }
                        }
                    }
                }
            });
        }
    }
    
    @SubscribeEvent
    public void onEntityDeath(LivingDeathEvent event) {
        // The body only runs on the server side.
        if (event.getEntity().level().isClientSide) return;
        // The source's entity is the responsible attacker, so a kill by a player's arrow or other
        // projectile counts as that player's kill; deaths with no player behind them are ignored.
        if (event.getSource().getEntity() instanceof ServerPlayer killer) {
            Optional<String> killerJob = JobManager.getJob(killer);
            if (killerJob.isEmpty()) return;
            
            String job = killerJob.get();
            List<JobManager.QuestData> quests = JobManager.getJobQuests(job);
            
            // Each DEFEAT quest of the killer's job whose entity type matches is advanced, so one
            // kill can advance several quests at once.
            for (JobManager.QuestData questData : quests) {
                if (questData.type() == JobManager.QuestType.DEFEAT && questData.entityType() == event.getEntity().getType()) {
                    int currentProgress = JobManager.getPlayerQuestProgress(killer, job, questData.questName());
                    int newProgress = currentProgress + 1;
                    
                    // Progress is only stored below the target. With a target of 5 and 4 recorded
                    // kills, the fifth kill gives 5, which meets the target, so the reward is
                    // given and completePlayerQuest runs instead of an increment. With 2 recorded
                    // kills, the next kill stores 3, and the message reads (3/5).
                    if (newProgress >= questData.targetCount()) {
                        // The reward is handed out before the quest is marked complete.
                        giveQuestReward(killer, job, questData.questName());
                        JobManager.completePlayerQuest(killer, job, questData.questName());
                        // The section-sign codes colour the chat text: 6 is gold, e is yellow, and
                        // r resets to the default style.
                        killer.sendSystemMessage(Component.literal("§6Quest Complete: §r" + questData.questName()));
                    } else {
                        JobManager.incrementPlayerQuestProgress(killer, job, questData.questName());
                        killer.sendSystemMessage(Component.literal("§eQuest Progress: §r" + questData.questName() + " (" + newProgress + "/" + questData.targetCount() + ")"));
                    }
                }
            }
        }
    }
    
    @SubscribeEvent
    public void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            Optional<String> playerJob = JobManager.getJob(player);
            if (playerJob.isEmpty()) return;
        }
    }
    
    /**
     * Looks up the reward stored for this job and quest. With none, nothing is given, although the
     * caller still marks the quest complete and announces it.
     */
    private void giveQuestReward(ServerPlayer player, String job, String questName) {
        JobManager.RewardData reward = JobManager.getJobReward(job, questName);
        if (reward == null) return;
        
        if (reward.type() == JobManager.RewardType.ITEM) {
            // A new stack of the configured count is created for each completion.
            ItemStack rewardStack = new ItemStack(reward.rewardItem(), reward.itemCount());
            // What does not fit stays in rewardStack and is dropped at the player.
            if (!player.addItem(rewardStack)) {
                player.drop(rewardStack, false);
            }
            player.sendSystemMessage(Component.literal("§6Reward: §r" + reward.itemCount() + " x " + reward.rewardItem().getDescription().getString()));
        } else if (reward.type() == JobManager.RewardType.EFFECT) {
            // Reward effects show particles and an icon and use the amplitude as the amplifier, so
            // the message shows amplitude + 1.
            player.addEffect(new MobEffectInstance(reward.effect(), reward.duration(), reward.amplitude(), false, true, true));
            player.sendSystemMessage(Component.literal("§6Reward: §r" + reward.effect().value().getDisplayName().getString() + " " + (reward.amplitude() + 1)));
        }
    }
}

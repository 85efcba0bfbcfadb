// Stand-in for the host: the Minecraft server's start, with Forge's loading of mod jars. Not the
// game's own code; it starts a server in a folder and takes console lines, one game tick a line.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Unlike the game's server Main, which ticks twenty times a second on its own thread, this one
 * advances one game tick per console line read and loads the mod jars itself.
 */
public class Main {
    private final MinecraftServer server;

    /** Runs in the server folder: loads mods/*.jar, starts, and reads console lines until stop or the end of input. */
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Path folder = Path.of("").toAbsolutePath();
        loadMods(folder.resolve("mods"));
        Main main = new Main(folder, System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && main.handle(line)) {
            // each line is acted on in handle
        }
        main.stop();
    }

    /** As Forge does: in each jar, constructs the @Mod class of each modId that its META-INF/mods.toml names. */
    public static void loadMods(Path mods) throws IOException, ReflectiveOperationException {
        if (!Files.isDirectory(mods)) {
            return;
        }
        try (Stream<Path> files = Files.list(mods)) {
            for (Path jar : files.filter(file -> file.toString().endsWith(".jar")).sorted().toList()) {
                loadMod(jar);
            }
        }
    }

    private static void loadMod(Path jar) throws IOException, ReflectiveOperationException {
        ClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, Main.class.getClassLoader());
        try (JarFile file = new JarFile(jar.toFile())) {
            JarEntry toml = file.getJarEntry("META-INF/mods.toml");
            if (toml == null) {
                return;
            }
            // modId values are taken by a pattern over the raw text of mods.toml rather than by
            // parsing it as TOML, as Forge does.
            List<String> modIds = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"")
                    .matcher(new String(file.getInputStream(toml).readAllBytes(), StandardCharsets.UTF_8))
                    .results().map(result -> result.group(1)).toList();
            for (JarEntry entry : Collections.list(file.entries())) {
                String name = entry.getName();
                if (!name.endsWith(".class")) {
                    continue;
                }
                Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && modIds.contains(mod.value())) {
                    type.getConstructor().newInstance();
                }
            }
        }
    }

    /** Starts a server whose world is in folder: commands are registered, then the server has started. */
    public Main(Path folder, PrintStream out) {
        server = new MinecraftServer(folder, out);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher(), new CommandBuildContext() {}));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        server.print("Server ready");
    }

    public MinecraftServer getServer() {
        return server;
    }

    /** Acts on one console line, then each online player ticks, START and END; false for stop. */
    public boolean handle(String line) {
        if (line.trim().equals("stop")) {
            return false;
        }
        act(line);
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
        }
        ServerLevel level = server.overworld();
        level.setGameTime(level.getGameTime() + 1);
        return true;
    }

    /** Saves the world data. */
    public void stop() {
        // Only the overworld's data storage is saved, whereas the game's stop also saves chunks,
        // level data and players.
        server.overworld().getDataStorage().save();
        server.print("Saved the world");
    }

    private void act(String line) {
        boolean tab = line.endsWith("\t");
        String text = line.substring(0, tab ? line.length() - 1 : line.length()).stripLeading();
        String first = text.split(" ", 2)[0];
        CommandSourceStack source = new CommandSourceStack(server, null, 4, "Server");
        if (first.endsWith(":")) {
            ServerPlayer player = player(first.substring(0, first.length() - 1));
            if (player == null) {
                return;
            }
            source = player.createCommandSourceStack();
            text = text.substring(first.length()).stripLeading();
        } else if (!tab && consoleLine(text.trim().split(" +"))) {
            return;
        }
        if (tab) {
            complete(source, text.startsWith("/") ? text.substring(1) : text);
        } else if (!text.isBlank()) {
            server.getCommands().performPrefixedCommand(source, text.trim());
        }
    }

    /** The console lines that are not commands; false when the line is none of them. */
    private boolean consoleLine(String[] words) {
        if (words[0].equals("join") && (words.length == 2 || words.length == 3 && words[2].equals("creative"))) {
            // Joining only adds the player to the list, and no login event is posted, whereas
            // Forge posts PlayerLoggedInEvent on a real join.
            server.getPlayerList().getPlayers().add(new ServerPlayer(server, words[1], words.length == 3));
            server.print(words[1] + " joined the game");
        } else if (words.length == 3 && words[1].equals("kills")) {
            kill(words[0], words[2]);
        } else if (words[0].equals("give") && words.length == 4 && words[3].matches("\\d{1,9}")) {
            give(words[1], words[2], Integer.parseInt(words[3]));
        } else if (words[0].equals("look") && words.length == 2) {
            look(words[1]);
        } else if (words[0].equals("reload") && words.length == 1) {
            server.reloadResources();
        } else {
            return false;
        }
        return true;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            server.print("No player named " + name + " is online");
        }
        return player;
    }

    private <T> T lookup(Registry<T> registry, String id) {
        T value = null;
        try {
            value = registry.get(ResourceLocation.parse(id));
        } catch (IllegalArgumentException e) {
            // reported below as unknown
        }
        if (value == null) {
            server.print("Unknown id " + id);
        }
        return value;
    }

    /** The player kills a mob of that type, and is credited with it. */
    private void kill(String name, String entityId) {
        ServerPlayer player = player(name);
        EntityType<?> type = lookup(BuiltInRegistries.ENTITY_TYPE, entityId);
        if (player == null || type == null) {
            return;
        }
        server.print(name + " killed " + type.getDescription().getString());
        LivingEntity mob = new LivingEntity(type, server.overworld(), UUID.randomUUID());
        // The death event is posted straight from here and the mob is never hurt, whereas in the
        // game LivingEntity's death handling posts it.
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(mob, new DamageSource(player)));
    }

    private void give(String name, String itemId, int count) {
        ServerPlayer player = player(name);
        Item item = lookup(BuiltInRegistries.ITEM, itemId);
        if (player != null && item != null && !player.getInventory().add(new ItemStack(item, count))) {
            server.print(name + "'s inventory is full");
        }
    }

    /** Health, each effect with its amplifier, and each non-empty slot with its count and enchantments. */
    private void look(String name) {
        ServerPlayer player = player(name);
        if (player == null) {
            return;
        }
        server.print(name + " health " + player.getHealth() + "/" + player.getMaxHealth());
        for (MobEffectInstance effect : player.getActiveEffects()) {
            server.print(name + " has " + effect.getEffect().value().getDisplayName().getString() + " at amplifier " + effect.getAmplifier());
        }
        List<ItemStack> items = player.getInventory().items;
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) {
                continue;
            }
            StringBuilder text = new StringBuilder(name + " slot " + slot + ": " + stack.getCount() + " " + stack.getItem().getDescription().getString());
            stack.getEnchantments().levels().forEach((enchantment, level) -> text.append(", ")
                    .append(Enchantment.getFullname(BuiltInRegistries.ENCHANTMENT.wrapAsHolder(enchantment), level).getString()));
            server.print(text.toString());
        }
    }

    private void complete(CommandSourceStack source, String text) {
        try {
            List<String> completions = server.getCommands().getDispatcher().getCompletionSuggestions(text, source).getList();
            server.print("Completions: " + String.join(" ", completions));
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}

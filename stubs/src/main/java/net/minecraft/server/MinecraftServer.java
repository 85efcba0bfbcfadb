// Stand-in for Minecraft's MinecraftServer: only what the jobs mod and the stand-in server call.
package net.minecraft.server;

import java.io.PrintStream;
import java.nio.file.Path;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

/** One overworld, its data under world/data/ in the server folder; what happens is printed to out. */
public class MinecraftServer {
    private final PrintStream out;
    private final ServerLevel overworld;
    private Commands commands = new Commands();
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(Path folder, PrintStream out) {
        this.out = out;
        this.overworld = new ServerLevel(new DimensionDataStorage(folder.resolve("world/data"), new HolderLookup.Provider() {}));
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /** A data reload, as /reload starts one: a new command tree, filled by the register event and sent to each player. */
    public void reloadResources() {
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher(), new CommandBuildContext() {}));
        playerList.getPlayers().forEach(commands::sendCommands);
        print("Reloaded the data");
    }

    public void print(String line) {
        out.println(line);
    }

    /** A message to or from name, as "[name] text", without its formatting codes. */
    public void print(String name, Component message) {
        print("[" + name + "] " + message.getString().replaceAll("§.", ""));
    }

    public ServerLevel m_129783_() {
        return overworld();
    }

    public Commands m_129892_() {
        return getCommands();
    }

    public PlayerList m_6846_() {
        return getPlayerList();
    }
}

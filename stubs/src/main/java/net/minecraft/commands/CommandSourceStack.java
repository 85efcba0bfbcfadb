// Stand-in for Minecraft's CommandSourceStack: only what the jobs mod and the stand-in server call.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Who runs a command: the console (player null) or a player, at a permission level. */
public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final int permissionLevel;
    private final String name;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, int permissionLevel, String name) {
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
        this.name = name;
    }

    public Entity getEntity() {
        return player;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException("A player is required to run this command here");
        }
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
        // broadcastToAdmins is ignored and the message only goes to the server's print; Minecraft
        // sends it to the source and, when the flag is true, also relays it to operators.
        server.print(name, message.get());
    }

    public void sendFailure(Component message) {
        server.print(name, message);
    }

    public Entity m_81373_() {
        return getEntity();
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        return getPlayerOrException();
    }

    public MinecraftServer m_81377_() {
        return getServer();
    }

    public boolean m_6761_(int level) {
        return hasPermission(level);
    }

    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        sendSuccess(message, broadcastToAdmins);
    }

    public void m_81352_(Component message) {
        sendFailure(message);
    }
}

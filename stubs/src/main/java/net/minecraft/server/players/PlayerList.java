// Stand-in for Minecraft's PlayerList: only what the jobs mod and the stand-in server call.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** The online players; joining adds to this list. */
    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** Null when no player of that name is online. */
    public ServerPlayer getPlayerByName(String name) {
        return players.stream().filter(player -> player.getGameProfile().getName().equals(name)).findFirst().orElse(null);
    }

    public List<ServerPlayer> m_11314_() {
        return getPlayers();
    }
}

// Stand-in for Minecraft's ServerLevel: only what the jobs mod and the stand-in server call.
package net.minecraft.server.level;

import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel {
    public final boolean isClientSide = false;
    public final boolean f_46443_ = isClientSide;
    private final DimensionDataStorage dataStorage;
    private long gameTime;

    public ServerLevel(DimensionDataStorage dataStorage) {
        this.dataStorage = dataStorage;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** Counted in ticks. */
    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public DimensionDataStorage m_8895_() {
        return getDataStorage();
    }

    public long m_46467_() {
        return getGameTime();
    }
}

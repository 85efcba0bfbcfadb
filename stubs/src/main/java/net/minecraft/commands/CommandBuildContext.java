// Stand-in for Minecraft's CommandBuildContext: only what the jobs mod and the stand-in server call.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/** What command arguments look registry entries up in. */
public interface CommandBuildContext extends HolderLookup.Provider {
}

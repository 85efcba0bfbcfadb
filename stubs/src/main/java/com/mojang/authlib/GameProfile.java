// Stand-in for authlib's GameProfile: only what the jobs mod and the stand-in server call.
package com.mojang.authlib;

public class GameProfile {
    private final String name;

    public GameProfile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

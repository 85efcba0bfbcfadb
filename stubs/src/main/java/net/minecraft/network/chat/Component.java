// Stand-in for Minecraft's Component, plain text only: only what the jobs mod and the stand-in server call.
package net.minecraft.network.chat;

public class Component {
    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    public static Component m_237113_(String text) {
        return literal(text);
    }

    public String getString() {
        return text;
    }
}

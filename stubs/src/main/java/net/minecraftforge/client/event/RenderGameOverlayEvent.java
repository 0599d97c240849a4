// Stand-in for Forge (Minecraft 1.7.10), written for this project: not the game's code.
package net.minecraftforge.client.event;

public class RenderGameOverlayEvent {
    public enum ElementType {
        ALL, HOTBAR
    }

    public final ElementType type;

    public RenderGameOverlayEvent(ElementType type) {
        this.type = type;
    }

    public static class Post extends RenderGameOverlayEvent {
        public Post(ElementType type) {
            super(type);
        }
    }
}

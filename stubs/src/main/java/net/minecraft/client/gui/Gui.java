// Stand-in for Minecraft's Gui: the HUD layers, keyed by id, and the action-bar message.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class Gui {
    /**
     * The HUD layers in drawing order, the last on top.
     */
    public final Map<ResourceLocation, LayeredDraw.Layer> layers = new LinkedHashMap<>();
    public Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        LayeredDraw draw = new LayeredDraw();
        layers.values().forEach(draw::add);
        draw.render(graphics, deltaTracker);
    }
}

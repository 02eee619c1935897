// Stand-in for Minecraft's MouseHandler: the cursor is grabbed while no screen is open; how far it moved.
package net.minecraft.client;

public class MouseHandler {
    public double accumulatedDX;
    public double accumulatedDY;

    public boolean isMouseGrabbed() {
        return Minecraft.getInstance().screen == null;
    }

    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }
}

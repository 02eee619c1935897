// Stand-in for Minecraft's MouseHandler: whether the cursor is grabbed and how far it moved.
package net.minecraft.client;

public class MouseHandler {
    private boolean mouseGrabbed = true;
    public double accumulatedDX;
    public double accumulatedDY;

    public boolean isMouseGrabbed() {
        return mouseGrabbed;
    }

    public void setMouseGrabbed(boolean grabbed) {
        mouseGrabbed = grabbed;
    }

    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }
}

// Stand-in for SuperbWarfare's ClientMouseHandler: smooths the mouse movement of each client tick.
package com.atsuishio.superbwarfare.event;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

public class ClientMouseHandler {
    public static double lerpSpeedX;
    public static double lerpSpeedY;

    public static int invertY() {
        return Minecraft.getInstance().options.invertYMouse ? -1 : 1;
    }

    @SubscribeEvent
    public void handleClientTick(ClientTickEvent.Post event) {
        MouseHandler mouse = Minecraft.getInstance().mouseHandler;
        lerpSpeedX += (mouse.accumulatedDX - lerpSpeedX) * 0.5;
        lerpSpeedY += (mouse.accumulatedDY - lerpSpeedY) * 0.5;
        mouse.accumulatedDX = 0;
        mouse.accumulatedDY = 0;
    }
}

// Stand-in for Minecraft's Options: the HUD toggle, mouse inversion and the key mappings.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public boolean hideGui;
    public boolean invertYMouse;
    public final List<KeyMapping> keyMappings = new ArrayList<>();
}

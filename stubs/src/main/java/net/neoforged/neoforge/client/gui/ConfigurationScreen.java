// Stand-in for NeoForge's ConfigurationScreen: lists the entries of the mod's registered configs.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private final List<String> entries = new ArrayList<>();

    /**
     * Unlike NeoForge's screen, this one ignores the parent and builds no widgets; it only
     * collects the entry names.
     */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
        for (ModConfig config : ModConfigs.getModConfigs(container.getModId())) {
            if (config.getSpec() instanceof ModConfigSpec spec) entries.addAll(spec.entryNames());
        }
    }

    public List<String> getEntries() {
        return entries;
    }
}

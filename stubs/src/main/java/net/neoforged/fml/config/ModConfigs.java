// Stand-in for FML's ModConfigs: lookups into the registered configs.
package net.neoforged.fml.config;

import java.util.List;
import java.util.Map;

public final class ModConfigs {
    private ModConfigs() {}

    public static Map<String, ModConfig> getFileMap() {
        return ConfigTracker.INSTANCE.fileMap;
    }

    public static List<ModConfig> getModConfigs(String modId) {
        return ConfigTracker.INSTANCE.configsByMod.getOrDefault(modId, List.of());
    }
}

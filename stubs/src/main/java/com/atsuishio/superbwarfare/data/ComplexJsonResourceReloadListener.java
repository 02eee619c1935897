// Stand-in for SuperbWarfare's datapack reload listener: fills each category of its data from
// the data files, then runs the categories' reload callbacks.
package com.atsuishio.superbwarfare.data;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

public class ComplexJsonResourceReloadListener {
    private final Map<String, DataLoader.GeneralData<?>> data;

    public ComplexJsonResourceReloadListener(Map<String, DataLoader.GeneralData<?>> data) {
        this.data = data;
    }

    /**
     * Runs prepare and then apply at once on the calling thread, whereas Minecraft's
     * SimplePreparableReloadListener, whose two steps these follow, prepares in the background and
     * applies on the main thread.
     */
    public void reload(ResourceManager manager) {
        apply(prepare(manager, ProfilerFiller.EMPTY));
    }

    protected Map<String, DataLoader.GeneralData<?>> prepare(ResourceManager manager, ProfilerFiller profiler) {
        for (Map.Entry<String, DataLoader.GeneralData<?>> category : data.entrySet()) {
            DataLoader.GeneralData<?> generalData = category.getValue();
            generalData.getDataMap().clear();
            try {
                for (Map.Entry<ResourceLocation, String> file : manager.listJson(category.getKey()).entrySet()) {
                    try {
                        Object parsed = generalData.parse(file.getValue());
                        if (parsed instanceof IDBasedData<?> idBased) idBased.setId(file.getKey().toString());
                        generalData.getDataMap().put(file.getKey().toString(), parsed);
                    } catch (RuntimeException e) {
                        LogUtils.getLogger().error("Failed to load {} of {}", file.getKey(), category.getKey(), e);
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return data;
    }

    protected void apply(Map<String, DataLoader.GeneralData<?>> prepared) {
        for (DataLoader.GeneralData<?> generalData : prepared.values()) {
            if (generalData.getOnReload() != null) generalData.getOnReload().accept(generalData.getDataMap());
        }
    }
}

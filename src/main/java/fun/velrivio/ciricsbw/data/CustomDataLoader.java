/*
 * Overlays JSON files from the config/sbw-addon and config/sbwaddon folders onto the SuperbWarfare
 * DataLoader category maps, and applies central server TOML files from those folders to the
 * running world. After a datapack load, onDatapackLoadFinished snapshots every category map into
 * baseDataMaps and then applies the files. reload restores that snapshot before reapplying, so
 * repeated reloads replace overrides instead of stacking them. After the files, reload re-reads
 * the SuperbWarfare, TaCZ and ciricsbw configs through private ConfigTracker methods and clears
 * data caches. It then refreshes live vehicles and pushes synced categories to all players. Most
 * steps catch Throwable and log it or add it to ReloadResult.errors, so one bad file or config
 * does not stop the rest.
 */
package fun.velrivio.ciricsbw.data;

import com.atsuishio.superbwarfare.api.event.LoadingDataEvent;
import com.atsuishio.superbwarfare.capability.energy.SyncedEntityEnergyStorage;
import com.atsuishio.superbwarfare.data.DataLoader;
import com.atsuishio.superbwarfare.data.IDBasedData;
import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.data.mob_guns.MobGunData;
import com.atsuishio.superbwarfare.data.vehicle.DefaultVehicleData;
import com.atsuishio.superbwarfare.data.vehicle.VehicleData;
import com.atsuishio.superbwarfare.data.vehicle_skin.VehicleSkin;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.network.message.receive.DataSyncMessage;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fun.velrivio.ciricsbw.ciricsbw;
import fun.velrivio.ciricsbw.event.CommonEventHandler;
import fun.velrivio.ciricsbw.util.VehicleBlockDestructionHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.SerializersKt;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class CustomDataLoader {

    /**
     * Folder names are lowercased before lookup, so "Vehicles" and "VEHICLE" also match. Singular
     * and plural aliases point at the same DataLoader category key. A top-level folder whose name
     * is not a key here is treated as an addon namespace folder and searched one level deeper.
     */
    private static final Map<String, String> FOLDER_TO_CATEGORY = new LinkedHashMap<>();
    /**
     * Used only to create the default subfolders. Matching a folder to its category goes through
     * FOLDER_TO_CATEGORY.
     */
    private static final List<String> STANDARD_FOLDERS = List.of(
        "vehicles", "guns", "drone_attachments", "mob_guns", "launchable", "vehicle_skins"
    );

    static {
        // Because "vehicles" and "vehicle" share one category, files in both folders write into
        // the same data map. For a repeated id, the file handled later overwrites the earlier one,
        // and that order follows directory listing order.
        FOLDER_TO_CATEGORY.put("vehicles", "sbw/vehicles");
        FOLDER_TO_CATEGORY.put("vehicle", "sbw/vehicles");

        FOLDER_TO_CATEGORY.put("guns", "sbw/guns");
        FOLDER_TO_CATEGORY.put("gun", "sbw/guns");

        FOLDER_TO_CATEGORY.put("drone_attachments", "sbw/drone_attachments");
        FOLDER_TO_CATEGORY.put("drone_attachment", "sbw/drone_attachments");

        FOLDER_TO_CATEGORY.put("mob_guns", "sbw/mob_guns");
        FOLDER_TO_CATEGORY.put("mob_gun", "sbw/mob_guns");

        FOLDER_TO_CATEGORY.put("launchable", "sbw/launchable");

        FOLDER_TO_CATEGORY.put("vehicle_skins", "sbw/vehicle_skins");
        FOLDER_TO_CATEGORY.put("skins", "sbw/vehicle_skins");
        FOLDER_TO_CATEGORY.put("skin", "sbw/vehicle_skins");
    }

    /**
     * Collects counters, config paths and error strings for one pass. applyCustomConfigs creates a
     * fresh instance each time, and reloadServerConfigs and reload add to that same instance.
     */
    public static class ReloadResult {
        public int totalFiles = 0;
        public int vehiclesUpdated = 0;

        public boolean sbwServerConfigReloaded = false;
        public String sbwServerConfigPath = null;

        public boolean taczServerConfigReloaded = false;
        public String taczServerConfigPath = null;

        /**
         * Keyed by category path without the "sbw/" prefix, for example "vehicles". Insertion
         * order is kept, so the summary lists categories in the order their first file was loaded.
         */
        public final Map<String, Integer> categoryCounts = new LinkedHashMap<>();
        public final List<String> errors = new ArrayList<>();

        /**
         * Errors are not part of the summary. Example: SuperbWarfare applied from path P, three
         * files (vehicles 2, guns 1) and five vehicles gives "SuperbWarfare config applied (P). 3
         * custom file(s) loaded (vehicles: 2, guns: 1), 5 live vehicle(s) refreshed".
         */
        public String getSummary() {
            StringBuilder sb = new StringBuilder();

            if (sbwServerConfigReloaded) {
                sb.append("SuperbWarfare config applied (").append(sbwServerConfigPath).append("). ");
            }
            if (taczServerConfigReloaded) {
                sb.append("TaCZ config applied (").append(taczServerConfigPath).append("). ");
            }

            if (totalFiles == 0) {
                sb.append("0 custom files found in config/sbw-addon/");
            } else {
                sb.append(totalFiles).append(" custom file(s) loaded (");
                boolean first = true;
                for (Map.Entry<String, Integer> entry : categoryCounts.entrySet()) {
                    if (!first) sb.append(", ");
                    sb.append(entry.getKey()).append(": ").append(entry.getValue());
                    first = false;
                }
                sb.append(")");
            }
            if (vehiclesUpdated > 0) {
                sb.append(", ").append(vehiclesUpdated).append(" live vehicle(s) refreshed");
            }
            return sb.toString();
        }
    }

    /**
     * Category key to a separate HashMap holding that category's datapack entries. The maps are
     * new, but their value objects are the same instances as in the live maps. resolveId also
     * reads it to find existing ids.
     */
    private static final Map<String, Map<String, Object>> baseDataMaps = new HashMap<>();

    /**
     * Captures the datapack data maps and applies the directory overrides on top of them.
     */
    public static synchronized void onDatapackLoadFinished() {
        // The snapshot has to come before the overrides. In the other order, the overrides would
        // become part of the base, and a later reload could never remove them.
        saveBaseDatapackMaps();
        ReloadResult result = applyCustomConfigs();
        // Nothing is logged when no files were found.
        if (result.totalFiles > 0) {
            ciricsbw.LOGGER.info("[CiricSBW] Loaded custom configs on datapack load: {}", result.getSummary());
        }
    }

    /**
     * Clears first, so categories that have left LOADED_DATA do not linger in the snapshot.
     */
    public static synchronized void saveBaseDatapackMaps() {
        baseDataMaps.clear();
        Map<String, DataLoader.GeneralData<?>> loadedData = DataLoader.INSTANCE.getLOADED_DATA();
        for (Map.Entry<String, DataLoader.GeneralData<?>> entry : loadedData.entrySet()) {
            // Copies each map instead of keeping a reference. Otherwise the later map.put calls in
            // loadCategoryFiles would also change the snapshot.
            baseDataMaps.put(entry.getKey(), new HashMap<>(entry.getValue().getDataMap()));
        }
    }

    /**
     * Only categories present in both the snapshot and LOADED_DATA are restored. Each live map is
     * cleared and then refilled, which also drops ids that only an earlier override pass had
     * added.
     */
    public static synchronized void restoreBaseDatapackMaps() {
        Map<String, DataLoader.GeneralData<?>> loadedData = DataLoader.INSTANCE.getLOADED_DATA();
        for (Map.Entry<String, Map<String, Object>> entry : baseDataMaps.entrySet()) {
            DataLoader.GeneralData<?> generalData = loadedData.get(entry.getKey());
            if (generalData != null) {
                generalData.getDataMap().clear();
                generalData.getDataMap().putAll(entry.getValue());
            }
        }
    }

    /**
     * Main in-game reload entry point (/sbwaddon reload).
     * Re-applies file configs and syncs them live. No Minecraft server reboot required.
     */
    public static synchronized ReloadResult reload(MinecraftServer server) {
        // 1. Restore base datapack states to make reload idempotent
        if (!baseDataMaps.isEmpty()) {
            // Once a snapshot exists, it is always restored rather than retaken. A fresh snapshot
            // is taken only when none exists, and it captures whatever the maps hold at that
            // moment.
            restoreBaseDatapackMaps();
        } else {
            saveBaseDatapackMaps();
        }

        // 2. Load and parse custom configs
        ReloadResult result = applyCustomConfigs();

        // 3. Force configs reload in the loaded Minecraft server instance
        if (server != null) {
            // With a null server, the config reload and the vehicle refresh are skipped. File
            // overrides, cache invalidation and player sync still run.
            reloadServerConfigs(server, result);
        }
        // The restored snapshot predates the boot's scrub, so drone attachments are scrubbed again.
        CommonEventHandler.scrubDroneAttachments();

        // 4. Invalidate SBW cached definitions (VehicleData, GunData, etc.)
        invalidateAllCaches();

        // 5. Refresh all active loaded vehicle entities on all worlds
        if (server != null) {
            // Counts only living VehicleEntity instances. Stays 0 when the server is null.
            result.vehiclesUpdated = refreshAllVehiclesInWorld(server);
        }

        // 6. Sync custom parameters to connected players
        syncWithPlayers(server);

        // Errors are logged separately below because getSummary leaves them out.
        ciricsbw.LOGGER.info("[CiricSBW] Reload complete: {}", result.getSummary());
        if (!result.errors.isEmpty()) {
            ciricsbw.LOGGER.warn("[CiricSBW] Errors during reload: {}", result.errors);
        }
        return result;
    }

    /**
     * Applies the central server configs to the world when the server is about to start.
     */
    public static synchronized void onServerAboutToStart(MinecraftServer server) {
        // A null server returns before any folder or file is created.
        if (server == null) {
            return;
        }
        ciricsbw.LOGGER.info("[CiricSBW] World starting: applying central server configs to world...");
        // Called with a null server, this also tries to seed the central TOML files. For that
        // reason, the world serverconfig source is not consulted at this point.
        ensureDirectoriesExist();
        // Each call returns false when the mod has no matching ModConfig, for example when TaCZ is
        // not installed.
        boolean sbwApplied = applyCentralServerConfig(server, "superbwarfare-server.toml", "superbwarfare");
        boolean taczApplied = applyCentralServerConfig(server, "tacz-server.toml", "tacz");
        ciricsbw.LOGGER.info("[CiricSBW] Central server configs successfully applied (SuperbWarfare: {}, TaCZ: {})", sbwApplied, taczApplied);
    }

    /**
     * First looks up the exact file name in ModConfigs' file map, whatever the config type. If
     * that fails, it takes the first SERVER-type config registered for modId. Returns null when
     * neither exists.
     */
    public static ModConfig findServerModConfig(String fileName, String modId) {
        Map<String, ModConfig> fileMap = ModConfigs.getFileMap();
        if (fileMap != null) {
            ModConfig mc = fileMap.get(fileName);
            if (mc != null) return mc;
        }

        List<ModConfig> configs = ModConfigs.getModConfigs(modId);
        if (configs != null) {
            for (ModConfig mc : configs) {
                if (mc.getType() == ModConfig.Type.SERVER) {
                    return mc;
                }
            }
        }
        return null;
    }

    /**
     * Search order: the file in sbw-addon, then in sbwaddon, then a copy from config/,
     * defaultconfigs/ or the world's serverconfig, and finally a default written from the spec.
     * The sbw-addon path is returned even when none of these produced a file, so callers must
     * check that it exists.
     */
    public static Path resolveCentralServerConfigFile(String fileName, MinecraftServer server, ModConfig modConfig) {
        Path primaryDir = getCentralConfigDirectory();
        Path targetFile = primaryDir.resolve(fileName);

        // Case 1: File already exists in sbw-addon (highest priority)
        if (Files.exists(targetFile)) {
            return targetFile;
        }

        // Case 2: File exists in secondary sbwaddon directory
        Path altDir = FMLPaths.CONFIGDIR.get().resolve("sbwaddon");
        // A file found in sbwaddon is used where it is, without copying it into sbw-addon.
        Path altFile = altDir.resolve(fileName);
        if (Files.exists(altFile)) {
            return altFile;
        }

        // Any failure while creating or copying is logged as a warning, and the sbw-addon path is
        // still returned.
        try {
            if (!Files.exists(primaryDir)) {
                Files.createDirectories(primaryDir);
            }

            // Case 3: Auto-initialize from existing server config files
            // Copy from config/<fileName>
            Path rootConfigFile = FMLPaths.CONFIGDIR.get().resolve(fileName);
            if (Files.exists(rootConfigFile)) {
                // REPLACE_EXISTING is passed even though the target was found missing above, so a
                // file created in between is overwritten instead of raising an error.
                Files.copy(rootConfigFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
                ciricsbw.LOGGER.info("[CiricSBW] Initialized central {} from {}", targetFile, rootConfigFile);
                return targetFile;
            }

            // Copy from defaultconfigs/<fileName>
            Path defaultConfigFile = FMLPaths.GAMEDIR.get().resolve("defaultconfigs").resolve(fileName);
            if (Files.exists(defaultConfigFile)) {
                Files.copy(defaultConfigFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
                ciricsbw.LOGGER.info("[CiricSBW] Initialized central {} from {}", targetFile, defaultConfigFile);
                return targetFile;
            }

            // Copy from current world's serverconfig/<fileName>
            if (server != null) {
                // Only reached with a non-null server. The call from ensureDirectoriesExist passes
                // null, so this source is skipped there.
                Path worldConfig = server.getWorldPath(new LevelResource("serverconfig")).resolve(fileName);
                if (Files.exists(worldConfig)) {
                    Files.copy(worldConfig, targetFile, StandardCopyOption.REPLACE_EXISTING);
                    ciricsbw.LOGGER.info("[CiricSBW] Initialized central {} from world serverconfig ({})", targetFile, worldConfig);
                    return targetFile;
                }
            }

            // Case 4: Auto-initialize by generating a default template from the loaded mod config spec
            if (modConfig != null && modConfig.getSpec() != null) {
                try {
                    // Both methods are looked up as private members of ConfigTracker and made
                    // accessible. The null receiver in invoke below means they are called as
                    // static methods.
                    Method writeConfigMethod = ConfigTracker.class.getDeclaredMethod("writeConfig", Path.class, UnmodifiableCommentedConfig.class);
                    writeConfigMethod.setAccessible(true);
                    
                    Method createDefaultConfigMethod = ConfigTracker.class.getDeclaredMethod("createDefaultConfig", IConfigSpec.class);
                    createDefaultConfigMethod.setAccessible(true);
                    
                    // The default config built from the spec is written to the sbw-addon target
                    // path.
                    Object defaultConfig = createDefaultConfigMethod.invoke(null, modConfig.getSpec());
                    writeConfigMethod.invoke(null, targetFile, defaultConfig);
                    ciricsbw.LOGGER.info("[CiricSBW] Generated default config template at {}", targetFile);
                } catch (Throwable t) {
                    ciricsbw.LOGGER.debug("[CiricSBW] Could not generate default config template for {}: {}", fileName, t.getMessage());
                }
            }

        } catch (Throwable t) {
            ciricsbw.LOGGER.warn("[CiricSBW] Failed to auto-initialize central config {}: {}", fileName, t.getMessage());
        }

        return targetFile;
    }

    /**
     * Finds the ModConfig, resolves the central file, copies it over the world's serverconfig
     * copy, and then reloads the ModConfig from the central file's folder. A failure in the copy
     * step is only a warning, and the method still returns true once the reload call is reached.
     */
    public static boolean applyCentralServerConfig(MinecraftServer server, String fileName, String modId) {
        if (server == null) return false;
        try {
            ModConfig modConfig = findServerModConfig(fileName, modId);
            if (modConfig == null) {
                ciricsbw.LOGGER.debug("[CiricSBW] Server config {} for {} not found in ModConfigs", fileName, modId);
                return false;
            }

            Path centralFile = resolveCentralServerConfigFile(fileName, server, modConfig);
            
            // Covers the case where resolveCentralServerConfigFile created nothing, so no reload
            // is tried from a missing file.
            if (!Files.exists(centralFile)) {
                ciricsbw.LOGGER.warn("[CiricSBW] Central config file {} does not exist and could not be created", centralFile);
                return false;
            }

            // 1. Copy the central file over the world's serverconfig file
            try {
                Path serverConfigDir = server.getWorldPath(new LevelResource("serverconfig"));
                if (!Files.exists(serverConfigDir)) {
                    Files.createDirectories(serverConfigDir);
                }
                Path worldConfigFile = serverConfigDir.resolve(fileName);
                // Keeping the world copy equal to the central file means any later load from the
                // world serverconfig reads the same values.
                Files.copy(centralFile, worldConfigFile, StandardCopyOption.REPLACE_EXISTING);
                ciricsbw.LOGGER.info("[CiricSBW] Overwrote world serverconfig ({}) with central config ({})", 
                    worldConfigFile.getFileName(), centralFile);
            } catch (Throwable t) {
                ciricsbw.LOGGER.warn("[CiricSBW] Failed to sync central config {} to world serverconfig: {}", fileName, t.getMessage());
            }

            // 2. Reload the ModConfig directly from the central directory
            Path centralDir = centralFile.getParent();
            // Failures in the reflective path are handled inside. Only an exception from its
            // fallback path reaches the catch below and turns the result into false.
            reloadServerModConfigDirect(modConfig, centralDir);
            ciricsbw.LOGGER.info("[CiricSBW] Applied central config {} to world, bypassing world serverconfig", centralFile);
            return true;
        } catch (Throwable t) {
            ciricsbw.LOGGER.error("[CiricSBW] Failed to apply central config {}", fileName, t);
            return false;
        }
    }

    /**
     * Reloads the two mod server configs from the central folder and the ciricsbw common config
     * from config/. Results go into the given ReloadResult instead of being thrown.
     */
    public static void reloadServerConfigs(MinecraftServer server, ReloadResult result) {
        if (server == null) return;

        try {
            Path primaryDir = getCentralConfigDirectory();

            // 1. Reload SuperbWarfare server config
            boolean sbwSuccess = applyCentralServerConfig(server, "superbwarfare-server.toml", "superbwarfare");
            if (sbwSuccess) {
                result.sbwServerConfigReloaded = true;
                // Reports the full sbw-addon path only if the file exists there. A file taken from
                // sbwaddon is reported by its bare name.
                Path centralFile = primaryDir.resolve("superbwarfare-server.toml");
                result.sbwServerConfigPath = Files.exists(centralFile)
                        ? centralFile.toString()
                        : "superbwarfare-server.toml";
            } else {
                // A SuperbWarfare failure is always recorded as an error.
                result.errors.add(
                        "SuperbWarfare server config failed to reload from " + primaryDir.resolve("superbwarfare-server.toml"));
            }

            // 2. Reload TaCZ server config
            boolean taczSuccess = applyCentralServerConfig(server, "tacz-server.toml", "tacz");
            if (taczSuccess) {
                result.taczServerConfigReloaded = true;
                Path centralFile = primaryDir.resolve("tacz-server.toml");
                result.taczServerConfigPath = Files.exists(centralFile)
                        ? centralFile.toString()
                        : "tacz-server.toml";
            } else {
                // A TaCZ failure counts as an error only when a TaCZ server config is registered,
                // so a setup without TaCZ reports no error.
                ModConfig mc = findServerModConfig("tacz-server.toml", "tacz");
                if (mc != null) {
                    result.errors.add("TaCZ server config failed to reload from " + primaryDir.resolve("tacz-server.toml"));
                }
            }

            // 3. Reload ciricsbw-common.toml
            ModConfig ciricConfig = null;
            // Same lookup as findServerModConfig, but it looks for the first COMMON config of
            // ciricsbw and reloads it from the config root, not from the central folder.
            Map<String, ModConfig> fileMap = ModConfigs.getFileMap();
            if (fileMap != null) {
                ciricConfig = fileMap.get("ciricsbw-common.toml");
            }
            if (ciricConfig == null) {
                List<ModConfig> configs = ModConfigs.getModConfigs("ciricsbw");
                if (configs != null) {
                    for (ModConfig mc : configs) {
                        if (mc.getType() == ModConfig.Type.COMMON) {
                            ciricConfig = mc;
                            break;
                        }
                    }
                }
            }
            if (ciricConfig != null) {
                reloadServerModConfigDirect(ciricConfig, FMLPaths.CONFIGDIR.get());
                ciricsbw.LOGGER.info("[CiricSBW] Successfully reloaded ciricsbw-common.toml");
            }
        } catch (Throwable t) {
            ciricsbw.LOGGER.error("[CiricSBW] Failed to reload server configs", t);
            result.errors.add("serverconfig reload failed: " + t.getMessage());
        }
    }

    /**
     * Unloads the ModConfig and reopens it from the given folder through private static
     * ConfigTracker methods, passing null as the third path. If reflection fails, the fallback
     * unloads and reloads every config of the same type, not just this one. Types other than
     * SERVER and COMMON get no fallback.
     */
    private static void reloadServerModConfigDirect(ModConfig modConfig, Path centralConfigDir) {
        try {
            Method unloadConfigMethod = ConfigTracker.class.getDeclaredMethod("unloadConfig", ModConfig.class);
            unloadConfigMethod.setAccessible(true);
            unloadConfigMethod.invoke(null, modConfig);

            Method openConfigMethod = ConfigTracker.class.getDeclaredMethod("openConfig", ModConfig.class, Path.class, Path.class);
            openConfigMethod.setAccessible(true);
            openConfigMethod.invoke(null, modConfig, centralConfigDir, null);
        } catch (Throwable t) {
            ciricsbw.LOGGER.warn("[CiricSBW] Reflection reload failed for {}, using ConfigTracker fallback", modConfig.getFileName(), t);
            if (modConfig.getType() == ModConfig.Type.SERVER) {
                ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.SERVER);
                ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, centralConfigDir, null);
            } else if (modConfig.getType() == ModConfig.Type.COMMON) {
                ConfigTracker.INSTANCE.unloadConfigs(ModConfig.Type.COMMON);
                ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, centralConfigDir);
            }
        }
    }

    // ------------------------------------------------------------------------
    // CORE ENGINE MECHANISM
    // ------------------------------------------------------------------------

    private static synchronized ReloadResult applyCustomConfigs() {
        // Does not reset the category maps itself, so callers restore or snapshot them first.
        // Vehicle block-breaking overrides are cleared here, so a CanBreakLightBlocks value from a
        // deleted file stops applying.
        ReloadResult result = new ReloadResult();

        VehicleBlockDestructionHelper.clearVehicleOverrides();
        ensureDirectoriesExist();

        List<Path> rootDirs = getCustomConfigDirectories();
        for (Path rootDir : rootDirs) {
            // Missing roots are skipped. ensureDirectoriesExist has just created sbw-addon, and
            // sbwaddon is listed only when it already exists.
            if (!Files.exists(rootDir) || !Files.isDirectory(rootDir)) {
                continue;
            }

            try (DirectoryStream<Path> stream = Files.newDirectoryStream(rootDir)) {
                for (Path subDir : stream) {
                    if (!Files.isDirectory(subDir)) continue;

                    String folderName = subDir.getFileName().toString().toLowerCase(Locale.ROOT);
                    String categoryPath = FOLDER_TO_CATEGORY.get(folderName);

                    if (categoryPath != null) {
                        // A folder that maps to a category absent from LOADED_DATA is skipped
                        // without an error.
                        DataLoader.GeneralData<?> generalData = DataLoader.INSTANCE.getLOADED_DATA().get(categoryPath);
                        if (generalData != null) {
                            loadCategoryFiles(subDir, categoryPath, generalData, null, result);
                        }
                    } else {
                        // Check addon namespace subfolders (e.g. config/sbw-addon/myaddon/vehicles/)
                        String addonNamespace = folderName;
                        // An IOException from this inner listing reaches the outer catch, which
                        // stops scanning the rest of this root folder.
                        try (DirectoryStream<Path> addonStream = Files.newDirectoryStream(subDir)) {
                            for (Path addonSub : addonStream) {
                                if (!Files.isDirectory(addonSub)) continue;

                                String addonSubName = addonSub.getFileName().toString().toLowerCase(Locale.ROOT);
                                String addonCatPath = FOLDER_TO_CATEGORY.get(addonSubName);
                                if (addonCatPath != null) {
                                    DataLoader.GeneralData<?> generalData = DataLoader.INSTANCE.getLOADED_DATA().get(addonCatPath);
                                    if (generalData != null) {
                                        loadCategoryFiles(addonSub, addonCatPath, generalData, addonNamespace, result);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                ciricsbw.LOGGER.error("[CiricSBW] Failed to scan directory {}", rootDir, e);
            }
        }

        return result;
    }

    /**
     * For each file: read it as UTF-8, resolve its id, parse it, stamp the id, post the
     * SuperbWarfare loading event for guns and vehicles, and then put it into the live category
     * map. Any datapack entry with the same id is replaced.
     */
    private static void loadCategoryFiles(Path categoryDir, String categoryPath, DataLoader.GeneralData<?> generalData, String defaultNamespace, ReloadResult result) {
        try (Stream<Path> walk = Files.walk(categoryDir)) {
            // Walks subfolders recursively; only names ending in lowercase ".json" are read. A
            // failure in one file is recorded and the walk continues. The walk is closed after.
            walk
                .filter(p -> Files.isRegularFile(p) && p.toString().endsWith(".json"))
                .forEach(filePath -> {
                    try {
                        String jsonStr = Files.readString(filePath, StandardCharsets.UTF_8);
                        Path relPath = categoryDir.relativize(filePath);
                        // The id is worked out before parsing. resolveId parses the raw JSON again
                        // to read an "Id" field.
                        String id = resolveId(relPath, jsonStr, categoryPath, defaultNamespace);

                        Object parsed = parseData(jsonStr, generalData);
                        // A null parse result is recorded as an error, and the file is not stored.
                        if (parsed == null) {
                            result.errors.add(filePath.getFileName().toString() + ": failed to parse");
                            return;
                        }

                        if (parsed instanceof IDBasedData<?> idBased) {
                            // Setting the id overrides whatever id the parsed object held, so the
                            // map key and the object's own id agree.
                            idBased.setId(id);
                        }

                        if (parsed instanceof DefaultGunData gunData) {
                            LoadingDataEvent.Gun event = new LoadingDataEvent.Gun(id, gunData);
                            NeoForge.EVENT_BUS.post(event);
                            // Listeners can swap in replacement data. When the event is canceled,
                            // the file's own parsed data is kept and still stored below.
                            if (!event.isCanceled()) {
                                parsed = event.getData();
                            }
                        } else if (parsed instanceof DefaultVehicleData vehicleData) {
                            try {
                                JsonObject json = JsonParser.parseString(jsonStr).getAsJsonObject();
                                // Read from the raw JSON instead of the parsed object. Any failure
                                // here is ignored, so the vehicle data still loads without a
                                // block-breaking override.
                                if (json.has("CanBreakLightBlocks") && json.get("CanBreakLightBlocks").isJsonPrimitive()) {
                                    VehicleBlockDestructionHelper.setVehicleOverride(id, json.get("CanBreakLightBlocks").getAsBoolean());
                                }
                            } catch (Throwable e) {
                            }

                            LoadingDataEvent.Vehicle event = new LoadingDataEvent.Vehicle(id, vehicleData);
                            NeoForge.EVENT_BUS.post(event);
                            if (!event.isCanceled()) {
                                parsed = event.getData();
                            }
                        }

                        HashMap<String, Object> map = generalData.getDataMap();
                        // Files are processed in walk order, so a later file with the same id
                        // overwrites an earlier one.
                        map.put(id, parsed);
                        result.totalFiles++;
                        // For example, "sbw/vehicles" becomes "vehicles" in the summary counts.
                        String catName = categoryPath.replace("sbw/", "");
                        result.categoryCounts.put(catName, result.categoryCounts.getOrDefault(catName, 0) + 1);

                        ciricsbw.LOGGER.debug("[CiricSBW] Loaded custom override '{}' for '{}'", id, filePath);
                    } catch (Throwable t) {
                        ciricsbw.LOGGER.error("[CiricSBW] Error loading custom config file {}", filePath, t);
                        result.errors.add(filePath.getFileName().toString() + ": " + t.getMessage());
                    }
                });
        } catch (IOException e) {
            ciricsbw.LOGGER.error("[CiricSBW] Failed to walk directory {}", categoryDir, e);
        }
    }

    /**
     * Resolution order: an explicit "Id" or "id" in the JSON, then a namespace taken from a nested
     * path, then the addon namespace folder, then an existing key ending in ":name", then a
     * registry path match. The last resort is the superbwarfare namespace.
     */
    private static String resolveId(Path relPath, String jsonStr, String categoryPath, String defaultNamespace) {
        // 1. Check if JSON file specifies an "Id" field
        try {
            JsonObject json = JsonParser.parseString(jsonStr).getAsJsonObject();
            // "Id" wins over "id". A non-primitive value, or text that is not a JSON object, falls
            // through to inference from the path.
            if (json.has("Id") && json.get("Id").isJsonPrimitive()) {
                return json.get("Id").getAsString();
            }
            if (json.has("id") && json.get("id").isJsonPrimitive()) {
                return json.get("id").getAsString();
            }
        } catch (Throwable ignored) {}

        // 2. Infer from relative file path structure (e.g. myaddon/my_tank.json -> myaddon:my_tank)
        if (relPath.getNameCount() > 1) {
            String namespace = relPath.getName(0).toString();
            StringBuilder pathBuilder = new StringBuilder();
            for (int i = 1; i < relPath.getNameCount(); i++) {
                if (pathBuilder.length() > 0) pathBuilder.append("/");
                pathBuilder.append(relPath.getName(i).toString());
            }
            // Joining with "/" keeps ids the same on every operating system. Only a trailing
            // ".json" is removed.
            String pathPart = pathBuilder.toString().replaceAll("\\.json$", "");
            return namespace + ":" + pathPart;
        }

        // 3. Standard filename mapping (e.g. t_90a.json)
        String fileName = relPath.getFileName().toString().replaceAll("\\.json$", "");
        // Under an addon namespace folder, such as sbw-addon/myaddon/vehicles/my_tank.json, the id
        // becomes "myaddon:my_tank".
        if (defaultNamespace != null && !defaultNamespace.isEmpty()) {
            return defaultNamespace + ":" + fileName;
        }

        // 4. Look up existing keys in loaded map entries to infer the exact registry ID/modid.
        Map<String, Object> baseMap = baseDataMaps.get(categoryPath);
        if (baseMap != null) {
            String suffix = ":" + fileName;
            for (String key : baseMap.keySet()) {
                if (key.endsWith(suffix)) {
                    return key;
                }
            }
        }
        // The live map is also checked, so it can match ids that earlier files in this same pass
        // added.
        DataLoader.GeneralData<?> genData = DataLoader.INSTANCE.getLOADED_DATA().get(categoryPath);
        if (genData != null && genData.getDataMap() != null) {
            String suffix = ":" + fileName;
            for (String key : genData.getDataMap().keySet()) {
                if (key.endsWith(suffix)) {
                    return key;
                }
            }
        }

        // 5. Fallback: search in Minecraft registries to find any mod_id from relevant categories
        if ("sbw/vehicles".equals(categoryPath)) {
            // Vehicles match entity type registry paths and guns match item registry paths, both
            // ignoring case. Other categories skip this step.
            for (net.minecraft.resources.ResourceLocation loc : net.minecraft.core.registries.BuiltInRegistries.ENTITY_TYPE.keySet()) {
                if (loc.getPath().equalsIgnoreCase(fileName)) {
                    return loc.toString();
                }
            }
        } else if ("sbw/guns".equals(categoryPath)) {
            for (net.minecraft.resources.ResourceLocation loc : net.minecraft.core.registries.BuiltInRegistries.ITEM.keySet()) {
                if (loc.getPath().equalsIgnoreCase(fileName)) {
                    return loc.toString();
                }
            }
        }

        // 6. Fallback to default "superbwarfare" modid
        return "superbwarfare:" + fileName;
    }

    /**
     * Chooses the decoder per category: the kotlinx serializer built from DataLoader's JSON module
     * for categories that report Kotlin data, and Gson for the rest. Parse exceptions propagate to
     * the per-file catch in loadCategoryFiles.
     */
    @SuppressWarnings("unchecked")
    private static Object parseData(String jsonStr, DataLoader.GeneralData<?> generalData) {
        if (generalData.isKtData()) {
            KSerializer<Object> kSerializer = SerializersKt.serializer(DataLoader.INSTANCE.getJSON().getSerializersModule(), generalData.getType());
            return DataLoader.INSTANCE.getJSON().decodeFromString(kSerializer, jsonStr);
        } else {
            return DataLoader.GSON.fromJson(jsonStr, generalData.getType());
        }
    }

    /**
     * Each cache is cleared in its own try block, so a failure in one does not stop the others.
     * Then every category's onReload callback runs with the current map, which already holds the
     * overrides when called from reload.
     */
    public static void invalidateAllCaches() {
        try {
            VehicleData.dataCache.invalidateAll();
        } catch (Throwable ignored) {}

        try {
            GunData.DATA_CACHE.invalidateAll();
        } catch (Throwable ignored) {}

        try {
            MobGunData.dataCache.invalidateAll();
        } catch (Throwable ignored) {}

        try {
            VehicleSkin.DATA_CACHE.invalidateAll();
        } catch (Throwable ignored) {}

        Map<String, DataLoader.GeneralData<?>> loadedData = DataLoader.INSTANCE.getLOADED_DATA();
        for (DataLoader.GeneralData<?> generalData : loadedData.values()) {
            if (generalData.getOnReload() != null) {
                try {
                    generalData.getOnReload().accept(generalData.getDataMap());
                } catch (Throwable ignored) {}
            }
        }
    }

    /**
     * Only categories marked synced are sent. Each one goes as its whole serialized map to every
     * connected player, and a failure in one category is logged while the rest continue.
     */
    public static void syncWithPlayers(MinecraftServer server) {
        Map<String, DataLoader.GeneralData<?>> loadedData = DataLoader.INSTANCE.getLOADED_DATA();
        for (Map.Entry<String, DataLoader.GeneralData<?>> entry : loadedData.entrySet()) {
            DataLoader.GeneralData<?> generalData = entry.getValue();
            if (generalData.getSynced()) {
                try {
                    DataSyncMessage message = new DataSyncMessage(entry.getKey(), generalData.serializeToString());
                    PacketDistributor.sendToAllPlayers(message);
                } catch (Throwable t) {
                    ciricsbw.LOGGER.error("[CiricSBW] Failed to sync data for '{}' to players", entry.getKey(), t);
                }
            }
        }
    }

    public static Path getCentralConfigDirectory() {
        return FMLPaths.CONFIGDIR.get().resolve("sbw-addon");
    }

    /**
     * sbw-addon always comes first in the list, even when missing, and sbwaddon is added only if
     * it exists. As a result, sbwaddon files are applied later and win on the same id.
     */
    public static List<Path> getCustomConfigDirectories() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        List<Path> dirs = new ArrayList<>();
        dirs.add(configDir.resolve("sbw-addon"));

        Path altDir = configDir.resolve("sbwaddon");
        if (Files.exists(altDir)) {
            dirs.add(altDir);
        }
        return dirs;
    }

    /**
     * Creates sbw-addon and its standard subfolders, seeds the two central TOML files, and writes
     * a README once. An IOException stops the remaining steps, and it is only logged.
     */
    public static void ensureDirectoriesExist() {
        Path primaryDir = getCentralConfigDirectory();
        try {
            if (!Files.exists(primaryDir)) {
                Files.createDirectories(primaryDir);
            }
            // Create standard structural subdirectories
            for (String folder : STANDARD_FOLDERS) {
                Path subDir = primaryDir.resolve(folder);
                if (!Files.exists(subDir)) {
                    Files.createDirectories(subDir);
                }
            }
            
            // Try to auto-generate/copy server-config files into the central folder
            resolveCentralServerConfigFile("superbwarfare-server.toml", null, 
                findServerModConfig("superbwarfare-server.toml", "superbwarfare"));
            // This seed uses a null server, so the TOML can come from the config root,
            // defaultconfigs or a spec-generated default, but not from a world's serverconfig.
            resolveCentralServerConfigFile("tacz-server.toml", null, 
                findServerModConfig("tacz-server.toml", "tacz"));
            
            // Write a small instruction README file if it is missing
            Path readme = primaryDir.resolve("README.txt");
            // Written only when absent, so a README the user has edited is never overwritten.
            if (!Files.exists(readme)) {
                String content = "SBW-Addon Custom Configs / Пользовательские конфигурации SBW\n" +
                        "=============================================================\n\n" +
                        "Центральные конфигурации серверов (применяются ко всем мирам, игнорируя serverconfig мира):\n" +
                        "- superbwarfare-server.toml -> Настройки мода SuperbWarfare (спавн, разрушения, снаряды, взрывы и т.д.)\n" +
                        "- tacz-server.toml          -> Настройки мода TaCZ (множители урона, хедшоты, бронепробитие, отдачи и т.д.)\n\n" +
                        "Здесь вы также можете размещать JSON-файлы техники, оружия и других компонентов,\n" +
                        "чтобы настраивать или переопределять их прямо из папки config.\n" +
                        "Файлы из этих папок имеют наивысший приоритет над датапаками внутри модов.\n\n" +
                        "Папки по категориям:\n" +
                        "- vehicles/            -> Конфиги техники (например, t_90a.json или myaddon/my_tank.json)\n" +
                        "- guns/                -> Конфиги оружия (например, ak_47.json или myaddon/my_gun.json)\n" +
                        "- drone_attachments/   -> Обвесы дронов\n" +
                        "- mob_guns/            -> Оружие мобов\n" +
                        "- launchable/          -> Снаряды и ракеты\n" +
                        "- vehicle_skins/       -> Скины техники\n\n" +
                        "Как именовать файлы:\n" +
                        "1. Для техники/оружия SuperbWarfare достаточно положить файл с именем сущности:\n" +
                        "   vehicles/t_90a.json  -> перезапишет superbwarfare:t_90a\n" +
                        "   guns/ak_47.json      -> перезапишет superbwarfare:ak_47\n\n" +
                        "2. Для техники/оружия из других аддонов можно создать подпапку namespace:\n" +
                        "   vehicles/myaddon/my_tank.json -> перезапишет myaddon:my_tank\n\n" +
                        "3. Или можно указать явный ID внутри JSON:\n" +
                        "   { \"Id\": \"myaddon:my_tank\", ... }\n\n" +
                        "Команда перезагрузки прямо в игре:\n" +
                        "- Введите команду /sbwaddon reload (или /sbw-addon reload), чтобы применить\n" +
                        "  изменения без перезапуска сервера. Данные мгновенно синхронизируются со всеми игроками!\n";
                Files.writeString(readme, content, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            ciricsbw.LOGGER.error("[CiricSBW] Failed to create directories in config/sbw-addon", e);
        }
    }

    /**
     * Re-syncs all loaded VehicleEntity instances in world with custom configs live.
     * It calls update() on each cached VehicleData and clears the gunDataMap to rebuild weapons/hitboxes.
     */
    public static int refreshAllVehiclesInWorld(MinecraftServer server) {
        if (server == null) return 0;
        int count = 0;
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                if (entity instanceof VehicleEntity vehicle && vehicle.isAlive()) {
                    refreshVehicle(vehicle);
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Any failure is logged per vehicle, so one broken vehicle does not stop the walk in
     * refreshAllVehiclesInWorld.
     */
    public static void refreshVehicle(VehicleEntity vehicle) {
        try {
            // Read before the update, which already sets the new maximum.
            float oldMaxHealth = vehicle.getMaxHealth();
            float currentHealth = vehicle.getHealth();
            // Invalidate and reload the cached VehicleData definition
            VehicleData.dataCache.invalidate(vehicle);
            VehicleData.from(vehicle).update();

            // Preserve current health percentage but cap to updated max health
            float newMaxHealth = vehicle.computed().getMaxHealth();
            // Keeps the health fraction. Example: old max 100, health 40, new max 200 gives ratio
            // 0.4 and health 80. Health above the old max, such as 120 of 100, is capped at the
            // new max. An old max of 0 skips the change, which avoids a division by zero.
            if (newMaxHealth != oldMaxHealth && oldMaxHealth > 0) {
                float ratio = currentHealth / oldMaxHealth;
                float adjustedHealth = Math.min(newMaxHealth * ratio, newMaxHealth);
                vehicle.setHealth(adjustedHealth);
            }

            // Adjust energy storage capacity and limits
            if ((Object) vehicle.getEnergyStorage() instanceof SyncedEntityEnergyStorage syncedStorage) {
                int newMaxEnergy = vehicle.computed().getMaxEnergy();
                syncedStorage.setCapacity(newMaxEnergy);
                syncedStorage.setMaxExtract(newMaxEnergy);
                syncedStorage.setMaxReceive(newMaxEnergy);
            }

            // Rebuild weapon mappings and hitboxes with the new config values
            vehicle.setGunDataMap(new HashMap<>());
            vehicle.getGunDataMap();
            vehicle.invalidateAABBCache();
        } catch (Throwable t) {
            ciricsbw.LOGGER.error("[CiricSBW] Failed to live-refresh vehicle {}", vehicle, t);
        }
    }
}

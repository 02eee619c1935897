// Stand-in for FML's ConfigTracker: opens each registered config from its folder as TOML,
// creating it from the defaults (or a default copy) when missing and correcting it on load.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableCommentedConfig;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    final Map<String, ModConfig> fileMap = new ConcurrentHashMap<>();
    final Map<String, List<ModConfig>> configsByMod = new ConcurrentHashMap<>();

    public void registerConfig(ModConfig config) {
        // A second config with the same file name silently replaces the first here, whereas FML's
        // tracker rejects the conflict with an exception.
        fileMap.put(config.getFileName(), config);
        configsByMod.computeIfAbsent(config.getModId(), id -> new ArrayList<>()).add(config);
    }

    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        loadConfigs(type, configBasePath, null);
    }

    public void loadConfigs(ModConfig.Type type, Path configBasePath, Path configOverrideBasePath) {
        for (ModConfig config : fileMap.values()) {
            if (config.getType() == type) openConfig(config, configBasePath, configOverrideBasePath);
        }
    }

    public void unloadConfigs(ModConfig.Type type) {
        for (ModConfig config : fileMap.values()) {
            if (config.getType() == type) unloadConfig(config);
        }
    }

    private static void openConfig(ModConfig config, Path configBasePath, Path configOverrideBasePath) {
        Path file = configBasePath.resolve(config.getFileName());
        try {
            if (!Files.exists(file)) {
                Path override = configOverrideBasePath == null ? null : configOverrideBasePath.resolve(config.getFileName());
                if (override != null && Files.exists(override)) {
                    Files.createDirectories(file.getParent());
                    Files.copy(override, file);
                } else {
                    writeConfig(file, createDefaultConfig(config.getSpec()));
                }
            }
            // A TOML parse failure propagates here and the file is never watched for edits,
            // whereas FML backs up an unreadable file and recreates it from defaults.
            CommentedConfig loaded;
            try (Reader reader = Files.newBufferedReader(file)) {
                loaded = TomlFormat.instance().createParser().parse(reader);
            }
            if (!config.getSpec().isCorrect(loaded)) {
                config.getSpec().correct(loaded);
                writeConfig(file, loaded);
            }
            config.getSpec().acceptConfig(loaded);
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load config " + file, e);
        }
    }

    private static void unloadConfig(ModConfig config) {
        config.getSpec().acceptConfig(null);
    }

    private static CommentedConfig createDefaultConfig(IConfigSpec spec) {
        CommentedConfig config = CommentedConfig.inMemory();
        spec.correct(config);
        return config;
    }

    private static void writeConfig(Path file, UnmodifiableCommentedConfig config) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
    }
}

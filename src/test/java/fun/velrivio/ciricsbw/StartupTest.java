/*
 * Checks what the mod's load leaves behind: the common config file and its values, the TaCZ
 * listener lines in Host.bootLog, and the sbw-addon folder tree. On the client side it also checks
 * the config screen, the key mapping, the HUD layer and the translations. Each test calls
 * Host.server() first, so the boot has happened whichever test runs first.
 */
package fun.velrivio.ciricsbw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fun.velrivio.ciricsbw.client.TurretStabilizationHudOverlay;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.junit.jupiter.api.Test;

class StartupTest {
    /**
     * The common config file the boot writes. The edit test rewrites it, then deletes it and
     * reloads before returning.
     */
    private static final Path CONFIG = FMLPaths.CONFIGDIR.get().resolve("ciricsbw-common.toml");

    @Test
    void serverLoadWritesConfigsAndRegistersEverything() throws Exception {
        Host.server();
        String config = Files.readString(CONFIG);
        assertTrue(config.startsWith("[general]"));
        assertTrue(config.contains("rpg_explosion_scale = 0.5") && config.contains("turret_slewing_speed = 1.0"));
        assertEquals(0.5, Config.COMMON.rpgExplosionScale.get());
        assertEquals(1, Config.COMMON.maxHeavyWeapons.get());

        // Host captures these lines only while the first boot runs, so they are checked in bootLog
        // rather than in live output.
        for (String event : List.of("GunShootEvent", "GunFireEvent", "GunMeleeEvent")) {
            assertTrue(Host.bootLog.contains("[CiricSBW] TaCZ " + event + " listener successfully registered"));
        }
        Path central = FMLPaths.CONFIGDIR.get().resolve("sbw-addon");
        for (String folder : List.of("vehicles", "guns", "drone_attachments", "mob_guns", "launchable", "vehicle_skins")) {
            assertTrue(Files.isDirectory(central.resolve(folder)), folder);
        }
        for (String file : List.of("README.txt", "superbwarfare-server.toml", "tacz-server.toml")) {
            assertTrue(Files.isRegularFile(central.resolve(file)), file);
        }
        assertTrue(Files.readString(central.resolve("tacz-server.toml")).contains("damage_base_multiplier = 1.0"));
    }

    @Test
    void clientLoadRegistersScreenKeyLayerAndTick() {
        Host.server();
        Minecraft mc = Minecraft.getInstance();
        IConfigScreenFactory factory = Launcher.MODS.get("ciricsbw").getCustomExtension(IConfigScreenFactory.class).orElseThrow();
        // The mod's registered factory builds the configuration screen with a null parent. Its
        // entry keys then prove both options are on the screen.
        ConfigurationScreen screen = (ConfigurationScreen) factory.createScreen(Launcher.MODS.get("ciricsbw"), null);
        assertTrue(screen.getEntries().containsAll(List.of("general.bleeding_shooting_tacz", "general.turret_slewing_speed")));

        KeyMapping key = mc.options.keyMappings.stream().filter(k -> k.getName().equals("key.ciricsbw.turret_stabilization")).findFirst().orElseThrow();
        // The turret-stabilization key starts unbound, in the mod's own category.
        assertTrue(key.isUnbound());
        assertEquals("key.categories.ciricsbw", key.getCategory());

        List<ResourceLocation> layers = List.copyOf(mc.gui.layers.keySet());
        // The HUD layer must be the last key in the GUI's layer map, so it draws above every
        // earlier layer.
        assertEquals(ResourceLocation.parse("ciricsbw:turret_stabilization_hud"), layers.get(layers.size() - 1));
        assertEquals(TurretStabilizationHudOverlay.INSTANCE, mc.gui.layers.get(layers.get(layers.size() - 1)));
        assertTrue(Host.bootLog.contains("HELLO FROM CLIENT SETUP") && Host.bootLog.contains("MINECRAFT NAME >> Dev"));

        for (String langKey : List.of("key.ciricsbw.turret_stabilization", "key.categories.ciricsbw",
                "message.ciricsbw.turret_stabilization.on", "message.ciricsbw.turret_stabilization.off")) {
            // A translation that comes back equal to its key means the language file lacks that
            // entry.
            assertFalse(Component.translatable(langKey).getString().equals(langKey), langKey);
        }
    }

    @Test
    void editedConfigTakesEffectAndBadValuesFallBackToDefaults() throws Exception {
        Host.server();
        try {
            // The scale edit is in range and takes effect as 2.5. The value 500 for
            // max_heavy_weapons falls back to 1 and is written back to the file. "maybe" is not a
            // boolean, so limit_heavy_weapons reads as true.
            String edited = Files.readString(CONFIG)
                    .replace("rpg_explosion_scale = 0.5", "rpg_explosion_scale = 2.5")
                    .replace("max_heavy_weapons = 1", "max_heavy_weapons = 500")
                    .replace("limit_heavy_weapons = true", "limit_heavy_weapons = \"maybe\"");
            Files.writeString(CONFIG, edited);
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());

            assertEquals(2.5, Config.COMMON.rpgExplosionScale.get());
            assertEquals(1, Config.COMMON.maxHeavyWeapons.get());
            assertTrue(Config.COMMON.limitHeavyWeapons.get());
            assertTrue(Files.readString(CONFIG).contains("max_heavy_weapons = 1"));
        } finally {
            // Deleting and reloading keeps the edited values from leaking into other tests that
            // read the file or the options.
            Files.delete(CONFIG);
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        }
    }
}

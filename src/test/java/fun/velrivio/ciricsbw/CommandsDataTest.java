/*
 * Tests the addon's data-override and command layer. JSON files under config/sbw-addon and
 * config/sbwaddon are read by the reload command into the SuperbWarfare DataLoader maps, pushed
 * onto live vehicles and synced to players. The clearwrecks command removes wreck entities and
 * their chunk tickets, and ServerAboutToStartEvent puts the central server TOML files into the
 * world's serverconfig folder. Each test records the files, folders and entities it creates;
 * cleanUp deletes them and runs a reload so the next test starts from the base maps.
 */
package fun.velrivio.ciricsbw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.SbwStandIn;
import com.atsuishio.superbwarfare.api.event.LoadingDataEvent;
import com.atsuishio.superbwarfare.data.ComplexJsonResourceReloadListener;
import com.atsuishio.superbwarfare.data.DataLoader;
import com.atsuishio.superbwarfare.data.IDBasedData;
import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.data.vehicle.DefaultVehicleData;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.network.message.receive.DataSyncMessage;
import com.google.gson.JsonParser;
import com.tacz.guns.TaczStandIn;

import fun.velrivio.ciricsbw.util.VehicleBlockDestructionHelper;
import fun.velrivio.ciricsbw.wreck.VehicleWreckManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CommandsDataTest {
    private static final Path CONFIG = FMLPaths.CONFIGDIR.get();
    private static final Path ADDON = CONFIG.resolve("sbw-addon");
    private static final Path ALT = CONFIG.resolve("sbwaddon");
    /**
     * Files and folders in creation order, outermost folder first and each file after its folders;
     * cleanUp walks this list backwards.
     */
    private final List<Path> made = new ArrayList<>();
    private final List<Entity> spawned = new ArrayList<>();

    @AfterEach
    void cleanUp() throws Exception {
        // Reverse order deletes each file before its folder and each inner folder before its
        // parent, because deleteIfExists cannot remove a folder that still has entries.
        // deleteIfExists also copes with files a test has already deleted.
        for (int i = made.size() - 1; i >= 0; i--) Files.deleteIfExists(made.get(i));
        spawned.forEach(Entity::discard);
        // Discarding alone is not relied on to take spawned players out of the server's player
        // list, so they are also removed here.
        Host.server().getPlayers().removeAll(spawned);
        // With the override files gone, this reload puts the maps back to their base values, for
        // example T-90A MaxHealth 400.
        run(4, "sbwaddon reload");
    }

    /** Writes the file, noting it and each folder it created for the clean-up. */
    private void write(Path file, String text) throws Exception {
        List<Path> dirs = new ArrayList<>();
        // Walks up from the parent and collects each folder that does not exist yet, adding each
        // at the front so the list runs from outermost to innermost. Writing
        // vehicles/nsx/deep/c.json when only vehicles exists records nsx and then nsx/deep.
        for (Path dir = file.getParent(); !Files.exists(dir); dir = dir.getParent()) dirs.add(0, dir);
        // Folders are created only after they are collected, so folders that already existed are
        // never recorded for deletion.
        Files.createDirectories(file.getParent());
        made.addAll(dirs);
        made.add(file);
        Files.writeString(file, text);
    }

    /**
     * Records the entity for cleanUp and hands back the same instance, so it can wrap a spawn
     * call.
     */
    private <T extends Entity> T spawn(T entity) {
        spawned.add(entity);
        return entity;
    }

    /**
     * Runs the command at the given permission level and collects every feedback line with its
     * formatting codes removed. Because performPrefixedCommand is used, both "/sbwaddon" and
     * "sbwaddon" forms work.
     */
    private static List<String> run(int permission, String command) {
        List<String> out = new ArrayList<>();
        Host.server().getCommands().performPrefixedCommand(Host.server().createCommandSourceStack(permission,
                message -> out.add(ChatFormatting.stripFormatting(message.getString()))), command);
        return out;
    }

    /**
     * Looks up one category of the loaded data, such as "sbw/vehicles" or "sbw/guns", keyed by
     * full id.
     */
    private static Map<String, Object> map(String category) {
        return DataLoader.INSTANCE.getLOADED_DATA().get(category).getDataMap();
    }

    private static float maxHealth(String id) {
        return ((DefaultVehicleData) map("sbw/vehicles").get(id)).getMaxHealth();
    }

    private static float damage(String id) {
        return ((DefaultGunData) map("sbw/guns").get(id)).damage;
    }

    @Test
    void reloadCommandAppliesOverridesToMapsVehiclesAndPlayers() throws Exception {
        // The tank and the player exist before the reload, so the live refresh and the data sync
        // have something to reach.
        VehicleEntity tank = spawn(Host.spawn(ModEntities.T_90A, 1000, 64, 1000));
        ServerPlayer player = spawn(Host.player(1010, 64, 1000));
        List<String> events = new ArrayList<>();
        // Records the id of every vehicle loading event fired during the reload.
        NeoForge.EVENT_BUS.addListener(LoadingDataEvent.Vehicle.class, e -> events.add(e.getId()));
        // One file for each of three categories, matching the "3 custom file(s) loaded" in the
        // summary.
        write(ADDON.resolve("vehicles/t_90a.json"), "{\"Type\": \"TANK\", \"EngineType\": \"TRACK\", \"MaxHealth\": 800,"
                + " \"MaxEnergy\": 9000, \"Weapons\": [\"superbwarfare:rpg\"], \"CanBreakLightBlocks\": false}");
        write(ADDON.resolve("guns/rpg.json"), "{\"Damage\": 250}");
        write(ADDON.resolve("launchable/rpg_rocket_standard.json"), "{\"Gravity\": 0.1, \"Damage\": 45}");

        List<String> out = run(4, "/sbwaddon reload");
        out.forEach(System.out::println); // the console shows the summary
        assertEquals("[SBW-Addon] Reloading custom configs...", out.get(0));
        // The first line announces the reload; the second is the summary with the file count and
        // the number of refreshed vehicles.
        assertTrue(out.get(1).startsWith("[SBW-Addon] SuperbWarfare config applied ("), out.get(1));
        assertTrue(out.get(1).contains("3 custom file(s) loaded (") && out.get(1).contains("live vehicle(s) refreshed"), out.get(1));

        assertEquals(800, maxHealth("superbwarfare:t_90a"));
        assertEquals(250, damage("superbwarfare:rpg"));
        // Launchable entries are kept as a kotlinx JSON object rather than a typed class, so the
        // override is checked through its text.
        assertTrue(map("sbw/launchable").get("superbwarfare:rpg_rocket_standard") instanceof kotlinx.serialization.json.JsonObject);
        assertTrue(map("sbw/launchable").get("superbwarfare:rpg_rocket_standard").toString().contains("45"));
        // Only the overridden vehicle fires a loading event, and it fires once.
        assertEquals(List.of("superbwarfare:t_90a"), events);

        // The live tank takes on the new MaxHealth and MaxEnergy, with max receive following max
        // energy. Its weapons are replaced by the rpg alone, which carries the 250 damage from the
        // gun override, and it can no longer break light blocks.
        assertEquals(800, tank.getMaxHealth());
        assertEquals(9000, tank.getEnergyStorage().getMaxEnergyStored());
        assertEquals(9000, tank.getEnergyStorage().getMaxReceive());
        assertEquals(Set.of("superbwarfare:rpg"), tank.getGunDataMap().keySet());
        assertEquals(250, tank.getGunDataMap().get("superbwarfare:rpg").data.damage);
        assertFalse(VehicleBlockDestructionHelper.canVehicleBreakLightBlocks(tank));
        // The player receives a vehicle data sync whose payload carries the new 800.
        assertTrue(player.sentPayloads.stream().anyMatch(p -> p instanceof DataSyncMessage m
                && m.category().equals("sbw/vehicles") && m.data().contains("800")));
    }

    @Test
    void clearWrecksRemovesVehicleAndTurretWrecks() {
        // Runs with the option that drops loot on wreck despawn turned off.
        Host.with(Config.COMMON.vehicleWreckDespawnDropsLoot, false, () -> {
            VehicleEntity wreck = spawn(ModEntities.T_90A.create(Host.level()));
            wreck.setWreck(true);
            Entity turret = spawn(ModEntities.TURRET_WRECK.create(Host.level()));
            for (Entity e : List.of(wreck, turret)) {
                // As loaded from a save: with their wreck time.
                e.getPersistentData().putLong(VehicleWreckManager.TAG_WRECK_TIME, System.currentTimeMillis());
                // The wreck goes at x 1100 and the turret at x 1120; the intact truck is placed at
                // x 1140 to check that it survives.
                e.setPos(e == wreck ? 1100 : 1120, 64, 1100);
                Host.level().addFreshEntity(e);
            }
            VehicleEntity intact = spawn(Host.spawn(ModEntities.TRUCK, 1140, 64, 1100));
            // Adding the wreck to the level registered a chunk ticket keyed by its UUID.
            assertTrue(Host.level().getChunkSource().tickets.stream().anyMatch(t -> t.key().equals(wreck.getUUID())));

            List<String> out = run(4, "sbwaddon clearwrecks");
            // The count of 2 is the hull wreck plus the turret wreck; the intact truck is not
            // counted.
            assertEquals("[SBW-Addon] Cleared 2 vehicle wreck(s)!", out.get(0));
            assertTrue(wreck.isRemoved() && turret.isRemoved());
            assertFalse(intact.isRemoved());
            // The tickets of both removed wrecks must be gone.
            assertTrue(Host.level().getChunkSource().tickets.stream().noneMatch(t -> t.type() == VehicleWreckManager.WRECK_TICKET
                    && (t.key().equals(wreck.getUUID()) || t.key().equals(turret.getUUID()))));
        });
    }

    @Test
    void datapackLoadOfSbwListenerAppliesOverridesOnTopOfBaseMaps() throws Exception {
        write(ADDON.resolve("guns/ak_47.json"), "{\"Damage\": 11}");
        // A plain listener reloading over a copy of the current maps leaves AK-47 damage at its
        // base of 8, without the override.
        new ComplexJsonResourceReloadListener(new LinkedHashMap<>(DataLoader.INSTANCE.getLOADED_DATA())).reload(new ResourceManager());
        assertEquals(8, damage("superbwarfare:ak_47"));

        // SBW's own data listener applies the addon overrides on top of the base maps, giving 11.
        SbwStandIn.dataListener().reload(new ResourceManager());
        assertEquals(11, damage("superbwarfare:ak_47"));

        // Once the file is deleted and the reload command runs, the base value of 8 comes back.
        Files.delete(ADDON.resolve("guns/ak_47.json"));
        run(4, "sbwaddon reload");
        assertEquals(8, damage("superbwarfare:ak_47"));
    }

    @Test
    void serverAboutToStartAppliesCentralConfigToWorld() throws Exception {
        Path central = ADDON.resolve("superbwarfare-server.toml");
        String old = Files.readString(central);
        try {
            // Turns explosion_destroy off in the central copy; the event loads the setting and
            // writes the same text into the world's serverconfig file.
            Files.writeString(central, old.replace("explosion_destroy = true", "explosion_destroy = false"));
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(Host.server()));
            assertFalse(SbwStandIn.EXPLOSION_DESTROY.get());
            Path world = Host.server().getWorldPath(new LevelResource("serverconfig")).resolve("superbwarfare-server.toml");
            assertEquals(Files.readString(central), Files.readString(world));
        } finally {
            // The original text is restored and the event posted again, so later tests see
            // explosion_destroy as true.
            Files.writeString(central, old);
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(Host.server()));
        }
        assertTrue(SbwStandIn.EXPLOSION_DESTROY.get());
    }

    @Test
    void resolveIdTakesIdThenPathNamespaceThenRegistryThenSuperbwarfare() throws Exception {
        // a.json has both "Id" and "id", and the capitalised one wins. b.json has only the
        // lowercase key. c.json takes nsx as its namespace and deep/c as its path from the
        // folders. pig.json takes a registered id's namespace. zz_unknown falls back to
        // superbwarfare.
        write(ADDON.resolve("vehicles/nsx/a.json"), "{\"Id\": \"modx:from_id\", \"id\": \"modx:lower\"}");
        write(ADDON.resolve("vehicles/b.json"), "{\"id\": \"modx:lower_id\"}");
        write(ADDON.resolve("vehicles/nsx/deep/c.json"), "{}");
        write(ADDON.resolve("vehicles/pig.json"), "{}");
        write(ADDON.resolve("vehicles/zz_unknown.json"), "{}");
        run(4, "sbwaddon reload");
        for (String id : List.of("modx:from_id", "modx:lower_id", "nsx:deep/c", "minecraft:pig", "superbwarfare:zz_unknown")) {
            assertEquals(id, ((IDBasedData<?>) map("sbw/vehicles").get(id)).getId());
        }
    }

    @Test
    void aliasAndNamespaceFoldersMapToTheirCategories() throws Exception {
        // The singular "vehicle" folder goes to sbw/vehicles and "skins" to sbw/vehicle_skins. An
        // unknown top folder such as myaddon becomes the namespace for the category folders under
        // it, including the singular "gun". The truck's base 150 becomes 151.
        write(ADDON.resolve("vehicle/truck.json"), "{\"MaxHealth\": 151}");
        write(ADDON.resolve("skins/t_90a_desert.json"), "{\"Texture\": \"x\"}");
        write(ADDON.resolve("myaddon/vehicles/my_tank.json"), "{\"MaxHealth\": 77}");
        write(ADDON.resolve("myaddon/gun/my_gun.json"), "{\"Damage\": 3}");
        run(4, "sbwaddon reload");
        assertEquals(151, maxHealth("superbwarfare:truck"));
        // Skin entries are stored as raw JSON, so the override reads back as its compact text.
        assertEquals("{\"Texture\":\"x\"}", map("sbw/vehicle_skins").get("superbwarfare:t_90a_desert").toString());
        assertEquals(77, maxHealth("myaddon:my_tank"));
        assertEquals(3, damage("myaddon:my_gun"));
    }

    @Test
    void sbwaddonFolderLoadsBesideSbwAddonAndWinsOnSameId() throws Exception {
        // Both folders are read, and for the same id ak_47 the sbwaddon value of 30 replaces the
        // sbw-addon value of 20; all three files still count in the summary.
        write(ADDON.resolve("guns/ak_47.json"), "{\"Damage\": 20}");
        write(ALT.resolve("guns/ak_47.json"), "{\"Damage\": 30}");
        write(ALT.resolve("guns/rpg.json"), "{\"Damage\": 201}");
        assertTrue(run(4, "sbwaddon reload").get(1).contains("3 custom file(s) loaded (guns: 3)"));
        assertEquals(30, damage("superbwarfare:ak_47"));
        assertEquals(201, damage("superbwarfare:rpg"));
    }

    @Test
    void secondReloadGivesSameMapsAndRemovedFilesLeaveNothing() throws Exception {
        write(ADDON.resolve("vehicles/t_90a.json"), "{\"MaxHealth\": 500}");
        write(ADDON.resolve("guns/new_gun.json"), "{\"Damage\": 9}");
        write(ADDON.resolve("launchable/rpg_rocket_standard.json"), "{\"Damage\": 31}");
        run(4, "sbwaddon reload");
        Map<String, Object> first = new LinkedHashMap<>();
        // Each category is snapshotted as a parsed JSON tree, so the second reload is compared by
        // content.
        DataLoader.INSTANCE.getLOADED_DATA().forEach((k, v) -> first.put(k, JsonParser.parseString(v.serializeToString())));
        run(4, "sbwaddon reload");
        DataLoader.INSTANCE.getLOADED_DATA().forEach((k, v) -> assertEquals(first.get(k), JsonParser.parseString(v.serializeToString()), k));
        // The drone attachment map still holds only the two allowed entries after the reloads.
        assertEquals(Set.of("superbwarfare:mortar_shell", "superbwarfare:rgo_grenade"), map("sbw/drone_attachments").keySet());

        // With the files deleted, a reload drops the new gun id and returns T-90A to its base of
        // 400.
        Files.delete(ADDON.resolve("guns/new_gun.json"));
        Files.delete(ADDON.resolve("vehicles/t_90a.json"));
        run(4, "sbwaddon reload");
        assertFalse(map("sbw/guns").containsKey("superbwarfare:new_gun"));
        assertEquals(400, maxHealth("superbwarfare:t_90a"));
    }

    @Test
    void badFilesAreReportedWhileOthersLoad() throws Exception {
        // An empty file, a string where a number belongs, and a cut-off object each fail. The good
        // rpg.json still loads as the only file counted.
        write(ADDON.resolve("guns/empty.json"), "");
        write(ADDON.resolve("vehicles/truck.json"), "{\"MaxHealth\": \"lots\"}");
        write(ADDON.resolve("launchable/rpg_rocket_standard.json"), "{\"Damage\": ");
        write(ADDON.resolve("guns/rpg.json"), "{\"Damage\": 202}");
        List<String> out = run(4, "sbwaddon reload");
        assertTrue(out.get(1).contains("1 custom file(s) loaded (guns: 1)"), out.get(1));
        assertTrue(out.get(2).startsWith("[SBW-Addon] Encountered 3 error(s): "), out.get(2));
        assertTrue(out.get(2).contains("empty.json: failed to parse") && out.get(2).contains("truck.json: ")
                && out.get(2).contains("rpg_rocket_standard.json: "), out.get(2));
        assertEquals(202, damage("superbwarfare:rpg"));
        // The truck file failed, so the truck keeps its base MaxHealth of 150.
        assertEquals(150, maxHealth("superbwarfare:truck"));
    }

    @Test
    void nonOperatorIsRefusedThroughRootAndAliases() {
        // At permission 0, the root command and both aliases answer only with the unknown-command
        // line.
        for (String command : List.of("sbwaddon reload", "sbw-addon reload", "ciricsbw reload", "sbw-addon clearwrecks", "ciricsbw clearwrecks")) {
            List<String> out = run(0, command);
            assertEquals(1, out.size(), command);
            assertTrue(out.get(0).startsWith("Unknown or incomplete command"), command);
        }
        // Permission level 2 is enough to run the alias.
        assertEquals("[SBW-Addon] Reloading custom configs...", run(2, "ciricsbw reload").get(0));
    }

    @Test
    void missingCentralConfigIsCopiedFromConfigElseGeneratedFromSpec() throws Exception {
        Path central = ADDON.resolve("tacz-server.toml");
        Path world = Host.server().getWorldPath(new LevelResource("serverconfig")).resolve("tacz-server.toml");
        String old = Files.readString(central);
        try {
            Files.delete(central);
            // The central file is missing, but a copy in the config root with multiplier 3.0
            // exists; the event takes that copy, and the value becomes 3.0.
            write(CONFIG.resolve("tacz-server.toml"), old.replace("damage_base_multiplier = 1.0", "damage_base_multiplier = 3.0"));
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(Host.server()));
            assertEquals(3.0, TaczStandIn.DAMAGE_BASE_MULTIPLIER.get());

            // With the central file, the config-root copy and the world copy all gone, the event
            // writes a central file from the spec defaults, and the value is 1.0.
            Files.delete(central);
            Files.delete(CONFIG.resolve("tacz-server.toml"));
            Files.delete(world);
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(Host.server()));
            assertTrue(Files.readString(central).contains("damage_base_multiplier = 1.0"));
            assertEquals(1.0, TaczStandIn.DAMAGE_BASE_MULTIPLIER.get());
        } finally {
            Files.writeString(central, old);
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(Host.server()));
        }
    }

    @Test
    void liveRefreshKeepsHealthFraction() throws Exception {
        VehicleEntity tank = spawn(Host.spawn(ModEntities.T_90A, 1200, 64, 1200));
        // Health 300 of the base 400 is 75%; after MaxHealth becomes 600, that fraction gives 450.
        tank.setHealth(300);
        write(ADDON.resolve("vehicles/t_90a.json"), "{\"MaxHealth\": 600}");
        run(4, "sbwaddon reload");
        assertEquals(450, tank.getHealth(), 1.0E-3);
    }
}

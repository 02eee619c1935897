/*
 * Client-only entry point, constructed only on the physical client because of dist = Dist.CLIENT.
 * It adds the generated config screen, registers key mappings and the HUD layer on the mod bus,
 * and subscribes turret handling to the game bus's client tick.
 */
package fun.velrivio.ciricsbw;

import fun.velrivio.ciricsbw.client.TurretStabilizationClientHandler;
import fun.velrivio.ciricsbw.client.TurretStabilizationHudOverlay;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = ciricsbw.MODID, dist = Dist.CLIENT)
public class ciricsbwClient {
    public ciricsbwClient(ModContainer container, IEventBus modBus) {
        // ConfigurationScreen::new supplies NeoForge's generated editor for this mod's registered
        // configs, opened from the mod list.
        container.registerExtensionPoint(IConfigScreenFactory.class, ConfigurationScreen::new);

        modBus.addListener(this::onClientSetup);
        // Key mappings and GUI layers are mod-bus registration events, while the client tick goes
        // to NeoForge.EVENT_BUS. Swapping the buses would leave those listeners uncalled.
        modBus.addListener(TurretStabilizationClientHandler::onRegisterKeyMappings);
        modBus.addListener(this::onRegisterGuiLayers);
        NeoForge.EVENT_BUS.addListener(TurretStabilizationClientHandler::onClientTick);
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        ciricsbw.LOGGER.info("HELLO FROM CLIENT SETUP");
        ciricsbw.LOGGER.info("MINECRAFT NAME >> {}", Minecraft.getInstance().getUser().getName());
    }

    private void onRegisterGuiLayers(RegisterGuiLayersEvent event) {
        // registerAboveAll draws this layer after every other registered layer. The id given here
        // must be unique among GUI layers.
        event.registerAboveAll(
                ResourceLocation.fromNamespaceAndPath(ciricsbw.MODID, "turret_stabilization_hud"),
                TurretStabilizationHudOverlay.INSTANCE
        );
    }
}

/*
 * Main entry point that NeoForge constructs with the mod event bus and container. It registers the
 * common config spec, listens on the mod bus for network payload registration, subscribes the
 * shared event handler class to the game bus, and runs one-time data directory setup before
 * logging that startup finished.
 */
package fun.velrivio.ciricsbw;

import com.mojang.logging.LogUtils;

import fun.velrivio.ciricsbw.data.CustomDataLoader;
import fun.velrivio.ciricsbw.event.CommonEventHandler;
import fun.velrivio.ciricsbw.network.SetTurretStabilizationPayload;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.slf4j.Logger;

@Mod("ciricsbw")
public class ciricsbw {
    public static final String MODID = "ciricsbw";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ciricsbw(IEventBus modEventBus, ModContainer modContainer) {
        // Registering COMMON_SPEC here lets NeoForge load it and write it to disk as the common
        // config file.
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.COMMON_SPEC);

        modEventBus.addListener(this::registerPayloads);
        
        // Passing a Class makes the bus subscribe that class's static @SubscribeEvent methods.
        NeoForge.EVENT_BUS.register(CommonEventHandler.class);
        
        CommonEventHandler.init();
        CustomDataLoader.ensureDirectoriesExist();

        LOGGER.info("[CiricSBW] Addon initialized with PlayerRevive, TaCZ, SBW & RPG balance integrations!");
    }

    private void registerPayloads(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(MODID);
        // playBidirectional lets the turret stabilization payload travel both client-to-server and
        // server-to-client. The same handle method runs on either side, with context giving the
        // receiving side.
        registrar.playBidirectional(
                SetTurretStabilizationPayload.TYPE,
                SetTurretStabilizationPayload.STREAM_CODEC,
                (payload, context) -> SetTurretStabilizationPayload.handle(payload, context)
        );
    }
}

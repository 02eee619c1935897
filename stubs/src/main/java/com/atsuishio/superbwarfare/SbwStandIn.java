// Stand-in for the SuperbWarfare mod itself: registers its content, its server config, its event
// handlers and its payload, and exposes its datapack listener.
package com.atsuishio.superbwarfare;

import com.atsuishio.superbwarfare.data.ComplexJsonResourceReloadListener;
import com.atsuishio.superbwarfare.data.DataLoader;
import com.atsuishio.superbwarfare.event.ClientMouseHandler;
import com.atsuishio.superbwarfare.event.LivingEventHandler;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.network.message.receive.DataSyncMessage;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.apache.commons.lang3.tuple.Pair;

@Mod("superbwarfare")
public class SbwStandIn {
    public static final ModConfigSpec.BooleanValue EXPLOSION_DESTROY;
    private static final ModConfigSpec SERVER_SPEC;

    static {
        Pair<ModConfigSpec.BooleanValue, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(builder -> {
            builder.push("explosion");
            ModConfigSpec.BooleanValue destroy = builder.comment("Whether explosions destroy blocks.").define("explosion_destroy", true);
            builder.pop();
            return destroy;
        });
        EXPLOSION_DESTROY = pair.getLeft();
        SERVER_SPEC = pair.getRight();
    }

    public SbwStandIn(IEventBus modBus, ModContainer container, Dist dist) {
        ModItems.MONITOR.get();
        ModEntities.T_90A.toString();
        container.registerConfig(ModConfig.Type.SERVER, SERVER_SPEC, "superbwarfare-server.toml");
        NeoForge.EVENT_BUS.register(new LivingEventHandler());
        if (dist.isClient()) NeoForge.EVENT_BUS.register(new ClientMouseHandler());
        modBus.addListener(RegisterPayloadHandlersEvent.class, event -> event.registrar("1")
                .playToClient(DataSyncMessage.TYPE, DataSyncMessage.STREAM_CODEC, (message, context) -> context.enqueueWork(() -> DataLoader.GSON.fromJson(message.data(), Object.class))));
    }

    public static ComplexJsonResourceReloadListener dataListener() {
        return new ComplexJsonResourceReloadListener(DataLoader.INSTANCE.getLOADED_DATA());
    }
}

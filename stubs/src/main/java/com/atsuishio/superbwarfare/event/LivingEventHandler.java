// Stand-in for SuperbWarfare's LivingEventHandler: vehicles collect the items their riders pick up
// and the drops of what they kill.
package com.atsuishio.superbwarfare.event;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class LivingEventHandler {
    @SubscribeEvent
    public void onPickup(ItemEntityPickupEvent.Pre event) {
        if (event.getPlayer().getVehicle() instanceof VehicleEntity vehicle && vehicle.getContainerSize() > 0) {
            vehicle.insertItem(event.getItemEntity().getItem());
            if (event.getItemEntity().getItem().isEmpty()) event.getItemEntity().discard();
            event.setCanPickup(TriState.FALSE);
        }
    }

    @SubscribeEvent
    public void vehicleCollectDrops(LivingDropsEvent event) {
        Entity killer = event.getSource().getDirectEntity();
        if (killer != null && !(killer instanceof VehicleEntity)) killer = killer.getVehicle();
        if (killer instanceof VehicleEntity vehicle && vehicle.getContainerSize() > 0) {
            for (ItemEntity drop : event.getDrops()) vehicle.insertItem(drop.getItem());
            event.getDrops().removeIf(drop -> drop.getItem().isEmpty());
        }
    }
}

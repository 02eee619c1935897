// Stand-in for the SbwDroneConfig mod itself: registers the FPV goggles.
package nl.smartstreamlabs.sbwdroneconfig;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.neoforged.fml.common.Mod;

@Mod("sbwdroneconfig")
public class DroneConfigStandIn {
    public static final Item FPV_GOGGLES = Registry.register(BuiltInRegistries.ITEM, "sbwdroneconfig:fpv_goggles", new Item(new Item.Properties().stacksTo(1)));

    public DroneConfigStandIn() {
    }
}

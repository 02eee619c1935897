// Stand-in for Curios' CuriosApi: every living entity has four curio slots.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.items.ItemStackHandler;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, ItemStackHandler> CURIOS = new WeakHashMap<>();

    private CuriosApi() {}

    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        // Gives every entity four fixed slots; Curios sizes them by slot type.
        ItemStackHandler handler = CURIOS.computeIfAbsent(entity, e -> new ItemStackHandler(4));
        return Optional.of(() -> handler);
    }
}

/*
 * Decides whether an item stack is a heavy weapon, counts such weapons across a player's slots,
 * and drops whatever exceeds a configured maximum. A stack is judged by its configured item id, by
 * the entity type stored in its block-entity data, by TaCZ gun data, and by fragments of its id
 * path; bundles are judged by their contents, recursively. enforceLimit hands out the allowance
 * slot by slot. Overflow is split off or emptied, then dropped with a pickup delay, and a
 * rate-limited action-bar message is shown, tracked in a per-player timestamp map.
 */
package fun.velrivio.ciricsbw.util;

import com.atsuishio.superbwarfare.item.gun.GunItem;
import com.tacz.guns.api.TimelessAPI;
import com.tacz.guns.api.item.IGun;
import com.tacz.guns.resource.index.CommonGunIndex;

import fun.velrivio.ciricsbw.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.IItemHandlerModifiable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public class HeavyWeaponLimiter {
    /**
     * Player UUID to the System.currentTimeMillis() value of that player's last shown limit
     * message, read and written only by sendDebouncedMessage.
     */
    private static final Map<UUID, Long> LAST_MESSAGE_TIME = new ConcurrentHashMap<>();

    /**
     * The ammo filter runs before every other check, so an item whose path contains, for example,
     * "rocket" is never heavy, even if its id is in the configured list.
     */
    public static boolean isHeavyWeapon(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        
        ResourceLocation itemKey = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemKey == null) return false;

        String itemKeyStr = itemKey.toString();
        // The path is lowercased so the fragment tests ignore case, while the full id string is
        // kept unchanged for exact matching against the config lists.
        String path = itemKey.getPath().toLowerCase();
        
        // Игнорируем снаряды/ракеты и прочие боеприпасы - проверяем только саму пусковую установку
        if (isAmmo(path)) return false;
        
        // 1. Список предметов
        List<? extends String> configuredItems = Config.COMMON.heavyWeaponItems.get();
        if (configuredItems != null && configuredItems.contains(itemKeyStr)) {
            return true;
        }

        // 2. Список сущностей (SBW)
        CustomData blockEntityData = stack.get(DataComponents.BLOCK_ENTITY_DATA);
        if (blockEntityData != null) {
            // The entity type comes from a top-level "EntityType" string, or else from the "id"
            // inside an "Entity" compound. getString yields an empty string when the key is
            // absent.
            CompoundTag tag = blockEntityData.copyTag();
            String entityType = tag.getString("EntityType");
            if (entityType.isEmpty() && tag.contains("Entity")) {
                entityType = tag.getCompound("Entity").getString("id");
            }
            
            if (!entityType.isEmpty()) {
                List<? extends String> configuredEntities = Config.COMMON.heavyWeaponEntities.get();
                if (configuredEntities != null && configuredEntities.contains(entityType)) {
                    return true;
                }
                
                // Базовые правила, действующие независимо от конфига
                String entityLower = entityType.toLowerCase();
                // These fragment rules on the lowercased entity type apply even when the
                // configured entity list is empty.
                if (entityLower.contains("type_63") || entityLower.contains("sodayo_pick_up_rocket")) {
                    return true;
                }
            }
        }

        // 3. Оружие TaCZ
        if (checkTaczGun(stack)) return true;

        // 4. Дефолтные проверки оружия SBW
        if (stack.getItem() instanceof GunItem) {
            // Only SBW gun items are tested for these path fragments, so a non-gun item named like
            // "rpg" does not count here.
            if (path.contains("rpg") || path.contains("javelin") || path.contains("igla")) {
                return true;
            }
        }

        // 5. Содержимое мешков
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            // A bundle counts as heavy when any inner stack does, and nested bundles are searched
            // through the recursion.
            for (ItemStack inside : bundle.itemsCopy()) {
                if (isHeavyWeapon(inside)) return true;
            }
        }

        return false;
    }

    /**
     * Plain substring tests on the lowercased path, so "rpg_rocket" is ammo and "rpg" is not.
     */
    private static boolean isAmmo(String path) {
        return path.contains("rocket") || 
               path.contains("missile") || 
               path.contains("ammo") || 
               path.contains("shell") ||
               path.contains("grenade") ||
               path.contains("blueprint");
    }

    private static boolean checkTaczGun(ItemStack stack) {
        // Any Throwable raised while reading gun data, including linkage errors, makes the check
        // return false.
        try {
            if (!(stack.getItem() instanceof IGun iGun)) return false;

            ResourceLocation gunId = iGun.getGunId(stack);
            if (gunId == null) return false;

            String gunIdStr = gunId.toString();

            // With restrictTaczRpg off, no TaCZ gun counts, not even one whose id is in the
            // configured list.
            if (!Config.COMMON.restrictTaczRpg.get()) return false;
            
            // Белый список оружий
            List<? extends String> taczGunIds = Config.COMMON.taczHeavyWeaponGunIds.get();
            if (taczGunIds != null && taczGunIds.contains(gunIdStr)) return true;

            // Ограничиваем по пути
            String path = gunId.getPath().toLowerCase();
            if (path.contains("rpg") || path.contains("javelin")) return true;

            // Проверка типа оружия через TimelessAPI
            Optional<CommonGunIndex> gunIndex = 
                TimelessAPI.getCommonGunIndex(gunId);
            
            // Falls back to the gun type in TaCZ's common index, compared case-insensitively with
            // "rpg".
            if (gunIndex.isPresent() && "rpg".equalsIgnoreCase(gunIndex.get().getType())) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * A bundle counts the sum of its inner heavy weapons, not itself. A plain heavy stack counts
     * its stack size, so two stacked launchers count 2.
     */
    public static int getHeavyWeaponCount(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return 0;

        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        if (bundle != null) {
            int count = 0;
            for (ItemStack inside : bundle.itemsCopy()) {
                count += getHeavyWeaponCount(inside);
            }
            return count;
        }

        return isHeavyWeapon(stack) ? stack.getCount() : 0;
    }

    public static int countHeavyWeapons(Player player) {
        return countHeavyWeapons(player, true);
    }

    /**
     * includeCarried adds the stack held on the cursor in an open container. A failing Curios
     * lookup is swallowed, so only the vanilla slots are counted then.
     */
    public static int countHeavyWeapons(Player player, boolean includeCarried) {
        if (player == null) return 0;
        
        int total = 0;
        
        // 1. Основной инвентарь
        for (ItemStack stack : player.getInventory().items) {
            total += getHeavyWeaponCount(stack);
        }
        
        // 2. Вторая рука
        for (ItemStack stack : player.getInventory().offhand) {
            total += getHeavyWeaponCount(stack);
        }
        
        // 3. Броня
        for (ItemStack stack : player.getInventory().armor) {
            total += getHeavyWeaponCount(stack);
        }
        
        // 4. Предмет на курсоре (Carried item)
        if (includeCarried && player.containerMenu != null) {
            ItemStack carried = player.containerMenu.getCarried();
            total += getHeavyWeaponCount(carried);
        }

        // 5. Curios
        try {
            Optional<ICuriosItemHandler> curiosOpt = CuriosApi.getCuriosInventory(player);
            if (curiosOpt.isPresent()) {
                IItemHandlerModifiable handler = curiosOpt.get().getEquippedCurios();
                for (int i = 0; i < handler.getSlots(); i++) {
                    total += getHeavyWeaponCount(handler.getStackInSlot(i));
                }
            }
        } catch (Throwable ignored) {
            // Игнорируем, если Curios недоступен
        }
        
        return total;
    }

    public static void enforceLimit(Player player) {
        if (!Config.COMMON.limitHeavyWeapons.get()) return;
        // Nothing is enforced when the limit is off, or when the player is in creative mode and
        // creative restriction is off.
        if (player.isCreative() && !Config.COMMON.restrictCreativeHeavyWeapons.get()) return;

        int maxAllowed = Config.COMMON.maxHeavyWeapons.get();
        // countHeavyWeapons(player, true) — считает всё, что игрок несет/держит
        int total = countHeavyWeapons(player, true);
        
        if (total <= maxAllowed) return;

        // The allowance is used up in a fixed order: main hand, main inventory, offhand, armor,
        // Curios, cursor. With a maximum of 1, a launcher in hand and another in the inventory,
        // the hand keeps its launcher and the inventory slot is emptied and dropped.
        int remainingAllowed = maxAllowed;
        boolean droppedAny = false;

        // Основная рука: предмет, которым игрок прямо сейчас взаимодействует
        ItemStack mainHand = player.getMainHandItem();
        int mainHandHW = getHeavyWeaponCount(mainHand);
        if (mainHandHW > 0) {
            // A hand stack over the allowance keeps exactly the allowance, and the rest is split
            // off or taken out of its bundle and dropped.
            if (mainHandHW <= remainingAllowed) {
                remainingAllowed -= mainHandHW;
            } else {
                // The excess is split off the hand stack, or taken out of a bundle held there.
                takeExcess(mainHand, remainingAllowed).forEach(dropStack -> dropItem(player, dropStack));
                remainingAllowed = 0;
                droppedAny = true;
            }
        }

        // 1. Основной инвентарь (хотбар + 3 ряда)
        for (int i = 0; i < player.getInventory().items.size(); i++) {
            ItemStack stack = player.getInventory().items.get(i);
            // The selected hotbar slot holds the same stack object as the main hand, so this
            // identity check stops it from being counted twice.
            if (stack == mainHand) continue; // Уже обработали
            
            int hwCount = getHeavyWeaponCount(stack);
            if (hwCount > 0) {
                if (remainingAllowed > 0) {
                    if (hwCount <= remainingAllowed) {
                        remainingAllowed -= hwCount;
                    } else {
                        takeExcess(stack, remainingAllowed).forEach(dropStack -> dropItem(player, dropStack));
                        remainingAllowed = 0;
                        droppedAny = true;
                    }
                } else {
                    // Once the allowance is gone, the whole slot is copied, cleared and dropped,
                    // so a bundle leaves together with all of its contents.
                    ItemStack dropStack = stack.copy();
                    player.getInventory().items.set(i, ItemStack.EMPTY);
                    dropItem(player, dropStack);
                    droppedAny = true;
                }
            }
        }

        // 2. Вторая рука
        for (int i = 0; i < player.getInventory().offhand.size(); i++) {
            ItemStack stack = player.getInventory().offhand.get(i);
            // Only the same stack object is skipped, so an equal but separate offhand stack is
            // still counted.
            if (stack == mainHand) continue;

            int hwCount = getHeavyWeaponCount(stack);
            if (hwCount > 0) {
                if (remainingAllowed > 0) {
                    if (hwCount <= remainingAllowed) {
                        remainingAllowed -= hwCount;
                    } else {
                        takeExcess(stack, remainingAllowed).forEach(dropStack -> dropItem(player, dropStack));
                        remainingAllowed = 0;
                        droppedAny = true;
                    }
                } else {
                    ItemStack dropStack = stack.copy();
                    player.getInventory().offhand.set(i, ItemStack.EMPTY);
                    dropItem(player, dropStack);
                    droppedAny = true;
                }
            }
        }

        // 3. Броня
        for (int i = 0; i < player.getInventory().armor.size(); i++) {
            ItemStack stack = player.getInventory().armor.get(i);
            int hwCount = getHeavyWeaponCount(stack);
            if (hwCount > 0) {
                if (remainingAllowed > 0) {
                    if (hwCount <= remainingAllowed) {
                        remainingAllowed -= hwCount;
                    } else {
                        takeExcess(stack, remainingAllowed).forEach(dropStack -> dropItem(player, dropStack));
                        remainingAllowed = 0;
                        droppedAny = true;
                    }
                } else {
                    ItemStack dropStack = stack.copy();
                    player.getInventory().armor.set(i, ItemStack.EMPTY);
                    dropItem(player, dropStack);
                    droppedAny = true;
                }
            }
        }

        // 4. Curios
        try {
            Optional<ICuriosItemHandler> curiosOpt = CuriosApi.getCuriosInventory(player);
            if (curiosOpt.isPresent()) {
                IItemHandlerModifiable handler = curiosOpt.get().getEquippedCurios();
                for (int i = 0; i < handler.getSlots(); i++) {
                    // Curios slots are handled like the vanilla ones but emptied through the
                    // handler. An exception here is swallowed and skips the remaining Curios
                    // slots.
                    ItemStack stack = handler.getStackInSlot(i);
                    int hwCount = getHeavyWeaponCount(stack);
                    if (hwCount > 0) {
                        if (remainingAllowed > 0) {
                            if (hwCount <= remainingAllowed) {
                                remainingAllowed -= hwCount;
                            } else {
                                takeExcess(stack, remainingAllowed).forEach(dropStack -> dropItem(player, dropStack));
                                remainingAllowed = 0;
                                droppedAny = true;
                            }
                        } else {
                            ItemStack dropStack = stack.copy();
                            handler.setStackInSlot(i, ItemStack.EMPTY);
                            dropItem(player, dropStack);
                            droppedAny = true;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // 5. Предмет на курсоре (Carried item)
        if (player.containerMenu != null) {
            // The cursor stack comes last, so it keeps weapons only if the slots before it left
            // some allowance.
            ItemStack carried = player.containerMenu.getCarried();
            int hwCount = getHeavyWeaponCount(carried);
            if (hwCount > 0) {
                if (remainingAllowed > 0) {
                    if (hwCount <= remainingAllowed) {
                        remainingAllowed -= hwCount;
                    } else {
                        takeExcess(carried, remainingAllowed).forEach(dropStack -> dropItem(player, dropStack));
                        droppedAny = true;
                    }
                } else {
                    ItemStack dropStack = carried.copy();
                    player.containerMenu.setCarried(ItemStack.EMPTY);
                    dropItem(player, dropStack);
                    droppedAny = true;
                }
            }
        }
        
        // At most one message per call, and sendDebouncedMessage may still suppress it.
        if (droppedAny) {
            sendDebouncedMessage(player, "§cВы не можете нести более одного тяжёлого оружия! Лишнее оружие сброшено.");
        }
    }

    /**
     * Splits off what lies over keep heavy weapons: the excess count of a plain stack, or, for a
     * bundle, the inner stacks (or their excess) past the allowance, which leave the bundle.
     */
    private static List<ItemStack> takeExcess(ItemStack stack, int keep) {
        BundleContents bundle = stack.get(DataComponents.BUNDLE_CONTENTS);
        // For a plain stack, split removes count minus keep and leaves keep in place; a stack of 3
        // with keep 1 returns 2 and keeps 1.
        if (bundle == null) return List.of(stack.split(stack.getCount() - keep));
        List<ItemStack> kept = new ArrayList<>();
        List<ItemStack> excess = new ArrayList<>();
        // The allowance shrinks by what each inner stack keeps. Take a bundle of [launcher x1,
        // bread, launcher x2] with keep 1: the first launcher uses the allowance, the bread counts
        // 0, and the second stack is split whole, becomes empty and is left out of kept.
        for (ItemStack inside : bundle.itemsCopy()) {
            int count = getHeavyWeaponCount(inside);
            if (count > keep) excess.addAll(takeExcess(inside, keep));
            keep -= Math.min(count, keep);
            if (!inside.isEmpty()) kept.add(inside);
        }
        // The bundle component is replaced with the stacks that stayed, so the split-off items no
        // longer sit inside it.
        stack.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(kept));
        return excess;
    }

    private static void dropItem(Player player, ItemStack stack) {
        if (stack == null || stack.isEmpty()) return;
        // The item is dropped without scattering. A pickup delay of 40 ticks (2 seconds) keeps the
        // player from grabbing it back at once.
        ItemEntity dropEntity = player.drop(stack, false);
        if (dropEntity != null) {
            // Задержка перед подбором выброшенного предмета
            dropEntity.setPickUpDelay(40);
        }
    }

    public static void sendDebouncedMessage(Player player, String message) {
        long now = System.currentTimeMillis();
        Long last = LAST_MESSAGE_TIME.get(player.getUUID());
        // The timestamp is updated only when a message is shown. Messages at 0 ms and 1000 ms show
        // only the first, and a message at 1600 ms shows again.
        if (last == null || (now - last) > 1500) {
            player.displayClientMessage(Component.literal(message), true);
            LAST_MESSAGE_TIME.put(player.getUUID(), now);
        }
    }
}

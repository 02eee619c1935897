/*
 * Runs an arming delay for a mine entity, with the entity itself holding the armed flag and tick
 * counter. Each server tick the entity calls tickArming with its current state and stores the
 * returned flag; the counter goes back through the setter. The two values are saved to and read
 * from the entity's tag under fixed keys. A tag that lacks these keys loads as already armed, with
 * the counter at the full delay.
 */
package fun.velrivio.ciricsbw.util;

import fun.velrivio.ciricsbw.Config;

import java.util.function.IntConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public final class AntiTankMineHelper {

    public static final String NBT_KEY_ARMED = "CiricSbwArmed";
    public static final String NBT_KEY_ARMING_TICKS = "CiricSbwArmingTicks";

    private AntiTankMineHelper() {}

    public static boolean isArmingDelayEnabled() {
        return Config.COMMON.enableAntiTankMineArmingDelay.get();
    }

    public static int getRequiredArmingTicks() {
        // Negative seconds are clamped to 0, then converted at 20 ticks per second, so 3 seconds
        // gives 60 ticks.
        return Math.max(0, Config.COMMON.antiTankMineArmingDelaySeconds.get()) * 20;
    }

    /**
     * Client calls return the flag unchanged and count nothing. With the delay off, or once armed,
     * the result is true without touching the counter.
     */
    public static boolean tickArming(Entity entity, boolean armed, int currentTicks, IntConsumer ticksSetter) {
        if (entity.level().isClientSide()) return armed;
        if (!isArmingDelayEnabled()) return true;
        if (armed) return true;

        // With 60 required ticks, a call with currentTicks 59 stores 60 and arms. The click plays
        // only on that call, because later calls return early on armed.
        int next = currentTicks + 1;
        ticksSetter.accept(next);

        if (next >= getRequiredArmingTicks()) {
            if (Config.COMMON.antiTankMineArmingSound.get()) {
                entity.level().playSound(
                        null,
                        BlockPos.containing(entity.position()),
                        SoundEvents.LEVER_CLICK,
                        SoundSource.BLOCKS,
                        0.8F,
                        0.6F
                );
            }
            return true;
        }

        return false;
    }

    public static void saveArmingData(CompoundTag compound, boolean armed, int armingTicks) {
        compound.putBoolean(NBT_KEY_ARMED, armed);
        compound.putInt(NBT_KEY_ARMING_TICKS, armingTicks);
    }

    public static boolean readArmed(CompoundTag compound) {
        if (compound.contains(NBT_KEY_ARMED)) {
            return compound.getBoolean(NBT_KEY_ARMED);
        }
        return true;
    }

    public static int readArmingTicks(CompoundTag compound) {
        if (compound.contains(NBT_KEY_ARMING_TICKS)) {
            return compound.getInt(NBT_KEY_ARMING_TICKS);
        }
        return getRequiredArmingTicks();
    }
}

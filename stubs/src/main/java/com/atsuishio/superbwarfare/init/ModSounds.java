// Stand-in for SuperbWarfare's sounds.
package com.atsuishio.superbwarfare.init;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    private static final SoundEvent VEHICLE_STRIKE_SOUND = SoundEvent.of("superbwarfare:vehicle_strike");
    public static final Supplier<SoundEvent> VEHICLE_STRIKE = () -> VEHICLE_STRIKE_SOUND;

    private ModSounds() {}
}

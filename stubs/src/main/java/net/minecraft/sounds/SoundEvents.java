// Stand-in for Minecraft's SoundEvents: the sounds the code plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    /**
     * These are direct holders, not Minecraft's registered references.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(SoundEvent.of("block.note_block.bass"));
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = Holder.direct(SoundEvent.of("block.note_block.pling"));
    public static final SoundEvent LEVER_CLICK = SoundEvent.of("block.lever.click");

    private SoundEvents() {}
}

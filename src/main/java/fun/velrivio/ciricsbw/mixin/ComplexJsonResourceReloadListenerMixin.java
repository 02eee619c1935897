/*
 * Hooks the end of the reload listener's prepare step so the mod's CustomDataLoader runs once the
 * main data set has been prepared.
 */
package fun.velrivio.ciricsbw.mixin;

import com.atsuishio.superbwarfare.data.ComplexJsonResourceReloadListener;
import com.atsuishio.superbwarfare.data.DataLoader;

import fun.velrivio.ciricsbw.data.CustomDataLoader;

import java.util.Map;

import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.profiling.ProfilerFiller;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ComplexJsonResourceReloadListener.class)
public abstract class ComplexJsonResourceReloadListenerMixin {

    /**
     * Shadowed map of this listener instance, compared by reference below.
     */
    @Shadow @Final private Map<String, DataLoader.GeneralData<?>> data;

    @Inject(method = "prepare", at = @At("RETURN"))
    private void ciricsbw$onPrepareFinished(ResourceManager pResourceManager, ProfilerFiller pProfiler,
                                            CallbackInfoReturnable<Object> cir) {
        // The test is by reference: the callback fires only for the listener whose map is the very
        // object returned by DataLoader.INSTANCE, not for any other instance of this class.
        if (this.data == DataLoader.INSTANCE.getLOADED_DATA()) {
            CustomDataLoader.onDatapackLoadFinished();
        }
    }
}

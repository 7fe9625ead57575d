/*
 * Extends the backport copper golem with sorting memory, meaning an input and insertion-ordered
 * destinations that are saved to and loaded from entity NBT, and with weathering changes. On its
 * first server AI step the golem gets new pathfinding costs and loses its transport cooldown
 * memory. On the server every 20 ticks, and once per weather state, a schedule set under the
 * untouched default config range is pulled down to a shorter range. Using honeycomb stores the -2
 * sentinel in nextWeatheringTick, and the audit and accelerateWeathering then leave the golem
 * unchanged.
 */
package com.brarobex.mixin;

import com.brarobex.CopperGolemWeatheringAccess;
import com.brarobex.SortingMemory;
import com.github.smallinger.copperagebackport.ModMemoryTypes;
import com.github.smallinger.copperagebackport.config.CommonConfig;
import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = CopperGolemEntity.class, remap = false)
public abstract class CopperGolemEntityMixin implements SortingMemory, CopperGolemWeatheringAccess {
    /**
     * Sentinel written into the shadowed nextWeatheringTick to mark a waxed golem.
     */
    @Unique private static final long SORTING_PATCH_WAXED = -2L;
    /**
     * The audit acts only when the configured range equals exactly these two values; any
     * customised range leaves schedules alone.
     */
    @Unique private static final int SORTING_PATCH_ORIGINAL_DEFAULT_FROM = 504_000;
    @Unique private static final int SORTING_PATCH_ORIGINAL_DEFAULT_TO = 552_000;
    /**
     * New schedules are drawn between these bounds relative to the current game time.
     */
    @Unique private static final int SORTING_PATCH_INTENDED_FROM = 168_000;
    @Unique private static final int SORTING_PATCH_INTENDED_TO = 184_000;

    @Shadow private long nextWeatheringTick;

    @Unique private final LinkedHashSet<BlockPos> sortingPatch$destinations = new LinkedHashSet<>();
    @Unique private BlockPos sortingPatch$input;
    /**
     * Not saved, so the setup in customServerAiStep runs again on each fresh instance, including
     * after a reload.
     */
    @Unique private boolean sortingPatch$assignmentAwake;
    @Unique private boolean sortingPatch$returningHeldItem;
    @Unique private boolean sortingPatch$weatherScheduleAudited;
    @Unique private WeatheringCopper.WeatherState sortingPatch$lastWeatherState;

    @Inject(method = "customServerAiStep", at = @At("HEAD"), remap = true)
    private void sortingPatch$wakeAssignment(CallbackInfo ci) {
        CopperGolemEntity golem = (CopperGolemEntity) (Object) this;
        // Runs once per instance.
        if (sortingPatch$assignmentAwake) return;
        sortingPatch$assignmentAwake = true;
        // A malus of -1 makes fences impassable, while 0 lets closed wooden doors, open doors and
        // trapdoors be pathed through at no extra cost.
        golem.m_21441_(BlockPathTypes.FENCE, -1.0F);
        golem.m_21441_(BlockPathTypes.DOOR_WOOD_CLOSED, 0.0F);
        golem.m_21441_(BlockPathTypes.DOOR_OPEN, 0.0F);
        golem.m_21441_(BlockPathTypes.TRAPDOOR, 0.0F);
        // Erasing the cooldown memory lets the golem start transporting right away.
        golem.m_6274_().m_21936_(ModMemoryTypes.TRANSPORT_ITEMS_COOLDOWN_TICKS.get());
    }

    @Inject(method = "tick", at = @At("TAIL"), remap = true)
    private void sortingPatch$auditWeatheringSchedule(CallbackInfo ci) {
        CopperGolemEntity golem = (CopperGolemEntity) (Object) this;
        // Server only, and only when the golem's tick count is a multiple of 20.
        if (golem.m_9236_().m_5776_() || golem.f_19797_ % 20 != 0) return;
        WeatheringCopper.WeatherState state = golem.getWeatherState();
        // A state change re-enables the audit, so each new stage's schedule is checked once.
        if (state != sortingPatch$lastWeatherState) {
            sortingPatch$lastWeatherState = state;
            sortingPatch$weatherScheduleAudited = false;
        }
        // While waxed, the flag stays cleared so the schedule is audited again once the field
        // leaves the sentinel.
        if (nextWeatheringTick == SORTING_PATCH_WAXED) {
            sortingPatch$weatherScheduleAudited = false;
            return;
        }
        // Oxidized golems cannot advance further, and other negative values such as the -1 from
        // accelerateWeathering are not a pending time.
        if (state == WeatheringCopper.WeatherState.OXIDIZED
                || nextWeatheringTick < 0L
                || sortingPatch$weatherScheduleAudited) return;

        // Set before the config check, so with a custom config nothing is rechecked until the
        // state changes.
        sortingPatch$weatherScheduleAudited = true;
        if (CommonConfig.weatheringTickFrom() != SORTING_PATCH_ORIGINAL_DEFAULT_FROM
                || CommonConfig.weatheringTickTo() != SORTING_PATCH_ORIGINAL_DEFAULT_TO) return;

        long now = golem.m_9236_().m_46467_();
        // Only shortens: now 1000 with next 501000 is 500000 away, above 184000, so it becomes
        // 1000 plus 168000..184000; a 170000 gap is kept.
        if (nextWeatheringTick - now > SORTING_PATCH_INTENDED_TO) {
            nextWeatheringTick = now + golem.m_217043_().m_216332_(
                    SORTING_PATCH_INTENDED_FROM,
                    SORTING_PATCH_INTENDED_TO);
        }
    }

    @Inject(method = "mobInteract", at = @At("HEAD"), cancellable = true, remap = true)
    private void sortingPatch$waxWithHoneycomb(
            Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        CopperGolemEntity golem = (CopperGolemEntity) (Object) this;
        ItemStack held = player.m_21120_(hand);
        // Other items, or an already waxed golem, fall through to the normal interaction.
        if (!held.m_150930_(Items.f_42784_) || nextWeatheringTick == SORTING_PATCH_WAXED) return;
        Level level = golem.m_9236_();
        // The server plays the sound and level event, sets the sentinel and uses one honeycomb
        // unless the player has instant-build abilities.
        if (!level.m_5776_()) {
            level.m_6269_(null, golem, SoundEvents.f_144178_, golem.m_5720_(), 1.0F, 1.0F);
            level.m_5898_(null, 3003, golem.m_20183_(), 0);
            nextWeatheringTick = SORTING_PATCH_WAXED;
            sortingPatch$weatherScheduleAudited = false;
            if (!player.m_150110_().f_35937_) held.m_41774_(1);
        }
        // Cancels the normal interaction on both sides; sidedSuccess gives SUCCESS on the client
        // and CONSUME on the server.
        cir.setReturnValue(InteractionResult.m_19078_(level.m_5776_()));
    }

    @Override
    public boolean sortingPatch$accelerateWeathering() {
        CopperGolemEntity golem = (CopperGolemEntity) (Object) this;
        if (nextWeatheringTick == SORTING_PATCH_WAXED) return false;
        WeatheringCopper.WeatherState next = switch (golem.getWeatherState()) {
            case UNAFFECTED -> WeatheringCopper.WeatherState.EXPOSED;
            case EXPOSED -> WeatheringCopper.WeatherState.WEATHERED;
            case WEATHERED -> WeatheringCopper.WeatherState.OXIDIZED;
            case OXIDIZED -> null;
        };
        if (next == null) return false;
        golem.setWeatherState(next);
        nextWeatheringTick = next == WeatheringCopper.WeatherState.OXIDIZED ? 0L : -1L;
        sortingPatch$lastWeatherState = next;
        sortingPatch$weatherScheduleAudited = false;
        return true;
    }

    /**
     * Stores an immutable copy; lookups and removal use coordinate equality, so a mutable argument
     * still matches.
     */
    @Override public void sortingPatch$remember(BlockPos pos) { sortingPatch$destinations.add(pos.m_7949_()); }
    @Override public boolean sortingPatch$remembers(BlockPos pos) { return sortingPatch$destinations.contains(pos); }
    @Override public void sortingPatch$forget(BlockPos pos) { sortingPatch$destinations.remove(pos); }
    /**
     * Returns a copy in insertion order, so callers may change it without touching the stored set.
     */
    @Override public List<BlockPos> sortingPatch$getDestinations() { return new ArrayList<>(sortingPatch$destinations); }
    @Override public BlockPos sortingPatch$getInput() { return sortingPatch$input; }
    @Override public void sortingPatch$setInput(BlockPos pos) { sortingPatch$input = pos == null ? null : pos.m_7949_(); }
    @Override public boolean sortingPatch$isReturningHeldItem() { return sortingPatch$returningHeldItem; }
    @Override public void sortingPatch$setReturningHeldItem(boolean returning) { sortingPatch$returningHeldItem = returning; }

    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"), remap = true)
    private void sortingPatch$save(CompoundTag tag, CallbackInfo ci) {
        // The input is written only when set; each destination becomes a compound holding its
        // packed position under "Pos".
        if (sortingPatch$input != null) tag.m_128356_("SortingPatchInput", sortingPatch$input.m_121878_());
        ListTag memories = new ListTag();
        sortingPatch$destinations.forEach(pos -> {
            CompoundTag chest = new CompoundTag();
            chest.m_128356_("Pos", pos.m_121878_());
            memories.add(chest);
        });
        tag.m_128365_("SortingPatchDestinations", memories);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"), remap = true)
    private void sortingPatch$load(CompoundTag tag, CallbackInfo ci) {
        // A missing key clears the input, and destinations are cleared first, so loading replaces
        // the state instead of merging it.
        sortingPatch$input = tag.m_128441_("SortingPatchInput") ? BlockPos.m_122022_(tag.m_128454_("SortingPatchInput")) : null;
        sortingPatch$destinations.clear();
        // 10 is the compound tag type id
        ListTag memories = tag.m_128437_("SortingPatchDestinations", 10);
        for (int i = 0; i < memories.size(); i++) {
            CompoundTag chest = memories.m_128728_(i);
            sortingPatch$destinations.add(BlockPos.m_122022_(chest.m_128454_("Pos")));
        }
    }
}

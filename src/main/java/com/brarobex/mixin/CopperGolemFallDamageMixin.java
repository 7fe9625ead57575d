/*
 * Cancels fall damage for copper golems at the head of LivingEntity.causeFallDamage by resetting
 * the accumulated fall value and returning false; every other living entity runs the normal
 * method.
 */
package com.brarobex.mixin;

import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class CopperGolemFallDamageMixin {
    @Inject(method = "causeFallDamage", at = @At("HEAD"), cancellable = true)
    private void sortingPatch$preventCopperGolemFallDamage(
            float distance, float multiplier, DamageSource source, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof CopperGolemEntity golem) {
            // Zeroing this stops the fall value from carrying over into later landings.
            golem.f_19789_ = 0.0F;
            cir.setReturnValue(false);
        }
    }
}

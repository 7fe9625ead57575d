// Stand-in for Minecraft's SoundEvents (not the real class): a sound is only its name here.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final String f_144178_ = "item.honeycomb.wax_on";

    private SoundEvents() {
    }
}

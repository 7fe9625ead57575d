// Stand-in for Minecraft's ParticleTypes (not the real class): a particle type is only its name here.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleTypes f_123769_ = new ParticleTypes("splash");

    private final String name;

    private ParticleTypes(String name) { this.name = name; }

    @Override public String toString() { return name; }
}

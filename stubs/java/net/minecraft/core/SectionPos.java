// Stand-in for Minecraft's SectionPos (not the real class).
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    public static int m_123171_(int block) { return block >> 4; }
}

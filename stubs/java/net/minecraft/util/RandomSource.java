// Stand-in for Minecraft's RandomSource (not the real interface).
package net.minecraft.util;

import java.util.Random;

public final class RandomSource {
    private final Random random = new Random();

    public int m_216332_(int min, int max) { return min + random.nextInt(max - min + 1); }
}

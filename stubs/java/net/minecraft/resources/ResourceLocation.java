// Stand-in for Minecraft's ResourceLocation (not the real class).
package net.minecraft.resources;

public record ResourceLocation(String m_135827_, String m_135815_) {
    public static ResourceLocation parse(String id) {
        // Unlike Minecraft, this accepts any characters and never throws for an invalid id.
        int colon = id.indexOf(':');
        return colon < 0 ? new ResourceLocation("minecraft", id)
                : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override public String toString() { return m_135827_ + ":" + m_135815_; }
}

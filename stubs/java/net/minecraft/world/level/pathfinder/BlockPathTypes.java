// Stand-in for Minecraft's BlockPathTypes (not the real enum): a negative malus is impassable.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED(-1.0F), OPEN(0.0F), WALKABLE(0.0F), FENCE(-1.0F), DOOR_WOOD_CLOSED(-1.0F), DOOR_OPEN(0.0F), TRAPDOOR(0.0F);

    public final float defaultMalus;

    BlockPathTypes(float defaultMalus) { this.defaultMalus = defaultMalus; }
}

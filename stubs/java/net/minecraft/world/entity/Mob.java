// Stand-in for Minecraft's Mob (not the real class): pathfinding malus, navigation, interaction and the AI step.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public class Mob extends LivingEntity {
    private final Map<BlockPathTypes, Float> malus = new EnumMap<>(BlockPathTypes.class);
    private final PathNavigation navigation;

    public Mob(Level level) {
        super(level);
        this.navigation = createNavigation(level);
    }

    protected PathNavigation createNavigation(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation m_21573_() { return navigation; }

    public void m_21441_(BlockPathTypes type, float value) { malus.put(type, value); }

    public float getPathfindingMalus(BlockPathTypes type) { return malus.getOrDefault(type, type.defaultMalus); }

    /**
     * Empty here; Minecraft's sets the slot's drop chance so its item always drops on death.
     */
    public void m_21508_(EquipmentSlot slot) {
    }

    public InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    protected void m_8024_() {
    }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_()) return;
        m_8024_();
        navigation.m_7638_();
    }
}

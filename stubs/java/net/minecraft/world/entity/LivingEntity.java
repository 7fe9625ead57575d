// Stand-in for Minecraft's LivingEntity (not the real class): health, held items, a brain and fall damage.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private final Brain brain = new Brain();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health = 20.0F;
    private boolean jumping;

    public LivingEntity(Level level) { super(level); }

    public Brain m_6274_() { return brain; }
    public float getHealth() { return health; }
    public void m_6862_(boolean jumping) { this.jumping = jumping; }

    public ItemStack m_21120_(InteractionHand hand) {
        return equipment.getOrDefault(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, ItemStack.f_41583_);
    }

    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** Plain fall damage: each block fallen past the third hurts one point. */
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        int damage = (int) Math.ceil((distance - 3.0F) * multiplier);
        if (damage <= 0) return false;
        // Health is lowered directly here; Minecraft's passes the damage through hurt, so armor,
        // invulnerability and death apply there but not here.
        health -= damage;
        return true;
    }
}

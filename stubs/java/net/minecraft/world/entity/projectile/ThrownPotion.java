// Stand-in for Minecraft's ThrownPotion (not the real class): carries its potion stack and reports its hit.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public class ThrownPotion extends Entity {
    private final ItemStack item;

    public ThrownPotion(Level level, ItemStack item) {
        super(level);
        this.item = item;
    }

    public ItemStack m_7846_() { return item; }

    /** The potion lands: Forge posts the impact, then the projectile is gone. */
    public void hit(HitResult result) {
        m_6034_(result.m_82450_().f_82479_, result.m_82450_().f_82480_, result.m_82450_().f_82481_);
        MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, result));
        m_9236_().removeEntity(this);
    }
}

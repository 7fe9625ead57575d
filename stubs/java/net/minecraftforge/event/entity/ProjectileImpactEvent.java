// Stand-in for Forge's ProjectileImpactEvent (not the real class).
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;

public class ProjectileImpactEvent {
    private final Entity projectile;
    private final HitResult result;

    public ProjectileImpactEvent(Entity projectile, HitResult result) {
        this.projectile = projectile;
        this.result = result;
    }

    public Entity getProjectile() { return projectile; }

    public HitResult getRayTraceResult() { return result; }
}

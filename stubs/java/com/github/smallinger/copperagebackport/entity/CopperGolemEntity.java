// Stand-in for the backport's CopperGolemEntity (a small replacement written from the mod's calls, not the real
// class): weathers on a schedule from CommonConfig and moves items between containers from its AI step.
package com.github.smallinger.copperagebackport.entity;

import com.github.smallinger.copperagebackport.ModMemoryTypes;
import com.github.smallinger.copperagebackport.block.CopperChestBlock;
import com.github.smallinger.copperagebackport.config.CommonConfig;
import com.github.smallinger.copperagebackport.entity.ai.behavior.TransportItemsBetweenContainers;
import com.github.smallinger.copperagebackport.entity.ai.navigation.CopperGolemNavigation;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.WeatheringCopper.WeatherState;

public class CopperGolemEntity extends PathfinderMob {
    /** -1: not scheduled yet; -2: never weathers (waxed). */
    private long nextWeatheringTick = -1L;
    private WeatherState weatherState = WeatherState.UNAFFECTED;
    private CopperGolemState state = CopperGolemState.IDLE;
    private BlockPos openedChestPos;
    private final TransportItemsBetweenContainers transportItems = new TransportItemsBetweenContainers(1.0F,
            block -> block.m_60734_() instanceof CopperChestBlock,
            block -> block.m_60734_() instanceof ChestBlock && !(block.m_60734_() instanceof CopperChestBlock), 32, 8);

    public CopperGolemEntity(Level level) { super(level); }

    @Override protected PathNavigation createNavigation(Level level) { return new CopperGolemNavigation(this, level); }

    public WeatherState getWeatherState() { return weatherState; }
    public void setWeatherState(WeatherState weatherState) { this.weatherState = weatherState; }
    public long getNextWeatheringTick() { return nextWeatheringTick; }
    public CopperGolemState getState() { return state; }
    public void setState(CopperGolemState state) { this.state = state; }
    public BlockPos getOpenedChestPos() { return openedChestPos; }
    public void setOpenedChestPos(BlockPos pos) { this.openedChestPos = pos; }
    public void clearOpenedChestPos() { this.openedChestPos = null; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (m_9236_().m_5776_() || weatherState == WeatherState.OXIDIZED || nextWeatheringTick == -2L) return;
        long now = m_9236_().m_46467_();
        if (nextWeatheringTick == -1L) {
            nextWeatheringTick = now + m_217043_().m_216332_(CommonConfig.weatheringTickFrom(), CommonConfig.weatheringTickTo());
        } else if (now >= nextWeatheringTick) {
            weatherState = WeatherState.values()[weatherState.ordinal() + 1];
            nextWeatheringTick = -1L;
        }
    }

    /** The brain's step: the transport cooldown counts down; without one, the transport behaviour runs. */
    @Override protected void m_8024_() {
        // Minecraft mobs that use a Brain tick it here and let it start and stop behaviours. This
        // stub instead counts the cooldown memory down by hand and calls the transport behaviour
        // directly, so no other behaviour ever runs.
        var cooldownType = ModMemoryTypes.TRANSPORT_ITEMS_COOLDOWN_TICKS.get();
        Integer cooldown = m_6274_().getMemory(cooldownType).orElse(null);
        if (cooldown != null) {
            if (cooldown <= 1) m_6274_().m_21936_(cooldownType);
            else m_6274_().m_21879_(cooldownType, cooldown - 1);
        } else if (m_9236_() instanceof ServerLevel level) {
            transportItems.tick(level, this);
        }
    }

    @Override public InteractionResult m_6071_(Player player, InteractionHand hand) { return super.m_6071_(player, hand); }

    @Override public void m_7380_(CompoundTag tag) {
        tag.putString("weather_state", weatherState.name());
        tag.m_128356_("next_weather_age", nextWeatheringTick);
    }

    @Override public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("weather_state")) weatherState = WeatherState.valueOf(tag.getString("weather_state"));
        if (tag.m_128441_("next_weather_age")) nextWeatheringTick = tag.m_128454_("next_weather_age");
    }
}

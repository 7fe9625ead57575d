/*
 * Sets up the mod's event wiring and makes thrown water potions age copper. The constructor
 * subscribes four handlers. Common setup hands SortingChunkTickets.restore to Forge as the
 * forced-chunk callback, and each tag reload empties the SortingCategories profile cache. Each
 * server level's end of tick calls SortingChunkTickets.maintain, and projectile impacts drive the
 * weathering path. That path advances nearby copper golems through CopperGolemWeatheringAccess,
 * then passes blocks within 4 blocks of the impact to advanceCopperBlock, which asks
 * nextCopperState for each block's next stage.
 */
package com.brarobex;

import com.github.smallinger.copperagebackport.entity.CopperGolemEntity;
import com.github.smallinger.copperagebackport.registry.ModBlocks;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.WeatheringCopper;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.world.ForgeChunkManager;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(BraroBex.MOD_ID)
public final class BraroBex {
	public static final String MOD_ID = "brarobex";
	public static final Logger LOGGER = LogUtils.getLogger();

	public BraroBex() {
		var modBus = FMLJavaModLoadingContext.get().getModEventBus();
		modBus.addListener(this::sortingPatch$commonSetup);
		MinecraftForge.EVENT_BUS.addListener(this::sortingPatch$onProjectileImpact);
		MinecraftForge.EVENT_BUS.addListener(this::sortingPatch$onTagsUpdated);
		MinecraftForge.EVENT_BUS.addListener(this::sortingPatch$onLevelTick);
	}

	private void sortingPatch$commonSetup(FMLCommonSetupEvent event) {
		// enqueueWork runs the registration on the main thread instead of during parallel mod
		// setup.
		event.enqueueWork(() -> ForgeChunkManager.setForcedChunkLoadingCallback(MOD_ID, SortingChunkTickets::restore));
	}

	private void sortingPatch$onTagsUpdated(TagsUpdatedEvent event) {
		// Profiles are built from item tags, so cached ones may be stale after a reload; clearing
		// lets the next lookup rebuild them.
		SortingCategories.clearCache();
	}

	private void sortingPatch$onLevelTick(TickEvent.LevelTickEvent event) {
		// Level ticks fire in two phases and on client levels too; these checks limit maintain to
		// one call per server level per tick.
		if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
			SortingChunkTickets.maintain(level);
		}
	}

	// A thrown water potion advances the weathering of nearby copper golems and copper blocks.
	private void sortingPatch$onProjectileImpact(ProjectileImpactEvent event) {
		// Only potions in a server level go on; nothing changes on the client.
		if (!(event.getProjectile() instanceof ThrownPotion potion) || !(potion.m_9236_() instanceof ServerLevel level)) {
			return;
		}

		ItemStack potionStack = potion.m_7846_();
		// Both the stack's item and its potion type must match, so any other pairing of item and
		// potion returns here.
		if (!potionStack.m_150930_(Items.f_42736_) || PotionUtils.m_43579_(potionStack) != Potions.f_43599_) {
			return;
		}

		Vec3 impact = event.getRayTraceResult().m_82450_();
		// The box reaches 4 blocks each way and the filter keeps golems with squared distance at
		// most 16, a radius of 4: a golem 3 blocks away passes (9), one 4.5 away on an axis is
		// inside the box but fails (20.25).
		for (CopperGolemEntity golem : level.m_6443_(CopperGolemEntity.class,
				new AABB(impact, impact).m_82400_(4.0),
				entity -> entity.m_20238_(impact) <= 16.0)) {
			// Particles appear only when the golem reports that its weathering advanced.
			if (((CopperGolemWeatheringAccess) golem).sortingPatch$accelerateWeathering()) {
				level.m_8767_(ParticleTypes.f_123769_, golem.m_20185_(), golem.m_20186_() + 0.6, golem.m_20189_(),
						18, 0.35, 0.45, 0.35, 0.08);
			}
		}

		// Shared by every call for this impact, so a block reached both directly and as another
		// block's partner advances only once.
		Set<BlockPos> processed = new HashSet<>();
		// A one-element array lets the nested calls and their lambdas share and decrement one
		// budget; at up to 3 particles per block, 96 covers 32 blocks, and later blocks still
		// weather without particles.
		int[] particleBudget = new int[] { 96 };
		BlockPos min = BlockPos.m_274561_(impact.f_82479_ - 4.0, impact.f_82480_ - 4.0, impact.f_82481_ - 4.0);
		BlockPos max = BlockPos.m_274561_(impact.f_82479_ + 4.0, impact.f_82480_ + 4.0, impact.f_82481_ + 4.0);
		// The cube from min to max holds the sphere, and the distance check trims its corners to
		// the same radius-4 sphere used for golems.
		for (BlockPos candidate : BlockPos.m_121940_(min, max)) {
			if (candidate.m_203193_(impact) <= 16.0) {
				// The candidate goes through m_7949_() because origin is stored in processed and
				// must stay fixed after the call.
				sortingPatch$advanceCopperBlock(level, candidate.m_7949_(), processed, particleBudget);
			}
		}
	}

	/**
	 * Moves one weathering block, along with its chest or two-tall partner, one stage on while
	 * keeping block entity data; does nothing if origin was already processed or has no next
	 * stage.
	 */
	private static void sortingPatch$advanceCopperBlock(ServerLevel level, BlockPos origin, Set<BlockPos> processed,
			int[] particleBudget) {
		if (processed.contains(origin)) {
			return;
		}

		BlockState originState = level.m_8055_(origin);
		Optional<BlockState> originNext = sortingPatch$nextCopperState(originState);
		if (originNext.isEmpty()) {
			return;
		}

		// Double chests and two-block-tall blocks are advanced together with their other half.
		List<BlockPos> positions = new ArrayList<>();
		positions.add(origin);
		// A connected chest half finds its partner one step in the direction ChestBlock reports;
		// the partner counts only if it is the same block, otherwise origin advances alone.
		if (originState.m_61138_(ChestBlock.f_51479_) && originState.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
			BlockPos partner = origin.m_121945_(ChestBlock.m_51584_(originState));
			BlockState partnerState = level.m_8055_(partner);
			if (partnerState.m_60734_() == originState.m_60734_()) {
				positions.add(partner);
			}
		} else if (originState.m_61138_(BlockStateProperties.f_61401_)) {
			// A lower half's partner is above it, an upper half's below.
			BlockPos partner = originState.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER ?
					origin.m_7494_() :
					origin.m_7495_();
			BlockState partnerState = level.m_8055_(partner);
			if (partnerState.m_60734_() == originState.m_60734_()) {
				positions.add(partner);
			}
		}

		Map<BlockPos, BlockState> replacements = new HashMap<>();
		Map<BlockPos, CompoundTag> blockEntityData = new HashMap<>();
		for (BlockPos pos : positions) {
			// Marked even when the position cannot advance, so the radius loop never retries it.
			processed.add(pos);
			BlockState oldState = level.m_8055_(pos);
			Optional<BlockState> nextState = sortingPatch$nextCopperState(oldState);
			if (nextState.isEmpty()) {
				continue;
			}

			replacements.put(pos, nextState.get());
			BlockEntity oldEntity = level.m_7702_(pos);
			if (oldEntity != null) {
				// Captured before any state is set, because swapping the block replaces its block
				// entity and the old contents, such as a chest's items, would otherwise be lost.
				blockEntityData.put(pos, oldEntity.m_187480_());
			}
		}

		// Flag 2: send the change to clients without neighbour updates; those follow below.
		replacements.forEach((pos, state) -> level.m_7731_(pos, state, 2));
		// Data is loaded into whatever block entity now sits at each position; a position whose
		// new block has none drops its data.
		blockEntityData.forEach((pos, data) -> {
			BlockEntity replacement = level.m_7702_(pos);
			if (replacement != null) {
				replacement.m_142466_(data);
				replacement.m_6596_();
			}
		});
		// Neighbour updates wait until every half is replaced, so neither half is seen beside a
		// partner that is still the old block.
		replacements.forEach((pos, state) -> {
			level.m_6289_(pos, state.m_60734_());
			// Each block takes at most 3 from the shared budget: with 2 left it gets 2 and the
			// budget reaches 0, after which blocks get none.
			int particles = Math.min(3, particleBudget[0]);
			if (particles > 0) {
				level.m_8767_(ParticleTypes.f_123769_, pos.m_123341_() + 0.5, pos.m_123342_() + 0.6,
						pos.m_123343_() + 0.5, particles, 0.3, 0.3, 0.3, 0.05);
				particleBudget[0] -= particles;
			}
		});
	}

	/**
	 * Returns the next weathering stage with the current state's properties copied over, or empty
	 * when the block goes no further.
	 */
	private static Optional<BlockState> sortingPatch$nextCopperState(BlockState current) {
		Block currentBlock = current.m_60734_();
		// Vanilla's weathering map is tried first, and its answer wins.
		Optional<Block> vanillaNext = WeatheringCopper.m_154904_(currentBlock);
		if (vanillaNext.isPresent()) {
			return vanillaNext.map(block -> block.m_152465_(current));
		}

		// Reached only when vanilla gave no next block, so this one block is mapped by hand to the
		// mod's exposed lightning rod.
		if (currentBlock == Blocks.f_152587_) {
			return Optional.of(ModBlocks.EXPOSED_LIGHTNING_ROD.get().m_152465_(current));
		}
		if (!(currentBlock instanceof WeatheringCopper)) {
			return Optional.empty();
		}

		// Other weathering copper blocks: derive the next stage from the registry name prefix.
		ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(currentBlock);
		String path = id.m_135815_();
		// Waxed blocks stay as they are and oxidized is the last stage, so both stop here.
		if (path.startsWith("waxed_") || path.startsWith("oxidized_")) {
			return Optional.empty();
		}

		String nextPath;
		// For example copper_chest becomes exposed_copper_chest, then weathered_copper_chest, then
		// oxidized_copper_chest; a path without a stage prefix is treated as unweathered.
		if (path.startsWith("weathered_")) {
			nextPath = "oxidized_" + path.substring("weathered_".length());
		} else if (path.startsWith("exposed_")) {
			nextPath = "weathered_" + path.substring("exposed_".length());
		} else {
			nextPath = "exposed_" + path;
		}

		// The namespace is kept, so a block only moves to one from the same namespace; an absent
		// lookup, or one equal to Blocks.f_50016_, gives empty.
		ResourceLocation nextId = new ResourceLocation(id.m_135827_(), nextPath);
		return BuiltInRegistries.f_256975_.m_6612_(nextId)
				.filter(block -> block != Blocks.f_50016_)
				.map(block -> block.m_152465_(current));
	}
}

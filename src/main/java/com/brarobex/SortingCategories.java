/*
 * Classifies items for sorting by comparing cached per-item profiles. createProfile reads an
 * item's registry path and tag paths once. From them it sets family bits, a building-category bit,
 * a material name and a set of meaningful tags, and stores the result by Item in a concurrent map
 * that clearCache empties. sameCategory, sameSemanticFamily and sameMaterialFamily each compare
 * two such profiles. Every answer therefore rests on the first stack seen for each item until the
 * cache is cleared.
 */
package com.brarobex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.FishingRodItem;
import net.minecraft.world.item.FlintAndSteelItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MilkBucketItem;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.item.ShearsItem;
import net.minecraft.world.item.TieredItem;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;

public final class SortingCategories {
	/**
	 * Family bits are OR-ed into one int, and two items share a family when their masks AND to
	 * non-zero; a bucket-only item (2) and a tool-only item (8) give 0.
	 */
	private static final int FAMILY_BOOK = 1 << 0;
	private static final int FAMILY_BUCKET = 1 << 1;
	private static final int FAMILY_BREWING = 1 << 2;
	private static final int FAMILY_TOOL = 1 << 3;
	private static final int FAMILY_MUSIC_DISC = 1 << 4;
	private static final int FAMILY_FLOWER = 1 << 5;
	private static final int FAMILY_RESOURCE = 1 << 6;
	private static final int FAMILY_WOOD = 1 << 7;
	private static final int FAMILY_COMBAT = 1 << 8;
	/**
	 * Shares bit 0 with FAMILY_BOOK but lives in a separate mask, so the two never mix.
	 */
	private static final int CATEGORY_BUILDING = 1 << 0;
	/**
	 * Tag roots that mark resources; findMaterial takes the part after the slash as the material
	 * name.
	 */
	private static final Set<String> RESOURCE_TAG_ROOTS = Set.of("ingots", "nuggets", "ores", "raw_materials",
			"dusts", "plates", "gears", "rods", "wires", "storage_blocks", "gems");
	private static final Set<String> RESOURCE_FORMS = Set.of("ingot", "nugget", "ore", "dust", "plate", "gear",
			"rod", "wire", "sheet", "gem");
	/**
	 * Words dropped from an item path when deriving its material, so polished_granite_slab keeps
	 * only granite.
	 */
	private static final Set<String> FORM_WORDS = Set.of("block", "blocks", "slab", "slabs", "stair", "stairs",
			"wall", "walls", "brick", "bricks", "tile", "tiles", "pillar", "fence", "fences", "gate", "door",
			"trapdoor", "button", "pressure", "plate", "polished", "smooth", "cut", "chiseled", "cracked", "mossy",
			"raw", "ingot", "nugget", "ore", "dust", "gear", "rod", "wire", "sheet");
	/**
	 * Dropped only for flowers: red_tulip and light_blue_orchid become tulip and orchid.
	 */
	private static final Set<String> COLOR_WORDS = Set.of("white", "orange", "magenta", "light", "blue", "yellow",
			"lime", "pink", "gray", "grey", "cyan", "purple", "brown", "green", "red", "black");
	private static final Map<Item, ItemProfile> PROFILE_CACHE = new ConcurrentHashMap<>();

	private SortingCategories() {
	}

	public static void clearCache() {
		PROFILE_CACHE.clear();
	}

	public static boolean sameCategory(ItemStack first, ItemStack second) {
		ItemProfile left = profile(first);
		ItemProfile right = profile(second);
		// A shared building bit or any shared meaningful tag is enough; two items tagged
		// ingots/iron match though neither is building.
		return (left.categories() & right.categories()) != 0 || intersects(left.meaningfulTags(), right.meaningfulTags());
	}

	public static boolean sameSemanticFamily(ItemStack first, ItemStack second) {
		return (profile(first).families() & profile(second).families()) != 0;
	}

	public static boolean sameMaterialFamily(ItemStack first, ItemStack second) {
		String material = profile(first).material();
		// An empty material never matches, so items without one are never grouped by material.
		return !material.isEmpty() && material.equals(profile(second).material());
	}

	private static ItemProfile profile(ItemStack stack) {
		// Keyed by Item, not stack, so the first stack's data fixes the profile for every later
		// stack of that item.
		return PROFILE_CACHE.computeIfAbsent(stack.m_41720_(), ignored -> createProfile(stack));
	}

	private static ItemProfile createProfile(ItemStack stack) {
		Item item = stack.m_41720_();
		String path = BuiltInRegistries.f_257033_.m_7981_(item).m_135815_();
		Set<String> tags = new HashSet<>();
		// Only tag paths are kept, so ingots/copper from any namespace counts as the same tag.
		stack.m_204131_().forEach(tag -> tags.add(tag.f_203868_().m_135815_()));

		boolean flower = isFlower(stack, path, tags);
		boolean dye = tags.stream().anyMatch(tag -> hasRoot(tag, "dyes", "dye"));
		// An item with a dye tag is never a resource, even if its path holds a form word.
		boolean resource = !dye && (tags.stream().anyMatch(SortingCategories::isResourceTag) || hasResourceForm(path));
		boolean plant = flower || tags.stream().anyMatch(SortingCategories::isPlantTag);

		int families = 0;
		if (isBookFamily(path) || tags.stream().anyMatch(tag -> hasRoot(tag, "books", "spellbooks"))) {
			families |= FAMILY_BOOK;
		}
		if (item instanceof BucketItem || item instanceof MilkBucketItem || path.equals("bucket") || path.endsWith("_bucket")) {
			families |= FAMILY_BUCKET;
		}
		// Brewing membership comes from the brewing registry, not from names or tags.
		if (BrewingRecipeRegistry.isValidIngredient(stack)) {
			families |= FAMILY_BREWING;
		}
		if (item instanceof TieredItem || item instanceof ShearsItem || item instanceof FishingRodItem
				|| item instanceof FlintAndSteelItem || tags.stream().anyMatch(tag -> hasRoot(tag, "tools"))) {
			families |= FAMILY_TOOL;
		}
		if (item instanceof RecordItem || tags.stream().anyMatch(tag -> tag.contains("music_disc"))) {
			families |= FAMILY_MUSIC_DISC;
		}
		if (flower) {
			families |= FAMILY_FLOWER;
		}
		if (resource) {
			families |= FAMILY_RESOURCE;
		}
		if (isWood(stack)) {
			families |= FAMILY_WOOD;
		}
		if (isCombatEquipment(stack)) {
			families |= FAMILY_COMBAT;
		}

		// Block items are building unless they are plants or resources, so an item tagged saplings
		// or ores stays out.
		int categories = item instanceof BlockItem && !plant && !resource ? CATEGORY_BUILDING : 0;

		Set<String> meaningfulTags = new HashSet<>();
		tags.stream().filter(SortingCategories::isMeaningfulTag).forEach(meaningfulTags::add);
		// Only blocks, resources and flowers get a path-derived material; any item can still get
		// one from a resource tag.
		String material = findMaterial(path, tags, item instanceof BlockItem || resource, flower);
		return new ItemProfile(families, categories, material, Set.copyOf(meaningfulTags));
	}

	// Prefers the material named by a resource tag (e.g. "ingots/<material>"), else strips form words from the item path.
	private static String findMaterial(String path, Set<String> tags, boolean materialItem, boolean flower) {
		List<String> taggedMaterials = new ArrayList<>();
		for (String tag : tags) {
			int separator = tag.indexOf('/');
			// A tag without a slash or with an unlisted root gives nothing: ingots/copper gives
			// copper, a bare ingots tag gives none.
			if (separator <= 0 || !RESOURCE_TAG_ROOTS.contains(tag.substring(0, separator))) {
				continue;
			}
			String suffix = tag.substring(separator + 1);
			if (!suffix.isBlank()) {
				taggedMaterials.add(suffix);
			}
		}
		if (!taggedMaterials.isEmpty()) {
			// Sorting picks the alphabetically first name, so ingots/copper plus gems/amber gives
			// amber whatever the set's order.
			taggedMaterials.sort(String::compareTo);
			return taggedMaterials.get(0);
		}

		if (!materialItem && !flower) {
			return "";
		}

		// Hyphens act as separators and runs of underscores split once, so iron--block gives iron
		// and block.
		String[] words = path.replace('-', '_').split("_+");
		List<String> materialWords = new ArrayList<>();
		for (String word : words) {
			if (word.isBlank() || FORM_WORDS.contains(word) || (flower && COLOR_WORDS.contains(word))) {
				continue;
			}
			materialWords.add(word);
		}
		// When every word is a form word, as in bricks, the whole path is kept, so this branch
		// never returns empty.
		return materialWords.isEmpty() ? path : String.join("_", materialWords);
	}

	private static boolean isFlower(ItemStack stack, String path, Set<String> tags) {
		// The block's default state in that block tag decides first, then flower-like tags, then
		// whole words in the path.
		if (stack.m_41720_() instanceof BlockItem blockItem && blockItem.m_40614_().m_49966_().m_204336_(BlockTags.f_13041_)) {
			return true;
		}
		if (tags.stream().anyMatch(SortingCategories::isFlowerTag)) {
			return true;
		}
		return containsWord(path, "flower", "tulip", "orchid", "daisy", "rose", "lavender", "violet", "blossom",
				"bloom", "petal");
	}

	private static boolean isFlowerTag(String path) {
		// Plain substring tests, so these letters count anywhere in a tag path.
		return path.contains("flower") || path.contains("blossom") || path.contains("petal");
	}

	private static boolean isPlantTag(String path) {
		return isFlowerTag(path) || hasRoot(path, "saplings", "leaves", "crops", "seeds", "plants");
	}

	private static boolean isResourceTag(String path) {
		int separator = path.indexOf('/');
		// Without a slash the whole path is the root, so a bare ingots tag counts.
		String root = separator < 0 ? path : path.substring(0, separator);
		return RESOURCE_TAG_ROOTS.contains(root);
	}

	private static boolean hasResourceForm(String path) {
		for (String word : path.replace('-', '_').split("_+")) {
			if (RESOURCE_FORMS.contains(word)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isMeaningfulTag(String path) {
		return hasRoot(path, "books", "spellbooks", "tools", "armor", "armors", "weapons", "gems", "ingots",
				"nuggets", "ores", "raw_materials", "dusts", "plates", "gears", "rods", "wires", "storage_blocks",
				"foods", "food", "crops", "seeds", "honey", "spell", "flowers", "dyes");
	}

	/**
	 * A root matches itself, a slash child or an underscore extension: tools, tools/pickaxe and
	 * tools_extra match tools, toolsets does not.
	 */
	private static boolean hasRoot(String path, String... roots) {
		for (String root : roots) {
			if (path.equals(root) || path.startsWith(root + "/") || path.startsWith(root + "_")) {
				return true;
			}
		}
		return false;
	}

	private static boolean containsWord(String path, String... words) {
		// Underscore padding makes only whole words match: red_tulip has tulip, tulipwood does
		// not.
		String normalized = "_" + path.replace('-', '_') + "_";
		for (String word : words) {
			if (normalized.contains("_" + word + "_")) {
				return true;
			}
		}
		return false;
	}

	private static boolean intersects(Set<String> first, Set<String> second) {
		// Iterates the smaller set and probes the larger, so the work follows the smaller size.
		Set<String> smaller = first.size() <= second.size() ? first : second;
		Set<String> larger = smaller == first ? second : first;
		for (String value : smaller) {
			if (larger.contains(value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isBookFamily(String path) {
		// Separators are removed first, so enchanted_book and enchanted-book both read
		// enchantedbook.
		String compact = path.replace("_", "").replace("-", "");
		return compact.contains("spellbook") ||
				compact.contains("enchantedbook") ||
				compact.contains("grimoire") ||
				compact.endsWith("tome") ||
				compact.contains("magictome");
	}

	/**
	 * True if the stack is in any of these ten item tags.
	 */
	private static boolean isWood(ItemStack stack) {
		return stack.m_204117_(ItemTags.f_13182_) || stack.m_204117_(ItemTags.f_13168_)
				|| stack.m_204117_(ItemTags.f_13174_) || stack.m_204117_(ItemTags.f_13175_)
				|| stack.m_204117_(ItemTags.f_13176_) || stack.m_204117_(ItemTags.f_254662_)
				|| stack.m_204117_(ItemTags.f_13173_) || stack.m_204117_(ItemTags.f_13178_)
				|| stack.m_204117_(ItemTags.f_13170_) || stack.m_204117_(ItemTags.f_13177_);
	}

	/**
	 * Two item tags or one specific item mark combat equipment.
	 */
	private static boolean isCombatEquipment(ItemStack stack) {
		return stack.m_204117_(ItemTags.f_271388_) || stack.m_204117_(ItemTags.f_271207_)
				|| stack.m_150930_(Items.f_42740_);
	}

	/**
	 * meaningfulTags comes from Set.copyOf, so a cached profile's tag set cannot change.
	 */
	private record ItemProfile(int families, int categories, String material, Set<String> meaningfulTags) {
	}
}

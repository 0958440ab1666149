/*
 * Wraps another biome source and folds each biome it returns into one of six categories, each
 * mapped to a configured replacement biome. The codec stores both the wrapped source and the
 * category-to-biome map. The constructor rejects any map that lacks one of the six categories, so
 * getNoiseBiome always finds a non-null entry.
 */
package dev.calrinia.tcg.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;

public final class DuelBiomeSource extends BiomeSource {
	public static final MapCodec<DuelBiomeSource> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
			BiomeSource.CODEC.fieldOf("source").forGetter(source -> source.source),
			Codec.unboundedMap(Codec.STRING, Biome.CODEC).fieldOf("biomes").forGetter(source -> source.biomes)
	).apply(instance, DuelBiomeSource::new));

	private final BiomeSource source;
	private final Map<String, Holder<Biome>> biomes;

	public DuelBiomeSource(BiomeSource source, Map<String, Holder<Biome>> biomes) {
		this.source = source;
		this.biomes = Map.copyOf(biomes);
		// The check only requires these six keys. Extra keys are kept and reported by
		// collectPossibleBiomes, although category never returns them.
		for (String required : new String[]{"plains", "desert", "mountain", "beach", "ocean", "forest"}) {
			if (!biomes.containsKey(required)) {
				throw new IllegalArgumentException("Missing Duel Monsters biome: " + required);
			}
		}
	}

	@Override
	protected MapCodec<? extends BiomeSource> codec() {
		return CODEC;
	}

	@Override
	protected Stream<Holder<Biome>> collectPossibleBiomes() {
		return biomes.values().stream();
	}

	/**
	 * Tests run top to bottom and the first match wins, so a biome tagged both mountain and ocean
	 * counts as mountain. Anything unmatched, such as a taiga, falls back to plains.
	 */
	public static String category(Holder<Biome> original) {
		if (original.is(BiomeTags.IS_MOUNTAIN)) return "mountain";
		if (original.is(BiomeTags.IS_OCEAN)) return "ocean";
		if (original.is(BiomeTags.IS_BEACH) || original.is(Biomes.STONY_SHORE)) return "beach";
		if (original.is(Biomes.DESERT) || original.is(BiomeTags.IS_BADLANDS)) return "desert";
		if (original.is(Biomes.FOREST) || original.is(Biomes.BIRCH_FOREST)) return "forest";
		return "plains";
	}

	@Override
	public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler sampler) {
		// Samples the wrapped source at the same noise coordinates, then replaces the result with
		// the configured biome for its category.
		return biomes.get(category(source.getNoiseBiome(x, y, z, sampler)));
	}
}

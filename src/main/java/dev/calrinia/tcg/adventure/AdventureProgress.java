/*
 * Immutable per-player progress whose compact constructor normalises every instance. It rebuilds
 * wonStages from a bundled stage order when that set is absent, recomputes cleared from wonStages,
 * resolves pending card ids, and copies the lists. Because cleared is always recomputed, the
 * stored cleared value matters only when won_stages is missing. Stage arguments are indexes into
 * StageCatalog.ALL.
 */
package dev.calrinia.tcg.adventure;

import com.google.gson.Gson;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.deck.DeckContents;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * 每名玩家的闯关进度: 连续通关数、待发卡牌、待发套牌, 以及已击败的关卡.
 *
 * <p>没有 won_stages 的旧存档按 stage_order_1_3.json 的关卡顺序迁移.</p>
 */
public record AdventureProgress(int cleared, List<String> pendingCards, List<DeckContents> pendingDecks, Set<String> wonStages) {
    public static final AdventureProgress EMPTY = new AdventureProgress(0, List.of(), List.of(), Set.of());
    /**
     * Encoding always writes won_stages; decoding data without that key yields null, which the
     * constructor treats as a request to migrate.
     */
    public static final Codec<AdventureProgress> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.intRange(0, StageCatalog.SIZE).optionalFieldOf("cleared", 0).forGetter(AdventureProgress::cleared),
            Codec.STRING.listOf().optionalFieldOf("pending_cards", List.of()).forGetter(AdventureProgress::pendingCards),
            DeckContents.CODEC.listOf().optionalFieldOf("pending_decks", List.of()).forGetter(AdventureProgress::pendingDecks),
            Codec.STRING.listOf().optionalFieldOf("won_stages").forGetter(p -> Optional.of(List.copyOf(p.wonStages))))
            .apply(i, (cleared, cards, decks, won) -> new AdventureProgress(cleared, cards, decks,
                    won.map(HashSet::new).orElse(null))));

    public AdventureProgress(int cleared, List<String> pendingCards) {
        this(cleared, pendingCards, List.of(), null);
    }

    public AdventureProgress(int cleared, List<String> pendingCards, List<DeckContents> pendingDecks) {
        this(cleared, pendingCards, pendingDecks, null);
    }

    public AdventureProgress {
        if (wonStages == null) {
            try (var in = AdventureProgress.class.getResourceAsStream("/assets/yugiohtcg/stage_order_1_3.json")) {
                var old = new Gson().fromJson(
                        new InputStreamReader(Objects.requireNonNull(in), StandardCharsets.UTF_8),
                        String[].class);
                // Takes the first cleared names from the ordered list; for example, cleared 3
                // marks the first three as won, and a cleared value larger than the list is capped
                // at its length.
                wonStages = Set.copyOf(Arrays.asList(old).subList(0, Math.min(cleared, old.length)));
            } catch (Exception exception) {
                throw new IllegalStateException("Cannot migrate adventure progress", exception);
            }
        }
        wonStages = Set.copyOf(wonStages);
        // 连续通关数: 从第一关起连续击败的关卡数
        for (cleared = 0; cleared < StageCatalog.SIZE && wonStages.contains(StageCatalog.ALL.get(cleared).name()); cleared++) {
        }

        // 迁移: 旧存档里的待发卡牌号按注册表重新解析一次
        pendingCards = pendingCards.stream().map(CardCatalog::resolveId).toList();

        pendingDecks = List.copyOf(pendingDecks);
    }

    public boolean won(int stage) {
        return stage >= 0 && stage < StageCatalog.SIZE && wonStages.contains(StageCatalog.ALL.get(stage).name());
    }

    /** 解锁规则: 前面各关均已通关, 或本关已击败过. */
    public boolean unlocked(int stage) {
        // An index equal to cleared is the next playable stage: with cleared 2, indexes 0 to 2 are
        // open, plus any stage already won; indexes out of range are never unlocked.
        return stage >= 0 && stage < StageCatalog.SIZE && (stage <= cleared || won(stage));
    }

    public AdventureProgress victory(int stage) {
        var won = new HashSet<>(wonStages);
        // Expects a valid index; get throws for anything outside 0 to SIZE-1.
        won.add(StageCatalog.ALL.get(stage).name());
        return new AdventureProgress(cleared, pendingCards, pendingDecks, won);
    }

}

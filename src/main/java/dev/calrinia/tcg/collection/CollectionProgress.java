/*
 * Holds an immutable record of discovered card ids, plus the subset not yet viewed. The canonical
 * constructor passes every id through CardCatalog.resolveId and drops unseen ids that are not in
 * cards. discover adds an id to both sets, and viewed removes it from unseen; each returns this
 * when nothing changes. Saved data accepts either the named-field form or a bare list of ids.
 */
package dev.calrinia.tcg.collection;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.calrinia.tcg.card.CardCatalog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record CollectionProgress(Set<String> cards, Set<String> unseen) {
    public static final CollectionProgress EMPTY = new CollectionProgress(Set.of());
    /**
     * Both lists are written sorted so the same sets always encode the same way, and a missing
     * unseen field reads as empty.
     */
    private static final Codec<CollectionProgress> CURRENT = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.listOf().fieldOf("cards").forGetter(p -> p.cards.stream().sorted().toList()),
            Codec.STRING.listOf().optionalFieldOf("unseen", List.of()).forGetter(p -> p.unseen.stream().sorted().toList())
    ).apply(i, (cards, unseen) -> new CollectionProgress(Set.copyOf(cards), Set.copyOf(unseen))));
    public static final Codec<CollectionProgress> CODEC = Codec.withAlternative(
            CURRENT,
            Codec.STRING.listOf().xmap(ids -> new CollectionProgress(Set.copyOf(ids)), p -> p.cards.stream().sorted().toList()));
    public static final StreamCodec<RegistryFriendlyByteBuf, CollectionProgress> STREAM_CODEC = StreamCodec.of(
            (buffer, progress) -> {
                // Each id may be at most 128 characters, on both write and read.
                buffer.writeCollection(progress.cards.stream().sorted().toList(), (buf, id) -> buf.writeUtf(id, 128));
                buffer.writeCollection(progress.unseen.stream().sorted().toList(), (buf, id) -> buf.writeUtf(id, 128));
            },
            buffer -> new CollectionProgress(Set.copyOf(buffer.readList(buf -> buf.readUtf(128))), Set.copyOf(buffer.readList(buf -> buf.readUtf(128)))));

    public CollectionProgress(Set<String> cards) {
        this(cards, Set.of());
    }

    public CollectionProgress {
        cards = cards.stream().map(CardCatalog::resolveId).collect(Collectors.toUnmodifiableSet());
        // The reassigned cards parameter is not effectively final, so the lambda below needs this
        // local copy.
        Set<String> known = cards;
        // Keeping unseen a subset of cards means an id can only be unseen if it has been
        // discovered.
        unseen = unseen.stream().map(CardCatalog::resolveId).filter(known::contains).collect(Collectors.toUnmodifiableSet());
    }

    public boolean contains(String id) {
        return cards.contains(id);
    }

    public CollectionProgress discover(String id) {
        if (contains(id)) return this;
        var updated = new HashSet<>(cards);
        updated.add(id);
        var fresh = new HashSet<>(unseen);
        fresh.add(id);
        return new CollectionProgress(updated, fresh);
    }

    public CollectionProgress viewed(String id) {
        if (!unseen.contains(id)) return this;
        var fresh = new HashSet<>(unseen);
        fresh.remove(id);
        return new CollectionProgress(cards, fresh);
    }
}

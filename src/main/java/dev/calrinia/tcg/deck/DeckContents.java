/*
 * Immutable deck value: a display name, an ordered list of card ids and a deck id, with a
 * persistent Codec for saved data and a StreamCodec for network sync. Both decoders build the
 * record through the canonical constructor, so every card id passes through CardCatalog.resolveId.
 */
package dev.calrinia.tcg.deck;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.duel.DuelRules;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record DeckContents(String name, List<String> cards, String id) {
    public static final Codec<DeckContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("name").forGetter(DeckContents::name),
            Codec.STRING.listOf().fieldOf("cards").forGetter(DeckContents::cards),
            Codec.STRING.optionalFieldOf("id", "").forGetter(DeckContents::id)
    ).apply(instance, DeckContents::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, DeckContents> STREAM_CODEC = StreamCodec.of(
            (buffer, deck) -> {
                // The reader below must use the same length limits in the same order: name 32,
                // each card id 128, deck id 36.
                buffer.writeUtf(deck.name, 32);
                buffer.writeCollection(deck.cards, (FriendlyByteBuf buf, String id) -> buf.writeUtf(id, 128));
                buffer.writeUtf(deck.id, 36);
            },
            buffer -> {
                String name = buffer.readUtf(32);
                int size = buffer.readVarInt();
                // The count is checked before any card is read, so a negative count or one above
                // DuelRules.MAX_DECK stops decoding with an exception.
                if (size < 0 || size > DuelRules.MAX_DECK) throw new IllegalArgumentException("Invalid deck size");
                List<String> cards = new ArrayList<>();
                for (int i = 0; i < size; i++) cards.add(buffer.readUtf(128));
                return new DeckContents(name, cards, buffer.readUtf(36));
            }
    );

    public DeckContents {
        // Stream.toList yields an unmodifiable list, so a deck's card list cannot be changed after
        // construction.
        cards = cards.stream().map(CardCatalog::resolveId).toList();
    }

    public DeckContents(String name, List<String> cards) {
        // A random UUID string is 36 characters, which fits the stream codec's id limit.
        this(name, cards, UUID.randomUUID().toString());
    }
}

/*
 * Defines the duel network payloads and the Ui state record. The client sends a Request with a
 * session token, a revision, an operation code and several integer arguments, plus a name and a
 * list of card ids. The server answers with a Response holding a JSON string of up to 262,144
 * characters. Ui has several shorter constructors, each passing empty defaults to the next longer
 * one, so older call sites still compile. register must run before any of these payloads are used.
 */
package dev.calrinia.tcg.network;

import com.google.gson.Gson;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.duel.DuelGame;
import dev.calrinia.tcg.duel.DuelRules;
import dev.calrinia.tcg.storage.DeckVault;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class DuelPackets {
	/**
	 * One shared Gson instance, available to any code that builds or reads the JSON.
	 */
	public static final Gson GSON = new Gson();
	/**
	 * Duel operation codes start at 100 and are sent in Request.operation.
	 */
	public static final int SAVE = 100;
	public static final int DISMANTLE = 101;
	public static final int TAKE = 102;
	public static final int READY = 103;
	public static final int ADVENTURE = 104;
	public static final int CANCEL_READY = 105;
	public static final int VIEW_CARD = 106;
	public static final int DEPOSIT = 107;
	public static final int WITHDRAW = 108;

	/**
	 * The full constructor takes every field, and the shorter constructors below fill in the
	 * trailing fields.
	 */
	public record Ui(String screen, String token, int revision, Map<String, Integer> available, List<String> deck,
			String deckName, int cleared, String message, DuelGame.View game, boolean ready, List<String> rewards,
			List<String> fresh, int pending, Set<String> wonStages, Map<String, String> stored, List<DeckVault.Entry> vault) {
		/**
		 * Sets vault to an empty list.
		 */
		public Ui(String screen, String token, int revision, Map<String, Integer> available, List<String> deck,
				String deckName, int cleared, String message, DuelGame.View game, boolean ready, List<String> rewards,
				List<String> fresh, int pending, Set<String> wonStages, Map<String, String> stored) {
			this(screen, token, revision, available, deck, deckName, cleared, message, game, ready, rewards, fresh, pending, wonStages, stored, List.of());
		}
		/**
		 * Sets stored to an empty map.
		 */
		public Ui(String screen, String token, int revision, Map<String, Integer> available, List<String> deck,
				String deckName, int cleared, String message, DuelGame.View game, boolean ready, List<String> rewards,
				List<String> fresh, int pending, Set<String> wonStages) {
			this(screen, token, revision, available, deck, deckName, cleared, message, game, ready, rewards, fresh, pending, wonStages, Map.of());
		}
		/**
		 * Sets rewards and fresh to empty lists, pending to 0 and wonStages to an empty set.
		 */
		public Ui(String screen, String token, int revision, Map<String, Integer> available, List<String> deck,
				String deckName, int cleared, String message, DuelGame.View game, boolean ready) {
			this(screen, token, revision, available, deck, deckName, cleared, message, game, ready, List.of(), List.of(), 0, Set.of());
		}
		public Ui(String screen, String token, int revision, Map<String, Integer> available, List<String> deck,
				String deckName, int cleared, String message, DuelGame.View game) {
			// Sets ready to false.
			this(screen, token, revision, available, deck, deckName, cleared, message, game, false);
		}
	}

	/**
	 * A single request shape serves every operation. Fields an operation does not use still have
	 * to be sent, because the codec always writes and reads all of them.
	 */
	public record Request(String token, int revision, int operation, int index, int target, int mode, String name,
			List<String> cards) implements CustomPacketPayload {
		public static final Type<Request> TYPE = new Type<>(CalriniaTcg.id("duel_action"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
				(buffer, value) -> {
					// Limits: the token is at most 36 characters, the name at most 32, and each
					// card id at most 128. The reader uses the same limits.
					buffer.writeUtf(value.token, 36);
					buffer.writeVarInt(value.revision);
					buffer.writeVarInt(value.operation);
					buffer.writeVarInt(value.index);
					buffer.writeVarInt(value.target);
					buffer.writeVarInt(value.mode);
					buffer.writeUtf(value.name, 32);
					// writeCollection writes a VarInt count before the ids. The reader reads that
					// count by hand so it can check it first.
					buffer.writeCollection(value.cards, (buf, id) -> buf.writeUtf(id, 128));
				},
				buffer -> {
					String token = buffer.readUtf(36);
					int revision = buffer.readVarInt();
					int operation = buffer.readVarInt();
					int index = buffer.readVarInt();
					int target = buffer.readVarInt();
					int mode = buffer.readVarInt();
					String name = buffer.readUtf(32);
					int count = buffer.readVarInt();
					// The count is checked before any id is read, so a malformed length cannot
					// start a loop that reads more than MAX_DECK entries.
					if (count < 0 || count > DuelRules.MAX_DECK) {
						throw new IllegalArgumentException("Invalid deck packet size");
					}
					List<String> cards = new ArrayList<>();
					for (int i = 0; i < count; i++) {
						cards.add(buffer.readUtf(128));
					}
					// List.copyOf gives the record an unmodifiable list.
					return new Request(token, revision, operation, index, target, mode, name, List.copyOf(cards));
				});
		@Override
		public Type<Request> type() {
			return TYPE;
		}
	}

	public record Response(String json) implements CustomPacketPayload {
		public static final Type<Response> TYPE = new Type<>(CalriniaTcg.id("duel_view"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Response> CODEC = StreamCodec.of(
				(buffer, value) -> buffer.writeUtf(value.json, 262_144),
				buffer -> new Response(buffer.readUtf(262_144)));
		@Override
		public Type<Response> type() {
			return TYPE;
		}
	}

	private DuelPackets() {
	}

	public static void register() {
		PayloadTypeRegistry.serverboundPlay().register(Request.TYPE, Request.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(Response.TYPE, Response.CODEC);
	}
}

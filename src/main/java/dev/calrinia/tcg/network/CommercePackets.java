/*
 * Defines the commerce network payloads. The client sends a Request carrying a session token, a
 * revision, an action code and an index. The server replies with a Response that holds one JSON
 * string. View and Offer are records describing commerce state. register must run once during
 * setup before either payload is sent or received.
 */
package dev.calrinia.tcg.network;

import dev.calrinia.tcg.CalriniaTcg;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class CommercePackets {
	/**
	 * Action codes carried in Request.action.
	 */
	public static final int BUY = 0, CLOSE = 1, REVEAL = 2, OPEN_PACK = 3;

	public record Offer(String kind, String card, int price, int remaining, int max) {}

	public record View(String kind, String token, int revision, long balance, List<Offer> offers, List<String> cards,
			List<String> fresh, int revealed, int pending, String message, int level, int xp, int maxXp, int emeralds) {
		/**
		 * This shorter constructor sets emeralds to 0.
		 */
		public View(String kind, String token, int revision, long balance, List<Offer> offers, List<String> cards,
				List<String> fresh, int revealed, int pending, String message, int level, int xp, int maxXp) {
			this(kind, token, revision, balance, offers, cards, fresh, revealed, pending, message, level, xp, maxXp, 0);
		}
	}
	public record Request(String token, int revision, int action, int index) implements CustomPacketPayload {
		public static final Type<Request> TYPE = new Type<>(CalriniaTcg.id("commerce_action"));
		/**
		 * The token is capped at 36 characters, and the writer and reader must keep the same field
		 * order: token, revision, action, index.
		 */
		public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
				(b, v) -> { b.writeUtf(v.token, 36); b.writeVarInt(v.revision); b.writeVarInt(v.action); b.writeVarInt(v.index); },
				b -> new Request(b.readUtf(36), b.readVarInt(), b.readVarInt(), b.readVarInt()));
		@Override public Type<Request> type() { return TYPE; }
	}

	public record Response(String json) implements CustomPacketPayload {
		public static final Type<Response> TYPE = new Type<>(CalriniaTcg.id("commerce_view"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Response> CODEC = StreamCodec.of(
				(b, v) -> b.writeUtf(v.json, 32767), b -> new Response(b.readUtf(32767)));
		@Override public Type<Response> type() { return TYPE; }
	}

	public static void register() {
		PayloadTypeRegistry.serverboundPlay().register(Request.TYPE, Request.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(Response.TYPE, Response.CODEC);
	}

	private CommercePackets() {}
}

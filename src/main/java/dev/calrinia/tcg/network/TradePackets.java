/*
 * Defines the trade network payloads. The client sends a Request with a session token, a revision,
 * an operation code, a card index, a delta and a coin amount. The server answers with a Response
 * holding a JSON string of up to 262,144 characters. View is a record of trade state, including
 * both sides' offered cards and coins and their confirm flags. register must run before the
 * payloads are used.
 */
package dev.calrinia.tcg.network;

import dev.calrinia.tcg.CalriniaTcg;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class TradePackets {
	/**
	 * Operation codes sent in Request.operation.
	 */
	public static final int CARD = 0, COINS = 1, CONFIRM = 2, CANCEL = 3;

	public record View(String token, int revision, String partner, Map<String, Integer> available,
			Map<String, Integer> own, Map<String, Integer> other, long balance, long coins, long otherCoins,
			boolean confirmed, boolean otherConfirmed, String message, boolean closed) {}

	/**
	 * Coins are written as a fixed eight-byte long, while every other integer is a VarInt. The
	 * reader must read them in the same order.
	 */
	public record Request(String token, int revision, int operation, int card, int delta, long coins)
			implements CustomPacketPayload {
		public static final Type<Request> TYPE = new Type<>(CalriniaTcg.id("trade_action"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
				(b, v) -> {
					b.writeUtf(v.token, 36); b.writeVarInt(v.revision); b.writeVarInt(v.operation);
					b.writeVarInt(v.card); b.writeVarInt(v.delta); b.writeLong(v.coins);
				},
				b -> new Request(b.readUtf(36), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readVarInt(), b.readLong()));
		@Override public Type<Request> type() { return TYPE; }
	}

	public record Response(String json) implements CustomPacketPayload {
		public static final Type<Response> TYPE = new Type<>(CalriniaTcg.id("trade_view"));
		public static final StreamCodec<RegistryFriendlyByteBuf, Response> CODEC = StreamCodec.of(
				(b, v) -> b.writeUtf(v.json, 262_144), b -> new Response(b.readUtf(262_144)));
		@Override public Type<Response> type() { return TYPE; }
	}

	public static void register() {
		PayloadTypeRegistry.serverboundPlay().register(Request.TYPE, Request.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(Response.TYPE, Response.CODEC);
	}

	private TradePackets() {}
}

/*
 * Holds up to two deck stacks with the UUID string of whoever placed each, plus reward card lists
 * keyed by player UUID string, and saves all of them. slots() limits duel tables to two positions
 * and other kinds to one, though the arrays always have two entries. put and take bump revision so
 * a caller can spot a change by comparing numbers. When the block is removed on the server,
 * pending rewards go to CardRewards.recover and held decks drop above it.
 */
package dev.calrinia.tcg.table;

import com.mojang.serialization.Codec;

import dev.calrinia.tcg.adventure.CardRewards;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class TableEntity extends BlockEntity {
	private final NonNullList<ItemStack> decks = NonNullList.withSize(2, ItemStack.EMPTY);
	/**
	 * An empty string marks a slot without an owner.
	 */
	private final String[] owners = {"", ""};
	/**
	 * Not saved, so it restarts at 0 when the entity is loaded.
	 */
	private int revision;

	private static final Codec<Map<String, List<String>>> REWARDS_CODEC =
			Codec.unboundedMap(Codec.STRING, Codec.STRING.listOf());
	private final Map<String, List<String>> rewards = new HashMap<>();

	public List<String> rewards(UUID player) {
		return rewards.getOrDefault(player.toString(), List.of());
	}

	public void setRewards(UUID player, List<String> cards) {
		// An empty list removes the key, so rewards() falls back to List.of().
		if (cards.isEmpty()) {
			rewards.remove(player.toString());
		} else {
			rewards.put(player.toString(), List.copyOf(cards));
		}
		setChanged();
	}

	public void addRewards(UUID player, List<String> cards) {
		// Appends to the current list; duplicate card ids are kept.
		ArrayList<String> existing = new ArrayList<>(rewards(player));
		existing.addAll(cards);
		setRewards(player, existing);
	}

	public TableEntity(BlockPos pos, BlockState state) {
		super(ModTables.ENTITY, pos, state);
	}

	public TableBlock.Kind kind() {
		// The cast relies on ENTITY being registered only for TableBlock blocks.
		return ((TableBlock) getBlockState().getBlock()).kind;
	}

	public int slots() {
		return kind() == TableBlock.Kind.DUEL ? 2 : 1;
	}

	public int revision() {
		return revision;
	}

	public ItemStack deck(int slot) {
		return decks.get(slot);
	}

	public int ownedSlot(UUID player) {
		String id = player.toString();
		// Only slots below slots() are searched, so slot 1 is ignored on non-duel tables.
		for (int slot = 0; slot < slots(); slot++) {
			if (owners[slot].equals(id)) {
				return slot;
			}
		}
		return -1;
	}

	public int emptySlot() {
		for (int slot = 0; slot < slots(); slot++) {
			if (decks.get(slot).isEmpty()) {
				return slot;
			}
		}
		return -1;
	}

	/**
	 * Replaces whatever was in the slot; the previous stack is not returned.
	 */
	public void put(int slot, UUID player, ItemStack deck) {
		decks.set(slot, deck);
		owners[slot] = player.toString();
		revision++;
		setChanged();
	}

	public ItemStack take(int slot) {
		// NonNullList.set returns the previous stack, which is handed back to the caller.
		ItemStack deck = decks.set(slot, ItemStack.EMPTY);
		owners[slot] = "";
		revision++;
		setChanged();
		return deck;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		ContainerHelper.saveAllItems(output, decks);
		// Both owner entries are saved regardless of slots().
		for (int i = 0; i < 2; i++) {
			output.putString("Owner" + i, owners[i]);
		}
		output.store("Rewards", REWARDS_CODEC, rewards);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		ContainerHelper.loadAllItems(input, decks);
		for (int i = 0; i < 2; i++) {
			owners[i] = input.getString("Owner" + i).orElse("");
		}
		// Clearing first makes a load replace the map instead of merging into it.
		rewards.clear();
		rewards.putAll(input.read("Rewards", REWARDS_CODEC).orElse(Map.of()));
	}

	@Override
	public void preRemoveSideEffects(BlockPos pos, BlockState state) {
		if (level == null || level.isClientSide()) {
			return;
		}
		// Each player's cards are handed to CardRewards.recover, then the map is cleared so they
		// are not held here as well.
		rewards.forEach((player, cards) -> CardRewards.recover((ServerLevel) level, player, cards));
		rewards.clear();
		// Both slots are emptied through take, and any non-empty deck is dropped at the center,
		// one block up.
		for (int slot = 0; slot < 2; slot++) {
			ItemStack deck = take(slot);
			if (!deck.isEmpty()) {
				Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, deck);
			}
		}
	}
}

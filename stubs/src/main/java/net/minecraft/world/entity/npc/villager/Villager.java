// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/** Profession, level, xp, offers and the trading player. */
public class Villager extends AgeableMob {
    private VillagerData data = new VillagerData(VillagerData.holder(VillagerProfession.NONE), 1);
    private final MerchantOffers offers = new MerchantOffers();
    private @Nullable Player tradingPlayer;
    private int xp;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData getVillagerData() { return data; }
    public void setVillagerData(VillagerData data) { this.data = data; }
    public int getVillagerXp() { return xp; }
    public void setVillagerXp(int xp) { this.xp = xp; }
    public MerchantOffers getOffers() { return offers; }

    @Override
    public void loadEntityData(net.minecraft.nbt.CompoundTag tag) {
        super.loadEntityData(tag);
        if (tag.get("VillagerData") instanceof net.minecraft.nbt.CompoundTag v) data = new VillagerData(VillagerData.holder(net.minecraft.resources.ResourceKey.create(
                net.minecraft.core.registries.Registries.VILLAGER_PROFESSION, net.minecraft.resources.Identifier.parse(v.getStringOr("profession", "minecraft:none")))), v.getIntOr("level", 1));
        xp = tag.getIntOr("Xp", xp);
    }
    public @Nullable Player getTradingPlayer() { return tradingPlayer; }
    public void setTradingPlayer(@Nullable Player player) { tradingPlayer = player; }

    /**
     * Only counts the use and adds xp, while the host's villager also handles level-ups and
     * rewards.
     */
    public void notifyTrade(MerchantOffer offer) {
        offer.increaseUses();
        xp += offer.getXp();
    }

    @Override
    public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Always gives no offspring, while host villagers breed a new villager.
        return null;
    }
}

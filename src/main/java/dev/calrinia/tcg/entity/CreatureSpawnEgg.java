/*
 * Spawn egg item bound to one creature kind, an adult-or-baby choice and, for the scapegoat, a
 * ScapegoatVariant. Clicking a block and aiming at a liquid source both lead into spawn, which
 * picks the entity type, spawns on the server, applies the baby flag and variant, lifts flyers and
 * only then uses up one egg. Clicks on a spawner are left to SpawnEggItem.
 */
package dev.calrinia.tcg.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.Spawner;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/**
 * A spawn egg for exactly one duel monster.
 */
public final class CreatureSpawnEgg extends SpawnEggItem {

    private final CreatureKind kind;
    private final boolean baby;
    private final @Nullable ScapegoatVariant variant;

    public CreatureSpawnEgg(CreatureKind kind, boolean baby, Item.Properties props) {
        // Scapegoat eggs default to BLUE_LIGHT; every other kind gets no variant.
        this(kind, baby, kind == CreatureKind.SCAPEGOAT ? ScapegoatVariant.BLUE_LIGHT : null, props);
    }

    public CreatureSpawnEgg(CreatureKind kind, boolean baby, @Nullable ScapegoatVariant variant,
                            Item.Properties props) {
        super(props);
        this.kind = kind;
        this.baby = baby;
        this.variant = variant;
    }

    public CreatureKind kind() { return kind; }
    public boolean baby() { return baby; }

    public InteractionResult spawn(ServerLevel level, @Nullable Player user, ItemStack stack,
                                   BlockPos pos, boolean offsetY, boolean offsetYMore) {
        // A non-null variant wins over kind, so the type comes from sheepType even if kind is not
        // SCAPEGOAT.
        EntityType<? extends DuelCreature> type = variant != null
                ? ModCreatures.sheepType(variant) : ModCreatures.type(kind);
        if (!type.canSpawn(level)) return InteractionResult.FAIL;
        DuelCreature mob = type.spawn(level, stack, user, pos, EntitySpawnReason.SPAWN_ITEM_USE,
                offsetY, offsetYMore);
        // Both failure returns come before consume, so a failed spawn keeps the egg.
        if (mob == null) return InteractionResult.FAIL;
        mob.setBaby(baby);
        if (mob instanceof ScapegoatEntity sheep && variant != null) sheep.setVariant(variant);
        // Flyers are lifted up to one block while there is room above them.
        if (kind.flies()) {
            // Each step tests the box a quarter block above the current spot, so a ceiling reached
            // after two steps stops the lift at 0.5.
            for (int i = 0; i < 4 && level.noCollision(mob, mob.getBoundingBox().move(0, 0.25, 0)); i++) {
                mob.setPos(mob.position().add(0, 0.25, 0));
            }
        }
        stack.consume(1, user);
        level.gameEvent(user, GameEvent.ENTITY_PLACE, pos);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (level.getBlockEntity(pos) instanceof Spawner) return super.useOn(context);
        // The client reports success without spawning; the server does the actual work.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        // A clicked block with no collision shape, such as tall grass, is spawned into; otherwise
        // the creature goes in the neighbour on the clicked face.
        BlockPos spawnPos = level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                ? pos : pos.relative(context.getClickedFace());
        // The extra vertical offset applies only when spawning on top of a solid block.
        boolean offsetYMore = !pos.equals(spawnPos) && context.getClickedFace() == Direction.UP;
        return spawn(server, context.getPlayer(), context.getItemInHand(), spawnPos, true, offsetYMore);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The ray stops only at source liquid blocks, and the creature is spawned at that block
        // without vertical offsets.
        BlockHitResult hit = getPlayerPOVHitResult(level, player, ClipContext.Fluid.SOURCE_ONLY);
        if (hit.getType() == HitResult.Type.BLOCK
                && level.getBlockState(hit.getBlockPos()).getBlock() instanceof LiquidBlock) {
            ItemStack stack = player.getItemInHand(hand);
            if (!level.mayInteract(player, hit.getBlockPos())
                    || !player.mayUseItemAt(hit.getBlockPos(), hit.getDirection(), stack)) {
                return InteractionResult.FAIL;
            }
            return level instanceof ServerLevel server
                    ? spawn(server, player, stack, hit.getBlockPos(), false, false)
                    : InteractionResult.SUCCESS;
        }
        // Anything other than a liquid hit returns PASS, so the click is left unhandled.
        return InteractionResult.PASS;
    }
}

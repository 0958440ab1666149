/*
 * Finds frame-bounded portal rectangles, lights them, and routes entities between the overworld
 * and the duel dimension. ignite and destination both rely on shape to find a rectangle of
 * interior blocks ringed by frame blocks. destination reads a persistent link map attached to the
 * overworld and tries the linked portal first. If that portal is missing or has nowhere safe to
 * stand, it builds a fresh 2x3 exit through createExit. It then records the pairing in both
 * directions. The map is always replaced with a new immutable copy rather than edited in place.
 */
package dev.calrinia.tcg.dimension;

import com.mojang.serialization.Codec;

import dev.calrinia.tcg.CalriniaTcg;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Shape, ignition, pairing and arrival rules for the dimension's portals. */
public final class DuelPortals {

    /**
     * The initial value is an empty immutable map, saved with the overworld as string-to-string
     * pairs.
     */
    private static final AttachmentType<Map<String, String>> LINKS = AttachmentRegistry.create(
            CalriniaTcg.id("duel_portal_links"), builder -> builder
                    .initializer(Map::of)
                    .persistent(Codec.unboundedMap(Codec.STRING, Codec.STRING)));

    private DuelPortals() {}

    public static void register() {
        // Calling this loads the class, which registers the link attachment.
    }

    /**
     * bottom is the lowest, leftmost interior cell. width and height count interior cells only,
     * and right() is the direction in which x grows.
     */
    public record Shape(BlockPos bottom, Direction.Axis axis, int width, int height) {
        public Direction right() {
            return axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        }

        public BlockPos at(int x, int y) {
            return bottom.relative(right(), x).above(y);
        }
    }

    /**
     * Air, fire and existing portal blocks all count as interior, so a frame that is already lit
     * is still recognised.
     */
    private static boolean interior(BlockState state) {
        return state.isAir() || state.is(Blocks.FIRE) || state.is(DuelDimension.PORTAL);
    }

    /**
     * From any interior cell, walks down and then left (at most 21 steps each) to the bottom-left
     * corner, and requires frame blocks beyond each walk. It then measures the bottom row and
     * climbs until it finds a row made entirely of frame. For example, a 2-wide, 3-tall hole finds
     * its all-frame row at y=3 and yields width 2 and height 3.
     */
    public static @Nullable Shape shape(BlockGetter level, BlockPos start, Direction.Axis axis) {
        if (!interior(level.getBlockState(start))) {
            return null;
        }
        Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        BlockPos p = start;
        int depth = 0;
        while (depth < 21 && interior(level.getBlockState(p.below()))) {
            p = p.below();
            depth++;
        }
        if (!level.getBlockState(p.below()).is(DuelDimension.FRAME)) {
            return null;
        }
        int leftSteps = 0;
        while (leftSteps < 21 && interior(level.getBlockState(p.relative(right, -1)))) {
            p = p.relative(right, -1);
            leftSteps++;
        }
        if (!level.getBlockState(p.relative(right, -1)).is(DuelDimension.FRAME)) {
            return null;
        }
        int width = 0;
        // The loop may count up to 22 cells, so an opening wider than 21 is caught by the check
        // below.
        while (width <= 21 && interior(level.getBlockState(p.relative(right, width)))) {
            width++;
        }
        // The width must be 2 to 21 cells and must end against a frame block.
        if (width < 2 || width > 21 || !level.getBlockState(p.relative(right, width)).is(DuelDimension.FRAME)) {
            return null;
        }
        for (int x = 0; x < width; x++) {
            if (!level.getBlockState(p.relative(right, x).below()).is(DuelDimension.FRAME)) {
                return null;
            }
        }
        // Each row below the cap needs frame on both sides and only interior between them. An
        // all-frame row at y 0 to 2 means the opening is too short, and finding no cap within 22
        // rows returns null.
        for (int y = 0; y <= 21; y++) {
            boolean cap = true;
            for (int x = 0; x < width; x++) {
                cap &= level.getBlockState(p.relative(right, x).above(y)).is(DuelDimension.FRAME);
            }
            if (cap) {
                return y >= 3 ? new Shape(p.immutable(), axis, width, y) : null;
            }
            if (!level.getBlockState(p.relative(right, -1).above(y)).is(DuelDimension.FRAME)
                    || !level.getBlockState(p.relative(right, width).above(y)).is(DuelDimension.FRAME)) {
                return null;
            }
            for (int x = 0; x < width; x++) {
                if (!interior(level.getBlockState(p.relative(right, x).above(y)))) {
                    return null;
                }
            }
        }
        return null;
    }

    public static boolean ignite(ServerLevel level, BlockPos pos) {
        // Portals can only be lit in the overworld or the duel dimension.
        if (!level.dimension().equals(Level.OVERWORLD) && !level.dimension().equals(DuelDimension.LEVEL)) {
            return false;
        }
        // Tries the X orientation first, then Z; the first valid rectangle is filled.
        for (Direction.Axis axis : new Direction.Axis[]{Direction.Axis.X, Direction.Axis.Z}) {
            Shape candidate = shape(level, pos, axis);
            if (candidate != null) {
                fill(level, candidate);
                return true;
            }
        }
        return false;
    }

    private static void fill(ServerLevel level, Shape shape) {
        // Only UPDATE_CLIENTS is passed, so neighbors get no block updates. Every cell is
        // rewritten, including cells that are already portal.
        BlockState state = DuelDimension.PORTAL.defaultBlockState().setValue(DuelPortalBlock.AXIS, shape.axis);
        for (int y = 0; y < shape.height; y++) {
            for (int x = 0; x < shape.width; x++) {
                level.setBlock(shape.at(x, y), state, Block.UPDATE_CLIENTS);
            }
        }
    }

    private static String key(ServerLevel level, Shape shape) {
        // Produces "<dimension id>|<bottom packed as long>|<axis name>", the format destination
        // splits on "|".
        return level.dimension().identifier() + "|" + shape.bottom().asLong() + "|" + shape.axis().getName();
    }

    public static @Nullable TeleportTransition destination(ServerLevel from, Entity entity, BlockPos entry) {
        if (!from.dimension().equals(Level.OVERWORLD) && !from.dimension().equals(DuelDimension.LEVEL)) {
            return null;
        }
        // The axis comes from the entry block's state, falling back to X when that state has no
        // axis property.
        Shape source = shape(from, entry, from.getBlockState(entry)
                .getOptionalValue(DuelPortalBlock.AXIS).orElse(Direction.Axis.X));
        if (source == null) {
            return null;
        }
        // The target is always the other of the two allowed dimensions.
        ServerLevel to = from.getServer().getLevel(from.dimension().equals(DuelDimension.LEVEL)
                ? Level.OVERWORLD : DuelDimension.LEVEL);
        if (to == null) {
            return null;
        }
        // Links are always stored on the overworld, so trips in both directions read and write one
        // map.
        Map<String, String> links = from.getServer().overworld().getAttachedOrElse(LINKS, Map.of());
        String sourceKey = key(from, source);
        String stored = links.get(sourceKey);
        Shape target = null;
        // The entry coordinates are clamped to the target border without any scaling.
        BlockPos approx = to.getWorldBorder().clampToBounds(entry.getX(), entry.getY(), entry.getZ());
        if (stored != null) {
            String[] split = stored.split("\\|");
            // A stored link is used only if it splits into three parts and names the target
            // dimension.
            if (split.length == 3 && split[0].equals(to.dimension().identifier().toString())) {
                // A malformed number throws NumberFormatException, an IllegalArgumentException,
                // and is ignored. When parsing succeeds, approx has already moved to the stored
                // position, so a broken linked portal gets rebuilt near where it stood.
                try {
                    approx = BlockPos.of(Long.parseLong(split[1]));
                    to.getChunk(approx);
                    Direction.Axis axis = Direction.Axis.byName(split[2]);
                    if (axis != null && axis != Direction.Axis.Y
                            && to.getBlockState(approx).is(DuelDimension.PORTAL)) {
                        target = shape(to, approx, axis);
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
        // A linked portal with no safe standing spot is dropped, and a new exit is built.
        if (target != null && arrival(to, target, entity) == null) {
            target = null;
        }
        if (target == null) {
            target = createExit(to, approx, source.axis());
        }
        if (target == null) {
            return null;
        }

        // The arrival spot is recomputed for a new exit too; if none is found, the teleport is
        // cancelled.
        Vec3 position = arrival(to, target, entity);
        if (position == null) {
            return null;
        }
        // Writes both directions into a copy, replacing any older link either key had, then stores
        // an immutable copy.
        HashMap<String, String> updated = new HashMap<>(links);
        String targetKey = key(to, target);
        updated.put(sourceKey, targetKey);
        updated.put(targetKey, sourceKey);
        from.getServer().overworld().setAttached(LINKS, Map.copyOf(updated));

        Shape exit = target;
        // The entity faces along the portal's normal: south for X-axis portals and east for Z-axis
        // ones.
        Direction normal = exit.axis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        return new TeleportTransition(to, position, Vec3.ZERO, normal.toYRot(), 0,
                TeleportTransition.PLAY_PORTAL_SOUND.then(teleported -> {
                    teleported.setPortalCooldown();
                    teleported.placePortalTicket(exit.bottom());
                }));
    }

    /**
     * Checks the cell in front of each bottom interior cell, then the cell behind each one. It
     * returns the bottom centre of the first cell that is inside the border, sits on a
     * solid-rendering block, has no fluid, and has room for the entity's box there.
     */
    private static @Nullable Vec3 arrival(ServerLevel level, Shape shape, Entity entity) {
        Direction normal = shape.axis() == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        for (int sign : new int[]{1, -1}) {
            for (int x = 0; x < shape.width(); x++) {
                BlockPos pos = shape.at(x, 0).relative(normal, sign);
                Vec3 feet = Vec3.atBottomCenterOf(pos);
                AABB bounds = entity.getBoundingBox().move(feet.subtract(entity.position()));
                if (level.getWorldBorder().isWithinBounds(pos)
                        && level.getBlockState(pos.below()).isSolidRender()
                        && level.getFluidState(pos).isEmpty()
                        && level.noCollision(entity, bounds)) {
                    return feet;
                }
            }
        }
        return null;
    }

    /** Whether a new 2x3 frame with its platform fits at p without replacing solid blocks or fluids. */
    private static boolean room(ServerLevel level, BlockPos p, Direction.Axis axis) {
        Direction right = axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
        Direction normal = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        // One layer below is needed for the floor, and the top frame row at y+3 must stay under
        // the height limit.
        if (p.getY() < level.getMinY() + 1 || p.getY() + 4 >= level.getMaxY()) {
            return false;
        }
        // Checks a box 4 wide (x -1..2), 3 deep across the normal (z -1..1) and 5 tall (y -1..3).
        // Cells at y 0 and above must be replaceable and dry. The floor layer must be dry
        // everywhere but replaceable only in the frame's own row, z=0.
        for (int x = -1; x <= 2; x++) {
            for (int z = -1; z <= 1; z++) {
                for (int y = -1; y <= 3; y++) {
                    BlockPos cell = p.relative(right, x).relative(normal, z).above(y);
                    if (!level.getWorldBorder().isWithinBounds(cell)) {
                        return false;
                    }
                    BlockState state = level.getBlockState(cell);
                    if (y >= 0 && (!state.canBeReplaced() || !state.getFluidState().isEmpty())) {
                        return false;
                    }
                    if (y < 0 && (!state.getFluidState().isEmpty()
                            || (z == 0 && !state.canBeReplaced()))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Searches rings of radius 0, 4, …, 24 on a 4-block grid around the approximate position,
     * testing one block above the surface height at each point. If no ring fits, it climbs
     * straight up at the approximate column. It then builds a frame, a platform and the portal
     * fill.
     */
    public static @Nullable Shape createExit(ServerLevel level, BlockPos approximate, Direction.Axis axis) {
        BlockPos found = null;
        int highest = level.getMinY();
        search:
        for (int r = 0; r <= 24; r += 4) {
            for (int x = -r; x <= r; x += 4) {
                for (int z = -r; z <= r; z += 4) {
                    // Keeps only each ring's perimeter; for example, radius 4 gives the 8 grid
                    // points around the centre.
                    if (r > 0 && Math.abs(x) != r && Math.abs(z) != r) {
                        continue;
                    }
                    int px = approximate.getX() + x, pz = approximate.getZ() + z;
                    // Loads the chunk first so the heightmap is valid for that column.
                    level.getChunk(SectionPos.blockToSectionCoord(px), SectionPos.blockToSectionCoord(pz));
                    int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, px, pz);
                    // highest records the tallest surface seen, which sets the fallback's starting
                    // height.
                    highest = Math.max(highest, y);
                    BlockPos p = new BlockPos(px, y + 1, pz);
                    if (room(level, p, axis)) {
                        found = p;
                        break search;
                    }
                }
            }
        }
        if (found == null) {
            // The fallback starts at the higher of highest+6 and the approximate Y, capped at
            // maxY-6. For example, highest 70 and Y 64 start the scan at 76, and the portal stands
            // on its own platform.
            for (int y = Math.min(level.getMaxY() - 6, Math.max(highest + 6, approximate.getY()));
                 y < level.getMaxY() - 5; y++) {
                if (room(level, new BlockPos(approximate.getX(), y, approximate.getZ()), axis)) {
                    found = new BlockPos(approximate.getX(), y, approximate.getZ());
                    break;
                }
            }
        }
        if (found == null) {
            return null;
        }

        // A new exit is always 2 wide and 3 tall, with its bottom at found.
        Shape result = new Shape(found, axis, 2, 3);
        Direction normal = axis == Direction.Axis.X ? Direction.SOUTH : Direction.EAST;
        // Lays a 4x3 frame platform under the interior row, replacing only replaceable blocks, so
        // existing ground stays.
        for (int x = -1; x <= 2; x++) {
            for (int z = -1; z <= 1; z++) {
                BlockPos floor = result.at(x, -1).relative(normal, z);
                if (level.getBlockState(floor).canBeReplaced()) {
                    level.setBlockAndUpdate(floor, DuelDimension.FRAME.defaultBlockState());
                }
            }
        }
        // Columns x=-1 and x=2 and rows y=-1 and y=3 form the 4x5 frame outline, and fill then
        // lights the inside.
        for (int x = -1; x <= 2; x++) {
            for (int y = -1; y <= 3; y++) {
                if (x == -1 || x == 2 || y == -1 || y == 3) {
                    level.setBlockAndUpdate(result.at(x, y), DuelDimension.FRAME.defaultBlockState());
                }
            }
        }
        fill(level, result);
        return result;
    }
}

// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    public static final Block AIR = new Block(Properties.of().air().replaceable().noCollision());
    public static final Block STONE = new Block(Properties.of().strength(1.5F, 6F));
    public static final Block DIRT = new Block(Properties.of().strength(0.5F));
    public static final Block BEDROCK = new Block(Properties.of().strength(-1F, 3600000F));
    public static final Block FARMLAND = new FarmBlock(Properties.of().randomTicks().strength(0.6F));
    /**
     * Water and lava are plain blocks here, unlike the game's liquid blocks.
     */
    public static final Block WATER = new Block(Properties.of().replaceable().noCollision().strength(100F));
    public static final Block LAVA = new Block(Properties.of().replaceable().noCollision().strength(100F).lightLevel(s -> 15));
    public static final Block FIRE = new Block(Properties.of().replaceable().noCollision().instabreak().lightLevel(s -> 15));
    public static final Block DISPENSER = new DispenserBlock(Properties.of().strength(3.5F));

    private Blocks() {
    }
}

// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.stream.IntStream;

public final class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    /**
     * Unlike the game, this skips the checks that 0 <= min < max.
     */
    private IntegerProperty(String name, int min, int max) {
        super(name);
        values = IntStream.rangeClosed(min, max).boxed().toList();
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public List<Integer> getPossibleValues() {
        return values;
    }
}

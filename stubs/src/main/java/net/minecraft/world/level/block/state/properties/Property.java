// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * With no equals here, properties match only by identity; Minecraft's compare by content.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public abstract List<T> getPossibleValues();

    @Override
    public String toString() {
        return name;
    }
}

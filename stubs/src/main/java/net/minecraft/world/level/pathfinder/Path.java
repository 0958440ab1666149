// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.pathfinder;

import java.util.List;
import org.jspecify.annotations.Nullable;

public class Path {
    private final List<Node> nodes;

    public Path(List<Node> nodes) {
        this.nodes = List.copyOf(nodes);
    }

    public @Nullable Node getEndNode() {
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }
}

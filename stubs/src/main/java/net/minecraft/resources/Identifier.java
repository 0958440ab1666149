// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.resources;

public record Identifier(String getNamespace, String getPath) implements Comparable<Identifier> {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    public static Identifier parse(String text) {
        int i = text.indexOf(':');
        return i < 0 ? withDefaultNamespace(text) : new Identifier(text.substring(0, i), text.substring(i + 1));
    }

    @Override
    public int compareTo(Identifier o) {
        // Namespace-first order; the host compares paths first.
        return toString().compareTo(o.toString());
    }

    @Override
    public String toString() {
        return getNamespace + ":" + getPath;
    }
}

// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.InputStream;

public class Resource {
    private final String path;

    Resource(String path) {
        this.path = path;
    }

    public InputStream open() {
        return Resource.class.getResourceAsStream(path);
    }
}

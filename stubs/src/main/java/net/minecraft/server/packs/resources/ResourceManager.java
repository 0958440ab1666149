// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;

import net.minecraft.resources.Identifier;

/** Reads assets from the classpath. */
public class ResourceManager {
    public Resource getResourceOrThrow(Identifier id) throws FileNotFoundException {
        String path = "/assets/" + id.getNamespace() + "/" + id.getPath();
        if (ResourceManager.class.getResource(path) == null) throw new FileNotFoundException(id.toString());
        return new Resource(path);
    }
}

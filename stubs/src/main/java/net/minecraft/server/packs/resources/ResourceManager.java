// Stand-in for Minecraft's ResourceManager: the data/ files of the jars and folders on the class path.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class ResourceManager {
    /**
     * Every data/NAMESPACE/FOLDER/...json file, keyed by NAMESPACE:PATH without the extension, with
     * its text.
     */
    public Map<ResourceLocation, String> listJson(String folder) throws IOException {
        Map<ResourceLocation, String> found = new TreeMap<>();
        // Reads each data folder straight off the system class path, where Minecraft's
        // ResourceManager serves the files of the enabled packs.
        Enumeration<URL> roots = ClassLoader.getSystemClassLoader().getResources("data");
        while (roots.hasMoreElements()) {
            URI uri = URI.create(roots.nextElement().toString());
            FileSystem jar = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Collections.emptyMap()) : null;
            try (Stream<Path> files = Files.walk(Path.of(uri))) {
                Path data = Path.of(uri);
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path rel = data.relativize(file);
                    if (rel.getNameCount() < 3 || !file.toString().endsWith(".json")) continue;
                    String path = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                    if (!path.startsWith(folder + "/")) continue;
                    String id = path.substring(folder.length() + 1, path.length() - ".json".length());
                    found.put(ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), id), Files.readString(file));
                }
            } finally {
                if (jar != null) jar.close();
            }
        }
        return found;
    }
}

// Stand-in for Minecraft's Language: the en_us lang files of the loaded mods.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    public void load(String namespace) {
        // Only en_us is read, per namespace, from the class path, whatever language Minecraft
        // would have selected.
        InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + namespace + "/lang/en_us.json");
        if (in == null) return;
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
        } catch (Exception e) {
            throw new IllegalStateException("Bad lang file of " + namespace, e);
        }
    }

    public String getOrDefault(String key) {
        return entries.getOrDefault(key, key);
    }
}

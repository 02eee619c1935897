// Stand-in for the part of FML that runs Mixin: a java agent that applies the mixin configs named
// by the mods' metadata to classes as they load.
package net.neoforged.fml.loading;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * As premain runs before main, classes loaded later pass the transformer; unapplied, called
 * afterwards, loads each target and checks what merged.
 */
public final class MixinAgent {
    public static final List<String> FAILURES = Collections.synchronizedList(new ArrayList<>());
    public static final List<String> CONFIGS = new ArrayList<>();
    private static MixinEnvironment.Side side;
    private static IMixinTransformer transformer;

    private MixinAgent() {}

    public static void premain(String args, Instrumentation inst) throws Exception {
        // Any argument but client, ignoring case, even none, picks the server side, which selects
        // the server mixin list in unapplied.
        side = "client".equalsIgnoreCase(args) ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER;
        MixinBootstrap.init();
        for (Config mods : metadata()) {
            List<Config> mixins = mods.get("mixins");
            if (mixins == null) continue;
            for (Config mixin : mixins) {
                String config = mixin.get("config");
                CONFIGS.add(config);
                Mixins.addConfiguration(config);
            }
        }
        // gotoPhase is not public, so reflection calls it, for INIT then DEFAULT.
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(side);
        transformer = HostMixinService.factory.createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || name.startsWith("java/") || name.startsWith("jdk/") || name.startsWith("sun/")
                        || name.startsWith("org/objectweb/") || name.startsWith("org/spongepowered/")
                        || name.startsWith("org/junit/") || name.startsWith("org/apache/maven/")) {
                    // Returning null tells the instrumentation the class is unchanged; the listed
                    // packages are never handed to Mixin.
                    return null;
                }
                String className = name.replace('/', '.');
                try {
                    byte[] out = transformer.transformClassBytes(className, className, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    FAILURES.add(className + ": " + t);
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    public static boolean isClient() {
        return side == MixinEnvironment.Side.CLIENT;
    }

    /**
     * Every neoforge.mods.toml on the class path, parsed.
     */
    public static List<Config> metadata() throws Exception {
        List<Config> result = new ArrayList<>();
        Enumeration<URL> urls = ClassLoader.getSystemClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (urls.hasMoreElements()) {
            try (InputStreamReader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                result.add(new TomlParser().parse(reader));
            }
        }
        return result;
    }

    /**
     * Loads every target of every mixin in the configs and lists each mixin that is not merged into
     * one of its targets, together with every failed transformation. An empty list means all
     * applied.
     */
    public static List<String> unapplied() throws Exception {
        List<String> missing = new ArrayList<>(FAILURES);
        if (CONFIGS.isEmpty()) missing.add("no mixin config named by any mod");
        for (String config : CONFIGS) {
            JsonObject json;
            try (InputStreamReader reader = new InputStreamReader(ClassLoader.getSystemResourceAsStream(config), StandardCharsets.UTF_8)) {
                json = JsonParser.parseReader(reader).getAsJsonObject();
            }
            String pkg = json.get("package").getAsString();
            List<String> names = new ArrayList<>();
            json.getAsJsonArray("mixins").forEach(e -> names.add(e.getAsString()));
            if (isClient() && json.has("client")) json.getAsJsonArray("client").forEach(e -> names.add(e.getAsString()));
            if (!isClient() && json.has("server")) json.getAsJsonArray("server").forEach(e -> names.add(e.getAsString()));
            for (String name : names) {
                String mixin = pkg + "." + name;
                for (String target : targets(mixin)) {
                    // Class.forName loads the target through the transformer; Mixin tags each
                    // method it merges with MixinMerged naming the mixin.
                    if (!merged(Class.forName(target), mixin)) missing.add(mixin + " -> " + target);
                }
            }
        }
        return missing;
    }

    private static List<String> targets(String mixin) throws Exception {
        ClassNode node = new ClassNode();
        new ClassReader(ClassLoader.getSystemResourceAsStream(mixin.replace('.', '/') + ".class")).accept(node, ClassReader.SKIP_CODE);
        List<String> targets = new ArrayList<>();
        // @Mixin has class-file retention, so ASM lists it among invisible annotations, as
        // alternating names and values.
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                Object value = annotation.values.get(i + 1);
                if (annotation.values.get(i).equals("value")) {
                    for (Object type : (List<?>) value) targets.add(((Type) type).getClassName());
                } else if (annotation.values.get(i).equals("targets")) {
                    for (Object target : (List<?>) value) targets.add(((String) target).replace('/', '.'));
                }
            }
        }
        return targets;
    }

    private static boolean merged(Class<?> target, String mixin) {
        for (Method method : target.getDeclaredMethods()) {
            MixinMerged merged = method.getAnnotation(MixinMerged.class);
            if (merged != null && merged.mixin().equals(mixin)) return true;
        }
        return false;
    }
}

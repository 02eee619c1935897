// Stand-in for NeoForge's ModConfigSpec: typed, commented, validated config entries backed by
// night-config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.ConfigSpec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public class ModConfigSpec implements IConfigSpec {
    private final ConfigSpec spec;
    private final Map<List<String>, String> comments;
    private CommentedConfig loaded;

    private ModConfigSpec(ConfigSpec spec, Map<List<String>, String> comments) {
        this.spec = spec;
        this.comments = comments;
    }

    @Override
    public boolean isCorrect(CommentedConfig config) {
        return spec.isCorrect(config);
    }

    @Override
    public void correct(CommentedConfig config) {
        // night-config's correct replaces any value that fails its validator with the default, so
        // an out-of-range number gets its default here, where NeoForge clamps it into the range.
        spec.correct(config);
        comments.forEach((path, comment) -> {
            // Only the builder's own comment text is written here; NeoForge also adds a range note
            // such as "Range: 0 ~ 10" to the comment of a ranged entry.
            if (!comment.isEmpty()) config.setComment(path, comment);
        });
    }

    @Override
    public void acceptConfig(CommentedConfig config) {
        loaded = config;
    }

    public List<String> entryNames() {
        List<String> names = new ArrayList<>();
        comments.keySet().forEach(path -> names.add(String.join(".", path)));
        return names;
    }

    public static class Builder {
        static {
            Config.setInsertionOrderPreserved(true);
        }

        private final ConfigSpec spec = new ConfigSpec();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String comment = "";

        public <T> Pair<T, ModConfigSpec> configure(Function<Builder, T> consumer) {
            T result = consumer.apply(this);
            ModConfigSpec built = new ModConfigSpec(spec, comments);
            values.forEach(value -> value.spec = built);
            return Pair.of(result, built);
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            currentPath.add(name);
            return this;
        }

        public Builder pop() {
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue), v -> v instanceof Boolean);
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue), v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue), v -> (v instanceof Integer || v instanceof Long) && ((Number) v).longValue() >= min && ((Number) v).longValue() <= max);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> defaultValue, Supplier<T> newElement, Predicate<Object> elementValidator) {
            return add(new ConfigValue<>(path(name), defaultValue), v -> v instanceof List<?> list && list.stream().allMatch(elementValidator));
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(currentPath);
            path.add(name);
            return path;
        }

        private <V extends ConfigValue<?>> V add(V value, Predicate<Object> validator) {
            spec.define(value.path, value::getDefault, validator);
            comments.put(value.path, comment);
            comment = "";
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T defaultValue;
        ModConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            if (spec == null || spec.loaded == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return convert(spec.loaded.get(path));
        }

        public void set(T value) {
            if (spec == null || spec.loaded == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            spec.loaded.set(path, value);
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue) {
            super(path, defaultValue);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }
}

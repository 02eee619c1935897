// Stand-in for FML's IConfigSpec: a config layout that checks, corrects and takes loaded configs.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    boolean isCorrect(CommentedConfig config);

    /**
     * Adds missing entries and replaces invalid ones by their defaults.
     */
    void correct(CommentedConfig config);

    /**
     * The config whose values are read from now on; null when unloaded.
     */
    void acceptConfig(CommentedConfig config);
}

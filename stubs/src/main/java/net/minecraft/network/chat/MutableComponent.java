// Stand-in for Minecraft's MutableComponent: literal or translated text; styles are not kept.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    @Override
    public String getString() {
        if (text != null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        }
        // Arguments are filled by String.format here; Minecraft parses the template itself and
        // accepts only %s, %n$s and %%.
        return String.format(Language.getInstance().getOrDefault(key), shown);
    }

    @Override
    public String toString() {
        return getString();
    }
}

// Stand-in for Minecraft's ChatFormatting: the section-sign colour codes.
package net.minecraft;

public enum ChatFormatting {
    GREEN('a'),
    RED('c'),
    YELLOW('e'),
    GRAY('7');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    public static String stripFormatting(String text) {
        // Strips the section sign with any following character; Minecraft strips only valid format
        // codes.
        return text.replaceAll("§.", "");
    }

    @Override
    public String toString() {
        return "§" + code;
    }
}

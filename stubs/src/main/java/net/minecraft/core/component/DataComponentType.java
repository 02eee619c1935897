// Stand-in for Minecraft's DataComponentType: the key of a typed item component.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {}

// Stand-in for Minecraft's RegistryAccess: the registries a level sees.
package net.minecraft.core;

public final class RegistryAccess {
    public static final RegistryAccess BUILTIN = new RegistryAccess();

    private RegistryAccess() {}
}

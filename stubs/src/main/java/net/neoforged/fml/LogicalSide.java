// Stand-in for FML's LogicalSide: the logical client or server.
package net.neoforged.fml;

public enum LogicalSide {
    CLIENT,
    SERVER
}

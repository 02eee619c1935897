/*
 * Registers an operator-only server command, with reload and clearwrecks subcommands and two
 * aliases that redirect to it. Each subcommand hands the server to a loader or wreck manager,
 * reports the outcome to the sender in colored chat, and returns a number that Brigadier treats as
 * the command result.
 */
package fun.velrivio.ciricsbw.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

import fun.velrivio.ciricsbw.data.CustomDataLoader;
import fun.velrivio.ciricsbw.wreck.VehicleWreckManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * 模组命令注册
 */
public class ModCommands {

    /**
     * The two aliases redirect to the node returned by register, so they share its reload and
     * clearwrecks children; each alias needs permission level 2 like the root.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // 主命令节点，只注册一次
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("sbwaddon")
            .requires(source -> source.hasPermission(2))
            .then(Commands.literal("reload")
                .executes(context -> executeReload(context.getSource())))
            .then(Commands.literal("clearwrecks")
                .executes(context -> executeClearWrecks(context.getSource())));

        // 注册 sbwaddon，并获取实际注册的节点
        LiteralCommandNode<CommandSourceStack> registeredNode = dispatcher.register(root);

        // 注册别名 sbw-addon 指向 sbwaddon
        dispatcher.register(
            Commands.literal("sbw-addon").requires(source -> source.hasPermission(2)).redirect(registeredNode)
        );

        // 注册别名 ciricsbw 指向 sbwaddon
        dispatcher.register(
            Commands.literal("ciricsbw").requires(source -> source.hasPermission(2)).redirect(registeredNode)
        );
    }
    
    /**
     * 清理所有载具残骸
     */
    private static int executeClearWrecks(CommandSourceStack source) {
        try {
            // The number of cleared wrecks becomes the command result, so clearing 3 wrecks
            // returns 3 to anything that reads the result.
            int count = VehicleWreckManager.clearAllWrecks(source.getServer());
            // Passing true allows the success message to also be logged and broadcast to other
            // operators.
            source.sendSuccess(() -> Component.literal(
                ChatFormatting.GREEN + "[SBW-Addon] Cleared " + count + " vehicle wreck(s)!"
            ), true);
            return count;
        } catch (Throwable t) {
            // Any Throwable, errors included, is reported to the sender instead of propagating; a
            // Throwable without a message shows the text "null".
            source.sendFailure(Component.literal(
                ChatFormatting.RED + "[SBW-Addon] Failed to clear wrecks: " + t.getMessage()
            ));
            // Zero tells the dispatcher the command did no work.
            return 0;
        }
    }
    
    /**
     * 执行重载命令，强制重新加载所有自定义配置
     */
    private static int executeReload(CommandSourceStack source) {
        try {
            // This notice is sent before the reload, so the sender sees it even if the reload
            // throws.
            source.sendSuccess(() -> Component.literal(
                ChatFormatting.YELLOW + "[SBW-Addon] Reloading custom configs..."
            ), true);

            CustomDataLoader.ReloadResult result = CustomDataLoader.reload(source.getServer());

            source.sendSuccess(() -> Component.literal(
                ChatFormatting.GREEN + "[SBW-Addon] " + result.getSummary()
            ), true);

            // A reload that collected errors still shows its summary first and then lists every
            // error, comma-separated, as a failure message.
            if (!result.errors.isEmpty()) {
                source.sendFailure(Component.literal(
                    ChatFormatting.RED + "[SBW-Addon] Encountered " + result.errors.size() + " error(s): " + String.join(", ", result.errors)
                ));
            }

            // One is returned even when errors were reported, because the reload itself completed.
            return 1;
        } catch (Throwable t) {
            source.sendFailure(Component.literal(
                ChatFormatting.RED + "[SBW-Addon] Failed to reload: " + t.getMessage()
            ));
            return 0;
        }
    }
}

package fun.velrivio.ciricsbw;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Boots the physical client with its integrated server once per test run, through the same loader
 * the start uses, and keeps what the boot printed.
 */
public final class Host {
    private static MinecraftServer server;
    public static String bootLog;

    private Host() {}

    public static synchronized MinecraftServer server() {
        if (server == null) {
            PrintStream out = System.out;
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setOut(new PrintStream(tee(out, log), true));
            System.setErr(new PrintStream(tee(err, log), true));
            try {
                server = Launcher.boot(Dist.CLIENT);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            } finally {
                System.setOut(out);
                System.setErr(err);
            }
            bootLog = log.toString();
        }
        return server;
    }

    public static ServerLevel level() {
        return server().overworld();
    }

    public static <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level());
        entity.setPos(x, y, z);
        level().addFreshEntity(entity);
        return entity;
    }

    /**
     * A new player on the server, standing at the given spot.
     */
    public static ServerPlayer player(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(level(), "Tester");
        player.setPos(x, y, z);
        server().addPlayer(player);
        return player;
    }

    /**
     * Removes every player and entity in the region, on the server and on the client.
     */
    public static void clear(AABB region) {
        server().getPlayers().removeIf(p -> region.contains(p.position()));
        for (Level level : List.of(level(), Minecraft.getInstance().level)) {
            level.getEntitiesOfClass(Entity.class, region, e -> true).forEach(Entity::discard);
        }
    }

    /**
     * Runs the body with the option set to the value, then puts the old value back.
     */
    public static <T> void with(ModConfigSpec.ConfigValue<T> option, T value, Runnable body) {
        T old = option.get();
        option.set(value);
        try {
            body.run();
        } finally {
            option.set(old);
        }
    }

    private static OutputStream tee(PrintStream a, ByteArrayOutputStream b) {
        return new OutputStream() {
            @Override
            public void write(int c) {
                a.write(c);
                b.write(c);
            }
        };
    }
}

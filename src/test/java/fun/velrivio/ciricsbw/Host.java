package fun.velrivio.ciricsbw;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.Launcher;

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

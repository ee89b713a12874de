package com.mivatra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import localserver.Server;

/** Test helper: the backend stand-in on its port, and waiting for the app's network calls. */
public final class StubServer {
    private StubServer() {
    }

    /** Waits up to a minute for the port, which another test run on this machine may hold. */
    public static Server start() throws IOException, InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
            try {
                return Server.create(Paths.get(System.getProperty("stub.data", "stubs/server/data"))).start(Server.DEFAULT_PORT);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /** Runs the main looper until the condition holds (network threads post their answers to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}

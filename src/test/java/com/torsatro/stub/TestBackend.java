package com.torsatro.stub;

import java.io.IOException;

/**
 * The stand-in backend for the tests: started once per JVM on a free port, unless
 * -Dtorsatro.baseUrl points the run at one started by hand (README). Loaded outside Robolectric's
 * sandbox (see AppTestRunner), so tests and the runner share it.
 */
public final class TestBackend {
    private static BackendServer server;

    private TestBackend() {
    }

    public static synchronized void start() {
        if (server != null || System.getProperty("torsatro.baseUrl") != null) {
            return;
        }
        try {
            server = BackendServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("torsatro.baseUrl", server.baseUrl());
    }

    /** The in-process backend, or null when the run uses an outside one. */
    public static BackendServer server() {
        return server;
    }

    /** Back to the data file, before each test. */
    public static void reset() {
        if (server != null) {
            try {
                server.reset();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

package com.torsatro.stub;

import java.util.Map;

/** The doctor's side: cases, discussions, results, fans and friends. */
final class Doctors {
    private Doctors() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
    }
}

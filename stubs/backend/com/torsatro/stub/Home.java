package com.torsatro.stub;

import java.util.Map;

/** Home: the patient's home, doctors, follows and messages. */
final class Home {
    private Home() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
    }
}

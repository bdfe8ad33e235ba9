package com.torsatro.stub;

import java.util.Map;

/** Health records, symptoms and the patient's consultations. */
final class Records {
    private Records() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
    }
}

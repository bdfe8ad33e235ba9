package com.torsatro.stub;

import java.util.Map;

/** Questionnaires (wenjuan) and scales (liangbiao). */
final class Questions {
    private Questions() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
    }
}

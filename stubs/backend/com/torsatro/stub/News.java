package com.torsatro.stub;

import java.util.Map;

/** News, courses, audio and video articles, collections and comments. */
final class News {
    private News() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
    }
}

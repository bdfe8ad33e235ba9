/*
 * Tests AsyncRequest.execute_Immediate and its callbacks against an HttpServer on a free local
 * port. url registers a status and body under a new path and returns the full address, and the
 * single handler answers each path with its registered pair. send posts through a
 * TRequestCallBack, copies the five callback arguments into a Result and waits until ok is set, so
 * each call blocks until the callback runs. The tests check success, a nonzero retCode, HTTP
 * errors, other statuses, connection failures, cancellation by sign, and the adapter states set on
 * failure.
 */
package com.torsatro.mobile.http;

import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.enums.ErrorViewType;
import com.torsatro.mobile.enums.MoreViewType;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** AsyncRequest and its callbacks against a local HTTP server that answers each path as set up. */
public class AsyncRequestTest extends AppTest {
    private HttpServer server;
    /**
     * Maps each path to {status, body}. It is concurrent because the server thread reads it while
     * the test thread writes.
     */
    private final Map<String, Object[]> replies = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 binds any free port, which url reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Object[] reply = replies.get(exchange.getRequestURI().getPath());
            byte[] body = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
            // For HttpServer a length of -1 means no body follows, while 0 would mean a chunked
            // body.
            exchange.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** What a callback was given. */
    private static class Result {
        JSONObject data;
        JSONArray array;
        String msg;
        int code;
        /**
         * Boxed so that null means the callback has not run yet, which send and the cancel test
         * rely on.
         */
        Boolean ok;
    }

    private Result send(String url) {
        final Result result = new Result();
        AsyncRequest.getInstance().execute_Immediate("AsyncRequestTest", NoHttp.createStringRequest(url, RequestMethod.POST), new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean ok) {
                result.data = jData;
                result.array = jArray;
                result.msg = msg;
                result.code = code;
                result.ok = ok;
            }
        });
        await(() -> result.ok != null);
        return result;
    }

    private String url(int status, String body) {
        // Paths run /0, /1 and so on by the count of replies so far. Entries are only ever added,
        // so each call gets a fresh path.
        String path = "/" + replies.size();
        replies.put(path, new Object[]{status, body});
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void successHandsOnRetDataAsAnObjectOrAnArray() {
        Result object = send(url(200, "{\"retCode\":0,\"retMsg\":\"ok\",\"retData\":{\"userId\":\"7\"}}"));
        assertTrue(object.ok);
        assertEquals("ok", object.msg);
        assertEquals("7", object.data.optString("userId"));
        assertNull(object.array);

        // With an array in retData, the callback gets it as the array and an empty object, not
        // null, as data.
        Result array = send(url(200, "{\"retCode\":0,\"retData\":[{\"id\":1},{\"id\":2}]}"));
        assertTrue(array.ok);
        assertEquals(2, array.array.length());
        assertEquals(0, array.data.length());
    }

    @Test
    public void aRetCodeOtherThanZeroFailsWithTheBackendMessage() {
        // HTTP 200 with retCode 1 still fails, passing retMsg as the message and retCode as the
        // code.
        Result result = send(url(200, "{\"retCode\":1,\"retMsg\":\"denied\"}"));
        assertFalse(result.ok);
        assertEquals("denied", result.msg);
        assertEquals(1, result.code);
    }

    @Test
    public void httpErrorsAreReportedByTheirCode() {
        // Each of these statuses has its own message, ending in the code and a space, and reports
        // code -1. Every reply here has an empty body.
        int[] codes = {403, 404, 500, 503, 504};
        String[] messages = {"无访问服务器权限 403 ", "无法访问服务器 404 ", "服务器内部错误 500 ", "后台服务不可用 503 ", "服务器异常 504 "};
        for (int i = 0; i < codes.length; i++) {
            Result result = send(url(codes[i], ""));
            assertFalse(result.ok);
            assertEquals(messages[i], result.msg);
            assertEquals(-1, result.code);
        }
    }

    @Test
    public void anotherCodeHandsOnItsJsonBodyElseAServerError() {
        // For 409, a JSON body is still parsed and passed on with a fixed message and ok false,
        // while a plain-text body gives the generic server error.
        Result json = send(url(409, "{\"retCode\":0,\"retData\":{\"reason\":\"busy\"}}"));
        assertFalse(json.ok);
        assertEquals("原始数据", json.msg);
        assertEquals("busy", json.data.optString("reason"));

        Result text = send(url(409, "busy"));
        assertFalse(text.ok);
        assertEquals("服务器异常", text.msg);
    }

    @Test
    public void aRefusedConnectionIsReported() throws Exception {
        int port;
        // Binding and then closing a socket leaves a port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Result result = send("http://127.0.0.1:" + port + "/x");
        assertFalse(result.ok);
        assertEquals("连接服务器失败", result.msg);

        // Any other failure: here the server drops each connection during the TLS handshake
        try (ServerSocket dropping = new ServerSocket(0)) {
            // Accepts and closes each connection until the socket closes at the end of the try
            // block, which makes accept throw and ends the thread.
            new Thread(() -> {
                try {
                    while (true) {
                        dropping.accept().close();
                    }
                } catch (java.io.IOException closed) {
                    // the test is over
                }
            }).start();
            Result tls = send("https://127.0.0.1:" + dropping.getLocalPort() + "/x");
            assertFalse(tls.ok);
            assertEquals("未知异常", tls.msg);
        }
    }

    @Test
    public void cancelBySignDeliversNothing() throws Exception {
        final Result cancelled = new Result();
        AsyncRequest.getInstance().execute_Immediate("Leaving", NoHttp.createStringRequest(url(200, "{\"retCode\":0}"), RequestMethod.POST), new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jObject, String errMsg, int errCode, boolean ok) {
                cancelled.ok = ok;
            }
        });
        // The first request is cancelled right after it is queued. A second, uncancelled request
        // then completes, and the sleep and the idle await give any late delivery time to arrive
        // before checking that none came.
        AsyncRequest.getInstance().getRequestQueue().cancelBySign("Leaving");
        send(url(200, "{\"retCode\":0}"));
        Thread.sleep(200);
        await(() -> true);
        assertNull(cancelled.ok);
    }

    @Test
    public void aFailedRefreshShowsLoadFailAndAFailedLoadMoreShowsReload() {
        final List<Object> states = new ArrayList<>();
        // The adapter records each empty-view and more-view type instead of drawing, so the test
        // sees which state a failed request set.
        MultiRecyclerAdapter<String, BaseViewHoder> adapter = new MultiRecyclerAdapter<String, BaseViewHoder>(RuntimeEnvironment.getApplication(), new ArrayList<String>()) {
            @Override
            public void fillData(BaseViewHoder holder, int position) {
            }

            @Override
            public BaseViewHoder getHolder(ViewGroup parent, int viewType) {
                return null;
            }

            @Override
            public void setEmptyView(ErrorViewType viewType) {
                states.add(viewType);
            }

            @Override
            public void setMoreView(MoreViewType viewType) {
                states.add(viewType);
            }
        };
        for (boolean refreshing : new boolean[]{true, false}) {
            final Result result = new Result();
            TRequestRawCallBack callBack = new TRequestRawCallBack() {
                @Override
                public void callback(JSONObject jObject, String errMsg, int errCode, boolean ok) {
                    result.ok = ok;
                }
            };
            // With ptrAdapter set, a failed request updates the adapter. Refreshing true gives
            // LOAD_FAIL on the empty view and false gives RELOAD on the more view, recorded in
            // that order.
            callBack.ptrAdapter = adapter;
            callBack.isRefreshing = refreshing;
            AsyncRequest.getInstance().execute_Immediate("AsyncRequestTest", NoHttp.createStringRequest(url(404, ""), RequestMethod.POST), callBack);
            await(() -> result.ok != null);
        }
        assertEquals(ErrorViewType.LOAD_FAIL, states.get(0));
        assertEquals(MoreViewType.RELOAD, states.get(1));
    }
}

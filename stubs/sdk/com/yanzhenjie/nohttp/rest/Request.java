// Stand-in for NoHttp's Request: one HTTP request sent with HttpURLConnection (form, multipart or own body).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

public abstract class Request<T> {
    static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String url;
    private final RequestMethod method;
    /** Form params in order; values are String or FileBinary. */
    private final List<Object[]> params = new ArrayList<>();
    private final Map<String, String> headers = new LinkedHashMap<>();
    private Object cancelSign;
    private volatile boolean canceled;
    private volatile HttpURLConnection connection;
    /** An own body replaces the form params. */
    private byte[] defineBody;
    private InputStream defineBodyStream;
    private String defineContentType;

    public Request(String url, RequestMethod requestMethod) {
        this.url = url;
        this.method = requestMethod;
    }

    public void add(String key, String value) {
        params.add(new Object[]{key, value == null ? "" : value});
    }

    public void add(String key, FileBinary binary) {
        params.add(new Object[]{key, binary});
    }

    public void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }

    public void setDefineRequestBody(InputStream requestBody, String contentType) {
        defineBody = null;
        defineBodyStream = requestBody;
        defineContentType = contentType;
    }

    public void setDefineRequestBody(String requestBody, String contentType) {
        defineBody = requestBody.getBytes(UTF_8);
        defineBodyStream = null;
        defineContentType = contentType.contains("charset") ? contentType : contentType + "; charset=utf-8";
    }

    public void setDefineRequestBodyForJson(String jsonBody) {
        setDefineRequestBody(jsonBody, "application/json");
    }

    Object getCancelSign() {
        return cancelSign;
    }

    boolean isCanceled() {
        return canceled;
    }

    void cancel() {
        canceled = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    /**
     * Turns the body bytes into the result, e.g. text for a StringRequest.
     */
    protected abstract T parseResponse(byte[] body, String contentType);

    /**
     * Sends the request once, on the calling thread; any HTTP status is a response.
     */
    Response<T> execute() throws IOException {
        // Each call sends one attempt with no response cache and no cookie store, unlike NoHttp,
        // which applies both around the connection.
        InitializationConfig config = NoHttp.getConfig();
        boolean withBody = method.allowRequestBody();
        String target = url;
        if (!withBody) {
            String query = encodeForm();
            if (query.length() > 0) {
                target += (target.contains("?") ? "&" : "?") + query;
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        connection = conn;
        try {
            if (canceled) {
                throw new IOException("Canceled");
            }
            if (conn instanceof HttpsURLConnection && config.getSSLSocketFactory() != null) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(config.getSSLSocketFactory());
            }
            conn.setConnectTimeout(config.getConnectTimeout());
            conn.setReadTimeout(config.getReadTimeout());
            conn.setRequestMethod(method.name());
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept-Charset", "utf-8");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            if (withBody) {
                String contentType;
                byte[] body;
                if (defineBody != null || defineBodyStream != null) {
                    if (defineBody == null) {
                        // Read once, so that a retry sends the same bytes.
                        defineBody = readAll(defineBodyStream);
                        defineBodyStream = null;
                    }
                    body = defineBody;
                    contentType = defineContentType;
                } else if (hasFile()) {
                    String boundary = "----NoHttpBoundary" + UUID.randomUUID().toString().replace("-", "");
                    body = encodeMultipart(boundary);
                    contentType = "multipart/form-data; boundary=" + boundary;
                } else {
                    body = encodeForm().getBytes(UTF_8);
                    contentType = "application/x-www-form-urlencoded; charset=utf-8";
                }
                if (!headers.containsKey("Content-Type")) {
                    conn.setRequestProperty("Content-Type", contentType);
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            return new Response<T>(code, parseResponse(data, conn.getContentType()), null);
        } finally {
            connection = null;
            conn.disconnect();
        }
    }

    private boolean hasFile() {
        for (Object[] param : params) {
            if (param[1] instanceof FileBinary) {
                return true;
            }
        }
        return false;
    }

    private String encodeForm() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Object[] param : params) {
            if (param[1] instanceof String) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode((String) param[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode((String) param[1], "UTF-8"));
            }
        }
        return builder.toString();
    }

    private byte[] encodeMultipart(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object[] param : params) {
            StringBuilder head = new StringBuilder();
            head.append("--").append(boundary).append("\r\n");
            head.append("Content-Disposition: form-data; name=\"").append(param[0]).append('"');
            if (param[1] instanceof FileBinary) {
                FileBinary binary = (FileBinary) param[1];
                head.append("; filename=\"").append(binary.getFileName()).append("\"\r\n");
                head.append("Content-Type: ").append(binary.getMimeType()).append("\r\n\r\n");
                out.write(head.toString().getBytes(UTF_8));
                InputStream in = new FileInputStream(binary.getFile());
                out.write(readAll(in));
            } else {
                head.append("\r\n");
                head.append("Content-Type: text/plain; charset=utf-8\r\n\r\n");
                out.write(head.toString().getBytes(UTF_8));
                out.write(((String) param[1]).getBytes(UTF_8));
            }
            out.write("\r\n".getBytes(UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(UTF_8));
        return out.toByteArray();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

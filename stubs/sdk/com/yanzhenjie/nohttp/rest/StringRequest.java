// Stand-in for NoHttp's StringRequest: a request whose body is read as text (UTF-8 unless the server names a charset).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.nio.charset.Charset;

public class StringRequest extends Request<String> {

    public StringRequest(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    @Override
    protected String parseResponse(byte[] body, String contentType) {
        Charset charset = UTF_8;
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    try {
                        charset = Charset.forName(part.substring(8).replace("\"", "").trim());
                    } catch (Exception e) {
                        charset = UTF_8;
                    }
                }
            }
        }
        return new String(body, charset);
    }
}

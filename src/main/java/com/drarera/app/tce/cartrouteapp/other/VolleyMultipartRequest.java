/*
 * Assembles the whole multipart body in memory on each getBody call: one part per text parameter,
 * then one per file, then the closing delimiter. The boundary is fixed when the request is built,
 * so the content type and the body always use the same one. Subclasses supply data by overriding
 * getParams and getByteData, and the response reaches the listener unparsed.
 */
package com.drarera.app.tce.cartrouteapp.other;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: the text fields of getParams and the files
 * of getByteData. The listener gets the raw response.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    /**
     * The content type and every delimiter in the body must use this same value, so it is fixed
     * once per request from the construction time.
     */
    private final String boundary = "cartroute-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public VolleyMultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /** The files to upload, by field name; none unless a subclass gives them. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // A null return writes no file parts, leaving only the text fields and the closing
        // delimiter.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Volley's default getParams returns null, so a request without an override has no
            // text parts.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // A null value becomes the text "null" through String.valueOf, and values are
                    // encoded in Volley's params encoding.
                    writePart(body, "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n",
                            String.valueOf(param.getValue()).getBytes(getParamsEncoding()));
                }
            }
            Map<String, DataPart> files = getByteData();
            if (files != null) {
                for (Map.Entry<String, DataPart> file : files.entrySet()) {
                    // The file name is written into the header unchanged, and every file is typed
                    // application/octet-stream.
                    writePart(body, "Content-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                            + file.getValue().getFileName() + "\"\r\nContent-Type: application/octet-stream\r\n", file.getValue().getData());
                }
            }
            // The trailing "--" marks the end of the multipart body.
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so write failures are wrapped in it.
            throw new AuthFailureError("Cannot build the multipart body", e);
        }
        return body.toByteArray();
    }

    private void writePart(ByteArrayOutputStream body, String headers, byte[] data) throws IOException {
        // Each part is "--boundary", CRLF, its header lines, a blank line, the raw data and a
        // CRLF. For email=a this gives "--cartroute-…\r\nContent-Disposition: form-data;
        // name=\"email\"\r\n\r\na\r\n".
        body.write(("--" + boundary + "\r\n" + headers + "\r\n").getBytes("UTF-8"));
        body.write(data);
        body.write("\r\n".getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The whole response is passed on with the cache entry built from its headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * Pairs a file name with its bytes; the array is stored by reference, so it should not change
     * before the body is built.
     */
    public static class DataPart {
        private final String fileName;
        private final byte[] data;

        public DataPart(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getData() {
            return data;
        }
    }
}

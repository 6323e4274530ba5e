/*
 * Parsing happens on a Volley worker thread; a parsed array reaches the listener on the main
 * thread, while an encoding or parse failure reaches the error listener as a ParseError.
 */
package quabelia.city.passenger.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request that sends its params as form fields and reads the reply as a JSON array.
 */
public class RequestJsonArray extends Request<JSONArray> {

    /**
     * Sent as form fields only for POST and PUT; with a null or empty map the request carries no
     * body.
     */
    private final Map<String, String> params;
    private final Response.Listener<JSONArray> listener;

    public RequestJsonArray(int method, String url, Map<String, String> params,
                            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Bytes are decoded with the charset named in Content-Type, or UTF-8 when the header
            // names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // The top level must be an array: a body such as "{}" throws JSONException here and is
            // returned as a ParseError.
            return Response.success(new JSONArray(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {
        listener.onResponse(response);
    }
}

package cn.talvizo.jxb.network;

import android.text.TextUtils;

import cn.talvizo.jxb.TalvizoContext;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JsonObjectRequest whose body is the given JSON text (null sends none) and which carries the
 * session cookie of the user logged in when it was made (a logout still carries the session it
 * ends). A 401 or 403 reply reaches the error listener as Volley's AuthFailureError.
 */
public class AuthJsonObjectRequest extends JsonObjectRequest {

    private final String body;
    private final String sessionId = TalvizoContext.getInstance().getSessionId();

    public AuthJsonObjectRequest(int method, String url, String body, Response.Listener<JSONObject> listener,
                                 Response.ErrorListener errorListener) {
        super(method, url, (JSONObject) null, listener, errorListener);
        this.body = body;
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes(Charset.forName(PROTOCOL_CHARSET));
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Same cookie as the head photo upload sends; none before login.
        if (!TextUtils.isEmpty(sessionId)) {
            headers.put("Cookie", "PRESSROUTERPHPSESSID=" + sessionId);
        }
        return headers;
    }
}

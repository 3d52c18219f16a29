/*
 * Base for Volley requests that report every outcome on the UI bus. request() builds an
 * AuthJsonObjectRequest from the subclass's method, URL and body, applies the retry policy and
 * queues it under the class name. On a JSON reply the response object of type T gets errorCode and
 * errorMessage, parseData fills the rest, and it is posted marked SUCCESS. A Volley error or a
 * JSON parse failure instead posts the same object marked ERROR with a localized message. Each
 * request instance holds a single response object, reused for every reply it gets.
 */
package cn.talvizo.jxb.network;

import android.content.Context;
import android.util.Log;

import cn.talvizo.jxb.R;
import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.bus.UiBus;
import cn.talvizo.jxb.event.auth.AuthErrorEvent;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;

public abstract class BaseRequest<T extends BaseResponse> implements IVolleyWorker {

    /**
     * Simple name of the runtime subclass, used both as the log tag and as the tag passed to
     * addToRequestQueue.
     */
    public final String    TAG          = getClass().getSimpleName();
    public        UiBus    uiBus        = RoboGuice.getInjector(TalvizoContext.getInstance().getContext()).getInstance
            (UiBus.class);
    public String url;

    public int code;

    public String errorMessage;


    public Response.Listener<JSONObject> getSuccessLis() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                try {
                    Log.d(TAG, jsonObject.toString());
                    // optInt and optString do not throw on missing keys, so a reply without
                    // errorCode reads as code 0.
                    code = jsonObject.optInt("errorCode");
                    errorMessage = jsonObject.optString("errorMessage");
                    response.errorCode = code;
                    response.errorMessage= errorMessage;
                    // A JSONException here goes to the ParseError path, which posts this same
                    // object as ERROR, keeping the errorCode already copied.
                    parseData(jsonObject);
                    //不管是否为appException那都得传给UI，UI自己判断
                    postSuccess(response);
                } catch (JSONException e) {
                    postError(new ParseError(e));
                }

            }
        };
    }

    protected abstract void  parseData(JSONObject jsonObject) throws JSONException;


    public Response.ErrorListener getErrorLis() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                postError(volleyError);

            }
        };
    }

    /**
     * Created once per instance by reflection while field initializers run, before the subclass
     * constructor body.
     */
    protected T response = getResponse();

    /**
     * Reads T from the runtime class's direct generic superclass, so the concrete request must
     * extend BaseRequest with its response type named, and that type needs an accessible
     * no-argument constructor; instantiation failures return null.
     */
    private T getResponse() {
        //泛型T反射取得
        try {
            Type sType = getClass().getGenericSuperclass();
            Class<T> mTClass = (Class<T>) ((ParameterizedType)
                    sType).getActualTypeArguments()[0];
            return mTClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Maps the Volley error class to a localized message; an auth failure first posts an
     * AuthErrorEvent, so UI listeners get that event and then the ERROR response. Parse failures
     * from parseData arrive here as ParseError.
     */
    private void postError(VolleyError e) {
        e.printStackTrace();
        String message;

        if (e instanceof AuthFailureError) {
            message = TalvizoContext.getInstance().getResString(R.string.network_authfailureerror);
            AuthErrorEvent event = new AuthErrorEvent(message);
            //uibus
            uiBus.post(event);

        } else if (e instanceof TimeoutError) {
            message = TalvizoContext.getInstance().getResString(R.string.network_time_out);
        } else if (e instanceof ServerError) {
            message = TalvizoContext.getInstance().getResString(R.string.network_servererror);
        } else if (e instanceof NoConnectionError) {
            message = TalvizoContext.getInstance().getResString(R.string.network_noconnectionerror);
        } else if (e instanceof ParseError) {
            message = TalvizoContext.getInstance().getResString(R.string.network_parseerror);
        } else {
            message = TalvizoContext.getInstance().getResString(R.string.network_unknow);
        }
        response.result = BaseResponse.Result.ERROR;
        response.errorMessage = message;
        uiBus.post(response);
    }


    private void postSuccess(T t) {
        // When reflection produced no response object, nothing is posted.
        if (null != t) {
            t.result = BaseResponse.Result.SUCCESS;
            uiBus.post(t);
        }
    }


    public String getTag() {
        return TAG;
    }

    //要提交的Body，get基本没有提交body一说，所以返回null，需要，重写返回body
    public String getPostBody() {
        return null;
    }

    /**
     * A fresh default policy per call; subclasses override this to change timeouts or retry
     * counts.
     */
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy();
    }

    public boolean isQueueRequest() {
        return false;
    }

    public boolean useOwnController() {
        return false;
    }

    protected Request getVolleyRequest() {
        return new AuthJsonObjectRequest(getMethod(), this.getUrl(), this.getPostBody(), getSuccessLis(),
                getErrorLis());
    }


    @Override
    public void request() {
        Request request = this.getVolleyRequest();
        // The body is logged only for requests that have one; if getBody throws AuthFailureError
        // it is only printed, so the request is still queued.
        if (this.getPostBody() != null) {
            try {
                Log.d(this.getTag(), " body:" + new String(request.getBody()));
            } catch (AuthFailureError e) {
                e.printStackTrace();
            }
        }
        request.setRetryPolicy(getRetryPolicy());
        Log.d(this.getTag(), " retry policy:" + getRetryPolicy().getClass().getSimpleName());
        Context context = TalvizoContext.getInstance().getContext();
        RequestManager.getInstance(context).addToRequestQueue(request, this.getTag());
    }

    protected abstract int getMethod();

    protected abstract String getUrl();
}

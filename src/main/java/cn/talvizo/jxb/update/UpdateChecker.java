/*
 * Asks the update endpoint for the latest version and compares it with the installed version code,
 * which is read once at construction. When the server reports a higher code, an UpdateEvent with
 * the download url, force flag and info text is posted on the UI bus for a subscriber to show.
 * Otherwise a toast appears only for a check the user started. Network errors and replies that
 * fail to parse are dropped silently.
 */
package cn.talvizo.jxb.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import cn.talvizo.jxb.R;
import cn.talvizo.jxb.bus.UiBus;
import cn.talvizo.jxb.network.RequestManager;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

    private Context mContext;
    private final String mVersionName;
    private final int mVersionCode;
    private final UiBus uiBus;

    @Inject
    public UpdateChecker(Context context, UiBus uiBus) {
        this.uiBus = uiBus;
        // Only the application context is kept, so the checker holds no reference to an activity
        // passed in.
        mContext = context.getApplicationContext();
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // If the package lookup fails, the code falls back to 1, so any server version above 1 is
        // offered as an update.
        mVersionCode = pInfo == null ? 1 : pInfo.versionCode;
        mVersionName = pInfo == null ? "" : pInfo.versionName;
    }

    //man_made代表用户手动检查更新
    public void check(boolean man_made) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                Constants.HTTP_URL_UPDATE, null,
                getUpdateInfoSuccess(man_made), getFail());
        RequestManager.getInstance(mContext).addToRequestQueue(request);
    }

    public Response.Listener<JSONObject> getUpdateInfoSuccess(final boolean man_made) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resp) {
                try {
                    Log.d("usertrack", "update:" + resp.toString());
                    // A missing errorCode throws and ends in the catch. Any code other than 200
                    // does nothing, even for a manual check.
                    int errorCode = resp.getInt("errorCode");
                    if (errorCode == 200) {
                        JSONObject data = resp.getJSONObject("data");
                        int newVersion = data.getInt("version");
                        // Example: with installed code 12, a server version of 13 posts the event.
                        // A version of 12 or lower shows the toast only when man_made is true.
                        if (newVersion > mVersionCode) {
                            UpdateEvent updateEvent = new UpdateEvent();
                            updateEvent.url = data.getString("url");
                            updateEvent.forceUpdate = data.getInt("force");
                            updateEvent.info = data.getString("info");
                            uiBus.post(updateEvent);
                        } else if (man_made) {
                            Toast.makeText(mContext, mContext.getString(R.string.new_version), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public Response.ErrorListener getFail() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // do nothing
            }
        };
    }

}

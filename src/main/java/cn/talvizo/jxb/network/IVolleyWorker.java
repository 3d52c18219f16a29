/*
 * Contract for objects that send a network request when request() is called.
 */
package cn.talvizo.jxb.network;

import com.android.volley.AuthFailureError;

public interface IVolleyWorker {
    void request() throws AuthFailureError;

}

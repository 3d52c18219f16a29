/*
 * Shows the page named by the "link_url" intent extra in a WebView with JavaScript turned on.
 * Scripts on the page can close the screen by calling talvizoJS.quit(), and links keep navigating
 * inside this view.
 */
package cn.talvizo.jxb;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.talvizo.jxb.base.BaseActivity;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class WebViewActivity extends BaseActivity {

    @InjectExtra("link_url")
    String url;
    @InjectView(R.id.web_view)
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Must follow setContentView, because RoboGuice fills webView only once the content view
        // is set.
        initView();
    }
    @SuppressLint("JavascriptInterface")
    private void initView() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new TalvizoWebViewClient());
        webView.addJavascriptInterface(new TalvizoJS(),"talvizoJS");
        // Defers the load to the view's message queue, so it runs after onCreate returns.
        webView.post(new Runnable() {
			
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
    }


    class TalvizoJS{
        /**
         * Only methods carrying this annotation can be called from page scripts on newer Android
         * versions.
         */
        @JavascriptInterface
        public  void quit(){
            finish();
        }
    }

    class TalvizoChromeClient extends WebChromeClient{

    }

    class TalvizoWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Loads every link in this same view and returns true, so links do not open in another
            // app.
            view.loadUrl(url);
            return true;
        }
    }
}

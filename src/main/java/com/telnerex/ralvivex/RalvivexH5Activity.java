/*
 * Shows a web page whose URL the server chooses. onCreate sets up a WebView with JavaScript
 * enabled and makes each loaded page's title the screen title. It then calls manual, which
 * requests RalvivexURL.manual with h5Type and an optional extend and loads the URL found in the
 * reply's data field. If the HTTP response fails, the result is not ok, or data is empty, nothing
 * is loaded and the page stays blank with no message.
 */
package com.telnerex.ralvivex;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.base.BaseActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.ResultData;
import com.ralvivex.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The web page of an h5Type (13 help ... 18), optionally narrowed by "extend"; the server names its URL.
 */
public class RalvivexH5Activity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ralvivex_h5);
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Every page that loads replaces the screen title with its own title.
                setTitle(title);
            }
        });
        // h5Type is 0 when the extra is missing, and extend may be null.
        manual(getIntent().getIntExtra("h5Type", 0), getIntent().getStringExtra("extend"));
    }

    private void manual(int h5Type, String extend) {
        Map<String, String> params = new HashMap<>();
        params.put("h5Type", String.valueOf(h5Type));
        // extend is only sent when it is non-empty, so otherwise the server receives h5Type alone.
        if (!StringUtil.isEmptyOrNull(extend)) {
            params.put("extend", extend);
        }
        OkGo.<String>get(RalvivexURL.manual)
                .params(params)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The body is parsed only for a successful HTTP response. The URL is
                        // loaded only when the result reports ok and carries a non-empty data
                        // string.
                        if (response.isSuccessful()) {
                            ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                            if (bean.isOk() && !StringUtil.isEmptyOrNull(bean.data)) {
                                webView.loadUrl(bean.data);
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its page and resources are released
        // when the screen closes.
        webView.destroy();
        super.onDestroy();
    }
}

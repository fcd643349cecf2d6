/*
 * Shows the current activity's page. The Data parsed from the activityResponse extra supplies the
 * screen title and the URL, which is loaded into a WebView with JavaScript enabled.
 */
package com.telnerex.ralvivex.main;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.base.BaseActivity;
import com.ralvivex.GsonUtil;
import com.ralvivex.model.Data;
import com.telnerex.ralvivex.R;

/**
 * The activity centre: the page of the current activity, given as the JSON of its Data in
 * "activityResponse", under its title.
 */
public class ActiveActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ralvivex_h5);
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);

        // The extra must hold a Data as JSON, because bean's fields are read below without any
        // check.
        Data bean = GsonUtil.getGson().fromJson(getIntent().getStringExtra("activityResponse"), Data.class);
        setTitle(bean.title);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // As on the H5 screen, links keep navigating inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bean.activityUrl);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}

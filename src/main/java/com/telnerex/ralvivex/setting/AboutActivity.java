/*
 * Titles the screen "about us" and writes "V" plus the installed package's versionName into
 * aboutVersion; a versionName of 1.2.0, for example, shows V1.2.0.
 */
package com.telnerex.ralvivex.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.base.BaseActivity;
import com.ralvivex.utils.AbLogUtil;
import com.telnerex.ralvivex.R;

/**
 * 关于我们: the app's icon, name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.aboutUs));
        try {
            // If looking up the own package throws, the version text keeps the layout's default
            // and only a debug line is logged.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.aboutVersion)).setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AbLogUtil.d("about version error : " + e.getMessage());
        }
    }
}

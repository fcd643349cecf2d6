/*
 * Drives the settings screen under Robolectric after Host.server() has run once for the class. One
 * test writes an image file to external storage, then checks the shown cache size before and after
 * clearing. Another follows the version row into the about screen. A third logs in through Host,
 * cancels and then confirms the logout dialog, and checks the stored session key, the server's
 * answer for the old key and the hidden logout row.
 */
package com.telnerex.ralvivex.setting;

import android.os.Environment;
import android.view.View;

import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static com.telnerex.Host.click;
import static com.telnerex.Host.clickInDialog;
import static com.telnerex.Host.started;
import static com.telnerex.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Settings: the version and its about page, the cache and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    static {
        // Runs once when the class is loaded, before any test, so every test in the class shares
        // what it sets up.
        Host.server();
    }

    @Test
    public void clearsTheCache() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "ralvivex/img");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.jpg"))) {
            // 1536 × 1024 bytes is 1.5 MiB, which the screen must show as "1.5M". The file is
            // written before the activity is set up because the size is read at that point.
            out.write(new byte[1536 * 1024]);
        }
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("1.5M", text(setting, R.id.cacheSize));
        click(setting, R.id.cacheSize);
        assertEquals("0M", text(setting, R.id.cacheSize));
        // The check runs on the parent folder, so clearing must remove the img folder itself and
        // not just the files inside it.
        assertEquals(0, dir.getParentFile().list().length);
    }

    @Test
    public void showsTheVersionAndItsAboutPage() {
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        assertEquals("V1.0", text(setting, R.id.version));
        click(setting, R.id.version);
        // The intent the version click launched is taken from started(...) and used to build the
        // about screen, so its extras arrive as they would in the app.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
        assertEquals("V1.0", text(about, R.id.aboutVersion));
    }

    @Test
    public void logsOutAfterConfirming() {
        String key = Host.login("13200000005");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        click(setting, R.id.loginOut);
        // Cancelling the dialog must leave the session key exactly as the login stored it.
        clickInDialog(R.id.dialog_cancel);
        assertEquals(key, App.getInstance().getPreUtils().sessionKey.getValue());

        click(setting, R.id.loginOut);
        clickInDialog(R.id.dialog_sure);
        assertTrue(Host.await(setting::isFinishing));
        assertEquals("", App.getInstance().getPreUtils().sessionKey.getValue());
        // After the logout, the server's answer for the old key must contain the quoted "99".
        assertTrue(Host.get("couponInfo?sessionKey=" + key).contains("\"99\""));
        // A fresh settings screen opened with no session hides the logout row.
        assertEquals(View.GONE, Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.loginOut).getVisibility());
    }
}

package com.telnerex.ralvivex.sidebar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import com.telnerex.Host;
import com.telnerex.ralvivex.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What the side-menu, settings and fault tests do on the screens and read off them. */
public final class SideScreens {

    private SideScreens() {
    }

    /** Taps a view of the dialog shown last. */
    public static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        Host.run(400);
    }

    /** Taps row `which` (1-based) of the item sheet shown last. */
    public static void clickSheetItem(int which) {
        ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheetItemsLL);
        items.getChildAt(which - 1).performClick();
        Host.run(50);
    }

    /** Plays the gallery: the screen asked for a picture (request 1008) and gets a small PNG back. */
    public static void pickPhoto(Activity activity) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(1008, request.requestCode);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** How often the server answered this endpoint with code 0 so far. */
    public static int served(String endpoint) {
        try {
            String log = new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(System.getProperty("rental.log"))), "UTF-8");
            return log.split("/rental-app/api/" + endpoint + " 0\n", -1).length - 1;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

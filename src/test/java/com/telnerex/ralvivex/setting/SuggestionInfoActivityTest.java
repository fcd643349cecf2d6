/*
 * Exercises the feedback screen. An empty submit is refused with a toast. Then a gallery photo is
 * picked through the bottom sheet, uploaded and previewed, text is typed, and the feedback is
 * sent, after which the screen finishes. A second test enters the camera path of the same sheet
 * and checks the permission dialog: only its OK button launches the app-details settings screen.
 * Both tests log in the same number through Host before setting up the activity.
 */
package com.telnerex.ralvivex.setting;

import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.telnerex.Host.click;
import static com.telnerex.Host.clickInDialog;
import static com.telnerex.Host.clickSheetItem;
import static com.telnerex.Host.pickPhoto;
import static com.telnerex.Host.served;
import static com.telnerex.Host.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback: text and a photo from the gallery, uploaded, then sent. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionInfoActivityTest {

    static {
        Host.server();
    }

    @Test
    public void sendsFeedbackWithAPhoto() {
        Host.login("13200000006");
        SuggestionInfoActivity feedback = Robolectric.setupActivity(SuggestionInfoActivity.class);
        click(feedback, R.id.subFeedBack);
        assertEquals("请输入反馈内容", toast());

        // The server counts are read before acting, so the later waits look for exactly one more
        // upload and one more submission, whatever earlier tests left behind.
        int uploads = served("uploadImage"), suggestions = served("suggestionInfo");
        click(feedback, R.id.feedBackPhoto);
        // Sheet item 2 leads to the gallery result that pickPhoto delivers; item 1, in the next
        // test, leads to the camera permission dialog.
        clickSheetItem(2);
        pickPhoto(feedback);
        SwipeRefreshLayout busy = (SwipeRefreshLayout) feedback.findViewById(R.id.swipeLayout);
        // The upload counts as done only when its call has been served and the swipe spinner, used
        // here as the busy indicator, has stopped.
        assertTrue(Host.await(() -> served("uploadImage") == uploads + 1 && !busy.isRefreshing()));
        ImageView preview = (ImageView) feedback.findViewById(R.id.feedBackPhoto);
        // The preview counts as loaded once Glide has placed its drawable in the image view.
        assertTrue(Host.await(() -> preview.getDrawable() instanceof GlideDrawable));

        ((EditText) feedback.findViewById(R.id.feedInput)).setText("车铃不响");
        click(feedback, R.id.subFeedBack);
        // Exactly one suggestionInfo call must follow the second submit; the first submit, with
        // empty text, never reached the server.
        assertTrue(Host.await(() -> served("suggestionInfo") == suggestions + 1));
        assertTrue(Host.awaitLater(feedback::isFinishing));
    }

    @Test
    public void theCameraPermissionDialogOpensSettingsOnlyOnOk() {
        Host.login("13200000006");
        SuggestionInfoActivity feedback = Robolectric.setupActivity(SuggestionInfoActivity.class);
        click(feedback, R.id.feedBackPhoto);
        clickSheetItem(1);
        clickInDialog(R.id.permissionNo);
        // The "no" button must not start any activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        click(feedback, R.id.feedBackPhoto);
        clickSheetItem(1);
        clickInDialog(R.id.permissionOK);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        // OK started exactly one activity: once the settings intent has been taken, the queue is
        // empty.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

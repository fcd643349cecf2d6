package com.telnerex.ralvivex.main;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ralvivex.GsonUtil;
import com.ralvivex.model.Data;
import com.telnerex.App;
import com.telnerex.Host;
import com.telnerex.ralvivex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.telnerex.ralvivex.main.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The search screen: both tabs from screenSite, a typed search, and a picked row opening its
 * detail on the map.
 */
@RunWith(RobolectricTestRunner.class)
public class MSearchActivityTest {

    @Before
    public void setUp() {
        Host.server();
        App.getInstance().getPreUtils().firstUseBike.setValue(false);
    }

    @Test
    public void searchAndPickOpensTheDetail() {
        MainActivity main = MainActivityTest.start();
        ((ViewGroup) main.findViewById(R.id.navigation_right)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1008, request.requestCode);

        // The stations tab, nearest first; the scenic tab.
        MSearchActivity search = Robolectric.buildActivity(MSearchActivity.class, request.intent).setup().get();
        ListView dots = list(search, 0);
        assertTrue(Host.await(() -> dots.getCount() == 5));
        assertEquals("断桥站", ((Data) dots.getItemAtPosition(0)).name);
        search.findViewById(R.id.groupLL2).performClick();
        ListView spots = list(search, 1);
        assertTrue(Host.await(() -> spots.getCount() == 4));
        spots.performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        assertEquals("断桥残雪", picked(search).name);

        search = Robolectric.buildActivity(MSearchActivity.class, request.intent).setup().get();
        ((EditText) search.findViewById(R.id.searName)).setText("雷峰");
        ListView found = (ListView) search.findViewById(R.id.listView);
        assertTrue(Host.await(() -> found.getCount() == 1));
        found.performItemClick(null, 0, 0);
        assertEquals("雷峰塔", picked(search).name);

        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertTrue(Host.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("终点：雷峰塔", text(popup.getContentView(), R.id.showDetailEnd));
    }

    private static ListView list(MSearchActivity search, int page) {
        return (ListView) search.getSupportFragmentManager().getFragments().get(page).getView()
                .findViewById(R.id.fragmentListView);
    }

    private static Data picked(MSearchActivity search) {
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        return GsonUtil.getGson().fromJson(result.getStringExtra("json"), Data.class);
    }
}

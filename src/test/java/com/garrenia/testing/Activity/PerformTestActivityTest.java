package com.garrenia.testing.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garrenia.testing.MyApplication;
import com.garrenia.testing.R;
import com.garrenia.testing.models.AvailableTestConstant;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerformTestActivityTest {

    private static final String TASKS = "[{\"task\":\"Find a lamp\",\"has_sub_tasks\":true,\"sub_tasks\":[\"Search\",\"\"],\"task_id\":1},"
            + "{\"task\":\"Buy it\",\"task_id\":2}]";
    private final Application app = RuntimeEnvironment.getApplication();

    /** A test as the dashboard makes it. */
    private static AvailableTestConstant newTest(String interfaceType, String url, String nativeAppUrl) {
        return new AvailableTestConstant(7, 20, 0, "", "", interfaceType, "Lamp shop", "7 Lamp shop", url, "Buy a lamp",
                TASKS, "", "", "", false, false, false, false, "", "", nativeAppUrl, "portrait");
    }

    private ActivityController<PerformTestActivity> controller(AvailableTestConstant test) {
        Intent intent = new Intent(app, PerformTestActivity.class);
        if (test != null) {
            intent.putExtra("availableTestConstant", test);
        }
        return Robolectric.buildActivity(PerformTestActivity.class, intent);
    }

    @Test
    public void opensWithTest() {
        PerformTestActivity activity = controller(newTest("web", "example.com", "")).setup().get();

        assertEquals("7", app.getSharedPreferences("garrenia_pref", Context.MODE_PRIVATE).getString("available_test_id", null));
        File faceVideoFile = MyApplication.getInstance().getFaceVideoFile();
        assertEquals("facevideo.mp4", faceVideoFile.getName());
        assertEquals(app.getFilesDir(), faceVideoFile.getParentFile().getParentFile());
        assertTrue(activity.findViewById(R.id.btn_start_test).isShown());
        assertTrue(activity.findViewById(R.id.ll_three_dots).isShown());
    }

    @Test
    public void opensWithoutTestGoesToDashboard() {
        // A device runs no onStart or onResume after finish() in onCreate.
        ActivityController<PerformTestActivity> controller = controller(null).create();
        PerformTestActivity activity = controller.get();

        assertEquals(app.getString(R.string.went_wrong), ShadowToast.getTextOfLatestToast());
        Intent dashboard = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, dashboard.getFlags());
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @Test
    public void makeTaskFromJsonKeepsTasksBeforeMalformedEntry() {
        PerformTestActivity activity = controller(newTest("web", "example.com", "")).setup().get();

        assertEquals(2, activity.makeTaskFromJson(TASKS).size());
        assertEquals(1, activity.makeTaskFromJson("[{\"task\":\"Find a lamp\"}, 5, {\"task\":\"Buy it\"}]").size());
        assertEquals(1, activity.makeTaskFromJson("[{}]").size());
    }
}

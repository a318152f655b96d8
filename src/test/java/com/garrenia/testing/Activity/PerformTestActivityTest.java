/*
 * Robolectric tests for the test details screen, driven through its intent, views, permission
 * callbacks and broadcasts. Each test builds a test with newTest, opens the screen through
 * controller or open, and checks what follows: started activities, started and bound services,
 * dialogs and shared preferences. The @Before hook maps the recording service's real binder to its
 * component name, so the screen's bindService connects. Helpers assert that a named screen was
 * started and the current one finished, and that the dashboard was opened as a fresh task.
 */
package com.garrenia.testing.Activity;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.PopupWindow;

import com.garrenia.testing.MyApplication;
import com.garrenia.testing.R;
import com.garrenia.testing.Service.NativeAppRecordingService;
import com.garrenia.testing.models.AvailableTestConstant;
import com.garrenia.testing.models.MyConstant;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerformTestActivityTest {

    /**
     * Package name of the app under test that installShop registers and the native app tests
     * expect to be launched.
     */
    private static final String SHOP = "org.example.shop";
    /**
     * Two tasks. The first has has_sub_tasks true and two sub-tasks, the second of them empty. The
     * second task has no sub-task keys at all. makeTaskFromJson turns this into 2 entries.
     */
    private static final String TASKS = "[{\"task\":\"Find a lamp\",\"has_sub_tasks\":true,\"sub_tasks\":[\"Search\",\"\"],\"task_id\":1},"
            + "{\"task\":\"Buy it\",\"task_id\":2}]";
    /**
     * Robolectric's application; with the app's manifest this is MyApplication, so its onCreate
     * has already registered the connectivity receiver.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A test as the dashboard makes it. */
    private static AvailableTestConstant newTest(String interfaceType, String url, String nativeAppUrl) {
        // Fixes id 7, timeout 20, title "Lamp shop" and the tasks above. Only the interface type,
        // url and native app url vary, and the start-button tests use these to pick the branch
        // taken.
        return new AvailableTestConstant(7, 20, 0, "", "", interfaceType, "Lamp shop", "7 Lamp shop", url, "Buy a lamp",
                TASKS, "", "", "", false, false, false, false, "", "", nativeAppUrl, "portrait");
    }

    private ActivityController<PerformTestActivity> controller(AvailableTestConstant test) {
        Intent intent = new Intent(app, PerformTestActivity.class);
        // A null test leaves the extra out entirely, the case that opensWithoutTestGoesToDashboard
        // checks.
        if (test != null) {
            intent.putExtra("availableTestConstant", test);
        }
        // Only builds the controller; no lifecycle callback runs until setup or create is called.
        return Robolectric.buildActivity(PerformTestActivity.class, intent);
    }

    private PerformTestActivity open(AvailableTestConstant test) {
        // setup runs create, start, post-create, resume and makes the window visible, so the views
        // can be clicked at once.
        return controller(test).setup().get();
    }

    private void grantAll() {
        // Grants every permission named in the screen's permission list resource, so the start
        // button skips the request and goes straight to starting the test.
        shadowOf(app).grantPermissions(app.getResources().getStringArray(R.array.permission_list_updated));
    }

    private static void assertStarted(Class<?> screen, PerformTestActivity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls check started
        // screens in order.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void assertMovedToDashboard(PerformTestActivity activity) {
        // Peeks without removing, so assertStarted can still take the same intent afterwards. The
        // flags must equal exactly CLEAR_TASK plus NEW_TASK; any extra flag fails.
        Intent dashboard = shadowOf(activity).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, dashboard.getFlags());
        assertStarted(TabActivity.class, activity);
    }

    private static void clickStart(PerformTestActivity activity) {
        // performClick runs the click listener synchronously, so effects can be asserted on the
        // next line.
        activity.findViewById(R.id.btn_start_test).performClick();
    }

    @Before
    public void handOutServiceBinder() {
        // As Android does: the recording service is created and its binder handed to bindService.
        NativeAppRecordingService service = Robolectric.buildService(NativeAppRecordingService.class).create().get();
        // onBind ignores its intent, so null is fine. Binding to this component then hands the
        // screen this binder in onServiceConnected.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NativeAppRecordingService.class), service.onBind(null));
    }

    @Test
    public void opensWithTest() {
        PerformTestActivity activity = open(newTest("web", "example.com", ""));

        // The test id 7 is saved as the string "7"; the null default makes a missing save fail the
        // assertion.
        assertEquals("7", app.getSharedPreferences("garrenia_pref", Context.MODE_PRIVATE).getString("available_test_id", null));
        File faceVideoFile = MyApplication.getInstance().getFaceVideoFile();
        assertEquals("facevideo.mp4", faceVideoFile.getName());
        // The face video is facevideo.mp4 one folder below the files dir, the folder that Utils
        // deletes by name.
        assertEquals(app.getFilesDir(), faceVideoFile.getParentFile().getParentFile());
        assertTrue(activity.findViewById(R.id.btn_start_test).isShown());
        assertTrue(activity.findViewById(R.id.ll_three_dots).isShown());
    }

    @Test
    public void opensWithoutTestGoesToDashboard() {
        // A device runs no onStart or onResume after finish() in onCreate.
        ActivityController<PerformTestActivity> controller = controller(null).create();
        PerformTestActivity activity = controller.get();

        // With no test extra the screen shows the went-wrong toast before going to the dashboard.
        assertEquals(app.getString(R.string.went_wrong), ShadowToast.getTextOfLatestToast());
        assertMovedToDashboard(activity);
        // Destroyed explicitly so the finished screen's bound resources are released before the
        // next test.
        controller.destroy();
    }

    @Test
    public void makeTaskFromJsonKeepsTasksBeforeMalformedEntry() {
        PerformTestActivity activity = open(newTest("web", "example.com", ""));

        // The full TASKS string yields both of its tasks.
        assertEquals(2, activity.makeTaskFromJson(TASKS).size());
        // A bare number in the second slot stops the parse: 3 entries in, only the first object
        // kept.
        assertEquals(1, activity.makeTaskFromJson("[{\"task\":\"Find a lamp\"}, 5, {\"task\":\"Buy it\"}]").size());
        // An object with none of the keys still yields one task, so missing fields do not drop an
        // entry.
        assertEquals(1, activity.makeTaskFromJson("[{}]").size());
    }

    @Test
    public void startAsksOnlyForMissingPermissions() {
        // Camera is granted before the screen opens, so the start request should leave it out.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PerformTestActivity activity = open(newTest("web", "example.com", ""));
        clickStart(activity);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 101 is the request code that onRequestPermissionsResult below is called with.
        assertEquals(101, request.requestCode);
        // Order matters for assertArrayEquals: audio comes before notifications, and camera is
        // filtered out as already granted.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS},
                request.requestedPermissions);
    }

    @Test
    public void permissionResultStartsTestOrShowsDeniedDialog() {
        PerformTestActivity activity = open(newTest("web", "example.com", ""));
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

        // One denied result among the permissions is enough to show the screen's own denied
        // dialog, not an AlertDialog.
        activity.onRequestPermissionsResult(101, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The settings button dismisses the dialog and opens this app's details page, addressed by
        // a package: URI.
        dialog.findViewById(R.id.tv_turn_on_in_settings).performClick();
        assertFalse(dialog.isShowing());
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.garrenia.testing", settings.getDataString());

        // A denial in the other slot shows the dialog too, so any denied entry triggers it.
        activity.onRequestPermissionsResult(101, permissions, new int[]{PERMISSION_DENIED, PERMISSION_GRANTED});
        dialog = ShadowDialog.getLatestDialog();
        // Exit only dismisses; no screen is started, as the null assertion below confirms.
        dialog.findViewById(R.id.tv_exit).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With every result granted the test starts; for a web test the first thing started is the
        // browser chooser.
        activity.onRequestPermissionsResult(101, permissions, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void startsWebTestOncePerScreen() throws Exception {
        grantAll();
        ActivityController<PerformTestActivity> screen = controller(newTest("web", "example.com", "")).setup();
        PerformTestActivity activity = screen.get();
        clickStart(activity);

        // The recording service is started with both extras, the screen's own test object and a
        // MyConstant built from it.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NativeAppRecordingService.class.getName(), service.getComponent().getClassName());
        assertEquals(7, ((AvailableTestConstant) service.getSerializableExtra("availableTestConstant")).getId());
        assertTrue(service.getSerializableExtra("MyConstant") instanceof MyConstant);
        // Exactly one binding: the start path binds once as well as starting the service.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the real ACTION_VIEW intent in EXTRA_INTENT.
        Intent web = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://example.com"), web.getData());
        // The screen finishes itself after handing the tester to the browser.
        assertTrue(activity.isFinishing());

        // The browser picked in the chooser is reported to IntentReceiver.
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        // Sends to the chooser's result sender as the chooser would after a pick, filling in the
        // chosen component.
        picked.sendIntent(app, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("org.example.browser", "org.example.browser.Main")), null, null);
        // The broadcast to IntentReceiver is delivered on the main looper, so it must run before
        // the log can be read.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag is IntentReceiver's simple class name upper-cased.
        assertTrue(ShadowLog.getLogsForTag("INTENTRECEIVER").get(0).msg.contains("org.example.browser"));

        // A second click on the same screen starts nothing, so a test is started at most once per
        // screen.
        clickStart(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Paused, then destroyed: the service is unbound once.
        screen.pause().stop().destroy();
        // Unbound exactly once even though the screen passes through pause and stop before
        // destroy.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        PerformTestActivity next = open(newTest("web", "example.com", ""));
        // A fresh screen starts again, so the once-only guard does not carry over between screen
        // instances.
        clickStart(next);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(next).getNextStartedActivity().getAction());
    }

    @Test
    public void startsAppTestInInstallScreen() {
        grantAll();
        // The two ways a test counts as an app test: interface type "app", or a "web" test with a
        // market link.
        for (AvailableTestConstant test : new AvailableTestConstant[]{newTest("app", "", ""),
                newTest("web", "", "market://details?id=org.example.shop")}) {
            PerformTestActivity activity = open(test);
            clickStart(activity);

            Intent install = shadowOf(activity).getNextStartedActivity();
            assertEquals(InstallAppActivity.class.getName(), install.getComponent().getClassName());
            // assertSame holds because Robolectric keeps the extra object in the intent rather
            // than serializing it.
            assertSame(test, install.getSerializableExtra("availableTestConstant"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void recordingServiceRunsInForeground() {
        grantAll();
        clickStart(open(newTest("web", "example.com", "")));
        // Takes the very intent the screen started, so the service is checked with the extras the
        // screen really sends.
        Intent started = shadowOf(app).getNextStartedService();

        ServiceController<NativeAppRecordingService> controller = Robolectric.buildService(NativeAppRecordingService.class, started);
        // Start flags 0 and start id 1; create must come first, as on a device.
        NativeAppRecordingService service = controller.create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification text is the test title from newTest.
        assertEquals("Lamp shop", notification.extras.getString(Notification.EXTRA_TEXT));
        // Ongoing means the tester cannot swipe the recording notice away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(NativeAppRecordingService.isServiceStarted);
        // The binder's getService hands back the running service object itself.
        assertSame(service, ((NativeAppRecordingService.LocalBinder) service.onBind(started)).getService());
    }

    @Test
    @Config(qualifiers = "420dpi")
    public void menuShowsBelowHeaderWithItsEntries() {
        PerformTestActivity activity = open(newTest("web", "example.com", ""));
        activity.findViewById(R.id.ll_three_dots).performClick();

        // The menu is a PopupWindow, not an options menu, so it is read from the shadow
        // application.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(630, popup.getWidth());
        View menu = popup.getContentView();
        // The feedback entry and its divider are both hidden on this screen.
        assertEquals(View.GONE, menu.findViewById(R.id.tv_menu_feedback).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.vw_sendfeedback).getVisibility());
        menu.findViewById(R.id.tv_menu_reportissue).performClick();
        // Report issue opens the feedback screen and finishes this one.
        assertStarted(FeedbackActivity.class, activity);
        // The popup's views still respond after the screen is finishing, so each entry can be
        // checked in turn.
        menu.findViewById(R.id.tv_menu_logout).performClick();
        assertStarted(WelcomeActivity.class, activity);
        menu.findViewById(R.id.tv_menu_leavetest).performClick();
        // Leave test asks first, with a confirmation AlertDialog.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void leaveTestSendsGuestToWelcomeAndOthersToDashboard() {
        PerformTestActivity activity = open(newTest("web", "example.com", ""));
        // Negative closes the dialog and keeps the tester on the screen.
        answerLeaveTest(activity, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(activity.isFinishing());
        answerLeaveTest(activity, AlertDialog.BUTTON_POSITIVE);
        // A non-guest leaving goes to the dashboard.
        assertStarted(TabActivity.class, activity);

        // commit writes synchronously, so the guest flag is in place before the next screen reads
        // it.
        app.getSharedPreferences("garrenia_pref", Context.MODE_PRIVATE).edit().putBoolean("guest_tester", true).commit();
        PerformTestActivity guest = open(newTest("web", "example.com", ""));
        answerLeaveTest(guest, AlertDialog.BUTTON_POSITIVE);
        // A guest leaving goes to the welcome screen instead of the dashboard.
        assertStarted(WelcomeActivity.class, guest);
    }

    private static void answerLeaveTest(PerformTestActivity activity, int button) {
        // Called directly instead of through the menu, to isolate the dialog's behaviour.
        activity.showConfirmation();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // AlertDialog delivers button clicks through a handler message, so the looper must run
        // before the result can be checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAndHomeGoToDashboard() {
        PerformTestActivity back = open(newTest("web", "example.com", ""));
        // Back finishes the screen and opens the dashboard as a fresh task instead of returning to
        // the previous screen.
        back.onBackPressed();
        assertMovedToDashboard(back);

        PerformTestActivity home = open(newTest("web", "example.com", ""));
        // The toolbar's up button behaves exactly like back.
        home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertMovedToDashboard(home);
    }

    @Test
    public void networkLossAlertsAndReturnRestartsScreen() {
        AvailableTestConstant test = newTest("web", "example.com", "");
        PerformTestActivity activity = open(test);
        ConnectivityManager connectivityManager = app.getSystemService(ConnectivityManager.class);

        // With no active network the receiver reports false, which makes the screen show the
        // no-internet alert.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // Sent through the application so that it reaches the receiver MyApplication registered,
        // which forwards it to the screen as listener.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(app.getString(R.string.no_internet), shadowOf(alert).getMessage().toString());

        // A connected Wi-Fi network makes the receiver report true.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // When the connection returns, the screen restarts itself with the same test object and
        // finishes the old instance.
        Intent restart = shadowOf(activity).peekNextStartedActivity();
        assertSame(test, restart.getSerializableExtra("availableTestConstant"));
        assertStarted(PerformTestActivity.class, activity);
    }

    /** An app with a launcher activity, installed in the package manager. */
    private void installShop() throws Exception {
        // Without a MAIN plus LAUNCHER filter the package manager finds no launch intent for the
        // package, and the app could not be started.
        ComponentName main = new ComponentName(SHOP, SHOP + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    @Test
    public void nativeAppRecordingClearsOldRecordingsAndLaunchesApp() throws Exception {
        installShop();
        AvailableTestConstant test = newTest("app", "", "");
        PerformTestActivity activity = open(test);
        // An old screen recording under the internal ScreenRecording folder.
        File screenRecording = new File(app.getFilesDir(), "ScreenRecording/old.mp4");
        // An old file in the face video's folder, which the cleanup removes by folder name.
        File faceRecording = new File(MyApplication.getInstance().getFaceVideoFile().getParentFile(), "old.mp4");
        screenRecording.getParentFile().mkdirs();
        assertTrue(screenRecording.createNewFile() && faceRecording.createNewFile());

        // true: clear old recordings, start and bind the recording service, then launch the app
        // under test.
        activity.StartNativeAppRecording(SHOP, true);
        assertFalse(screenRecording.getParentFile().exists());
        // Both whole folders are gone, not just the old files inside them.
        assertFalse(faceRecording.getParentFile().exists());
        Intent service = shadowOf(app).getNextStartedService();
        assertSame(test, service.getSerializableExtra("availableTestConstant"));
        assertTrue(service.getSerializableExtra("MyConstant") instanceof MyConstant);
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(SHOP, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());

        PerformTestActivity restarted = open(test);
        // false still starts the recording service but reopens the screen instead of launching the
        // app.
        restarted.StartNativeAppRecording(SHOP, false);
        assertEquals(NativeAppRecordingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The reopened screen is flagged NO_HISTORY, so it leaves no entry in the back stack once
        // left.
        assertTrue((shadowOf(restarted).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        assertStarted(PerformTestActivity.class, restarted);
    }

    @Test
    public void installedPackageBroadcastLaunchesThatApp() throws Exception {
        installShop();
        PerformTestActivity activity = open(newTest("app", "", ""));

        // A package-added broadcast carrying the package: URI of the newly installed app.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", SHOP, null)));
        shadowOf(Looper.getMainLooper()).idle();
        // The screen launches the package named in the broadcast and finishes.
        assertEquals(SHOP, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Screen that shows one available test and starts it when the user presses Start, once every
 * permission in the resource list is granted. The test comes in as an AvailableTestConstant extra
 * and is copied into fields on each resume. Start then takes one of two routes. App tests hand the
 * constant to InstallAppActivity, and a package-added broadcast later starts the recording service
 * and launches the installed app. Web tests start and bind NativeAppRecordingService and open the
 * test URL through a browser chooser. The static flags NativeAppRecordingService.isServiceStarted
 * and MyApplication.isStartTestPressed, shared with other screens, keep a second press or
 * broadcast from starting the recording again.
 */
package com.garrenia.testing.Activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Browser;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.garrenia.testing.MyApplication;
import com.garrenia.testing.R;
import com.garrenia.testing.Service.ConnectivityReceiver;
import com.garrenia.testing.Service.IntentReceiver;
import com.garrenia.testing.Service.NativeAppRecordingService;
import com.garrenia.testing.Utility.SharedPrefHelper;
import com.garrenia.testing.Utility.Utils;
import com.garrenia.testing.models.AvailableTestConstant;
import com.garrenia.testing.models.MyConstant;
import com.garrenia.testing.models.TestTasks;

import dmax.dialog.SpotsDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformTestActivity extends Activity implements View.OnClickListener, ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Test passed in by the launching screen under the "availableTestConstant" key; every field
     * below is read from it in onResume, and it is forwarded unchanged to the recording service
     * and InstallAppActivity.
     */
    private AvailableTestConstant availableTestConstant;
    /**
     * Test id, copied in onResume and saved to shared preferences as a string; it stays 0 when no
     * test was passed in.
     */
    private int id;
    private int recording_timeout_minutes;
    int pos;
    private String MyTasks, special_qulification, technicalQualification, title_with_id;
    String TestAppAPKFile = "";
    private String url;
    /**
     * Test options read in onResume and passed as they are into MyConstant for the recording
     * service.
     */
    boolean seq_taskRate, task_complete, do_impression_test, is_kind_partial_site;
    String user_type;
    SharedPrefHelper mSharedPrefHelper;
    private String surveyQuestions, susQuestion, uxcrowdSurvey, native_app_test, npsQuestion;
    private String is_kind_partial_site_text, interface_type, app_package_name;
    /**
     * Menu popup, kept in a field so onStop and onDestroy can dismiss it if it is still showing.
     */
    private PopupWindow popupWindow;
    private LinearLayout ll_three_dots;
    AlertDialog progressDialogPleaseWait;
    private RelativeLayout rl_testdetails;
    private Dialog show_confirmation_dialog;
    /**
     * Log tag, the upper-cased simple class name.
     */
    private final String TAG = PerformTestActivity.class.getSimpleName().toUpperCase();
    /**
     * Permission-denied dialog; it is rebuilt on every permission result and dismissed in onPause
     * and onDestroy so no window outlives the activity.
     */
    private Dialog request_permission_dialog = null;
    /**
     * True between onServiceConnected and the unbind in onPause, so unbindService is only called
     * for a live binding.
     */
    private boolean bound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate so a missing test can be reported at once;
        // MoveToDashBoard finishes the activity but does not return, so the rest of onCreate still
        // runs.
        availableTestConstant = (AvailableTestConstant) getIntent().getSerializableExtra("availableTestConstant");
        Log.e(TAG, "onCreate");
        if (availableTestConstant == null) {
            Toast.makeText(this, getResources().getString(R.string.went_wrong), Toast.LENGTH_LONG).show();
            MoveToDashBoard();
        }
        // Content view and view lookups need super.onCreate to have run first.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perform_test);

        Button mStartTest = findViewById(R.id.btn_start_test);
        // Menu popup ....
        ll_three_dots = findViewById(R.id.ll_three_dots);
        rl_testdetails = findViewById(R.id.rl_testdetails);
        mStartTest.setOnClickListener(this);
        mSharedPrefHelper = new SharedPrefHelper(PerformTestActivity.this);
        Log.e(TAG, "onCreate");
        // Reset on every create so WebSelection and StartNativeAppRecording, which both check this
        // flag, will start a new recording, and the Start button starts this screen's test.
        NativeAppRecordingService.isServiceStarted = false;
        MyApplication.isStartTestPressed = false;
        MyApplication.getInstance().setPerformTestActivity(this);
        // Install broadcasts carry a "package:" URI, so the filter needs that data scheme or the
        // receiver would never match.
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        // Unregistered in onDestroy; while registered, any app install starts recording through
        // PackageReceiver.
        registerReceiver(PackageReceiver, packageFilter);
        Log.e(TAG, "recorder orientation " + (availableTestConstant == null ? null : availableTestConstant.getRecorder_orientation()));
        // Blocking progress dialog that cannot be dismissed by back or outside touch; it is only
        // closed in onStop or onDestroy.
        progressDialogPleaseWait = new SpotsDialog(this, R.style.PleaseWait);
        progressDialogPleaseWait.setCancelable(false);
        progressDialogPleaseWait.setCanceledOnTouchOutside(false);
        // The face video path is shared through the application object; it is null when the
        // storage directory can't be created.
        MyApplication.getInstance().setFaceVideoFile(getFaceVideoFile());
    }


    /**
     * Returns a fixed path, facevideo.mp4 under the app's private TryMyUIFaceRecording directory,
     * so each recording reuses the same file. It creates the directory on first use and returns
     * null if that fails.
     */
    private File getFaceVideoFile() {
        File mediaStorageDir = new File(getFilesDir(), "TryMyUIFaceRecording");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs also creates missing parents; false here means the directory could not be
            // made, and callers receive null.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "Oops! Failed create TryMyUIFaceRecording directory");
                return null;
            }
        }
        // Create a media file name
        File mediaFile;
        String mVideoName = "facevideo.mp4";
        mediaFile = new File(mediaStorageDir, mVideoName);
        Log.e(TAG, "media file in getFaceVideoFile " + mediaFile);
        return mediaFile;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
        // method to register connectivity listener
        MyApplication.getInstance().setConnectivityListener(this);

        // With no test, MoveToDashBoard finishes the screen, but the reads below still run against
        // the constant.
        if (availableTestConstant != null) {
            id = availableTestConstant.getId();

        } else {

            MoveToDashBoard();
        }
        // Saved as a string, for example id 57 becomes "57".
        mSharedPrefHelper.saveAvaliableTestId(id + "");
        user_type = mSharedPrefHelper.getUserType();

        // Every test option is re-read on each resume, so the fields always match the intent's
        // constant.
        recording_timeout_minutes = availableTestConstant.getRecording_timeout_minutes();
        pos = availableTestConstant.getPos();

        special_qulification = availableTestConstant.getSpecialQalification();
        technicalQualification = availableTestConstant.getTechnicalQualification();
        interface_type = availableTestConstant.getInterface_type();
        String mTitle = availableTestConstant.getTitle();
        title_with_id = availableTestConstant.getTitle_with_id();
        url = availableTestConstant.getUrl();
        String mScenario = availableTestConstant.getScenario();
        MyTasks = availableTestConstant.getTask();
        surveyQuestions = availableTestConstant.getSurveyQuestions();
        susQuestion = availableTestConstant.getSusQuestion();
        uxcrowdSurvey = availableTestConstant.getUx_crowd_questions();
        seq_taskRate = availableTestConstant.getSeq_taskRate();
        task_complete = availableTestConstant.getCompleteTask();
        do_impression_test = availableTestConstant.getDo_impression_test();
        is_kind_partial_site = availableTestConstant.isIs_kind_partial_site();
        is_kind_partial_site_text = availableTestConstant.getIs_kind_partial_site_text();
        npsQuestion = availableTestConstant.getNpsQuestion();
        Log.e(TAG, "npsQuestion " + npsQuestion);
        native_app_test = availableTestConstant.getNative_app_url();
        Log.d("get native app url", "" + native_app_test);
        Log.e(TAG, "special_qualification " + special_qulification);
        Log.e(TAG, "title " + mTitle);

        // Both parsers take the tasks JSON array; each catches its own JSONException and returns
        // what it built before the error.
        makeTaskFromJson(MyTasks);

        getTaskString(MyTasks);

        // The listener is set again on each resume; the new one replaces the old.
        ll_three_dots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuPopUp(v);
            }
        });
    }

    /**
     * Checks by class name against the system's list of running services, which survives this
     * activity being recreated, unlike the isServiceStarted flag.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Builds numbered task text from the tasks JSON. For example, [{"task":"Find
     * price","has_sub_tasks":true,"sub_tasks":["Open menu",""]}] gives "1. Find price\r\n\t-Open
     * menu\r\nnew_task".
     */
    private String getTaskString(String tasks) {
        StringBuffer taskStringBuffer = new StringBuffer();

        try {
            // A malformed array, or a task without "task" or "has_sub_tasks", throws into the
            // catch, and the text built up to that point is returned.
            JSONArray taskArray = new JSONArray(tasks);
            int mTaskCount = 1;
            // mTaskCount runs one ahead of i, so numbering starts at 1.
            for (int i = 0; i < taskArray.length(); i++, mTaskCount++) {

                taskStringBuffer.append(mTaskCount);
                taskStringBuffer.append(". ");
                JSONObject taskObject = taskArray.getJSONObject(i);
                taskStringBuffer.append(taskObject.getString("task"));
                taskStringBuffer.append("\r\n");
                // Sub-tasks are listed only when the flag is true and "sub_tasks" is present and
                // not JSON null.
                if (taskObject.getBoolean("has_sub_tasks") && !taskObject.isNull("sub_tasks")) {
                    JSONArray subTaskArray = taskObject.getJSONArray("sub_tasks");
                    int mSubTaskCount = subTaskArray.length();
                    for (int j = 0; j < mSubTaskCount; j++) {

                        // Empty sub-task strings are skipped so no bare "-" line is written.
                        if (!subTaskArray.getString(j).contentEquals("")) {
                            taskStringBuffer.append("\t-");
                            taskStringBuffer.append(subTaskArray.getString(j));
                            taskStringBuffer.append("\r\n");
                        }
                    }
                    // The "new_task" marker follows each sub-task block; tasks without sub-tasks
                    // get none.
                    taskStringBuffer.append("new_task");
                }
            }

        } catch (JSONException e) {
            // On a parse error the partial text is kept and returned instead of failing.
            e.printStackTrace();
        }
        return taskStringBuffer.toString();
    }

    /**
     * Turns each task object into a TestTasks. Every key is optional: a missing key leaves that
     * property at its TestTasks default. Tasks parsed before a JSONException stay in the returned
     * list.
     */
    public ArrayList<TestTasks> makeTaskFromJson(String json_task) {
        ArrayList<TestTasks> performTestTaskArray = new ArrayList<TestTasks>();
        try {
            JSONArray array = new JSONArray(json_task);
            for (int i = 0; i < array.length(); i++) {

                TestTasks performTestTasks = new TestTasks();
                JSONObject object = array.getJSONObject(i);

                // has() guards each lookup, so absent keys are skipped rather than throwing.
                if (object.has("has_sub_tasks")) {
                    performTestTasks.setHasSubTask(object.getBoolean("has_sub_tasks"));
                }
                if (object.has("task")) {
                    performTestTasks.setTask(object.getString("task"));
                }
                // A present but JSON-null "sub_tasks" makes getJSONArray throw, which ends parsing
                // at this task.
                if (object.has("sub_tasks")) {

                    ArrayList<String> subTaskArray = new ArrayList<>();
                    JSONArray subTaskJsonArray = object.getJSONArray("sub_tasks");

                    for (int j = 0; j < subTaskJsonArray.length(); j++) {
                        String str = subTaskJsonArray.getString(j);
                        subTaskArray.add(str);
                    }
                    performTestTasks.setSub_tasks(subTaskArray);
                }

                if (object.has("task_id")) {
                    performTestTasks.setTask_id(object.getInt("task_id"));
                }
                performTestTaskArray.add(performTestTasks);

            }
        } catch (JSONException ex) {
            // Errors only end the loop; an empty or invalid string yields an empty or partial
            // list.
            ex.printStackTrace();
        }
        return performTestTaskArray;
    }

    @Override
    public void onBackPressed() {
        MoveToDashBoard();
    }

    /**
     * Returns to TabActivity in a new task and closes this screen; used by back, the home menu
     * item and a missing test.
     */
    public void MoveToDashBoard() {
        Intent i = new Intent(PerformTestActivity.this, TabActivity.class);
        //Flags to clear the entire stack and start the activity
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the value set just above, so the flags in effect are CLEAR_TASK and
        // NEW_TASK, which clear the old task stack.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Start is the only click handled here; the menu uses its own listeners.
        if (v.getId() == R.id.btn_start_test) {
            ArrayList<String> arrayFromxml = new ArrayList<>();
            String[] myArray;
            myArray = getResources().getStringArray(R.array.permission_list);
            // From Android 13 (TIRAMISU) a different permission list resource is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                myArray = getResources().getStringArray(R.array.permission_list_updated);
            }
            for (int i = 0; i < myArray.length; i++) {
                Log.e(TAG, "arrayFromxml " + i + " " + myArray[i]);
                arrayFromxml.add(myArray[i]);
            }

            // With everything granted the test starts directly; otherwise only the missing
            // permissions are requested, and onRequestPermissionsResult continues the flow.
            if (arePermissionsEnabled(arrayFromxml)) {
                // isStartTestPressed blocks a second start from repeated taps before the screen
                // finishes.
                if (!MyApplication.isStartTestPressed) {
                    startTest();
                }

                Log.e(TAG, "all permissions are enabled");
            } else {
                requestMultiplePermissions(arrayFromxml);
            }

        }
    }

    /**
     * Chooses the route: app-type interfaces and tests with a non-empty native app URL go to the
     * install screen; all others open the website.
     */
    private void startTest() {
        Log.e(TAG, "interface_type " + interface_type);
        if (interface_type.equalsIgnoreCase("app")) {
            goToInstallAppActivity();
        } else if (native_app_test != null && !native_app_test.equalsIgnoreCase("")) {
            goToInstallAppActivity();
        } else {
            WebSelection();
        }
    }

    /**
     * Hands the whole test to InstallAppActivity, marks the start as done and closes this screen.
     */
    private void goToInstallAppActivity() {
        Intent i = new Intent(this, InstallAppActivity.class);
        i.putExtra("availableTestConstant", availableTestConstant);
        startActivity(i);
        MyApplication.isStartTestPressed = true;
        finish();

    }

    private void showMenuPopUp(View anchorView) {


        // Converts 240 dp to pixels; at density 2.0 the popup is 480 px wide.
        float scale = getResources().getDisplayMetrics().density;

        popupWindow = new PopupWindow(anchorView, (int) (scale * 240), ViewGroup.LayoutParams.WRAP_CONTENT, true);


        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popUpView = layoutInflater.inflate(R.layout.popup_menu, null);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popUpView);
        // Anchored to the top right, just below the test details section plus 42 px.
        popupWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.RIGHT, 0, rl_testdetails.getHeight() + 42);
        TextView tv_send_feedback = popUpView.findViewById(R.id.tv_menu_feedback);
        TextView tv_logout = popUpView.findViewById(R.id.tv_menu_logout);
        TextView tv_menu_leavetest = popUpView.findViewById(R.id.tv_menu_leavetest);
        TextView tv_report_issue = popUpView.findViewById(R.id.tv_menu_reportissue);
        View vw_send_feedback = popUpView.findViewById(R.id.vw_sendfeedback);
        // Send feedback and its divider are hidden on this screen; only report issue, logout and
        // leave test stay.
        tv_send_feedback.setVisibility(View.GONE);
        vw_send_feedback.setVisibility(View.GONE);
        // Each menu action dismisses the popup first so it is not left attached to a finishing
        // activity.
        tv_report_issue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent feedbackIntent = new Intent(PerformTestActivity.this, FeedbackActivity.class);
                feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(feedbackIntent);
                finish();
            }
        });

        // Logout only opens WelcomeActivity with CLEAR_TOP and NEW_TASK and closes this screen.
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent logoutIntent = new Intent(PerformTestActivity.this, WelcomeActivity.class);
                logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(logoutIntent);
                finish();
            }
        });
        tv_menu_leavetest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                showConfirmation();
            }
        });

    }

    /**
     * Asks before leaving. Cancel only closes the dialog; Yes sends guest testers to
     * WelcomeActivity and others to TabActivity, then finishes.
     */
    public void showConfirmation() {
        final AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(PerformTestActivity.this, R.style.AppTheme_MaterialDialogTheme);

        mDialogBuilder.setTitle("Are you sure you want to leave this test?");
        mDialogBuilder
                .setMessage("This will end your test and you will be redirected to your Garrenia dashboard");
        mDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        mDialogBuilder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPrefHelper sharedPrefHelper = new SharedPrefHelper(PerformTestActivity.this);
                        boolean isGuestUser = sharedPrefHelper.getGuestTeser();
                        // Guest status is read fresh from preferences when Yes is pressed.
                        if (isGuestUser) {
                            Intent welcomeIntent = new Intent(PerformTestActivity.this, WelcomeActivity.class);
                            startActivity(welcomeIntent);
                            finish();
                        } else {
                            Intent tabIntent = new Intent(PerformTestActivity.this, TabActivity.class);
                            startActivity(tabIntent);
                            finish();
                        }
                    }
                });


        // create a dialog from the Builder
        show_confirmation_dialog = mDialogBuilder.create();

        // The window parameters are copied and widened to full width before show, so the dialog
        // spans the screen.
        final Window window = show_confirmation_dialog.getWindow();
        final WindowManager.LayoutParams oldlayoutParams = window.getAttributes();
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(oldlayoutParams);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        show_confirmation_dialog.show();
    }

    /**
     * Starts recording and opens the test URL in a browser the user picks. Nothing happens when
     * the recording flag is already set.
     */
    private void WebSelection() {


        if (!(url.startsWith("http") || url.startsWith("https"))) {
            url = "http://" + url;
        }

        // Bundles every test option for the recording service; the web route uses the constructor
        // without a package name.
        final MyConstant myConstant = new MyConstant(id, recording_timeout_minutes, MyTasks, surveyQuestions, special_qulification,
                availableTestConstant.getScenario(), url, susQuestion, seq_taskRate, task_complete, do_impression_test, uxcrowdSurvey,
                is_kind_partial_site, is_kind_partial_site_text, title_with_id, native_app_test, npsQuestion, technicalQualification);
        Log.e(TAG, "isServiceStarted " + NativeAppRecordingService.isServiceStarted);
        // The flag is reset in onCreate, so a fresh screen always gets here; another caller
        // setting it first skips the whole start.
        if (!NativeAppRecordingService.isServiceStarted) {

            // A service instance left running from an earlier test is stopped before a new one is
            // started.
            if (isMyServiceRunning(NativeAppRecordingService.class)) {
                Intent intent = new Intent(PerformTestActivity.this, NativeAppRecordingService.class);
                stopService(intent);
            }

            // The service is both started and bound: starting keeps it alive after this activity
            // finishes, and binding sets the bound flag.
            Intent serviceIntent = new Intent(PerformTestActivity.this, NativeAppRecordingService.class);
            serviceIntent.putExtra("availableTestConstant", availableTestConstant);
            serviceIntent.putExtra("MyConstant", myConstant);
            startService(serviceIntent);
            bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

            Intent intentNotify = new Intent(PerformTestActivity.this, IntentReceiver.class);

            // Notified through IntentReceiver when a browser is picked in the chooser
            PendingIntent pendingIntent = null;

            // From Android 12 (S) a PendingIntent must declare its mutability; a mutable one lets
            // the chooser add the picked component to the broadcast.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(PerformTestActivity.this, 0, intentNotify, PendingIntent.FLAG_MUTABLE);

            } else {
                pendingIntent = PendingIntent.getBroadcast(PerformTestActivity.this, 0, intentNotify, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // The browser is passed the app's package name as its application id, so browsers that
            // honour it can reuse the same tab for later links from this app.
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(url));
            webIntent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
            // The chooser reports the user's choice through the IntentSender to IntentReceiver.
            Intent chooser = Intent.createChooser(webIntent, "Choose browser", pendingIntent.getIntentSender());
            startActivity(chooser);
            // The start is marked before finishing so other screens don't start a second test.
            MyApplication.isStartTestPressed = true;
            finish();
        }
    }

    /**
     * Called through the listener registered in onResume. Losing the network shows an alert;
     * regaining it restarts this screen with its original intent and test extra.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isFinishing()) {
            if (!isConnected) {
                Utils.InternetConnectionFailCutomAlert(this);
            } else {
                // Finishing and restarting with the same intent reloads the test from its extras.
                Intent i = getIntent();
                finish();
                startActivity(i);
            }
        }
    }

    /**
     * True only if every listed permission is granted; an empty list also gives true.
     */
    public boolean arePermissionsEnabled(ArrayList<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requests only the permissions still missing, under request code 101, which
     * onRequestPermissionsResult checks.
     */
    public void requestMultiplePermissions(ArrayList<String> permissions) {
        List<String> remainingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                remainingPermissions.add(permission);
            }
        }

        Log.e(TAG, "remainingPermissions.toArray(new String[remainingPermissions.size()]) " + remainingPermissions.toArray(new String[remainingPermissions.size()]));

        // The result arrives asynchronously in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                remainingPermissions.toArray(new String[remainingPermissions.size()]),
                101);
    }

    /**
     * The denial dialog is built for every result but shown only for request 101 with at least one
     * denial. With all granted the test starts, and an empty grantResults also counts as all
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.e(TAG, "requestCode " + requestCode);
        Log.e(TAG, "grantResults " + grantResults.length);

        Log.e(TAG, "permissions " + Arrays.toString(permissions));
        boolean allPermissionsEnabled = true;
        // The dialog is built before it is known whether it will be shown; onPause and onDestroy
        // dismiss it through the field.
        request_permission_dialog = new Dialog(this);
        request_permission_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        request_permission_dialog.setContentView(R.layout.permission_denied_dialog);
        final WindowManager.LayoutParams oldlayoutParams = request_permission_dialog.getWindow().getAttributes();
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(oldlayoutParams);
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        request_permission_dialog.getWindow().setAttributes(layoutParams);
        request_permission_dialog.setCancelable(true);

        TextView tv_turn_on_in_settings = request_permission_dialog.findViewById(R.id.tv_turn_on_in_settings);
        TextView tv_exit = request_permission_dialog.findViewById(R.id.tv_exit);

        // Settings opens this app's details page so the user can grant the denied permissions by
        // hand.
        tv_turn_on_in_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                request_permission_dialog.dismiss();
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivityForResult(i, 0);
            }
        });
        tv_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                request_permission_dialog.dismiss();
            }
        });
        // 101 is the request code used by requestMultiplePermissions.
        if (requestCode == 101) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "permissions" + i + " " + permissions[i]);
                    allPermissionsEnabled = false;
                }
            }
            // Here startTest runs without checking isStartTestPressed.
            if (allPermissionsEnabled) {
                startTest();

            } else {
                request_permission_dialog.show();
            }
        }
    }

    /**
     * Binding callback: it only tracks whether a binding exists, so onPause and onDestroy know
     * when to unbind.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // We've bound to the recording service, cast the IBinder and get the service instance
            NativeAppRecordingService.LocalBinder binder = (NativeAppRecordingService.LocalBinder) service;
            NativeAppRecordingService mService = binder.getService();
            bound = true;
        }

        // Called when the service process dies unexpectedly; after that, unbinding is skipped.
        public void onServiceDisconnected(ComponentName arg0) {
            bound = false;
        }
    };

    /**
     * Unbinds when leaving the foreground; the started service keeps running, since it was also
     * started with startService.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (bound) {
            unbindService(mConnection);
            bound = false;
        }
        // Dismissing here keeps the dialog window from leaking when the activity goes to the
        // background.
        if (request_permission_dialog != null && request_permission_dialog.isShowing()) {
            request_permission_dialog.dismiss();

        }
    }

    /**
     * Releases what onCreate and later calls registered: the package receiver, any binding still
     * held and every dialog or popup still showing.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
        // Pairs with the registerReceiver in onCreate; each registration needs exactly one
        // unregister.
        unregisterReceiver(PackageReceiver);
        if (bound) {
            unbindService(mConnection);
        }
        if (request_permission_dialog != null && request_permission_dialog.isShowing()) {
            request_permission_dialog.dismiss();

        }
        // Any dialog still showing at destroy would leak its window, so each one is closed.
        if (progressDialogPleaseWait.isShowing()) {
            progressDialogPleaseWait.dismiss();

        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (show_confirmation_dialog != null && show_confirmation_dialog.isShowing()) {
            show_confirmation_dialog.dismiss();
        }
    }

    /**
     * Only logs; whether configuration changes reach here instead of recreating the activity
     * depends on the manifest.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged");
    }

    /**
     * Registered while this screen lives: starts recording and launches the app named by
     * app_package_name, the package that the broadcast says was installed.
     */
    private BroadcastReceiver PackageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("PACKAGE RECEIVER perform test", "appp installl handling");
            // For a package URI such as "package:com.example.app", the scheme-specific part is the
            // package name "com.example.app".
            app_package_name = intent.getData().getSchemeSpecificPart();
            StartNativeAppRecording(app_package_name, true);
        }
    };

    /**
     * Closes the progress dialog, the popup and the confirmation whenever the screen is no longer
     * visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (progressDialogPleaseWait.isShowing()) {
            progressDialogPleaseWait.dismiss();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (show_confirmation_dialog != null && show_confirmation_dialog.isShowing()) {
            show_confirmation_dialog.dismiss();
        }
    }

    /**
     * Starts recording for an installed app. With isLaunch it opens that app; otherwise it
     * restarts this screen's own intent. Both paths finish this activity, and nothing runs when
     * the recording flag is already set.
     */
    public void StartNativeAppRecording(String packageName, boolean isLaunch) {
        Log.e(TAG, "isServiceStarted " + NativeAppRecordingService.isServiceStarted);
        // The guard keeps repeated install broadcasts from starting a second recording.
        if (!NativeAppRecordingService.isServiceStarted) {
            // A leftover running service is stopped first so the new start uses the new extras.
            if (isMyServiceRunning(NativeAppRecordingService.class)) {
                Intent intent = new Intent(this, NativeAppRecordingService.class);
                stopService(intent);
            }
            // From Android 10 (Q) the deletion helpers take a Context; old screen and face
            // recordings are removed before a new one starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Utils.deleteFolderOfRecording(this);
                Utils.DeleteFaceRecordingFolder(this);
            } else {
                Utils.DeleteFolderOfRecording();
                Utils.DeleteFaceRecordingFolder();
            }


            // This constructor also carries the tested app's package name next to the URL.
            final MyConstant myConstant = new MyConstant(id, recording_timeout_minutes, MyTasks, surveyQuestions, special_qulification,
                    availableTestConstant.getScenario(), packageName, this.url, susQuestion, seq_taskRate, task_complete, do_impression_test, uxcrowdSurvey,
                    is_kind_partial_site, is_kind_partial_site_text, title_with_id, native_app_test, npsQuestion, technicalQualification);
            if (isLaunch) {
                /*LAUNCH APP*/
                Intent serviceIntent = new Intent(PerformTestActivity.this, NativeAppRecordingService.class);
                serviceIntent.putExtra("MyConstant", myConstant);
                serviceIntent.putExtra("availableTestConstant", availableTestConstant);
                // When the system rejects a background start with IllegalStateException, the
                // service is started as a foreground service instead.
                try {
                    startService(serviceIntent);

                } catch (IllegalStateException ex) {
                    startForegroundService(serviceIntent);

                }
                // Bound as well as started, so the bound flag is set and released in onPause.
                bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
                // It is null when the package has no launcher activity; then this screen only
                // finishes.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
                // The launched app gets the HOME category and NO_HISTORY added before it starts.
                if (launchIntent != null) {
                    Log.e(TAG, "launch intent");
                    launchIntent.addCategory(Intent.CATEGORY_HOME);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(launchIntent);
                }
                finish();
            } else {
                // Without launching, the same service start and bind run, then this screen's own
                // intent is relaunched.
                Intent serviceIntent = new Intent(PerformTestActivity.this, NativeAppRecordingService.class);
                serviceIntent.putExtra("availableTestConstant", availableTestConstant);
                serviceIntent.putExtra("MyConstant", myConstant);

                try {
                    startService(serviceIntent);

                } catch (IllegalStateException ex) {
                    startForegroundService(serviceIntent);

                }
                bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
                // getIntent reuses the original extras, so the restarted screen shows the same
                // test; NO_HISTORY keeps it out of the back stack.
                Intent launchIntent = getIntent();
                launchIntent.addCategory(Intent.CATEGORY_HOME);
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(launchIntent);
                finish();
            }
        }

    }
}

/*
 * A bare activity; the test screen's report-issue menu entry opens it.
 */
package com.garrenia.testing.Activity;

import android.app.Activity;

public class FeedbackActivity extends Activity {
}

/*
 * A bare activity that back, home and leave-test return to.
 */
package com.garrenia.testing.Activity;

import android.app.Activity;

public class TabActivity extends Activity {
}

/*
 * A bare activity that logout and a guest leaving land on.
 */
package com.garrenia.testing.Activity;

import android.app.Activity;

public class WelcomeActivity extends Activity {
}

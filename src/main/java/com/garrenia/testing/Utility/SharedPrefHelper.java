/*
 * Reads and writes one private preferences file. The test screen saves the current test id as a
 * string and reads the user type and the guest flag. Missing keys read as an empty string and
 * false, so a user with no saved flag counts as a non-guest.
 */
package com.garrenia.testing.Utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file. The login, outside this screen, writes the user type and the
 * guest tester flag.
 */
public class SharedPrefHelper {

    private static final String PREF_NAME = "garrenia_pref";
    private static final String AVAILABLE_TEST_ID = "available_test_id";
    private static final String USER_TYPE = "user_type";
    private static final String GUEST_TESTER = "guest_tester";
    private final SharedPreferences mSharedPreferences;

    public SharedPrefHelper(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveAvaliableTestId(String id) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        mSharedPreferences.edit().putString(AVAILABLE_TEST_ID, id).apply();
    }

    public String getUserType() {
        return mSharedPreferences.getString(USER_TYPE, "");
    }

    public boolean getGuestTeser() {
        // The key is "guest_tester"; the tests set it with commit so that it is on disk before the
        // next screen reads it.
        return mSharedPreferences.getBoolean(GUEST_TESTER, false);
    }
}

/*
 * Signs in through FirstActivity's form, where fillIn types the username and password and taps
 * login. A right password signs the API in and finishes the activity, and a later FirstActivity
 * goes straight to MainActivity. A wrong password toasts login_failed and starts nothing, while an
 * empty password is refused at once.
 */
package com.cynebex.checkflw;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import instaAPI.InstagramApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestBase {

    private FirstActivity fillIn(String username, String password) {
        FirstActivity activity = start(FirstActivity.class, new Intent());
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordOpensMainAndARestartStaysSignedIn() throws Exception {
        FirstActivity activity = fillIn(SAMPLE_USER, SAMPLE_PASSWORD);
        // Either a started activity or the activity finishing ends the wait for the sign-in
        // answer.
        waitFor(() -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertTrue(InstagramApi.getInstance().IsLoggedIn());
        assertTrue(activity.isFinishing());

        // The sign-in outlives the activity: a new FirstActivity forwards to MainActivity at once.
        FirstActivity restarted = start(FirstActivity.class, new Intent());
        assertEquals(MainActivity.class.getName(),
                shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefusedAndAnEmptyFieldIsNotSent() throws Exception {
        FirstActivity activity = fillIn(SAMPLE_USER, "wrong");
        String failed = activity.getString(R.string.login_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(InstagramApi.getInstance().IsLoggedIn());
        assertNull(shadowOf(activity).getNextStartedActivity());

        fillIn(SAMPLE_USER, "");
        // There is no wait here, because the empty field is refused before any answer could come.
        assertEquals(activity.getString(R.string.enter_username_password), ShadowToast.getTextOfLatestToast());
    }
}

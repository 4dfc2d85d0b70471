/*
 * Drives LoginActivity through its form: the helper types an email and password and clicks login.
 * Success must start MainActivity and store the user as JSON. A wrong password must instead give a
 * toast, keep the screen open and store nothing.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private LoginActivity login(String email, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void seedUserLogsInAndHomeOpens() throws Exception {
        LoginActivity activity = login("ravi@cartroute.example", "ravi123");
        // The login answer arrives asynchronously, so the test waits for the activity to finish
        // before reading the intent it started.
        waitFor(activity::isFinishing);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The signed-in user is kept as JSON under key User in the UserPref preferences; the
        // stored string is the assertion message so a failure shows it.
        String stored = app.getSharedPreferences("UserPref", Context.MODE_PRIVATE).getString("User", "");
        assertTrue(stored, stored.contains("\"empid\":\"EMP001\""));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = login("ravi@cartroute.example", "nope");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid Email or Password", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // A refused login must leave no User entry behind.
        assertFalse(app.getSharedPreferences("UserPref", Context.MODE_PRIVATE).contains("User"));
    }
}

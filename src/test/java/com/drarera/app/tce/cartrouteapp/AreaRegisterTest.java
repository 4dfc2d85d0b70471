/*
 * Drives AreaRegister from two entries: a geocoded address passed with tag register, and the home
 * menu's update item. Each submission is judged by its toast and by the area row the server keeps.
 * The error cases use an empty area name and an id the server does not hold.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class AreaRegisterTest extends AppTest {

    /**
     * Signs in first, so the form has a user when it is built.
     */
    private AreaRegister open(MyAddress address, String tag, String area, String km) {
        signIn();
        return open(new Intent(app, AreaRegister.class).putExtra("address", address).putExtra("tag", tag), area, km);
    }

    /**
     * Typed after setup, so these values replace whatever the form filled in from the address.
     */
    private static AreaRegister open(Intent intent, String area, String km) {
        AreaRegister activity = Robolectric.buildActivity(AreaRegister.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.txtArea)).setText(area);
        ((EditText) activity.findViewById(R.id.txtKmArea)).setText(km);
        return activity;
    }

    private static String submitAndWaitForToast(AreaRegister activity) throws InterruptedException {
        activity.findViewById(R.id.btnRegister).performClick();
        // Waits for any toast at all, so ShadowToast is reset between submissions within one test.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerAnAreaThenUpdateItFromTheHomeMenu() throws Exception {
        MyAddress geocoded = registeredArea(0);
        // Mixed case here, yet the server is expected to receive INDIA and NEW DELHI.
        geocoded.setCountry("India");
        geocoded.setRegion("New Delhi");
        AreaRegister activity = open(geocoded, "register", "Connaught Place", "5");
        assertEquals("Register Area", ((Button) activity.findViewById(R.id.btnRegister)).getText().toString());
        assertEquals("Area Register Successfully...", submitAndWaitForToast(activity));
        // This map is read again after the update, so the later checks show the server changed the
        // row in place.
        Map<String, String> area = SERVER.areas.get(0);
        assertEquals("INDIA", area.get("country"));
        assertEquals("NEW DELHI", area.get("region"));
        assertEquals("5", area.get("km"));

        ShadowToast.reset();
        MainActivity home = openHome();
        waitFor(() -> text(home, R.id.TextViewArea).equals("Area : Connaught Place"));
        shadowOf(home).clickMenuItem(R.id.menuUpdateArea);
        activity = open(shadowOf(home).getNextStartedActivity(), "Janpath Market", "8");
        assertEquals("Update Registered Area", ((Button) activity.findViewById(R.id.btnRegister)).getText().toString());
        assertEquals("Area Update Successfully...", submitAndWaitForToast(activity));
        // Still one area, so the update replaced the row rather than adding one.
        assertEquals(1, SERVER.areas.size());
        assertEquals("Janpath Market", area.get("area"));
        assertEquals("8", area.get("km"));
        assertEquals("1", area.get("id"));

        ShadowToast.reset();
        // After switching to Today, the update item only shows a toast and starts nothing.
        shadowOf(home).clickMenuItem(R.id.menuToday);
        waitForIdle();
        shadowOf(home).clickMenuItem(R.id.menuUpdateArea);
        assertEquals("Please Wait When Load the MAP", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void refusedRegistrationAndUnknownAreaShowErrors() throws Exception {
        assertEquals("Error in Area Registeration", submitAndWaitForToast(open(registeredArea(0), "register", "", "5")));
        ShadowToast.reset();
        // An id the server does not hold, with the registered tag that leads to an update; the
        // server stays empty.
        assertEquals("Error in Area Updation error", submitAndWaitForToast(open(registeredArea(99), "registered", "Janpath", "5")));
        assertEquals(0, SERVER.areas.size());
    }
}

package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home screen: DashFragment in MainActivity finds where the salesperson is. */
public class HomeTest extends AppTest {

    MainActivity openHome() throws Exception {
        signIn();
        placeDevice(28.63, 77.22, "12 Janpath, Connaught Place, New Delhi");
        return Robolectric.setupActivity(MainActivity.class);
    }

    static String text(MainActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheRegisteredAreaAndYouAreHere() throws Exception {
        serverArea();
        MainActivity home = openHome();
        waitFor(() -> text(home, R.id.TextViewArea).equals("Area : Connaught Place"));
        assertEquals("Country : INDIA\nState : DELHI Region : NEW DELHI", text(home, R.id.textview1));
        MapView map = home.findViewById(R.id.mapview1);
        waitFor(() -> !map.getMap().getMarkers().isEmpty());
        Marker here = map.getMap().getMarkers().get(0);
        assertEquals("You Are Here", here.getTitle());
        assertEquals("12 Janpath :  Connaught Place", here.getSnippet());
        assertEquals(BitmapDescriptorFactory.HUE_ROSE, here.getIcon().hue, 0f);
        assertEquals(28.63, here.getPosition().latitude, 1e-9);
    }

    @Test
    public void unregisteredAreaOffersRegisterArea() throws Exception {
        MainActivity home = openHome();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent register = shadowOf(home).getNextStartedActivity();
        assertEquals(AreaRegister.class.getName(), register.getComponent().getClassName());
        assertEquals("register", register.getStringExtra("tag"));
        MyAddress area = (MyAddress) register.getSerializableExtra("address");
        assertEquals("12 Janpath", area.getArea());
        assertEquals("New Delhi", area.getRegion());
        assertTrue(home.isFinishing());
    }
}

/*
 * Runs the dashboard end to end under Robolectric. DashActivity starts LocationMonitoringService,
 * and a simulated GPS fix must reach it through exactly one local broadcast. It then shows up as
 * the area text, the greeting and a green marker. The lifecycle steps check that stopping stops
 * the service and restarting starts it again. After destroy, a broadcast must no longer move the
 * dashboard's coordinates.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.services.LocationMonitoringService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;


/** Live location from LocationMonitoringService reaches DashActivity, which finds the area. */
public class LocationTest extends AppTest {

    @Test
    public void liveFixReachesTheDashboardWhichShowsTheArea() throws Exception {
        signIn();
        serverArea();
        placeDevice(28.63, 77.22, "12 Janpath, Connaught Place, New Delhi");
        // Thread count before the screen opens, so the later wait can tell when the requests the
        // dashboard starts have finished.
        long queues = volleyThreads();
        ActivityController<DashActivity> screen = Robolectric.buildActivity(DashActivity.class).setup();
        DashActivity dash = screen.get();
        assertEquals(LocationMonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric only records the start intent, so the service is created here and given a
        // start command (flags 0, start id 1) to make it act on fixes.
        Robolectric.buildService(LocationMonitoringService.class).create().startCommand(0, 1);

        // A one-element array lets the anonymous receiver count broadcasts through an effectively
        // final local.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(LocationMonitoringService.ACTION_LOCATION_BROADCAST));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6315);
        fix.setLongitude(77.2167);
        // Delivers the fix to listeners registered with the shadowed LocationManager.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        TextView area = dash.findViewById(R.id.TextViewArea);
        waitFor(() -> area.getText().toString().equals("Area : Connaught Place"));
        assertEquals(1, broadcasts[0]);
        // The address lookup behind the area text must not have been made on the main thread, as
        // DeviceGeocoder.askedOnMainThread records.
        assertFalse(DeviceGeocoder.askedOnMainThread);
        waitFor(() -> volleyThreads() <= queues);
        assertEquals("! Greeting : Ravi Kumar", ((TextView) dash.findViewById(R.id.textviewgreeting)).getText().toString());

        GoogleMap map = ((MapView) dash.findViewById(R.id.mapview1)).getMap();
        waitFor(() -> !map.getMarkers().isEmpty());
        Marker here = map.getMarkers().get(0);
        assertEquals("You Are Here", here.getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, here.getIcon().hue, 0f);
        assertEquals(28.6315, here.getPosition().latitude, 1e-9);

        // Clears the start recorded at setup, so the check after restart can only match a new
        // start.
        shadowOf(app).clearStartedServices();
        screen.pause().stop();
        assertEquals(LocationMonitoringService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        screen.restart().start().resume();
        assertEquals(LocationMonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        screen.pause().stop().destroy();
        // Once destroyed, the dashboard ignores location broadcasts: lat keeps 28.6315 instead of
        // taking 1.0.
        fix(1.0, 2.0);
        assertEquals(28.6315, dash.lat, 1e-9);
    }

    /**
     * Sends a fix straight to the dashboard, bypassing the service; coordinates travel as strings,
     * e.g. 1.0 becomes "1.0".
     */
    private void fix(double lat, double lng) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(LocationMonitoringService.ACTION_LOCATION_BROADCAST)
                .putExtra("extra_latitude", "" + lat).putExtra("extra_longitude", "" + lng));
    }

    @Test
    public void areaWithoutCountryLocalityOrCommaIsShown() throws Exception {
        signIn();
        // The returned Address is changed so it has no locality, no country and no comma in its
        // line, yet the area must still read Connaught Place.
        Address place = placeDevice(28.63, 77.22, "Connaught Place");
        place.setLocality(null);
        place.setCountryName(null);
        DashActivity dash = Robolectric.setupActivity(DashActivity.class);
        fix(28.63, 77.22);
        waitFor(() -> text(dash, R.id.TextViewArea).equals("Area : Connaught Place"));
    }
}

/*
 * Tests the outlet screens against the SERVER data. Before each test, the user signs in, an area
 * is registered, the device is placed at an address and distributor Sharma Agencies is added to
 * that area. The helpers build a NewOutletActivity intent, fill the form with a photo and
 * competitor, optionally pick a distributor, and submit by confirming the alert dialog. Tests
 * cover registration, validation, duplicates, the local outbox when the server is unreachable,
 * error messages, editing, the searchable list, permission and geocoder failures, and map markers
 * coloured by outlet type.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.database.DbHelper;
import com.drarera.app.tce.cartrouteapp.other.OutletList;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** New, edited, listed and mapped outlets. */
public class OutletTest extends AppTest {
    /**
     * Id of the area registered before each test; outlets and distributors are seeded into it, and
     * outletIntent passes it as myaddress.
     */
    int areaId;
    /**
     * Address returned by placeDevice, passed to the form as the address extra.
     */
    Address address;

    @Before
    public void area() throws Exception {
        signIn();
        areaId = serverArea();
        address = placeDevice(28.63, 77.22, "12 Janpath, Connaught Place, New Delhi");
        serverDistributor("3", "Sharma Agencies", "sharma@agency.example", "9811111111", areaId);
    }

    /**
     * The type extra sets the form's mode; the tests use horeca, newoutlet and edit, and horeca
     * hides the outlet type spinner.
     */
    private Intent outletIntent(String type) {
        return new Intent(app, NewOutletActivity.class).putExtra("myaddress", registeredArea(areaId)).putExtra("address", address)
                .putExtra("lat", 28.63).putExtra("lng", 77.22).putExtra("type", type);
    }

    /** Fills the form as a salesperson would, photo, competitor and distributor included. */
    private NewOutletActivity fill(Intent intent, String name, String person, String contact) throws Exception {
        // Distributors load asynchronously and the spinner has no adapter until they arrive, so
        // the wait must come before the selection.
        NewOutletActivity activity = form(intent, name, person, contact);
        Spinner distributors = activity.findViewById(R.id.distributor);
        waitFor(() -> distributors.getAdapter() != null);
        // Picks position 1; form alone leaves the distributor unpicked, and submitting is then
        // refused with Please Select Distributor.
        distributors.setSelection(1);
        return activity;
    }

    private NewOutletActivity form(Intent intent, String name, String person, String contact) {
        NewOutletActivity activity = Robolectric.buildActivity(NewOutletActivity.class, intent).setup().get();
        // Taps the camera before takePhoto; the registration test later finds a non-empty file
        // under imgoutlets with the saved picture name.
        activity.findViewById(R.id.imgcamera).performClick();
        takePhoto(activity);
        ((EditText) activity.findViewById(R.id.txtoutletname)).setText(name);
        ((EditText) activity.findViewById(R.id.txtperson)).setText(person);
        ((EditText) activity.findViewById(R.id.txtcontact)).setText(contact);
        ((EditText) activity.findViewById(R.id.txtoutletaddress)).setText(name + " Road");
        ((Spinner) activity.findViewById(R.id.competitor)).setSelection(1);
        return activity;
    }

    /**
     * Clicks save, confirms with the positive button of the newest alert dialog, then runs work
     * posted to the main looper.
     */
    private static void submit(NewOutletActivity activity) {
        activity.findViewById(R.id.txtButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the activity to finish, then returns the intent it started, which the tests use
     * for the success screen.
     */
    private static Intent nextActivity(android.app.Activity activity) throws InterruptedException {
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Turns a SERVER row into the OutletList that screens take as the outlet extra; the gstnumber
     * key feeds setGstno, visitdate is set to now, and a non-numeric id makes parseInt throw
     * NumberFormatException.
     */
    private OutletList outlet(Map<String, String> row) {
        OutletList outlet = new OutletList();
        outlet.setId(Integer.parseInt(row.get("id")));
        outlet.setName(row.get("name"));
        outlet.setAddress(row.get("address"));
        outlet.setContactperson(row.get("contactperson"));
        outlet.setContact(row.get("contact"));
        outlet.setPincode(row.get("pincode"));
        outlet.setGstno(row.get("gstnumber"));
        outlet.setOutlettype(row.get("outlettype"));
        outlet.setLastvisitpic(row.get("lastvisitpic"));
        outlet.setVisitdate(new Date());
        return outlet;
    }

    @Test
    public void horecaOutletIsRegisteredWithPhotoAndDistributorThenOffersAnOrder() throws Exception {
        NewOutletActivity activity = fill(outletIntent("horeca"), "Hotel Regal", "Amit Sen", "9822222222");
        // For horeca the outlet type spinner is hidden, and the saved type is HORECA.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.typeofoutlet).getVisibility());
        submit(activity);
        Intent success = nextActivity(activity);
        Map<String, String> saved = SERVER.outlets.get(0);
        assertEquals("HORECA", saved.get("outlettype"));
        assertEquals(SERVER.distributors.get(0).get("id"), saved.get("distributorid"));
        // areaid holds the area id as a string, built here as "" + areaId.
        assertEquals("" + areaId, saved.get("areaid"));
        // The uploaded photo must exist under DATA/imgoutlets with the saved lastvisitpic name and
        // a non-zero length.
        assertTrue(new File(DATA, "imgoutlets/" + saved.get("lastvisitpic")).length() > 0);
        // The success screen receives the server's new outlet id as outletid.
        assertEquals(saved.get("id"), success.getStringExtra("outletid"));

        SuccessActivity done = Robolectric.buildActivity(SuccessActivity.class, success).setup().get();
        assertEquals("Congratulations Outlet Hotel Regal Create Successfully...", ((TextView) done.findViewById(R.id.txtmessage)).getText().toString());
        // The success button asks for confirmation in a support-library AlertDialog, not a
        // platform one; confirming opens OrderListActivity for the new outlet.
        done.findViewById(R.id.txtButton).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent order = shadowOf(done).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("Hotel Regal", order.getStringExtra("outletname"));
    }

    @Test
    public void emptyNameIsRefusedAndDuplicateGetsAlready() throws Exception {
        // Seeds an outlet whose contact person and number the form below reuses.
        serverOutlet("Gupta Store", "G.T.", "Raj Mehra", "9876543210", areaId, 28.631, 77.221);
        NewOutletActivity activity = fill(outletIntent("newoutlet"), "", "Raj Mehra", "9876543210");
        ((Spinner) activity.findViewById(R.id.typeofoutlet)).setSelection(2);
        submit(activity);
        // An empty name sets a field error on the name box.
        assertEquals("Enter Outlet Name", ((EditText) activity.findViewById(R.id.txtoutletname)).getError().toString());

        ((EditText) activity.findViewById(R.id.txtoutletname)).setText("Gupta General Store");
        submit(activity);
        // Waits for a dialog titled Information Message, since the newest alert dialog may still
        // be the confirmation that was just pressed.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Information Message".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals("Outlet Details Already Exists...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // No second outlet is stored for the duplicate.
        assertEquals(1, SERVER.outlets.size());
    }

    @Test
    public void withTheServerDownTheOutletGoesToTheOutbox() throws Exception {
        String register = Utility.OUTLETREGISTER;
        // Port 1 on the loopback address refuses connections, so registration fails; the form
        // saves to the local outbox and reports outletid 0.
        Utility.OUTLETREGISTER = "http://127.0.0.1:1/api/outlets.php?new";
        try {
            NewOutletActivity activity = fill(outletIntent("newoutlet"), "Verma Dairy", "Sunil Verma", "9833333333");
            ((Spinner) activity.findViewById(R.id.typeofoutlet)).setSelection(1);
            submit(activity);
            Intent success = nextActivity(activity);
            assertEquals("0", success.getStringExtra("outletid"));
            assertEquals("Details Saved in Outbox", ShadowToast.getTextOfLatestToast());

            // With the outlet outbox table full, a failed registration is not kept; the toast says
            // so and the form stays open.
            outboxFull(DbHelper.TBLOUTLET);
            NewOutletActivity unkept = fill(outletIntent("horeca"), "Hotel Regal", "Amit Sen", "9822222222");
            submit(unkept);
            waitFor(() -> "Details Not Saved in Outbox".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(unkept.isFinishing());
        } finally {
            Utility.OUTLETREGISTER = register;
        }
        // Read after the URL is restored: the outbox's first row is Verma Dairy, and SERVER
        // received no outlet.
        Cursor outbox = new DbHelper(app).showOutlets();
        assertTrue(outbox.moveToFirst());
        assertEquals("Verma Dairy", outbox.getString(outbox.getColumnIndex("name")));
        assertEquals("Milk Booth", outbox.getString(outbox.getColumnIndex("outlettype")));
        assertEquals(0, SERVER.outlets.size());
    }

    @Test
    public void failedDistributorListUnconfirmedReplyAndFailedEditAreReported() throws Exception {
        String show = Utility.DISTRIBUTORSHOW, register = Utility.OUTLETREGISTER, edit = Utility.OUTLETEDIT;
        try {
            // An unreachable distributor list leaves no distributor selected, so submit is refused
            // with a toast.
            Utility.DISTRIBUTORSHOW = "http://127.0.0.1:1/api/distributor-android.php?show";
            NewOutletActivity activity = form(outletIntent("horeca"), "Hotel Regal", "Amit Sen", "9822222222");
            submit(activity);
            assertEquals("Please Select Distributor", ShadowToast.getTextOfLatestToast());
            // Restored at once so the later forms can load and pick a distributor.
            Utility.DISTRIBUTORSHOW = show;

            // Registration goes to an endpoint whose reply does not confirm a saved outlet, so a
            // toast starting Outlet Not Saved is shown and the form stays open.
            Utility.OUTLETREGISTER = HOST + "/api/registerarea.php?check";
            NewOutletActivity unconfirmed = fill(outletIntent("horeca"), "Hotel Regal", "Amit Sen", "9822222222");
            submit(unconfirmed);
            waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Outlet Not Saved"));
            assertFalse(unconfirmed.isFinishing());

            // Editing the seeded outlet against an unreachable URL must report a timeout toast and
            // keep the form open.
            Utility.OUTLETEDIT = "http://127.0.0.1:1/api/outlets.php?edit";
            serverOutlet("Gupta Store", "G.T.", "Raj Mehra", "9876543210", areaId, 28.631, 77.221);
            NewOutletActivity edited = fill(outletIntent("edit").putExtra("outlet", outlet(SERVER.outlets.get(0))), "Gupta Store", "Raj Mehra", "9876543210");
            submit(edited);
            // Waiting for the newest dialog to close marks the end of the failed edit request.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("Internet Connection Slow Connection Timeout", ShadowToast.getTextOfLatestToast());
            assertFalse(edited.isFinishing());
        } finally {
            // All three URLs are static fields shared by later tests, so each is put back even
            // when an assertion fails.
            Utility.DISTRIBUTORSHOW = show;
            Utility.OUTLETREGISTER = register;
            Utility.OUTLETEDIT = edit;
        }
    }

    @Test
    public void editAnOutletFromItsDetailScreen() throws Exception {
        serverOutlet("Gupta Store", "G.T.", "Raj Mehra", "9876543210", areaId, 28.631, 77.221);
        Intent view = new Intent(app, ViewOldOutletActivity.class).putExtra("myaddress", registeredArea(areaId))
                .putExtra("lat", 28.63).putExtra("lng", 77.22).putExtra("outlet", outlet(SERVER.outlets.get(0)));
        ViewOldOutletActivity detail = Robolectric.buildActivity(ViewOldOutletActivity.class, view).setup().get();
        // The edit button opens NewOutletActivity with an intent that fill then uses.
        detail.findViewById(R.id.btnedit).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(NewOutletActivity.class.getName(), edit.getComponent().getClassName());

        NewOutletActivity activity = fill(edit, "Gupta Store", "Raj Mehra", "9876543210");
        // The G.T. outlet opens with type position 2 already selected.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.typeofoutlet)).getSelectedItemPosition());
        ((EditText) activity.findViewById(R.id.txtoutletaddress)).setText("14 Janpath");
        submit(activity);
        Intent success = nextActivity(activity);
        // The update message names the outlet, SERVER still holds one outlet, and its address is
        // the edited one.
        assertEquals("Congratulations Outlet Gupta Store Details Update Successfully...", success.getStringExtra("message"));
        assertEquals(1, SERVER.outlets.size());
        assertEquals("14 Janpath", SERVER.outlets.get(0).get("address"));
    }

    @Test
    public void oldOutletListSearchesAndOpensTheTappedOutlet() throws Exception {
        serverOutlet("Gupta Store", "G.T.", "Raj Mehra", "9876543210", areaId, 28.631, 77.221);
        serverOutlet("Verma Dairy", "Milk Booth", "Sunil Verma", "9833333333", areaId, 28.632, 77.225);
        Intent intent = new Intent(app, ShowOutletTableActivity.class).putExtra("myaddress", registeredArea(areaId))
                .putExtra("lat", 28.63).putExtra("lng", 77.22);
        ShowOutletTableActivity activity = Robolectric.buildActivity(ShowOutletTableActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.jazzyListView1);
        waitFor(() -> list.getAdapter() != null);
        // Both outlets seeded in the area are listed once the load finishes.
        assertEquals(2, list.getAdapter().getCount());

        ((EditText) activity.findViewById(R.id.txtSearch)).setText("verma");
        // Typing verma narrows the list to Verma Dairy at once, so the match ignores case.
        assertEquals(1, list.getAdapter().getCount());
        // Position 0 of the filtered list is tapped; the intent carries that outlet with its own
        // coordinates.
        list.performItemClick(null, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        OutletList tapped = (OutletList) open.getSerializableExtra("outlet");
        assertEquals("Verma Dairy", tapped.getName());
        assertEquals(77.225, tapped.getLongitude(), 1e-9);

        // The geocoder returns no addresses here, and the detail screen must still show the outlet
        // and its call button.
        DeviceGeocoder.addresses = Collections.emptyList();
        ViewOldOutletActivity detail = Robolectric.buildActivity(ViewOldOutletActivity.class, open).setup().get();
        assertEquals("Verma Dairy", ((TextView) detail.findViewById(R.id.txtoutletname)).getText().toString());
        // The contact line joins person and number with two spaces.
        assertEquals("Sunil Verma  9833333333", ((TextView) detail.findViewById(R.id.txtcontactperson)).getText().toString());
        detail.findViewById(R.id.btncall).performClick();
        // The call button starts a tel: intent with the outlet's contact number.
        assertEquals("tel:9833333333", shadowOf(detail).getNextStartedActivity().getData().toString());
    }

    @Test
    public void outletListAndMapReportWhatKeepsThemEmpty() throws Exception {
        Intent list = new Intent(app, ShowOutletTableActivity.class).putExtra("myaddress", registeredArea(areaId)).putExtra("lat", 28.63).putExtra("lng", 77.22);
        Intent map = new Intent(app, OldOutletMapActivity.class).putExtra("myaddress", registeredArea(areaId));
        // With fine location denied, both the list and the map show a snackbar saying the
        // permission was not granted.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShowOutletTableActivity table = Robolectric.buildActivity(ShowOutletTableActivity.class, list).setup().get();
        waitForIdle();
        assertEquals("Location Permission Not granted", snackbar(table));
        OldOutletMapActivity mapped = Robolectric.buildActivity(OldOutletMapActivity.class, map).setup().get();
        waitForIdle();
        assertEquals("Location Permission Not granted", snackbar(mapped));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With permission granted but no geocoder addresses, each screen shows a toast starting
        // with Exception java.lang.IndexOutOfBounds.
        DeviceGeocoder.addresses = Collections.emptyList();
        Robolectric.buildActivity(ShowOutletTableActivity.class, list).setup();
        waitForIdle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception java.lang.IndexOutOfBounds"));
        // Clearing toasts makes the map check depend on a new toast, not the list's.
        ShadowToast.reset();
        Robolectric.buildActivity(OldOutletMapActivity.class, map).setup();
        waitForIdle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception java.lang.IndexOutOfBounds"));

    }

    @Test
    public void outletsMapColoursMarkersByTypeAndOpensAnOutlet() throws Exception {
        serverOutlet("Gupta Store", "G.T.", "Raj Mehra", "9876543210", areaId, 28.631, 77.221);
        serverOutlet("Big Bazaar", "MTS", "Neha Jain", "9844444444", areaId, 28.633, 77.223);
        serverOutlet("Hotel Regal", "HORECA", "Amit Sen", "9822222222", areaId, 28.634, 77.224);
        // A second distributor in the area; it gets a different icon from Sharma Agencies.
        serverDistributor("2", "Mohan Traders", "mohan@traders.example", "9855555555", areaId);
        OldOutletMapActivity activity = Robolectric.buildActivity(OldOutletMapActivity.class,
                new Intent(app, OldOutletMapActivity.class).putExtra("myaddress", registeredArea(areaId))).setup().get();
        GoogleMap map = ((MapView) activity.findViewById(R.id.mapview1)).getMap();
        // Six markers: the device, three outlets and two distributors.
        waitFor(() -> map.getMarkers().size() == 6);
        // Markers are keyed by title, and all titles here are distinct.
        Map<String, Marker> byTitle = new HashMap<>();
        for (Marker marker : map.getMarkers()) {
            byTitle.put(marker.getTitle(), marker);
        }
        // Colours: device rose, G.T. red, MTS yellow, HORECA blue, Sharma Agencies green, and
        // Mohan Traders the hue_black drawable, checked by resource id instead of hue.
        assertEquals(BitmapDescriptorFactory.HUE_ROSE, byTitle.get("You Are Here").getIcon().hue, 0f);
        assertEquals(BitmapDescriptorFactory.HUE_RED, byTitle.get("Gupta Store").getIcon().hue, 0f);
        assertEquals(BitmapDescriptorFactory.HUE_YELLOW, byTitle.get("Big Bazaar").getIcon().hue, 0f);
        assertEquals(BitmapDescriptorFactory.HUE_BLUE, byTitle.get("Hotel Regal").getIcon().hue, 0f);
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, byTitle.get("Sharma Agencies").getIcon().hue, 0f);
        assertEquals(R.drawable.hue_black, byTitle.get("Mohan Traders").getIcon().resourceId);

        // A distributor's info window starts nothing; an outlet's opens a screen carrying that
        // outlet.
        map.getOnInfoWindowClickListener().onInfoWindowClick(byTitle.get("Mohan Traders"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        map.getOnInfoWindowClickListener().onInfoWindowClick(byTitle.get("Gupta Store"));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("Gupta Store", ((OutletList) open.getSerializableExtra("outlet")).getName());
    }
}

/*
 * Covers MainActivity's home screen and the screens its buttons and menu open. These include the
 * area found from the geocoded fix, the map markers and route, the start of the location service,
 * and the stockist and distributor lists. They also include market visits, today's route, photos
 * and slides. Most tests seed the server through AppTest's post helpers, open the home with
 * openHome and wait on text or adapters that background requests fill. Tests that point Utility
 * endpoints elsewhere restore them in finally blocks, because those fields are static.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.fragment.DashFragment;
import com.drarera.app.tce.cartrouteapp.other.OutletList;
import com.drarera.app.tce.cartrouteapp.services.LocationMonitoringService;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The home screen: DashFragment in MainActivity finds where the salesperson is. */
public class HomeTest extends AppTest {

    @Test
    public void homeShowsTheRegisteredAreaAndYouAreHere() throws Exception {
        // Two outlets near the area's centre, so both belong to the registered area.
        int areaId = serverArea();
        serverOutlet("Gupta Store", "G.T.", "Raj Mehra", "9876543210", areaId, 28.631, 77.221);
        serverOutlet("Verma Dairy", "Milk Booth", "Sunil Verma", "9833333333", areaId, 28.632, 77.225);
        MainActivity home = openHome();
        // Waits for the name the server holds, not the geocoded line, which shows the area lookup
        // has answered.
        waitFor(() -> text(home, R.id.TextViewArea).equals("Area : Connaught Place"));
        assertEquals("Country : INDIA\nState : DELHI Region : NEW DELHI", text(home, R.id.textview1));
        MapView map = home.findViewById(R.id.mapview1);
        // The first marker is the device's own. Its snippet joins the first two comma parts of the
        // address line with " :  ", and it sits at the latitude placeDevice gave.
        waitFor(() -> !map.getMap().getMarkers().isEmpty());
        Marker here = map.getMap().getMarkers().get(0);
        assertEquals("You Are Here", here.getTitle());
        assertEquals("12 Janpath :  Connaught Place", here.getSnippet());
        assertEquals(BitmapDescriptorFactory.HUE_ROSE, here.getIcon().hue, 0f);
        assertEquals(28.63, here.getPosition().latitude, 1e-9);

        ((DashFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame)).LoadData();
        waitFor(() -> map.getMap().getMarkers().stream().anyMatch(marker -> "Verma Dairy".equals(marker.getTitle())));
        assertTrue(map.getMap().getMarkers().stream().anyMatch(marker -> "Gupta Store".equals(marker.getTitle())));
        // A single polyline of two points, the second at the second outlet's longitude 77.225.
        List<LatLng> route = map.getMap().getPolylines().get(0).getPoints();
        assertEquals(2, route.size());
        assertEquals(77.225, route.get(1).longitude, 1e-9);
    }

    @Test
    public void tracedUserStartsLiveLocationAndAnotherStopsIt() throws Exception {
        serverArea();
        // Baseline taken before any home opens.
        long queues = volleyThreads();
        // A first home with user id 2 runs until its queues stop. The started services are then
        // cleared, so only the next home's start is seen.
        app.getSharedPreferences("UserPref", Context.MODE_PRIVATE).edit()
                .putString("User", "{\"id\":2,\"name\":\"Anita Sharma\",\"email\":\"anita@cartroute.example\",\"empid\":\"EMP002\"}").commit();
        placeDevice(28.63, 77.22, "12 Janpath, Connaught Place, New Delhi");
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> volleyThreads() <= queues);
        shadowOf(app).clearStartedServices();
        // openHome signs in user 1, whose reply starts LocationMonitoringService.
        MainActivity home = openHome();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(LocationMonitoringService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Old Stockist and Back rebuild this home; the menu's Home then makes a new one, whose
        // trace reply starts the service again.
        home.findViewById(R.id.btnOldStockist).performClick();
        waitForIdle();
        home.onBackPressed();
        // Waits for the rebuilt home's queues to stop before clearing, so a late start from them
        // is not mistaken for the new one.
        waitFor(() -> volleyThreads() <= queues);
        shadowOf(app).clearStartedServices();
        shadowOf(home).clickMenuItem(R.id.menuHome);
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
    }

    @Test
    public void placeWithoutCommaOrCountryNoLocationPermissionAndFailedLoadsKeepTheHomeUp() throws Exception {
        signIn();
        // An address line with no comma and no country.
        placeDevice(28.63, 77.22, "Connaught Place").setCountryName(null);
        long queues = volleyThreads();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> text(home, R.id.TextViewArea).equals("Area : Connaught Place"));
        // A dialog is expected once the area is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        home.findViewById(R.id.btnOldStockist).performClick();
        waitFor(() -> volleyThreads() <= queues);
        home.onBackPressed();
        waitFor(() -> volleyThreads() <= queues);

        // Three list endpoints are pointed at port 1, where requests are expected to fail.
        String distributors = Utility.DISTRIBUTORSHOW, pictures = Utility.GETPICS, visits = Utility.OUTLETVISITSHOW;
        Utility.DISTRIBUTORSHOW = "http://127.0.0.1:1/api/distributor-android.php?show";
        Utility.GETPICS = "http://127.0.0.1:1/rootapp/Api.php?apicall=getpics";
        Utility.OUTLETVISITSHOW = "http://127.0.0.1:1/api/outlets.php?activityvisit";
        try {
            home.findViewById(R.id.btnOldDistributor).performClick();
            waitForIdle();
            ((EditText) home.findViewById(R.id.txtSearch)).setText("sharma");
            shadowOf(home).clickMenuItem(R.id.menuToday);
            waitForIdle();
            ((EditText) home.findViewById(R.id.txtSearch)).setText("verma");
            shadowOf(home).clickMenuItem(R.id.menuPhotos);
            waitForIdle();
            shadowOf(home).clickMenuItem(R.id.menuSlides);
            waitForIdle();
            // At least one of the failed loads ends in a toast starting with Error.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Error"));
        } finally {
            Utility.DISTRIBUTORSHOW = distributors;
            Utility.GETPICS = pictures;
            Utility.OUTLETVISITSHOW = visits;
        }

        // With location denied, the area label keeps its default text, Area.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity denied = Robolectric.setupActivity(MainActivity.class);
        waitForIdle();
        assertEquals("Area", text(denied, R.id.TextViewArea));
    }

    @Test
    public void unregisteredAreaWithoutStateOrRegionIsRegistered() throws Exception {
        signIn();
        Address place = placeDevice(28.63, 77.22, "12 Janpath, Connaught Place, New Delhi");
        // No state and no region in the geocoded place.
        place.setAdminArea(null);
        place.setLocality(null);
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The home offers to register the unknown area; the positive button opens AreaRegister and
        // finishes the home.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent register = shadowOf(home).getNextStartedActivity();
        assertEquals(AreaRegister.class.getName(), register.getComponent().getClassName());
        assertEquals("register", register.getStringExtra("tag"));
        MyAddress area = (MyAddress) register.getSerializableExtra("address");
        // The area is the first comma part of the address line.
        assertEquals("12 Janpath", area.getArea());
        assertEquals("India", area.getCountry());
        assertTrue(home.isFinishing());

        AreaRegister form = Robolectric.buildActivity(AreaRegister.class, register).setup().get();
        ((EditText) form.findViewById(R.id.txtKmArea)).setText("5");
        form.findViewById(R.id.btnRegister).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Area Register Successfully...", ShadowToast.getTextOfLatestToast());
        // The missing region reaches the server as an empty string.
        assertEquals("", SERVER.areas.get(0).get("region"));
    }

    @Test
    public void withTheServerDownHomeKeepsTheGeocodedArea() throws Exception {
        String check = Utility.AREACHECK;
        // The area check fails, so the home falls back to what the geocoder gave.
        Utility.AREACHECK = "http://127.0.0.1:1/api/registerarea.php?check";
        try {
            MainActivity home = openHome();
            // The fallback name joins the first two comma parts with ", " and keeps the geocoder's
            // mixed case.
            waitFor(() -> text(home, R.id.TextViewArea).equals("Area : 12 Janpath, Connaught Place"));
            assertEquals("Country : India\nState : Delhi Region : New Delhi", text(home, R.id.textview1));
            home.findViewById(R.id.btnMapview).performClick();
            MyAddress area = (MyAddress) shadowOf(home).getNextStartedActivity().getSerializableExtra("myaddress");
            assertEquals("12 Janpath", area.getArea());
            // Id 0, because the server never confirmed the area.
            assertEquals(0, area.getId());

            // A one-part line without a country still gives an area.
            placeDevice(28.63, 77.22, "12 Janpath").setCountryName(null);
            MainActivity partial = Robolectric.setupActivity(MainActivity.class);
            waitFor(() -> text(partial, R.id.TextViewArea).equals("Area : 12 Janpath"));
            partial.findViewById(R.id.btnMapview).performClick();
            area = (MyAddress) shadowOf(partial).getNextStartedActivity().getSerializableExtra("myaddress");
            // The coordinates still travel with the fallback area.
            assertEquals(28.63, area.getLatitude(), 1e-9);
        } finally {
            Utility.AREACHECK = check;
        }
    }

    /** Expands the first group and lays the list out; returns the group's Visit, Call, Edit row. */
    private static View actionRow(ExpandableListView list) {
        // Measuring and laying out at 480 by 1600 makes the list create its child views; without
        // it, getChildAt returns null.
        list.expandGroup(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        // Index 1 is the first child row, under the expanded group's header at index 0.
        return list.getChildAt(1);
    }

    /** Taps the middle of the view as a finger does: touch events dispatched through the list. */
    private static void tap(ExpandableListView list, View view) {
        // Adds each ancestor's offset up to the list, so a button at left 300 in a row at left 0
        // gives x = width/2 + 300. The view must lie inside the list, or the walk leaves the tree
        // and throws.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (View v = view; v != list; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        long now = SystemClock.uptimeMillis();
        // Down and up at one point, 50 ms apart, go through the list as a real touch would.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the main looper's clock by one second and runs what falls due, so delayed click
        // handling takes place.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private ExpandableListView openList(MainActivity home, int button) throws Exception {
        // Waits for the registered area first, so the home has loaded before the button is
        // pressed.
        waitFor(() -> text(home, R.id.TextViewArea).equals("Area : Connaught Place"));
        home.findViewById(button).performClick();
        waitForIdle();
        ExpandableListView list = home.findViewById(R.id.expandableListView1);
        waitFor(() -> list.getExpandableListAdapter() != null);
        return list;
    }

    @Test
    public void stockistAndDistributorListsSearchVisitCallAndEdit() throws Exception {
        int areaId = serverArea();
        serverDistributor("2", "Mohan Traders", "mohan@traders.example", "9855555555", areaId);
        serverDistributor("2", "Kapoor Stockists", "kapoor@stock.example", "9877777777", areaId);
        serverDistributor("3", "Sharma Agencies", "sharma@agency.example", "9811111111", areaId);
        MainActivity home = openHome();
        ExpandableListView stockists = openList(home, R.id.btnOldStockist);
        // Only the two usertype 2 accounts are listed as stockists.
        assertEquals(2, stockists.getExpandableListAdapter().getGroupCount());
        View row = actionRow(stockists);
        // The first tap on Call starts nothing and only the second one dials. The same holds in
        // the filtered list below.
        tap(stockists, row.findViewById(R.id.btnCall));
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(stockists, row.findViewById(R.id.btnCall));
        assertEquals("tel:9855555555", shadowOf(home).getNextStartedActivity().getData().toString());

        ((EditText) home.findViewById(R.id.txtSearch)).setText("kapoor");
        // The lower-case search text narrows the list to the one matching stockist.
        assertEquals(1, stockists.getExpandableListAdapter().getGroupCount());
        row = actionRow(stockists);
        tap(stockists, row.findViewById(R.id.btnCall));
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(stockists, row.findViewById(R.id.btnCall));
        assertEquals("tel:9877777777", shadowOf(home).getNextStartedActivity().getData().toString());
        // Visit opens ViewOldOutletActivity with the stockist as its outlet extra.
        tap(stockists, row.findViewById(R.id.btnVisit));
        Intent visit = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewOldOutletActivity.class.getName(), visit.getComponent().getClassName());
        OutletList kapoor = (OutletList) visit.getSerializableExtra("outlet");
        assertEquals("Kapoor Stockists", kapoor.getName());
        assertEquals("STOCKIST", kapoor.getOutlettype());

        // Back returns to the home buttons before the distributor list is opened.
        home.onBackPressed();
        waitForIdle();
        ExpandableListView distributors = openList(home, R.id.btnOldDistributor);
        assertEquals(1, distributors.getExpandableListAdapter().getGroupCount());
        row = actionRow(distributors);
        // The row itself is tapped before Edit.
        tap(distributors, row);
        tap(distributors, row.findViewById(R.id.btnEdit));
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(DistributorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("edit", edit.getStringExtra("type"));
        // The email travels in competitor_presense, as in DistributorTest.
        assertEquals("sharma@agency.example", ((OutletList) edit.getSerializableExtra("outlet")).getCompetitor_presense());
    }

    private Intent marketVisit(MainActivity home, String contact) throws Exception {
        home.findViewById(R.id.btnMarketVisit).performClick();
        waitForIdle();
        home.findViewById(R.id.imgcamera).performClick();
        takePhoto(home);
        ((EditText) home.findViewById(R.id.txtCompany)).setText("Fresh Foods");
        ((EditText) home.findViewById(R.id.txtContactPerson)).setText("Vikas Rao");
        ((EditText) home.findViewById(R.id.txtContact)).setText(contact);
        ((EditText) home.findViewById(R.id.txtAddress)).setText("3 Market Road");
        ((Spinner) home.findViewById(R.id.spinnerReason)).setSelection(1);
        home.findViewById(R.id.txtButton).performClick();
        // Waits until no progress dialog is showing. The activity returned is null when the visit
        // was refused.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void marketVisitIsRegisteredThenFeedbackOpensAndAKnownContactIsRefused() throws Exception {
        serverArea();
        MainActivity home = openHome();
        waitFor(() -> text(home, R.id.TextViewArea).equals("Area : Connaught Place"));
        Intent feedback = marketVisit(home, "9888888888");
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        Map<String, String> visit = SERVER.visits.get(0);
        // The entryid handed to the feedback screen is the one the server assigned.
        assertEquals(visit.get("entryid"), feedback.getStringExtra("entryid"));
        assertEquals("Make Distributor", visit.get("reason"));
        assertEquals("Market Visit", visit.get("activitytype"));
        assertEquals(1, pngImages(new File(DATA, "imgoutlets/" + visit.get("lastvisitpic"))));
        // Waits until the home is back with its area before the second visit.
        waitFor(() -> home.findViewById(R.id.btnMarketVisit) != null && text(home, R.id.TextViewArea).equals("Area : Connaught Place"));

        // The same contact again is refused with a dialog, and the server keeps one visit.
        marketVisit(home, "9888888888");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals("Contact No Already Exists Please Use Different Contact No",
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(1, SERVER.visits.size());
    }

    private static Map<String, String> visitToday(String name, String time, double lat, double lng) {
        Map<String, String> visit = new HashMap<>();
        // Ids follow the list's size, so rows added in turn get 1, 2 and 3.
        visit.put("entryid", "" + (SERVER.visits.size() + 1));
        visit.put("userid", "1");
        visit.put("id", "" + (SERVER.visits.size() + 1));
        visit.put("name", name);
        visit.put("address", name + " Road");
        visit.put("lastvisitpic", "");
        visit.put("contactperson", "Owner");
        visit.put("contact", "9800000000");
        visit.put("latitude", "" + lat);
        visit.put("longitude", "" + lng);
        visit.put("outlettype", "G.T.");
        visit.put("activitytype", "Outlet Visit");
        // Today's date, so each row counts as a visit of today.
        visit.put("activitydate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        visit.put("activitytime", time);
        return visit;
    }

    @Test
    public void todaysRouteRunsFromTheFirstVisitToTheLast() throws Exception {
        serverArea();
        // Added out of time order (09:00, 11:30, 10:15), so the checks below show the app orders
        // visits by time.
        SERVER.visits.add(visitToday("Gupta Store", "09:00:00", 28.60, 77.20));
        SERVER.visits.add(visitToday("Hotel Regal", "11:30:00", 28.62, 77.22));
        SERVER.visits.add(visitToday("Verma Dairy", "10:15:00", 28.61, 77.21));
        MainActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.menuToday);
        waitForIdle();
        ListView visits = home.findViewById(R.id.activityListView1);
        waitFor(() -> visits.getAdapter() != null);
        // The latest visit, at 11:30, comes first.
        assertEquals("Hotel Regal", ((OutletList) visits.getAdapter().getItem(0)).getName());
        GoogleMap map = ((MapView) home.findViewById(R.id.mapview1)).getMap();
        waitFor(() -> map.getMarkers().size() == 3);
        // Markers 1 and 2 are the 11:30 end point and the 09:00 start point, with one polyline per
        // leg between the three visits.
        assertEquals("End Point", map.getMarkers().get(1).getTitle());
        assertEquals(28.62, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals("Start Point", map.getMarkers().get(2).getTitle());
        assertEquals(28.60, map.getMarkers().get(2).getPosition().latitude, 1e-9);
        assertEquals(2, map.getPolylines().size());
        // From 09:00:00 to 11:30:00 is 2 h 30 min 0 s, printed without zero padding.
        assertEquals("2:30:0", text(home, R.id.txtTime));
        // The legs are summed in metres along the visits in time order and converted to km. They
        // are then rounded to two decimals as a float, so 2.934 km prints as 2.93 KM.
        double km = (SphericalUtil.computeDistanceBetween(new LatLng(28.62, 77.22), new LatLng(28.61, 77.21))
                + SphericalUtil.computeDistanceBetween(new LatLng(28.61, 77.21), new LatLng(28.60, 77.20))) / 1000;
        assertEquals(Math.round(km * 100.0) / 100.0F + " KM", text(home, R.id.txtdistance));

        ((EditText) home.findViewById(R.id.txtSearch)).setText("verma");
        // Search narrows today's list to the one matching visit.
        assertEquals(1, visits.getAdapter().getCount());
    }

    @Test
    public void photosGridAndHomePager() throws Exception {
        File pictures = new File(DATA, "imgoutlets");
        pictures.mkdirs();
        Files.write(new File(pictures, "shop.png").toPath(), new byte[]{1});
        // Counts every file already in both image folders, since earlier tests' uploads remain in
        // DATA; the grid is expected to list exactly these.
        int stored = pictures.list().length + (new File(DATA, "imgusers").exists() ? new File(DATA, "imgusers").list().length : 0);
        MainActivity home = openHome();
        shadowOf(home).clickMenuItem(R.id.menuPhotos);
        waitForIdle();
        RecyclerView grid = home.findViewById(R.id.recyclerView1);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(stored, grid.getAdapter().getItemCount());

        shadowOf(home).clickMenuItem(R.id.menuSlides);
        waitForIdle();
        ViewPager pager = home.findViewById(R.id.viewPager1);
        // The slides pager holds eight pages, the first titled Home black.
        assertEquals(8, pager.getAdapter().getCount());
        assertEquals("Home black", ((TextView) pager.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}

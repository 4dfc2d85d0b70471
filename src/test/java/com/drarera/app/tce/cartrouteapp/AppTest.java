/*
 * Sets up the shared harness for the app's Robolectric tests. A static block starts a
 * StandInServer on a local port over a fresh temp directory and seed folder, and publishes its
 * addresses as system properties. Before each test, the server's five record lists are emptied,
 * the geocoder answer is reset, location and storage permissions are granted and a media-store
 * provider is installed. Subclasses then build state in three ways: posting forms straight to the
 * server, seeding preferences and a last known fix, or driving activities and the main looper
 * until a condition holds.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.database.DbHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs the app under Robolectric against the stand-in server, which Utility is pointed at before
 * the app's classes load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.DeviceGeocoder.class)
public abstract class AppTest {
    /**
     * One server serves every test class in the JVM and is never restarted, so clearServer empties
     * its record lists instead.
     */
    static final StandInServer SERVER;
    static final File DATA;
    static final String HOST;

    static {
        try {
            // Tests read uploaded images back from DATA/imgusers and DATA/imgoutlets. Nothing in
            // this class empties the directory between tests.
            DATA = Files.createTempDirectory("standin").toFile();
            SERVER = new StandInServer(DATA, new File("stubs/server/seed"));
            // The port that start returns becomes part of HOST, on which post and the tests'
            // endpoint addresses are built.
            HOST = "http://127.0.0.1:" + SERVER.start(0);
            System.setProperty("cartroute.host", HOST);
            // The picture list has its own full address under /rootapp, unlike the /api actions
            // that post reaches.
            System.setProperty("cartroute.getpics", HOST + "/rootapp/Api.php?apicall=getpics");
        } catch (IOException e) {
            // A failure here fails class initialisation, so every test of every subclass errors
            // out rather than running with no server.
            throw new ExceptionInInitializerError(e);
        }
    }

    Application app;

    @Before
    public void clearServer() {
        // Taken afresh in each test, because Robolectric gives each test its own application.
        app = RuntimeEnvironment.getApplication();
        // The geocoder answer is static and outlives a test; emptying it means a test that never
        // calls placeDevice gets no address.
        DeviceGeocoder.addresses = Collections.emptyList();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Emptied so that sizes start at zero; serverArea relies on this when it returns
        // areas.size() as the new id.
        SERVER.areas.clear();
        SERVER.outlets.clear();
        SERVER.distributors.clear();
        SERVER.visits.clear();
        SERVER.orders.clear();
        // Installed under MediaStore's authority, so the app's image inserts and file writes reach
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** The device's media store, which Robolectric lacks: each inserted image is a file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Last id handed out: the first insert gets 1, and each provider instance counts from
         * zero.
         */
        private int count;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only allocates the id; the values are dropped, and no file exists until openFile is
            // called for this uri.
            return ContentUris.withAppendedId(uri, ++count);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The id picks the backing file, so a uri ending in 3 maps to media3 in the cache
            // directory; a write mode such as "w" creates it.
            File file = new File(getContext().getCacheDir(), "media" + ContentUris.parseId(uri));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Reports one row changed without storing anything.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Callers that query get a null cursor, not an empty one.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline ten seconds ahead in wall-clock time, because background requests run on real
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs everything queued on the main looper, where replies from background threads are
            // posted, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so at least one check always happens
            // and a condition that turns true on the last pass still succeeds.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Short sleeps give the network threads time to answer between looper passes.
            Thread.sleep(20);
        }
    }

    /** How many PNG images a file holds: each ends with one IEND chunk. */
    static int pngImages(File file) throws IOException {
        // ISO-8859-1 maps each byte to one char, so binary data becomes a string without loss and
        // the chunk name matches byte for byte.
        String bytes = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        // Limit -1 keeps trailing empty pieces, so the count equals the number of IEND
        // occurrences. None gives 1 piece and 0; one gives 2 pieces and 1, even when the file ends
        // right at IEND.
        return bytes.split("IEND", -1).length - 1;
    }

    /** Makes every insert into this outbox table fail, as storage that is full does. */
    void outboxFull(String table) {
        DbHelper db = new DbHelper(app);
        // RAISE(ABORT) in a BEFORE INSERT trigger rejects each insert into the table. The trigger
        // is named full, so a second call on the same database fails at CREATE.
        db.getWritableDatabase().execSQL("CREATE TRIGGER full BEFORE INSERT ON " + table + " BEGIN SELECT RAISE(ABORT, 'storage full'); END");
        db.close();
    }

    /** The network threads of the app's live request queues. */
    static long volleyThreads() {
        // Tests take this count before a screen opens and wait until it falls back, as the sign
        // that request queues opened in between have stopped.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    static void waitForIdle() {
        // A single pass with no waiting, for steps whose work is queued only on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form to the stand-in server, as another salesperson's phone would, and returns the reply. */
    static String post(String action, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        // Arguments come in key, value pairs, and an odd count throws on the missing value. Only
        // values are URL-encoded, and the body keeps a trailing &.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8")).append('&');
        }
        // The action carries its query, so "registerarea.php?register" is sent to
        // HOST/api/registerarea.php?register.
        HttpURLConnection connection = (HttpURLConnection) new URL(HOST + "/api/" + action).openConnection();
        // Writing a body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes("UTF-8"));
        // An error status makes getInputStream throw IOException, so a refused post fails the
        // test.
        return new String(connection.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Registers the New Delhi area and returns its id. */
    static int serverArea() throws IOException {
        // The fields match registeredArea, in upper case.
        post("registerarea.php?register", "country", "INDIA", "state", "DELHI", "region", "NEW DELHI", "area", "Connaught Place",
                "km", "5", "latitude", "28.63", "longitude", "77.22", "userid", "1");
        // Taken as the new id, which holds only when this is the first area since clearServer
        // emptied the list.
        return SERVER.areas.size();
    }

    static void serverOutlet(String name, String type, String person, String contact, int areaid, double lat, double lng) throws IOException {
        // Address and GST number are derived from name and contact, and coordinates go as decimal
        // strings such as 28.631.
        post("outlets.php?sync", "name", name, "address", name + " Road", "contactperson", person, "contact", contact, "pincode", "110001",
                "gstnumber", "GST" + contact, "outlettype", type, "areaid", "" + areaid, "createdby", "1", "latitude", "" + lat,
                "longitude", "" + lng, "city", "NEW DELHI", "state", "DELHI", "locality", "Janpath", "street", "Janpath", "distributorid", "0");
    }

    /** A stockist (usertype 2) or distributor (3) in New Delhi. */
    static void serverDistributor(String usertype, String name, String email, String contact, int areaid) throws IOException {
        // Every account gets the password pass and the same coordinates; usertype alone chooses
        // stockist or distributor.
        post("distributor-android.php?sync", "empname", name, "empaddress", name + " Market", "empemail", email, "empcontact", contact,
                "emppass", "pass", "usertype", usertype, "stockistid", "0", "city", "NEW DELHI", "state", "DELHI", "locality", "Janpath",
                "lat", "28.6", "lng", "77.2", "areaid", "" + areaid, "userid", "1");
    }

    /**
     * setupActivity runs create, start and resume in one call, so the user and the fix are put in
     * place before it.
     */
    MainActivity openHome() {
        signIn();
        placeDevice(28.63, 77.22, "12 Janpath, Connaught Place, New Delhi");
        return Robolectric.setupActivity(MainActivity.class);
    }

    static String snackbar(Activity activity) {
        // The Snackbar's message view, found through the design support library's id.
        return text(activity, android.support.design.R.id.snackbar_text);
    }

    static String text(Activity activity, int id) {
        // Throws if the id is missing from the current layout or is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void signIn() {
        // commit writes at once, so the activity created next reads this user. Its id 1 matches
        // the userid and createdby that the post helpers send.
        app.getSharedPreferences("UserPref", Context.MODE_PRIVATE).edit()
                .putString("User", "{\"id\":1,\"name\":\"Ravi Kumar\",\"email\":\"ravi@cartroute.example\",\"empid\":\"EMP001\"}").commit();
    }

    /** Gives the device a last known fix and makes the geocoder answer it with this address. */
    Address placeDevice(double lat, double lng, String line) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Stamped with the current time, so the fix is fresh when read.
        location.setTime(System.currentTimeMillis());
        // Only the GPS provider gets a last known fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setCountryName("India");
        address.setAdminArea("Delhi");
        address.setLocality("New Delhi");
        address.setPostalCode("110001");
        address.setLatitude(lat);
        address.setLongitude(lng);
        // Replaces the previous answer, so the latest placeDevice wins. The returned Address is
        // the object the geocoder hands out, so a test may still change it.
        DeviceGeocoder.addresses = Collections.singletonList(address);
        return address;
    }

    /** The device's geocoder, which answers every Geocoder of the app with the placed address. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so the answer reaches every Geocoder of the app; clearServer resets it.
         */
        static List<Address> addresses = Collections.emptyList();
        static boolean askedOnMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Records the thread of the latest lookup.
            askedOnMainThread = Looper.myLooper() == Looper.getMainLooper();
            // Caps the reply at maxResults: asking for 1 with one placed address returns it, and
            // an empty list gives an empty reply. The result is a view on the static list.
            return addresses.subList(0, Math.min(maxResults, addresses.size()));
        }
    }

    /**
     * Same values that serverArea posts; tests pass id 0 for an area the server has not stored.
     */
    MyAddress registeredArea(int id) {
        MyAddress area = new MyAddress();
        area.setId(id);
        area.setArea("Connaught Place");
        area.setCountry("INDIA");
        area.setState("DELHI");
        area.setRegion("NEW DELHI");
        area.setLatitude(28.63);
        area.setLongitude(77.22);
        return area;
    }

    /** Answers the camera request of the activity with a small photo. */
    static void takePhoto(Activity activity) {
        // Must follow the tap that launched the camera; with no pending request this throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Bundle extras = new Bundle();
        // A 40 by 30 bitmap under the data extra, the thumbnail form a camera result uses.
        extras.putParcelable("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // Delivers RESULT_OK to onActivityResult with the request code of that request.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtras(extras));
    }
}

/*
 * Exercises DistributorActivity for super stockists and the distributors under them. Each test
 * signs in and registers one area on the server. Forms are built from an intent that carries that
 * area, a fixed position and a type of STOCKIST, DISTRIBUTOR or edit. They then get a photo,
 * contact details and matching passwords, and are submitted through a confirmation dialog. Success
 * is read from the message extra of the next started activity and from the rows the server stored.
 * Failure cases point Utility's endpoint fields elsewhere or make the outbox table reject inserts,
 * and restore the fields in a finally block.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.drarera.app.tce.cartrouteapp.database.DbHelper;
import com.drarera.app.tce.cartrouteapp.other.OutletList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import java.util.Map;

/** Super stockists and the distributors under them. */
public class DistributorTest extends AppTest {
    /**
     * The id serverArea returned, passed to every form through registeredArea.
     */
    int areaId;

    @Before
    public void area() throws Exception {
        signIn();
        areaId = serverArea();
    }

    /**
     * fill waits until the stockist spinner has an adapter, that is, until the stockist list
     * request has answered. form does not wait, so failure tests can watch for the toast instead.
     */
    private DistributorActivity fill(Intent intent, String name, String email, String contact) throws Exception {
        DistributorActivity activity = form(intent, name, email, contact);
        waitFor(() -> ((Spinner) activity.findViewById(R.id.spinnerstockist)).getAdapter() != null);
        return activity;
    }

    private DistributorActivity form(Intent intent, String name, String email, String contact) {
        DistributorActivity activity = Robolectric.buildActivity(DistributorActivity.class, intent).setup().get();
        // The camera tap has to come first, so that takePhoto finds a pending request.
        activity.findViewById(R.id.imgcamera).performClick();
        takePhoto(activity);
        ((EditText) activity.findViewById(R.id.txtperson)).setText(name);
        ((EditText) activity.findViewById(R.id.txtemail)).setText(email);
        ((EditText) activity.findViewById(R.id.txtcontact)).setText(contact);
        ((EditText) activity.findViewById(R.id.txtoutletaddress)).setText(name + " Market");
        ((EditText) activity.findViewById(R.id.txtPass)).setText("secret");
        ((EditText) activity.findViewById(R.id.txtCPass)).setText("secret");
        return activity;
    }

    private Intent register(String type) {
        // Every form gets the same area, position 28.63, 77.22 and a type that picks stockist,
        // distributor or edit mode.
        return new Intent(app, DistributorActivity.class).putExtra("myaddress", registeredArea(areaId))
                .putExtra("lat", 28.63).putExtra("lng", 77.22).putExtra("type", type);
    }

    private static void send(DistributorActivity activity) {
        activity.findViewById(R.id.txtButton).performClick();
        // Confirms the dialog the submit button raises; with no dialog shown, this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main looper once without waiting, so callers decide what to wait for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent submit(DistributorActivity activity) throws InterruptedException {
        send(activity);
        // Finishing is the success sign; a failed submission leaves the activity open and this
        // times out.
        waitFor(activity::isFinishing);
        // The screen started on success carries the message extra the tests check.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void registerAStockistThenADistributorUnderIt() throws Exception {
        Intent done = submit(fill(register("STOCKIST"), "Mohan Traders", "mohan@traders.example", "9855555555"));
        assertEquals("Congratulations Stockist Mohan Traders Create Successfully...", done.getStringExtra("message"));
        Map<String, String> stockist = SERVER.distributors.get(0);
        assertEquals("2", stockist.get("usertype"));
        // The uploaded photo is stored under imgusers by the name the server recorded, and holds
        // exactly one PNG image.
        assertEquals(1, pngImages(new File(DATA, "imgusers/" + stockist.get("image"))));

        DistributorActivity activity = fill(register("DISTRIBUTOR"), "Sharma Agencies", "sharma@agency.example", "9811111111");
        Spinner stockists = activity.findViewById(R.id.spinnerstockist);
        // Index 1 is the first real entry, shown as the stockist's id, its name in capitals and,
        // after a line break, its address.
        assertEquals("1:MOHAN TRADERS:\nMohan Traders Market", stockists.getAdapter().getItem(1));
        // Selecting it links the new distributor to the stockist, as the stockistid check below
        // shows.
        stockists.setSelection(1);
        done = submit(activity);
        assertEquals("Congratulations Distributor Sharma Agencies Create Successfully...", done.getStringExtra("message"));
        Map<String, String> distributor = SERVER.distributors.get(1);
        assertEquals("3", distributor.get("usertype"));
        assertEquals(stockist.get("id"), distributor.get("stockistid"));
        assertEquals("" + areaId, distributor.get("areaid"));
    }

    @Test
    public void editADistributor() throws Exception {
        // Seeded through the server directly, not through the form.
        serverDistributor("2", "Mohan Traders", "mohan@traders.example", "9855555555", areaId);
        serverDistributor("3", "Sharma Agencies", "sharma@agency.example", "9811111111", areaId);
        Map<String, String> row = SERVER.distributors.get(1);
        // Rebuilds the list row as the home list passes it: the email goes in competitor_presense
        // and the empid in contactperson.
        OutletList listed = new OutletList();
        listed.setId(Integer.parseInt(row.get("id")));
        listed.setName(row.get("name"));
        listed.setContact(row.get("contact"));
        listed.setCompetitor_presense(row.get("email"));
        listed.setContactperson(row.get("empid"));
        listed.setOutlettype("DISTRIBUTOR");
        DistributorActivity activity = fill(register("edit").putExtra("outlet", listed), "Sharma Agencies", "sharma@agency.example", "9811111111");
        ((Spinner) activity.findViewById(R.id.spinnerstockist)).setSelection(1);
        ((EditText) activity.findViewById(R.id.txtoutletaddress)).setText("7 Janpath");
        Intent done = submit(activity);
        assertEquals("Congratulations Distributor Sharma Agencies Update Successfully...", done.getStringExtra("message"));
        // Still two rows, so the edit updated the existing distributor in place; the address
        // change shows in the same row map.
        assertEquals(2, SERVER.distributors.size());
        assertEquals("7 Janpath", row.get("address"));
    }

    @Test
    public void mismatchedPasswordAndKnownEmailAreRefused() throws Exception {
        serverDistributor("2", "Mohan Traders", "mohan@traders.example", "9855555555", areaId);
        DistributorActivity activity = fill(register("STOCKIST"), "Mohan Sons", "mohan@traders.example", "9866666666");
        ((EditText) activity.findViewById(R.id.txtCPass)).setText("other");
        activity.findViewById(R.id.txtButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The refusal appears as an error on the confirm field.
        assertEquals("Confirm Password Not Match", ((EditText) activity.findViewById(R.id.txtCPass)).getError().toString());

        ((EditText) activity.findViewById(R.id.txtCPass)).setText("secret");
        activity.findViewById(R.id.txtButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the server's reply dialog, recognised by its title.
        waitFor(() -> "Information Message".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        assertEquals("Email Already Exists Please use Different email Address",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Only the seeded stockist exists, so the duplicate email was not stored.
        assertEquals(1, SERVER.distributors.size());
    }

    @Test
    public void failedStockistListUnconfirmedReplyAndFailedEditAreReported() throws Exception {
        // These endpoint fields are static and outlive the test, so the originals are saved here
        // and put back in finally.
        String show = Utility.STOCKISTSHOW, insert = Utility.DISTRIBUTORREGISTER, edit = Utility.DISTRIBUTOREDIT;
        try {
            // A local address on port 1, where the connection is expected to fail.
            Utility.STOCKISTSHOW = "http://127.0.0.1:1/api/stockist-android.php?show";
            DistributorActivity activity = form(register("DISTRIBUTOR"), "Sharma Agencies", "sharma@agency.example", "9811111111");
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Exception ex"));
            send(activity);
            // The stockist list never loaded, so sending is refused for want of a selection.
            assertEquals("Please Select Super Stockist", ShadowToast.getTextOfLatestToast());

            // Registration is pointed at the area check action, which answers without the
            // confirmation the form expects.
            Utility.DISTRIBUTORREGISTER = HOST + "/api/registerarea.php?check";
            activity = form(register("STOCKIST"), "Mohan Traders", "mohan@traders.example", "9855555555");
            send(activity);
            waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Error In Submission"));
            assertFalse(activity.isFinishing());

            Utility.DISTRIBUTOREDIT = "http://127.0.0.1:1/api/distributor-android.php?edit";
            OutletList listed = new OutletList();
            // An edit row with only an empid and a type.
            listed.setContactperson("EMP9");
            listed.setOutlettype("STOCKIST");
            activity = form(register("edit").putExtra("outlet", listed), "Mohan Traders", "mohan@traders.example", "9855555555");
            send(activity);
            // Waits until the progress dialog has closed before reading the toast.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error In Submission"));
            assertFalse(activity.isFinishing());

            // With the network call failing and the outbox table rejecting inserts, the form
            // reports that nothing was saved and stays open.
            Utility.DISTRIBUTORREGISTER = "http://127.0.0.1:1/api/distributor-android.php?insert";
            outboxFull(DbHelper.TBLDISTRIBUTOR);
            activity = form(register("STOCKIST"), "Mohan Traders", "mohan@traders.example", "9855555555");
            send(activity);
            waitFor(() -> "Details Not Saved in Outbox".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.isFinishing());
        } finally {
            Utility.STOCKISTSHOW = show;
            Utility.DISTRIBUTORREGISTER = insert;
            Utility.DISTRIBUTOREDIT = edit;
        }
    }
}

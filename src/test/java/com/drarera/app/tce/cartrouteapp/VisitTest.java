/*
 * Registers a visit with a photo in RegisterVisitActivity for a row held by SERVER, then follows
 * the activity it starts. An outlet of type G.T. leads to SuccessActivity and a saved Outlet
 * Visit. Type STOCKIST leads to FeedbackActivity, whose rating and text are then written onto the
 * same visit record.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.EditText;

import com.drarera.app.tce.cartrouteapp.other.OutletList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.Map;

/** A visit with a photo, and the feedback that follows it. */
public class VisitTest extends AppTest {

    /**
     * Turns a SERVER row into the OutletList extra using its id, name and contact, with now as the
     * visit date; a non-numeric id makes parseInt throw.
     */
    private Intent visit(Map<String, String> row, String type) throws Exception {
        signIn();
        OutletList outlet = new OutletList();
        outlet.setId(Integer.parseInt(row.get("id")));
        outlet.setName(row.get("name"));
        outlet.setContact(row.get("contact"));
        outlet.setOutlettype(type);
        outlet.setVisitdate(new Date());
        RegisterVisitActivity activity = Robolectric.buildActivity(RegisterVisitActivity.class,
                new Intent(app, RegisterVisitActivity.class).putExtra("myaddress", registeredArea(1)).putExtra("lat", 28.63)
                        .putExtra("lng", 77.22).putExtra("outlet", outlet)).setup().get();
        activity.findViewById(R.id.imgView1).performClick();
        takePhoto(activity);
        activity.findViewById(R.id.txtButton).performClick();
        // The next started intent is read only after isFinishing turns true, since submitting ends
        // the activity.
        waitFor(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void outletVisitWithPhotoOpensTheOrderPrompt() throws Exception {
        serverOutlet("Gupta Store", "G.T.", "Raj Mehra", "9876543210", 1, 28.631, 77.221);
        // The sticky battery broadcast of level 21 on scale 50 is what the visit reports, saved as
        // 21 * 100 / 50 = 42.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        Intent next = visit(SERVER.outlets.get(0), "G.T.");
        assertEquals(SuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Congratulations Outlet Gupta Store Visit Register Successfully...", next.getStringExtra("message"));
        Map<String, String> saved = SERVER.visits.get(0);
        assertEquals("Outlet Visit", saved.get("activitytype"));
        assertEquals("1", saved.get("userid"));
        assertEquals("42", saved.get("battery"));
        // The picture name saved with the visit is also written to the outlet as its last visit
        // picture, and that file holds one PNG image.
        assertEquals(saved.get("lastvisitpic"), SERVER.outlets.get(0).get("lastvisitpic"));
        assertEquals(1, pngImages(new File(DATA, "imgoutlets/" + saved.get("lastvisitpic"))));
    }

    @Test
    public void stockistVisitAsksForARatingAndSendsTheFeedback() throws Exception {
        serverDistributor("2", "Mohan Traders", "mohan@traders.example", "9855555555", 1);
        Intent next = visit(SERVER.distributors.get(0), "STOCKIST");
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Stockist Visit", SERVER.visits.get(0).get("activitytype"));

        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
        // Submitting before any rating is chosen shows a toast.
        feedback.findViewById(R.id.txtButton).performClick();
        assertEquals("Please Give any Rating", ShadowToast.getTextOfLatestToast());
        feedback.findViewById(R.id.btnthree).performClick();
        // The chosen rating button is disabled after the tap.
        assertFalse(feedback.findViewById(R.id.btnthree).isEnabled());
        ((EditText) feedback.findViewById(R.id.txtfeedback)).setText("Good stock");
        feedback.findViewById(R.id.txtButton).performClick();
        waitFor(feedback::isFinishing);
        // Rating 3 from btnthree and the text land on the first visit record, the one the stockist
        // visit created.
        assertEquals("3", SERVER.visits.get(0).get("rating"));
        assertEquals("Good stock", SERVER.visits.get(0).get("feedback"));
    }
}

/*
 * Fills the local outbox with three outlets and one stockist, sends a connectivity broadcast and
 * checks the sync. SERVER gains only Verma Dairy and the stockist, one local outlet row remains,
 * the distributor table empties and a save-error toast appears.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.ConnectivityManager;

import android.content.Intent;
import android.database.Cursor;

import com.drarera.app.tce.cartrouteapp.database.DbHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The outbox is sent when the network comes back. */
public class SyncTest extends AppTest {

    /**
     * Every column the test doesn't vary gets 1, so rows differ only in name, contact person and
     * contact, all with the G.T. type.
     */
    private static ContentValues outlet(String name, String person, String contact) {
        ContentValues values = new ContentValues();
        for (String column : new String[]{"address", "pincode", "gstnumber", "outletsubtype", "comptitor_presense", "distributorid",
                "street", "locality", "city", "state", "latitude", "longitude", "areaid", "createdby", "battery"}) {
            values.put(column, "1");
        }
        values.put("name", name);
        values.put("contactperson", person);
        values.put("contact", contact);
        values.put("outlettype", "G.T.");
        return values;
    }

    @Test
    public void outboxIsSyncedAndEmptiedWhenTheNetworkComesBack() throws Exception {
        // SERVER already holds Gupta Store with the same person and contact as the second local
        // row, making that row a duplicate.
        serverOutlet("Gupta Store", "G.T.", "Raj Mehra", "9876543210", 1, 28.631, 77.221);
        DbHelper db = new DbHelper(app);
        db.insertOutlet(outlet("Verma Dairy", "Sunil Verma", "9833333333"));
        db.insertOutlet(outlet("Gupta Store", "Raj Mehra", "9876543210"));
        db.insertOutlet(outlet("", "Nobody", "9800000000"));
        ContentValues stockist = new ContentValues();
        for (String column : new String[]{"address", "password", "pannumber", "gstnumber", "outletsubtype", "comptitor_presense",
                "locality", "city", "state", "latitude", "longitude", "areaid", "userid", "battery"}) {
            stockist.put(column, "1");
        }
        stockist.put("personname", "Mohan Traders");
        stockist.put("email", "mohan@traders.example");
        stockist.put("contact", "9855555555");
        stockist.put("usertype", "2");
        stockist.put("stockistid", "0");
        db.insertDistributor(stockist);

        // The volleyThreads count before the broadcast is the baseline the later wait returns to.
        long queues = volleyThreads();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> count(db.showOutlets()) == 1 && count(db.showDistributors()) == 0);
        waitFor(() -> volleyThreads() <= queues);
        // The toast is waited for before its text is read.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error in Data saveing", ShadowToast.getTextOfLatestToast());
        assertEquals(2, SERVER.outlets.size());
        // Index 0 is the seeded Gupta Store, so Verma Dairy is the only outlet added.
        assertEquals("Verma Dairy", SERVER.outlets.get(1).get("name"));
        assertEquals("Mohan Traders", SERVER.distributors.get(0).get("name"));
    }

    /**
     * Closes each cursor after counting, since the waits poll it repeatedly.
     */
    private static int count(Cursor cursor) {
        int rows = cursor.getCount();
        cursor.close();
        return rows;
    }
}

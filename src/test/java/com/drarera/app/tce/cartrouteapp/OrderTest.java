/*
 * Checks order taking for one outlet. OrderListActivity loads products, and plus and minus set
 * units per product. Next passes only the products with units to ShowOrdersActivity as a
 * serialized list. That screen needs a remark before it posts product ids and units, then closes
 * after its dialog is confirmed. The second test checks that an empty or failed product load sends
 * none of the units left in the shared static product list.
 */
package com.drarera.app.tce.cartrouteapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.other.Product;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Taking an order: quantities on the product list, then the summary with a remark. */
public class OrderTest extends AppTest {

    /**
     * ListView creates child rows only during layout, so the list is measured and laid out at
     * 480x1600 first. getChildAt counts visible children, which match adapter positions here
     * because the list is never scrolled.
     */
    private static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getChildAt(position);
    }

    @Test
    public void takeAnOrderAndSaveItWithARemark() throws Exception {
        signIn();
        OrderListActivity products = Robolectric.buildActivity(OrderListActivity.class,
                new Intent(app, OrderListActivity.class).putExtra("outletid", "5").putExtra("outletname", "Gupta Store")).setup().get();
        ListView list = products.findViewById(R.id.jazzyListView1);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        View milk = row(list, 0);
        assertEquals("Toned Milk", ((TextView) milk.findViewById(R.id.productname)).getText().toString());
        // Two taps on plus give Toned Milk 2 units.
        milk.findViewById(R.id.txtplus).performClick();
        milk.findViewById(R.id.txtplus).performClick();
        View curd = row(list, 1);
        // Plus then two minuses: the count stops at 0 rather than going to -1.
        curd.findViewById(R.id.txtplus).performClick();
        curd.findViewById(R.id.txtminus).performClick();
        curd.findViewById(R.id.txtminus).performClick();
        assertEquals("0", ((TextView) curd.findViewById(R.id.txtvalue)).getText().toString());
        // The third product gets 1 unit.
        row(list, 2).findViewById(R.id.txtplus).performClick();
        // A product appended to the static productList shows as a fourth row after
        // notifyDataSetChanged, so the adapter reads that shared list.
        Product paneer = new Product();
        paneer.setName("Paneer");
        OrderListActivity.productList.add(paneer);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        row(list, 3);
        assertEquals("Paneer", ((TextView) row(list, 3).findViewById(R.id.productname)).getText().toString());
        // Milk still shows 2 after the relayout, so the units are held in the products, not only
        // in the row views.
        assertEquals("2", ((TextView) row(list, 0).findViewById(R.id.txtvalue)).getText().toString());

        products.findViewById(R.id.txtButton).performClick();
        Intent summary = shadowOf(products).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        ArrayList<Product> chosen = (ArrayList<Product>) summary.getSerializableExtra("data");
        // Only products with units above zero are passed: milk with 2 and the third product with
        // 1; curd at 0 and Paneer are left out.
        assertEquals(2, chosen.size());
        assertEquals(2, chosen.get(0).getPurchaseunits());

        ShowOrdersActivity orders = Robolectric.buildActivity(ShowOrdersActivity.class, summary).setup().get();
        orders.findViewById(R.id.txtButton).performClick();
        // With an empty remark, the button sets an error on the field instead of sending.
        assertEquals("Please Enter Remark", ((EditText) orders.findViewById(R.id.txtRemark)).getError().toString());
        ((EditText) orders.findViewById(R.id.txtRemark)).setText("Deliver by noon");
        orders.findViewById(R.id.txtButton).performClick();
        waitFor(() -> !SERVER.orders.isEmpty() && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Map<String, String> order = SERVER.orders.get(0);
        // Ids and units are comma-joined in list order, pairing product 1 with 2 units and product
        // 3 with 1.
        assertEquals("1,3", order.get("productids"));
        assertEquals("2,1", order.get("units"));
        assertEquals("5", order.get("outletid"));
        assertEquals("Deliver by noon", order.get("remark"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs main-thread work posted by the dialog button so the activity can finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(orders.isFinishing());
    }

    @Test
    public void noProductsOrAFailedLoadSendNoEarlierOutletsOrder() throws Exception {
        signIn();
        // SERVER.products is copied, emptied and refilled in finally, so later tests still see the
        // seeded products.
        List<Map<String, String>> seeded = new ArrayList<>(SERVER.products);
        SERVER.products.clear();
        try {
            ListView list = open("6").findViewById(R.id.jazzyListView1);
            waitFor(() -> list.getAdapter() != null);
            assertEquals(0, list.getAdapter().getCount());
        } finally {
            SERVER.products.addAll(seeded);
        }
        // Leaves 4 units of a product in the static list, as an earlier outlet's order would.
        Product stale = new Product();
        stale.setPurchaseunits(4);
        OrderListActivity.productList.add(stale);

        String show = Utility.SHOWPRODUCTS;
        // Port 1 on the loopback address refuses connections, so the product load for outlet 7
        // fails; the URL is a static field and is restored in finally.
        Utility.SHOWPRODUCTS = "http://127.0.0.1:1/api/android-product.php?show";
        try {
            OrderListActivity products = open("7");
            // The failed load is reported by a toast; waiting for it ensures the load has ended
            // before the button is pressed.
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            products.findViewById(R.id.txtButton).performClick();
            Intent summary = shadowOf(products).getNextStartedActivity();
            // The summary receives an empty list, so the stale 4 units are not sent for this
            // outlet.
            assertTrue(((ArrayList<?>) summary.getSerializableExtra("data")).isEmpty());
            ShowOrdersActivity orders = Robolectric.buildActivity(ShowOrdersActivity.class, summary).setup().get();
            assertEquals(0, ((ListView) orders.findViewById(R.id.listView1)).getAdapter().getCount());
        } finally {
            Utility.SHOWPRODUCTS = show;
        }
    }

    private OrderListActivity open(String outletid) {
        return Robolectric.buildActivity(OrderListActivity.class,
                new Intent(app, OrderListActivity.class).putExtra("outletid", outletid).putExtra("outletname", "Gupta Store")).setup().get();
    }
}

/*
 * Shows the products of one outlet as a list fetched by a POST request, then passes those given
 * purchase units on to ShowOrdersActivity. onCreate reads the outlet id and name from the
 * launching intent and loads the saved user, and only with a user present calls LoadData. LoadData
 * fills the static productList and hands that same list object to a ProductListAdapter. The order
 * button later scans the list for non-zero purchase units and forwards the matches with the outlet
 * id and name.
 */
package com.drarera.app.tce.cartrouteapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.other.Product;
import com.drarera.app.tce.cartrouteapp.other.ProductListAdapter;
import com.drarera.app.tce.cartrouteapp.other.User;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends AppCompatActivity implements View.OnClickListener {
    ListView ListView1;
    TextView txtButton;
    MyAddress myaddress;
    ProgressDialog pd;
    /**
     * Static, so every instance of this activity shares it. Each LoadData call replaces it rather
     * than clearing it, and the order button reads whichever list is current at tap time.
     */
    public static ArrayList<Product> productList;
    ProductListAdapter listAdapter;
    double lat = 0.0,lng = 0.0;
    String str_lat,str_lng,straddress;
    Address address;
    String key,outletid = "0",outletname = "";
    User user;

    /**
     * Decodes, with Gson, the user stored as a JSON string under key "User" in the private
     * "UserPref" preferences. If the key is absent, user keeps its earlier value, which is null on
     * a fresh activity.
     */
    private void GetUser() {
        SharedPreferences sp = getSharedPreferences("UserPref",MODE_PRIVATE);
        if (sp.contains("User")) {
            String strUser = sp.getString("User", "");
            Gson gson = new Gson();
            user = gson.fromJson(strUser, User.class);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        // Not cancelable, so it blocks the screen until LoadData's success or error listener
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Loading Products...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        ListView1 = (ListView) findViewById(R.id.jazzyListView1);
        txtButton = (TextView) findViewById(R.id.txtButton);

        // The launching intent must carry the extras "outletid" and "outletname". They are read
        // before the user check, shown in the title, and copied into the intent the order button
        // builds.
        outletid = getIntent().getExtras().getString("outletid");
        outletname = getIntent().getExtras().getString("outletname");
        setTitle("Order for "+outletname+" Outlet");

        GetUser();

        // Without a stored user this redirects to login and loads nothing.
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        LoadData();

        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Product> list = new ArrayList<>();
                // productList is emptied when LoadData starts, so a tap before it succeeds, or
                // after a failed load, sends no product of an earlier outlet.
                for(int i=0;i<productList.size();i++){
                    // A product is chosen only when its purchase units are not zero. For example,
                    // of three products with units 0, 2 and 5, the last two are sent, in list
                    // order.
                    if(productList.get(i).getPurchaseunits() != 0){
                        Product product = productList.get(i);
                        list.add(product);
                    }
                }

                Intent intent = new Intent(getApplicationContext(),ShowOrdersActivity.class);
                // The list goes in as a Serializable extra, so each Product in it must be
                // serializable. ShowOrdersActivity reads it back under the key "data".
                intent.putExtra("data",list);
                intent.putExtra("outletid",outletid);
                intent.putExtra("outletname",outletname);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {

    }

    public void showSnackBar(String message) {
        Snackbar.make(findViewById(R.id.productslayout), message, Snackbar.LENGTH_INDEFINITE).show();
    }

    /**
     * Resets productList to an empty list, shows the dialog, and sends a POST to
     * Utility.SHOWPRODUCTS on a newly created Volley queue. Volley calls one of the two listeners
     * below on the main thread, and each of them dismisses the dialog.
     */
    public void LoadData() {
        productList = new ArrayList<>();
        pd.show();
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        Utility.stopWhenDone(requestQueue);
        StringRequest postRequest = new StringRequest(Request.Method.POST, Utility.SHOWPRODUCTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply must be a JSON object whose "data" array holds one object per
                    // product, with every field given as a string. "id" must parse as an int, and
                    // "mrp" and "rate" as doubles.
                    JSONObject jsonObj = new JSONObject(response);
                    JSONArray productArray = jsonObj.getJSONArray("data");
                    // A second fresh list, so only products from this reply are kept.
                    productList = new ArrayList<>();
                    for (int i = 0; i < productArray.length(); i++) {
                        JSONObject jsono = productArray.getJSONObject(i);
                        Product product = new Product();
                        product.setId(Integer.parseInt(jsono.getString("id")));
                        product.setName(jsono.getString("productname"));
                        product.setShortname(jsono.getString("productid"));
                        product.setUnit(jsono.getString("unit"));
                        product.setMrp(Double.parseDouble(jsono.getString("mrp")));
                        product.setPrice(Double.parseDouble(jsono.getString("rate")));
                        product.setImage(jsono.getString("image"));
                        productList.add(product);
                    }
                    // The adapter is set only after the whole array has parsed. If any entry
                    // throws, the catch below runs, the list view is left as it was, and
                    // productList keeps only the entries parsed before the bad one.
                    listAdapter = new ProductListAdapter(getApplicationContext(), productList);
                    ListView1.setAdapter(listAdapter);
                    pd.dismiss();
                }catch (Exception e) {
                    // Covers malformed JSON, a missing field or an unparsable number; the
                    // exception text is shown in the toast.
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "Exception " + e, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on a network failure or an HTTP error status; no products are loaded.
                pd.dismiss();
                Toast.makeText(getApplicationContext(), "Exception " + error, Toast.LENGTH_LONG).show();
            }
        });
        requestQueue.add(postRequest);
        requestQueue.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}

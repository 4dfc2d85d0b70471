/*
 * Lists the products chosen on the order screen and, once a remark is entered, posts them as one
 * order to Utility.ORDERINSERT. onCreate reads the saved user, the product list from the "data"
 * extra and the outlet id and name, then binds the list to a ProductSummeryAdapter. saveOrder
 * builds comma-separated ids and units from that list into fields that getParams reads when the
 * request is sent. Only a reply of exactly "success" opens the confirmation dialog, and both of
 * its buttons close the screen.
 */
package com.drarera.app.tce.cartrouteapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.other.Product;
import com.drarera.app.tce.cartrouteapp.other.ProductSummeryAdapter;
import com.drarera.app.tce.cartrouteapp.other.User;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShowOrdersActivity extends AppCompatActivity {

    ArrayList<Product> products;
    TextView txtButton;
    EditText txtRemark;
    ListView listView1;
    ProgressDialog pd;
    String outletid = "0",outletname="";
    /**
     * Fields rather than locals so the anonymous getParams can read them. They are set before the
     * request is queued.
     */
    String remark = "",productids="",units="";

    User user;
    /**
     * Decodes the user saved as JSON under "User" in the private "UserPref" preferences; without
     * that key, user stays null.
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
        setContentView(R.layout.activity_show_orders);
        setTitle("Show Orders");
        GetUser();
        if (user == null) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }

        pd = new ProgressDialog(this);
        // Not cancelable, so only the request's listeners close it.
        pd.setCancelable(false);
        // An unchecked cast of the Serializable list that OrderListActivity put under "data".
        products = (ArrayList<Product>) getIntent().getExtras().get("data");

        txtButton= (TextView) findViewById(R.id.txtButton);
        txtRemark= (EditText) findViewById(R.id.txtRemark);

        listView1 = (ListView)findViewById(R.id.listView1);
        outletid = getIntent().getExtras().getString("outletid");
        outletname = getIntent().getExtras().getString("outletname");
        ProductSummeryAdapter adapter = new ProductSummeryAdapter(getApplicationContext(),products);
        listView1.setAdapter(adapter);

        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                remark = txtRemark.getText().toString();
                // An empty remark, or whitespace alone, blocks sending.
                if(remark.trim().equals("")){
                    txtRemark.setError("Please Enter Remark");
                }else{
                    saveOrder();
                }

            }
        });
    }

    private void saveOrder() {
        // The first product seeds both strings, so products must hold at least one entry, since
        // get(0) throws on an empty list. For ids 4, 7, 9 with units 2, 1, 5, the loop yields
        // "4,7,9" and "2,1,5", matched by position.
        productids=""+products.get(0).getId();
        units=""+products.get(0).getPurchaseunits();
        for(int i=1;i<products.size();i++){
            productids=productids+","+products.get(i).getId();
            units=units+","+products.get(i).getPurchaseunits();
        }
        pd.setTitle("Save Order...");
        pd.setMessage("Save Outlet Order...");
        pd.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.ORDERINSERT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response ) {
                pd.dismiss();
                // Every reply is shown raw in a toast, whether it reports success or not.
                Toast.makeText(ShowOrdersActivity.this, ""+response, Toast.LENGTH_LONG).show();
                // Exact, case-sensitive match. Any other reply, even "success" with surrounding
                // whitespace, leaves the screen open with the order details in place.
                if(response.toString().equals("success"))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShowOrdersActivity.this);
                    builder.setTitle("Alert Message");
                    builder.setMessage("Order Saved Successfully...");
                    // Not cancelable, so the screen closes only through one of the buttons, each
                    // of which finishes it.
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                pd.dismiss();
                // A network failure or error status shows the error and keeps the screen open, so
                // the order can be sent again.
                Toast.makeText(ShowOrdersActivity.this, "Error "+error, Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("productids",productids);
                params.put("units",units);
                params.put("outletid",outletid);
                // Dereferences the saved user, which onCreate loaded before the button could be
                // tapped.
                params.put("userid",user.getId()+"");
                params.put("remark",remark);
                return params;
            }
        };

        // No retry: a timed-out attempt may still have inserted the order, and a second would
        // insert it twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1.0f));
        // A new queue per save.
        RequestQueue queue = Volley.newRequestQueue(this);
        Utility.stopWhenDone(queue);
        queue.add(stringRequest);
    }
}

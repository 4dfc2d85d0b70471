/*
 * On each connectivity broadcast with a Wi-Fi or mobile network active, it reads the locally
 * stored distributors, then the stored outlets, from `DbHelper`. It posts each row to its own sync
 * endpoint with Volley. When the server replies "success" or "already", that row is deleted
 * locally by its `_id`. Any other reply or a network failure leaves the row in place, so it is
 * sent again on a later broadcast. The receiver keeps the context and database helper in fields
 * because the response callbacks run after `onReceive` has returned and still need them.
 */
package com.drarera.app.tce.cartrouteapp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.Utility;
import com.drarera.app.tce.cartrouteapp.database.DbHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class NetworkStateChecker extends BroadcastReceiver {

    /**
     * Overwritten on every broadcast; each request queue and toast uses the context from the
     * broadcast that queued it.
     */
    private Context context;
    private DbHelper db;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;

        // A new helper is created for each broadcast; the delete calls in the callbacks go through
        // this instance.
        db = new DbHelper(context);


        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Null when the device has no active network, in which case nothing is read or sent.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        //if there is a network
        if (activeNetwork != null) {
            //if connected to wifi or mobile data plan
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {

                //getting all the unsynced distributors
                try {
                    // An empty table makes `moveToFirst()` return false, so no request is made.
                    // Any exception in this distributor pass is swallowed, so the outlet pass
                    // below still runs.
                    Cursor cursor = db.showDistributors();
                    if (cursor.moveToFirst()) {
                        do {
                            // Arguments follow the order of `saveDistributors`' parameters. `_id`
                            // is passed only for the later local delete and is not posted.
                            saveDistributors(

                                    cursor.getInt(cursor.getColumnIndex("_id")),
                                    cursor.getString(cursor.getColumnIndex("personname")),
                                    cursor.getString(cursor.getColumnIndex("address")),
                                    cursor.getString(cursor.getColumnIndex("email")),
                                    cursor.getString(cursor.getColumnIndex("contact")),
                                    cursor.getString(cursor.getColumnIndex("password")),
                                    cursor.getString(cursor.getColumnIndex("pannumber")),
                                    cursor.getString(cursor.getColumnIndex("gstnumber")),
                                    cursor.getString(cursor.getColumnIndex("usertype")),
                                    cursor.getString(cursor.getColumnIndex("stockistid")),
                                    cursor.getString(cursor.getColumnIndex("outletsubtype")),
                                    cursor.getString(cursor.getColumnIndex("comptitor_presense")),
                                    cursor.getString(cursor.getColumnIndex("locality")),
                                    cursor.getString(cursor.getColumnIndex("city")),
                                    cursor.getString(cursor.getColumnIndex("state")),
                                    cursor.getString(cursor.getColumnIndex("latitude")),
                                    cursor.getString(cursor.getColumnIndex("longitude")),
                                    cursor.getString(cursor.getColumnIndex("areaid")),
                                    cursor.getString(cursor.getColumnIndex("userid")),
                                    cursor.getString(cursor.getColumnIndex("battery")),
                                    cursor.getString(cursor.getColumnIndex("distdate")),
                                    cursor.getString(cursor.getColumnIndex("disttime"))

                            );
                        } while (cursor.moveToNext());
                    }
                    // Closing the cursor here does not affect the queued requests, because each
                    // one captured its row's values as final parameters rather than reading the
                    // cursor later.
                    cursor.close();
                } catch (Exception ex) {
                }


                //getting all the unsynced outlets
                try {
                    // Same pattern as the distributor pass: one request per stored outlet row,
                    // with any exception swallowed.
                    Cursor cursor = db.showOutlets();
                    if (cursor.moveToFirst()) {
                        do {
                            // Arguments follow the order of `saveOutlet`'s parameters, with `_id`
                            // first.
                            saveOutlet(
                                    cursor.getInt(cursor.getColumnIndex("_id")),
                                    cursor.getString(cursor.getColumnIndex("name")),
                                    cursor.getString(cursor.getColumnIndex("address")),
                                    cursor.getString(cursor.getColumnIndex("contactperson")),
                                    cursor.getString(cursor.getColumnIndex("contact")),
                                    cursor.getString(cursor.getColumnIndex("pincode")),
                                    cursor.getString(cursor.getColumnIndex("gstnumber")),
                                    cursor.getString(cursor.getColumnIndex("outlettype")),
                                    cursor.getString(cursor.getColumnIndex("outletsubtype")),
                                    cursor.getString(cursor.getColumnIndex("comptitor_presense")),
                                    cursor.getString(cursor.getColumnIndex("distributorid")),
                                    cursor.getString(cursor.getColumnIndex("street")),
                                    cursor.getString(cursor.getColumnIndex("locality")),
                                    cursor.getString(cursor.getColumnIndex("city")),
                                    cursor.getString(cursor.getColumnIndex("state")),
                                    cursor.getString(cursor.getColumnIndex("latitude")),
                                    cursor.getString(cursor.getColumnIndex("longitude")),
                                    cursor.getString(cursor.getColumnIndex("areaid")),
                                    cursor.getString(cursor.getColumnIndex("createdby")),
                                    cursor.getString(cursor.getColumnIndex("battery")),
                                    cursor.getString(cursor.getColumnIndex("outletdate")),
                                    cursor.getString(cursor.getColumnIndex("outlettime"))

                            );
                        } while (cursor.moveToNext());
                    }
                    // Safe to close for the same reason as above: the requests hold copies of
                    // their row values.
                    cursor.close();
                } catch (Exception ex) {
                }


            }
        }
    }


    /**
     * Builds one form-encoded POST to `OUTLETSYNC` carrying 21 fields of one outlet row. The
     * parameters are final so the anonymous listener and `getParams()` can capture them; `id` is
     * used only to delete the local row once the server accepts it.
     */
    private void saveOutlet(final int id, final String name, final String address, final String contactperson, final String contact
            , final String pincode, final String gstno, final String outlettype, final String outletsubtype, final String competitor_presense,
                            final String distributorid, final String street,final String locality,final String city, final String state,
                            final String latitude,final String longitude, final String areaid,final String createdby, final String battery,
                            final String date,final String time) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.OUTLETSYNC,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {

                            // Replies are matched ignoring case. "success" and "already" both
                            // remove the local row, so it is not sent again; "error" only shows a
                            // toast. Any other reply leaves the row for the next broadcast.
                            if (s.equalsIgnoreCase("success")) {
                                db.deleteOutlet(id);
                            } else if (s.equalsIgnoreCase("already")) {

                                db.deleteOutlet(id);
                            } else if (s.equalsIgnoreCase("error")) {
                                Toast.makeText(context, "Error in Data saveing", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            // A failure in the local delete or the toast is printed and otherwise
                            // ignored; the row then stays and is posted again later.
                            ex.printStackTrace();

                        }

                    }

                }, new Response.ErrorListener() {

            // Network or server failures are ignored here; the row stays in the local table and is
            // retried on a later connectivity change.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("address", address);
                params.put("contactperson", contactperson);
                params.put("contact", contact);
                params.put("pincode", pincode);
                params.put("gstnumber", gstno);
                params.put("outlettype", outlettype);
                params.put("outletsubtype", outletsubtype);
                params.put("competitor_presense", competitor_presense);
                params.put("distributorid", distributorid);
                params.put("street", street);
                params.put("locality", locality);
                params.put("city", city);
                params.put("state", state);
                params.put("latitude", latitude);
                params.put("longitude", longitude);
                params.put("areaid", areaid);
                params.put("createdby", createdby);
                params.put("battery", battery);
                params.put("date", date);
                params.put("time", time);

                return params;
            }
        };

        // A fresh queue is made for every row, with `Utility.stopWhenDone` applied to it before
        // the request is added.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        Utility.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
        requestQueue.start();
    }

    /**
     * Builds one form-encoded POST to `DISTRIBUTORSYNC` for one stored distributor, with the same
     * reply handling as `saveOutlet`. The local person columns go out under the "emp" keys, e.g.
     * the "personname" column is sent as "empname" and "password" as "emppass".
     */
    private void saveDistributors(final int id, final String empname,final String empaddress, final String empemail, final String empcontact
            , final String emppass, final String pannumber, final String gstnumber,
                                  final String usertype, final String stockistid,final String outletsubtype, final String competitor_presense,
                                  final String locality,final String city, final String state,final String lat,final String lng,final String areaid,
                                  final String userid, final String battery,final String date,final String time) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.DISTRIBUTORSYNC,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {

                            // "success" and "already" both delete the local distributor row by id;
                            // "error" shows a toast and keeps the row. Any other reply also keeps
                            // the row.
                            if (s.equalsIgnoreCase("success")) {
                                db.deleteDistributor(id);
                            } else if (s.equalsIgnoreCase("already")) {

                                db.deleteDistributor(id);
                            } else if (s.equalsIgnoreCase("error")) {
                                Toast.makeText(context, "Error i Data saveing", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();

                        }

                    }

                }, new Response.ErrorListener() {

            // Failures leave the distributor row in place for a later broadcast to retry.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Coordinates are sent under "lat" and "lng" here, while the outlet sync uses
                // "latitude" and "longitude".
                Map<String, String> params = new HashMap<>();
                params.put("empname", empname);
                params.put("empaddress", empaddress);
                params.put("empemail", empemail);
                params.put("empcontact", empcontact);
                params.put("emppass", emppass);
                params.put("pannumber", pannumber);
                params.put("gstnumber", gstnumber);
                params.put("usertype", usertype);
                params.put("stockistid", stockistid);

                params.put("outletsubtype", outletsubtype);
                params.put("competitor_presense", competitor_presense);

                params.put("locality", locality);
                params.put("city", city);
                params.put("state", state);
                // For example, a stored latitude column value of "12.5" arrives as `lat` and is
                // posted unchanged as the string "12.5".
                params.put("lat", lat);
                params.put("lng", lng);
                params.put("areaid", areaid);
                params.put("userid", userid);
                params.put("battery", battery);
                params.put("date", date);
                params.put("time", time);

                return params;
            }
        };

        // As with outlets, each distributor row gets its own queue, set up by
        // `Utility.stopWhenDone` before its single request is added and started.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        Utility.stopWhenDone(requestQueue);
        requestQueue.add(stringRequest);
        requestQueue.start();


    }

}

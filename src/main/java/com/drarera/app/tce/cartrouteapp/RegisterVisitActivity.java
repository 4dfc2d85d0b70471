/*
 * Registers a visit to an outlet by uploading a camera photo with the outlet, user, location and
 * battery details as one multipart POST to Utility.OUTLETVISIT. onCreate reads the saved user and
 * the intent extras "myaddress", "lat", "lng" and "outlet", then wires the image view to the
 * camera and the button to the upload. onActivityResult stores the camera bitmap in outletimage,
 * and the button sends nothing until that is set. The server's "message" then decides what
 * follows: SuccessActivity for plain outlets, FeedbackActivity with the returned entry id for
 * stockists and distributors, a dialog when the visit already exists, or a toast on error.
 */
package com.drarera.app.tce.cartrouteapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.other.Battery;
import com.drarera.app.tce.cartrouteapp.other.CompressImage;
import com.drarera.app.tce.cartrouteapp.other.OutletList;
import com.drarera.app.tce.cartrouteapp.other.User;
import com.drarera.app.tce.cartrouteapp.other.VolleyMultipartRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVisitActivity extends AppCompatActivity {

    TextView btnRegister;
    ImageView imgImageView;
    MyAddress myaddress;
    OutletList outlet;
    /**
     * Null until a photo is taken; afterwards it holds the bitmap the camera returned in its
     * "data" extra.
     */
    Bitmap outletimage;
    /**
     * Parsed from the intent, but the upload sends myaddress's latitude and longitude, not these.
     */
    double lat = 0.0, lng = 0.0;
    ProgressDialog pd;
    User user;

    /**
     * Decodes, with Gson, the user stored as JSON under "User" in the private "UserPref"
     * preferences; an absent key leaves user null.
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
        setContentView(R.layout.activity_register_visit);

        getSupportActionBar().hide();
        // Together with the hidden action bar, this shows the screen full screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Please Wait...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        GetUser();
        if (user == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        // "myaddress" and "outlet" must arrive as objects of those types. "lat" and "lng" may be
        // any value whose toString parses as a double, such as the string "12.5" or a Double.
        myaddress = (MyAddress) getIntent().getExtras().get("myaddress");
        lat = Double.parseDouble(getIntent().getExtras().get("lat").toString());
        lng = Double.parseDouble(getIntent().getExtras().get("lng").toString());
        outlet = (OutletList) getIntent().getExtras().get("outlet");

        btnRegister = (TextView) findViewById(R.id.txtButton);
        imgImageView = (ImageView) findViewById(R.id.imgView1);

        imgImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(intent, 1);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outletimage == null) {
                    Toast.makeText(getApplicationContext(), "Please Select Image", Toast.LENGTH_LONG).show();
                } else {
                    // Read once per tap and kept final so the anonymous getParams below can send
                    // it.
                    final String batterylevel = Battery.getBateryLevel(getApplicationContext());
                    pd.show();
                    VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, Utility.OUTLETVISIT,
                            new Response.Listener<NetworkResponse>() {
                                @Override
                                public void onResponse(NetworkResponse response) {
                                    // Filled from the reply; a reply without it is not taken as
                                    // success.
                                    String entryid = "";
                                    String type="Outlet";
                                    try {
                                        // Dismissed before parsing, so the dialog closes even when
                                        // the reply is not valid JSON.
                                        pd.dismiss();
                                        JSONObject obj = new JSONObject(new String(response.data));
                                        String message = obj.getString("message");
                                        // getString throws JSONException when the key is missing,
                                        // which sends control to the catch below.
                                        entryid = obj.getString("entryid");

                                        // A type matching neither check keeps type "Outlet" and
                                        // goes to SuccessActivity; only stockist and distributor
                                        // go to FeedbackActivity.
                                        if(outlet.getOutlettype().equalsIgnoreCase("STOCKIST")){
                                            type="Stockist";
                                        }

                                        if(outlet.getOutlettype().equalsIgnoreCase("DISTRIBUTOR")){
                                            type="Distributor";
                                        }

                                        // Messages are compared ignoring case. A message other
                                        // than "success", "already" or "error" shows nothing, and
                                        // the dialog is already closed.
                                        if (message.equalsIgnoreCase("success")) {
                                            {
                                                if(type.equals("Outlet")){
                                                    Intent intent = new Intent(getApplicationContext(), SuccessActivity.class);
                                                    intent.putExtra("message", "Congratulations "+type+" " + outlet.getName() + " Visit Register Successfully...");
                                                    intent.putExtra("outletid", outlet.getId());
                                                    intent.putExtra("outletname", outlet.getName());
                                                    startActivity(intent);
                                                }else{
                                                    Intent intent = new Intent(getApplicationContext(), FeedbackActivity.class);
                                                    intent.putExtra("message", "Congratulations "+type+" " + outlet.getName() + " Visit Register Successfully...");
                                                    intent.putExtra("entryid", entryid);
                                                    startActivity(intent);
                                                }
                                                // Finishing after either screen starts means Back
                                                // does not return to this form.
                                                finish();
                                            }

                                        } else if (message.equalsIgnoreCase("already")) {
                                            // The buttons do nothing beyond closing the dialog,
                                            // and the activity stays open.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(RegisterVisitActivity.this);
                                            builder.setIcon(R.drawable.shopping_cart);
                                            builder.setTitle("Information Message");
                                            builder.setMessage("Details Already Exists...");
                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                            builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                                            builder.show();
                                        } else if (message.equalsIgnoreCase("error")) {
                                            Toast.makeText(getApplicationContext(), "Error In "+type+" Visit", Toast.LENGTH_LONG).show();
                                        }

                                    } catch (JSONException e) {
                                        // A reply without "message" or "entryid" confirms nothing.
                                        Toast.makeText(getApplicationContext(), "Error In "+type+" Visit", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Closes the waiting dialog before the connection message is shown.
                            pd.cancel();
                            Toast.makeText(getApplicationContext(), "Check Your Data Connection and try Again...!", Toast.LENGTH_SHORT).show();
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Outlet type maps to two fields. For example, "stockist" gives "2"
                            // and "Stockist Visit", "Distributor" gives "3" and "Distributor
                            // Visit", and any other type, such as "Retail", gives "0" and "Outlet
                            // Visit".
                            Map<String, String> params = new HashMap<>();
                            params.put("id", outlet.getId() + "");
                            params.put("name", outlet.getName());
                            params.put("contact", outlet.getContact());
                            String outlettype = outlet.getOutlettype().equalsIgnoreCase("Stockist") ? "2" : outlet.getOutlettype().equalsIgnoreCase("Distributor") ? "3" : "0";
                            String outletvisit = outlet.getOutlettype().equalsIgnoreCase("Stockist") ? "Stockist Visit" : outlet.getOutlettype().equalsIgnoreCase("Distributor") ? "Distributor Visit" : "Outlet Visit";

                            params.put("outlettype", outlettype);
                            params.put("outletvisit", outletvisit);
                            params.put("userid", user.getId() + "");
                            // The coordinates and area id come from the MyAddress extra, not from
                            // lat and lng.
                            params.put("latitude", myaddress.getLatitude() + "");
                            params.put("longitude", myaddress.getLongitude() + "");
                            params.put("areaid", myaddress.getId() + "");
                            params.put("battery", batterylevel);
                            return params;
                        }

                        @Override
                        protected Map<String, DataPart> getByteData() {
                            Map<String, DataPart> params = new HashMap<>();

                            // upload the captured photo under a random file name
                            String filename = UUID.randomUUID().toString();
                            // The photo is sent as the file part "lastvisitpic"; a new random name
                            // is made each time the body is built.
                            params.put("lastvisitpic", new DataPart(filename + ".png", getFileDataFromDrawable(outletimage)));

                            return params;
                        }
                    };

                    // Timeout of 5 seconds with one retry. In Volley's DefaultRetryPolicy a
                    // backoff of 1.0 adds the current timeout to itself, so the retry waits 10
                    // seconds.
                    volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));

                    //creating a request queue
                    RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                    Utility.stopWhenDone(requestQueue);
                    requestQueue.add(volleyMultipartRequest);
                }
            }
        });
    }

    /**
     * Returns the PNG of the compressed copy of bitmap; the stream is emptied of its own PNG first.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Writes a PNG of the original bitmap into the stream.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // Saves the bitmap to the device's media store under the title "Title" and returns its
        // content URI string, or null if the insert fails. That string is what CompressImage
        // receives.
        String path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, "Title", "");
        // BitmapFactory.decodeFile returns null for a file it cannot decode, in which case the
        // compress call below throws.
        Bitmap bmap = BitmapFactory.decodeFile(new CompressImage().compressImage(path, getApplicationContext()));
        byteArrayOutputStream.reset();
        bmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, or any other request code, keeps the earlier image.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Without an output URI in the capture intent, the camera returns only a small bitmap
            // in this "data" extra.
            outletimage = (Bitmap) data.getExtras().get("data");
            imgImageView.setImageBitmap(outletimage);
        }
    }

}

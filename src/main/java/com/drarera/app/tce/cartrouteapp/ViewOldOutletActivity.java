/*
 * Shows the saved details of an existing outlet and lets the user act on it. The outlet, the
 * coordinates and a `MyAddress` object come from the launching intent. Its last-visit photo is
 * loaded from one of two picture locations, and the coordinates are reverse-geocoded into
 * `address`. Three buttons pass these values on to other screens: dial the contact, edit the
 * outlet, or register a visit. A user saved in preferences is needed; without one the login screen
 * is started.
 */
package com.drarera.app.tce.cartrouteapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.R;
import com.drarera.app.tce.cartrouteapp.other.OutletList;
import com.drarera.app.tce.cartrouteapp.other.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ViewOldOutletActivity extends AppCompatActivity {

    FusedLocationProviderClient client;
    LocationRequest locationRequest;
    MyAddress myaddress;

    /**
     * Both stay 0.0 if reading the intent extras fails before they are parsed; the click handlers
     * forward whatever value they hold.
     */
    double lat = 0.0,lng = 0.0;
    String str_lat,str_lng;
    Geocoder geocoder;
    Address address;
    String straddress,key;
    List<OutletList> outletList;
    GoogleMap gmap;
    User user;
    /**
     * Reads the JSON string stored under "User" in the private "UserPref" preferences and rebuilds
     * it with Gson. When the key is absent, `user` keeps its current value, which is null on the
     * first call from `onCreate`.
     */
    private void GetUser(){
        SharedPreferences prefs = getSharedPreferences("UserPref",MODE_PRIVATE);
        if (prefs.contains("User")) {
            String userjson = prefs.getString("User", "");
            Gson gson = new Gson();
            user = gson.fromJson(userjson, User.class);
        }
    }

    ProgressDialog pd;
    OutletList outlet;
    ImageButton btncall,btnedit;
    TextView txtoutletname,txtoutletaddress,txtcontatperson,txtgstno,txtlastvisitsale,txtlastvisitdistr;
    ImageView imgoutlet;
    TextView btnTapToRegister;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_old_outlet);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GetUser();
        // A null user means nothing was saved under "User", so the login screen is opened and this
        // activity is finished.
        if(user==null)
        {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }

        pd = new ProgressDialog(ViewOldOutletActivity.this);
        pd.setCancelable(false);
        pd.setMessage("Fetching Records..");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        try {
            // `getExtras()` returning null, or a missing extra, throws here and is caught below,
            // so every later step in this block is skipped.
            myaddress = (MyAddress) getIntent().getExtras().get("myaddress");

            // The extra is parsed through `toString()`, so either a Double or a String extra
            // works; for example an extra of 12.5 becomes "12.5" and then 12.5.
            lat = Double.parseDouble(getIntent().getExtras().get("lat").toString());
            lng = Double.parseDouble(getIntent().getExtras().get("lng").toString());


            // Uses the device's default locale, so the returned address text follows the phone's
            // language setting.
            geocoder = new Geocoder(ViewOldOutletActivity.this, Locale.getDefault());

            outlet = (OutletList) getIntent().getExtras().get("outlet");


            btncall = (ImageButton) findViewById(R.id.btncall);
            btnedit = (ImageButton) findViewById(R.id.btnedit);
            txtcontatperson = (TextView) findViewById(R.id.txtcontactperson);
            txtoutletname = (TextView) findViewById(R.id.txtoutletname);
            txtoutletaddress = (TextView) findViewById(R.id.txtoutletaddress);
            txtgstno = (TextView) findViewById(R.id.txtoutletgstno);
            txtlastvisitsale = (TextView) findViewById(R.id.txtlastvisitsales);
            txtlastvisitdistr = (TextView) findViewById(R.id.txtlastvisitdistributor);
            imgoutlet = (ImageView) findViewById(R.id.outletimage);
            btnTapToRegister = (TextView)findViewById(R.id.btnTapToRegister);

            // Contact person and number are joined with two spaces, e.g. "name" and "number" show
            // as "name  number".
            txtcontatperson.setText(outlet.getContactperson() + "  " + outlet.getContact());
            txtoutletname.setText(outlet.getName());
            txtoutletaddress.setText(outlet.getAddress());
            txtgstno.setText(outlet.getGstno());
            // The pattern gives a two-digit day, month and year separated by hyphens. Both the
            // sales and the distributor labels show the same visit date.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy");
            txtlastvisitsale.setText(dateFormat.format(outlet.getVisitdate()));
            txtlastvisitdistr.setText(dateFormat.format(outlet.getVisitdate()));


            // The type match ignores case, so "Stockist" or "distributor" also load from the
            // users' picture path; every other type loads from the outlet picture path. In both
            // cases the last-visit picture name is appended to the path. DiskCacheStrategy.ALL
            // keeps the image on disk for later views.
            if(outlet.getOutlettype().equalsIgnoreCase("STOCKIST") || outlet.getOutlettype().equalsIgnoreCase("DISTRIBUTOR")){
                Glide.with(ViewOldOutletActivity.this)
                        .load(Utility.GETUSERSPICS + outlet.getLastvisitpic())
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imgoutlet);
            }
            else {
                Glide.with(ViewOldOutletActivity.this)
                        .load(Utility.GETOUTLETPICS + outlet.getLastvisitpic())
                        .crossFade()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imgoutlet);
            }
            // Only the first of up to 12 geocoder results is kept; an empty result list throws
            // here, after the views are set up, and jumps to the catch below.
            address = geocoder.getFromLocation(lat, lng, 12).get(0);
        }catch (Exception ex)
        {
            // Any failure in the block above ends in a long toast showing the exception text, and
            // `onCreate` then goes on to attach the button listeners.
            Toast.makeText(ViewOldOutletActivity.this,"Exception "+ex,Toast.LENGTH_LONG).show();
        }


        btncall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a non-empty contact opens the dialer. `ACTION_DIAL` fills in the number but
                // leaves placing the call to the user.
                if (!outlet.getContact().equals("")) {
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + outlet.getContact()));
                    startActivity(i);
                }

            }
        });


        // Both branches send the same extras, with `type` set to "edit"; only the target screen
        // differs. `address` is still null if geocoding failed or found nothing.
        btnedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The match ignores case, as the image choice above does.
                if(outlet.getOutlettype().equalsIgnoreCase("STOCKIST") || outlet.getOutlettype().equalsIgnoreCase("DISTRIBUTOR")){
                    Intent i = new Intent(getApplicationContext(), DistributorActivity.class);
                    i.putExtra("myaddress",myaddress);
                    i.putExtra("address",address);
                    i.putExtra("outlet", outlet);
                    i.putExtra("lat",lat);
                    i.putExtra("lng",lng);
                    i.putExtra("type","edit");

                    startActivity(i);
                }
                else {
                    Intent i = new Intent(getApplicationContext(), NewOutletActivity.class);
                    i.putExtra("myaddress",myaddress);
                    i.putExtra("address",address);
                    i.putExtra("outlet", outlet);
                    i.putExtra("lat",lat);
                    i.putExtra("lng",lng);
                    i.putExtra("type","edit");

                    startActivity(i);
                }
            }
        });


        // The same location data and outlet are forwarded to the visit registration screen, and
        // this screen is finished, so going back does not return here.
        btnTapToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    Intent i = new Intent(getApplicationContext(), RegisterVisitActivity.class);
                    i.putExtra("myaddress",myaddress);
                    i.putExtra("address",address);
                    i.putExtra("lat",lat);
                    i.putExtra("lng",lng);
                    i.putExtra("outlet", outlet);
                    startActivity(i);
                finish();
            }
        });

    }
}

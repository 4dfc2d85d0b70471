/*
 * Acts as the main screen after sign-in. It follows the user's position, asks a server whether
 * that place is a registered area, and opens the outlet, distributor and stockist screens with the
 * result. onCreate checks the saved user, starts LocationMonitoringService and listens for its
 * local broadcasts. Each fix is reverse-geocoded on a worker thread, and then CheckLocation posts
 * the place to the server. Its reply fills myaddress and requests the map, and onMapReady marks
 * the position. All buttons except the old-outlet one wait until myaddress and address are both
 * set, and the lifecycle methods forward to the MapView and stop or restart the service.
 */
package com.drarera.app.tce.cartrouteapp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.other.AnimateMarker;
import com.drarera.app.tce.cartrouteapp.other.User;
import com.drarera.app.tce.cartrouteapp.services.LocationMonitoringService;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DashActivity extends AppCompatActivity implements OnMapReadyCallback,GoogleMap.OnMapLongClickListener  {


    MapView mapView;
    TextView textView1,TextViewArea,txtviewgreeting;
    TextView btnnewoutlet,btnoldoutlet,btnDistributors,btnHoreca,btnSStokist,btnMapview;

    Geocoder geocoder;
    /**
     * Latest geocoder result, written by the worker thread and read by CheckLocation, onMapReady
     * and the buttons; it stays null until the first fix has been geocoded.
     */
    Address address=null;
    /**
     * Set only in CheckLocation's reply and null until then; the buttons test it before opening a
     * screen.
     */
    MyAddress myaddress=null;

    /**
     * Each broadcast starts a new worker, and this field keeps only the most recent one.
     */
    Thread th1=null;

    FusedLocationProviderClient client;

    String str_lat,str_lng;

    /**
     * Last fix from the service, 0.0 until the first broadcast arrives; the worker thread reads
     * these fields too.
     */
    double lat=0.0,lng=0.0;
    LocationRequest locationRequest;
    String key;


    /**
     * Set in onMapReady. The long-click dialog uses it, and that listener is only attached there.
     */
    GoogleMap gmap;
    BroadcastReceiver locationReceiver;
    String straddress;
    User user;

    /**
     * Same lookup as in AreaRegister: user stays null when nothing is saved under "User".
     */
    private void GetUser(){
        String userstr;
        SharedPreferences pref= getSharedPreferences("UserPref",MODE_PRIVATE);
        if(pref.contains("User"))
        {
            userstr=pref.getString("User","");
            Gson gson=new Gson();
            user=gson.fromJson(userstr,User.class);

        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mapView=(MapView)findViewById(R.id.mapview1);
        textView1=(TextView)findViewById(R.id.textview1);
        TextViewArea=(TextView)findViewById(R.id.TextViewArea);
        txtviewgreeting=(TextView)findViewById(R.id.textviewgreeting);

        btnnewoutlet=(TextView)findViewById(R.id.btnNewOutlet);
        btnoldoutlet=(TextView)findViewById(R.id.btnOldOutlet);
        btnDistributors=(TextView)findViewById(R.id.btnDistributor);
        btnSStokist=(TextView)findViewById(R.id.btnStockist);
        btnHoreca=(TextView)findViewById(R.id.btnHoreca);
        btnMapview=(TextView) findViewById(R.id.btnMapview);

        // The MapView must receive onCreate before the onStart, onResume, onPause and onStop calls
        // forwarded below.
        mapView.onCreate(savedInstanceState);

        GetUser();

        // Returning here skips the receiver and the button listeners for a screen that is already
        // closing.
        if(user==null)
        {
            startActivity(new Intent(this,LoginActivity.class));
            finish();
            return;
        }

        txtviewgreeting.setText("! Greeting : "+user.getName());

        geocoder=new Geocoder(this);

        // Static guard on the service class; onStart and onResume clear it again, and onStart
        // starts the service regardless.
        if (!LocationMonitoringService.mStartedService) {
            //start service
            startService(new Intent(this, LocationMonitoringService.class));
            LocationMonitoringService.mStartedService = true;
        }


        //Receive Location From LocationMonitoringService
        // Unregistered in onDestroy, so a destroyed screen handles no more fixes.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String str_currentLatitude = intent.getStringExtra("extra_latitude");
                    String str_currentLongitude = intent.getStringExtra("extra_longitude");
                    // Broadcasts that lack either extra are ignored.
                    if (str_currentLatitude != null && str_currentLongitude != null) {

                        // The fix is stored in the fields first, and the worker thread reads lat
                        // and lng from those fields.
                        lat=Double.parseDouble(str_currentLatitude);
                        lng=Double.parseDouble(str_currentLongitude);

                        // The geocoder may go to the network, so it runs off the main thread; the
                        // area check then runs back on it.
                        th1=new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // maxResults is 1, so only index 0 is read. An empty result
                                    // throws IndexOutOfBounds, which the catch below shows.
                                    List<Address> addresslist= geocoder.getFromLocation(lat,lng,1);
                                    address=addresslist.get(0);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            CheckLocation();
                                        }
                                    });
                                }
                                catch (final Exception ex)
                                {
                                    // Toasts need the UI thread, so the failure is also posted
                                    // there, with the exception text appended.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getApplicationContext(), "Please Check data Connection "+ex, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
                        th1.start();
                    }
                }
            }, new IntentFilter(LocationMonitoringService.ACTION_LOCATION_BROADCAST));


        btnnewoutlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerNewOutlet();
            }
        });
        btnoldoutlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the other buttons, this one does not wait for a lookup: myaddress may
                // still be null, and lat and lng may still be 0.0.
                Intent i=new Intent(getApplicationContext(),ShowOutletTableActivity.class);
                i.putExtra("myaddress",myaddress);
                i.putExtra("lat",lat);
                i.putExtra("lng",lng);
                startActivity(i);

            }
        });
        btnHoreca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myaddress!=null && address!=null) {
                    Intent i = new Intent(getApplicationContext(), NewOutletActivity.class);
                    i.putExtra("myaddress", myaddress);
                    i.putExtra("address", address);
                    i.putExtra("lat", lat);
                    i.putExtra("lng", lng);
                    // Same extras as registerNewOutlet, except that type is "horeca" instead of
                    // "newoutlet".
                    i.putExtra("type","horeca");
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Please Wait When Load the MAP", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnDistributors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerDistributor();
            }
        });
        btnSStokist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerStockist();
            }
        });
        btnMapview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(myaddress!=null && address!=null) {
                    Intent i = new Intent(getApplicationContext(), OldOutletMapActivity.class);
                    i.putExtra("myaddress",myaddress);
                    startActivity(i);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Please Wait When Load the MAP", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Opens NewOutletActivity with the place and the fix once both lookups are done; before that,
     * it only shows a toast.
     */
    private void registerNewOutlet(){
        if(myaddress!=null && address!=null) {
            Intent i = new Intent(getApplicationContext(), NewOutletActivity.class);
            i.putExtra("myaddress", myaddress);
            i.putExtra("address", address);
            i.putExtra("lat", lat);
            i.putExtra("lng", lng);
            i.putExtra("type","newoutlet");
            startActivity(i);
        }
        else
        {
            Toast.makeText(this, "Please Wait When Load the MAP", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Distributors and stockists share DistributorActivity and differ only in the type extra:
     * "distributor" here and "stockist" in registerStockist.
     */
    private void registerDistributor(){
        if(myaddress!=null && address!=null) {
            Intent i = new Intent(getApplicationContext(), DistributorActivity.class);
            i.putExtra("myaddress", myaddress);
            i.putExtra("address", address);
            i.putExtra("lat", lat);
            i.putExtra("lng", lng);
            i.putExtra("type","distributor");
            startActivity(i);
        }
        else
        {
            Toast.makeText(this, "Please Wait When Load the MAP", Toast.LENGTH_SHORT).show();
        }
    }

    private void registerStockist(){
        if(myaddress!=null && address!=null) {
            Intent i = new Intent(getApplicationContext(), DistributorActivity.class);
            i.putExtra("myaddress", myaddress);
            i.putExtra("address", address);
            i.putExtra("lat", lat);
            i.putExtra("lng", lng);
            i.putExtra("type","stockist");
            startActivity(i);
        }
        else
        {
            Toast.makeText(this, "Please Wait When Load the MAP", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the server whether the geocoded place is a registered area. A reply of "notregister"
     * (trimmed, any case) builds myaddress from the geocoder, with no id or km. Any other reply is
     * parsed as JSON with country, state, region, area, km and id.
     */
    private void CheckLocation(){
        RequestQueue queue=Volley.newRequestQueue(getApplicationContext());
        Utility.stopWhenDone(queue);
        StringRequest request=new StringRequest(Request.Method.POST, Utility.AREACHECK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if(response.toString().trim().equalsIgnoreCase("notregister"))
                {
                    textView1.setText("Country : "+address.getCountryName()+"\nState : "+address.getAdminArea()+" Region : "+address.getLocality());
                    // Takes the first two comma-separated parts of address line 0. For "12 Main
                    // Rd, Town, State" it shows "12 Main Rd, Town"; a line with no comma is shown
                    // whole.
                    String[] line=address.getAddressLine(0).split(",");
                    TextViewArea.setText("Area : "+line[0] +(line.length>1 ? ","+line[1] : ""));

                    // Built only from the geocoder and the fix, so id and km keep their defaults.
                    myaddress=new MyAddress();
                    myaddress.setArea(line[0]);
                    myaddress.setCountry(address.getCountryName());
                    myaddress.setState(address.getAdminArea());
                    myaddress.setRegion(address.getLocality());
                    myaddress.setLatitude(lat);
                    myaddress.setLongitude(lng);
                }
                else
                {
                    try {
                        // On this branch the labels and myaddress take the server's values instead
                        // of the geocoder's.
                        JSONObject obj = new JSONObject(response);
                        textView1.setText("Country : "+obj.getString("country") + "\nState : "+obj.getString("state") + " Region : " + obj.getString("region"));
                        TextViewArea.setText("Area : " + obj.getString("area"));

                        myaddress=new MyAddress();
                        myaddress.setArea(obj.getString("area"));
                        myaddress.setCountry(obj.getString("country"));
                        myaddress.setState(obj.getString("state"));
                        myaddress.setRegion(obj.getString("region"));
                        myaddress.setLatitude(lat);
                        myaddress.setLongitude(lng);
                        // km and id arrive as JSON strings and are parsed, so "2.5" becomes 2.5f.
                        // A missing key or a bad number jumps to the catch and leaves myaddress
                        // partly filled.
                        myaddress.setKm(Float.parseFloat(obj.getString("km")));
                        myaddress.setId(Integer.parseInt(obj.getString("id")));

                    }
                    catch (Exception ed)
                    {
                        Toast.makeText(getApplicationContext(), "Please Check data Connection"+ed+response, Toast.LENGTH_LONG).show();
                    }
                }
                // Runs after both branches, even after a JSON error, so every reply requests the
                // map again and onMapReady adds another marker.
                mapView.getMapAsync(DashActivity.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please Check data Connection "+error, Toast.LENGTH_LONG).show();
            }
        })
        {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();
                // Country, state and region are upper-cased to match the values AreaRegister
                // sends. A name the geocoder lacks is sent empty.
                params.put("country",Utility.upper(address.getCountryName()));
                params.put("state",Utility.upper(address.getAdminArea()));
                params.put("region",Utility.upper(address.getLocality()));
                params.put("latitude",lat+"");
                params.put("longitude",lng+"");
                params.put("userid","1");
                return params;
            }
        };

        // Same retry policy as in AreaRegister: one retry, about 7.5 s before failure. Errors are
        // shown, and the map only appears after a successful reply.
        request.setRetryPolicy(new DefaultRetryPolicy(2500,1,1));
        queue.add(request);
        queue.start();
    }


    @Override
    public void onMapLongClick(LatLng latLng) {
        AlertDialog.Builder builder=new AlertDialog.Builder(DashActivity.this);
        builder.setTitle("Map View");
        builder.setPositiveButton("Satellite View", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(gmap.getMapType()==GoogleMap.MAP_TYPE_NORMAL)
                { gmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);}}});

        builder.setNegativeButton("Normal View", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(gmap.getMapType()==GoogleMap.MAP_TYPE_SATELLITE)
                { gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);}}});

        builder.show();
    }

    /**
     * Called after each getMapAsync from CheckLocation. It limits zooming out to level 12, marks
     * the last fix in green and moves the camera there at zoom 15. setMyLocationEnabled throws a
     * SecurityException without location permission, and the catch shows that, like any other
     * exception, as a toast.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        try{
            gmap=googleMap;
            gmap.setMinZoomPreference(12.0f);
            gmap.setOnMapLongClickListener(this);
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            gmap.setMyLocationEnabled(true);

            LatLng lan = new LatLng(lat, lng);
            MarkerOptions options = new MarkerOptions();
            options.title("You Are Here");
            // The snippet is the first geocoded address line, shown in the info window opened
            // below.
            options.snippet(address.getAddressLine(0));
            options.position(lan);

            Marker marker = gmap.addMarker(options);
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            marker.showInfoWindow();

            AnimateMarker anim = new AnimateMarker();
            anim.animateMarker(gmap, marker, lan, true);


            UiSettings uiSettings = gmap.getUiSettings();
            uiSettings.setIndoorLevelPickerEnabled(true);
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setMapToolbarEnabled(true);
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(true);

            gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(lan, 15.0f));
        }
        catch (Exception e)
        {
            Toast.makeText(this,"Exception : "+e,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onStart() {
        // onStop stopped the service, so it is started again each time the screen becomes
        // visible; a second start while it runs changes nothing.
        LocationMonitoringService.mStartedService = false;
        super.onStart();
        mapView.onStart();
        startService(new Intent(this, LocationMonitoringService.class));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    /**
     * Clears the static flag, as onStart does, so the guard in onCreate starts the service again
     * on a later creation.
     */
    @Override
    protected void onResume() {
        LocationMonitoringService.mStartedService = false;
        super.onResume();
        mapView.onResume();
    }
    @Override
    protected void onStop() {
        // Stops location updates while the screen is hidden; onStart starts them again.
        LocationMonitoringService.mStartedService = true;
        stopService(new Intent(this, LocationMonitoringService.class));
        // The flag is set true just before stopService and false right after, so it ends false
        // whether or not the service was running.
        LocationMonitoringService.mStartedService = false;
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        // locationReceiver is still null when onCreate returned early for a missing user, so
        // unregistering is skipped in that case.
        if (locationReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        }
        // Stops the service in the same way as onStop, leaving the flag false.
        LocationMonitoringService.mStartedService = true;
        stopService(new Intent(this, LocationMonitoringService.class));
        LocationMonitoringService.mStartedService = false;
        super.onDestroy();
    }
}

/*
 * Shows a full-screen map centred on the device's last known location, with markers for the
 * outlets the server returns, and opens an outlet's detail screen from its info window. Setup runs
 * as one chain: GetLocation gets a fix and reverse-geocodes it, and getMapAsync then leads to
 * onMapReady. onMapReady adds the "You Are Here" marker and calls LoadData, whose response fills
 * outletList before AddMarkers draws it. The fields lat, lng and address are written early in this
 * chain and read later by onMapReady, the request parameters and the detail-screen intent.
 */
package com.drarera.app.tce.cartrouteapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.other.OutletList;
import com.drarera.app.tce.cartrouteapp.other.User;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OldOutletMapActivity extends AppCompatActivity implements OnMapReadyCallback,GoogleMap.OnMapClickListener,GoogleMap.OnMapLongClickListener,GoogleMap.OnMarkerClickListener,GoogleMap.OnInfoWindowClickListener {
    User user;
    MapView mapView;
    GoogleMap gmap;
    FusedLocationProviderClient client;
    LocationRequest locationRequest;
    String str_lat,str_lng;
    /**
     * Device coordinates from the last location fix; they are sent to the server and passed to the
     * detail screen.
     */
    double lat=0.0,lng=0.0;
    String straddress;
    /**
     * First reverse-geocoding result for the fix; onMapReady reads its first address line, so it
     * must be set before the map is requested.
     */
    Address address;
    Geocoder geocoder;
    ProgressDialog pd=null;
    String key;
    /**
     * Outlets from the latest server response; LoadData resets it to an empty list before each
     * request.
     */
    List<OutletList> outletList;
    /**
     * Area record taken from the "myaddress" extra; its id is sent as areaid, and it is forwarded
     * to the detail screen.
     */
    MyAddress myaddress;

    /**
     * Reads the "User" JSON entry of "UserPref"; user stays null when the entry is missing, which
     * onCreate treats as not signed in.
     */
    private void GetUser() {
        SharedPreferences sp = getSharedPreferences("UserPref", Context.MODE_PRIVATE);
        if (sp.contains("User")) {
            String UserStr = sp.getString("User", "");
            Gson gson = new Gson();
            user = gson.fromJson(UserStr, User.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_outlet_map);

        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mapView=(MapView)findViewById(R.id.mapview1);
        // MapView needs the activity's lifecycle calls; this call and the overrides below pass
        // onCreate, onStart, onResume, onPause and onStop on to it.
        mapView.onCreate(savedInstanceState);

        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        // The dialog can't be cancelled, so it stays up until LoadData's response or error handler
        // dismisses it.
        pd.setCancelable(false);

        myaddress=(MyAddress)getIntent().getExtras().get("myaddress");

        GetUser();
        if(user==null){
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }


        geocoder=new Geocoder(this);
        locationRequest= new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5);
        client= LocationServices.getFusedLocationProviderClient(this);
        GetLocation();
    }

   /**
    * Adds a marker for each outlet, titled with its name, with its address as snippet, and tagged
    * with the OutletList so onInfoWindowClick can recover it. The colour follows the outlet type:
    * G.T., GT and Milk Booth are red; MTS, MT and MTL yellow; HORECA blue; STOCKIST uses the
    * hue_black drawable; DISTRIBUTOR green. Any other type keeps the default icon and its info
    * window is not opened. Only "GT" is compared case-sensitively.
    */
   public void AddMarkers(){
        for(OutletList outlet:outletList){
            double tlat=outlet.getLatitude();
            double tlng=outlet.getLongitude();
            showSnackBar("" + tlat + " : " + tlng);
            LatLng latLng=new LatLng(tlat,tlng);
            MarkerOptions markerOptions= new MarkerOptions();
            markerOptions.title(outlet.getName());
            markerOptions.snippet(outlet.getAddress());
            markerOptions.position(latLng);
            Marker marker=gmap.addMarker(markerOptions);
            marker.setTag(outlet);
            if(outlet.getOutlettype().equalsIgnoreCase("G.T.") || outlet.getOutlettype().equals("GT") || outlet.getOutlettype().equalsIgnoreCase("Milk Booth")){
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                // Google Maps shows at most one info window at a time, so after the loop only the
                // last coloured marker's window stays open.
                marker.showInfoWindow();
            }
            if(outlet.getOutlettype().equalsIgnoreCase("MTS") || outlet.getOutlettype().equalsIgnoreCase("MT") || outlet.getOutlettype().equalsIgnoreCase("MTL")){
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                marker.showInfoWindow();
            }
            if(outlet.getOutlettype().equalsIgnoreCase("HORECA")){
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                marker.showInfoWindow();
            }
            if(outlet.getOutlettype().equalsIgnoreCase("STOCKIST")){
                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.hue_black));
                marker.showInfoWindow();
            }
            if(outlet.getOutlettype().equalsIgnoreCase("DISTRIBUTOR")){
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                marker.showInfoWindow();
            }
        }
   }

public void showSnackBar(String msg){
        Snackbar.make(findViewById(R.id.ConstraintLayoutMap),msg,Snackbar.LENGTH_LONG).show();
}
    /**
     * Asks the fused provider for the last known location. A null location ends the chain with
     * nothing shown. A failed task shows its message in a snackbar, and so does a missing
     * permission.
     */
    private void GetLocation(){
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);


        // getLastLocation needs the location permission; the storage permission alone is not enough.
        if (permission == PackageManager.PERMISSION_GRANTED){
            Task<Location> locationTask=client.getLastLocation();
            locationTask.addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if(location!=null){
                        str_lat=String.valueOf(location.getLatitude());
                        str_lng=String.valueOf(location.getLongitude());
                        showSnackBar("lat is: "+str_lat+"\nlng is: "+str_lng);
                        // String.valueOf followed by parseDouble gives back the same double, so
                        // lat and lng equal the fix's coordinates.
                        lat=Double.parseDouble(str_lat);
                        lng=Double.parseDouble(str_lng);
                        try{
                            // The map is requested only after a successful reverse geocode; an
                            // empty result throws on get(0) and the error is shown instead.
                            List<Address> addresses=geocoder.getFromLocation(lat,lng,1);
                            address=addresses.get(0);

                            mapView.getMapAsync(OldOutletMapActivity.this);
                        }catch (Exception ex){
                            Toast.makeText(getApplicationContext(), "Exception " + ex, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }).addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    showSnackBar("Error: "+e.getMessage());
                }
            });
        }else {
            showSnackBar("Location Permission Not granted");
        }
    }

    /**
     * Offers a choice between satellite and normal map types. Each button only switches away from
     * the other of the two, so picking the current type, or either button while some other type is
     * active, leaves the map unchanged.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        AlertDialog.Builder builder= new AlertDialog.Builder(this);
        builder.setTitle("Map View");
        builder.setPositiveButton("Satellite View", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(gmap.getMapType()==GoogleMap.MAP_TYPE_NORMAL) {
                    gmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            }
        });
        builder.setNegativeButton("Normal View", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(gmap.getMapType()==GoogleMap.MAP_TYPE_SATELLITE) {
                    gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
        builder.show();
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {

        // Keeps the map and makes this activity its click, long-click, marker and info-window
        // listener before anything is drawn.
        gmap=googleMap;
        gmap.setOnMapLongClickListener(this);
        gmap.setOnMapClickListener(this);
        gmap.setOnMarkerClickListener(this);
        gmap.setOnInfoWindowClickListener(this);
        int permission = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);


        // The my-location layer needs the fine location permission; without it, the map still
        // loads with the layer off.
        if (permission ==PackageManager.PERMISSION_GRANTED){
            gmap.setMyLocationEnabled(true);
        }
        UiSettings uiSettings=gmap.getUiSettings();
            uiSettings.setIndoorLevelPickerEnabled(true);
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setMapToolbarEnabled(true);
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(true);
            MarkerOptions markerOptions= new MarkerOptions();
            markerOptions.title("You Are Here");
            // The snippet uses the first two comma-separated parts of the address line, or the
            // whole line when it has no comma.
            String[] line=address.getAddressLine(0).split(",");
            markerOptions.snippet(line.length>1 ? line[0]+" : "+line[1] : line[0]);
            LatLng latLng = new LatLng(lat,lng);
            markerOptions.position(latLng);
            Marker marker=gmap.addMarker(markerOptions);
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
            marker.showInfoWindow();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            gmap.animateCamera(cameraUpdate);
            CameraUpdate cameraUpdate1 = CameraUpdateFactory.newLatLngZoom(latLng, 15);
            gmap.moveCamera(cameraUpdate1);
            // Outlets are requested only after the map exists, because AddMarkers draws on gmap.
            LoadData();

        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), "Exception " + ex, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returning false lets the map run its default marker behaviour, centring on the marker and
     * opening its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Posts the area id and the device coordinates to Utility.OUTLETSHOW on a new Volley queue and
     * shows the progress dialog until the reply is handled. The reply must be a JSON object whose
     * "data" array holds one object per outlet. Each object becomes an OutletList in outletList,
     * and AddMarkers runs only after every entry has parsed.
     */
    public void LoadData() {
        outletList=new ArrayList<OutletList>();
        pd.show();
        final RequestQueue reqQueue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST, Utility.OUTLETSHOW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject obj=jsonArray.getJSONObject(i);
                        OutletList list = new OutletList();
                        // For required fields, a missing key or a number that does not parse
                        // throws to the outer catch, so one bad entry leaves the map without any
                        // outlet markers.
                        list.setId(Integer.parseInt(obj.getString("id")));
                        list.setName(obj.getString("name"));
                        list.setAddress(obj.getString("address"));
                        list.setLastvisitpic(obj.getString("lastvisitpic"));
                        list.setContactperson(obj.getString("contactperson"));
                        list.setContact(obj.getString("contact"));
                        list.setPincode(obj.getString("pincode"));
                        list.setGstno(obj.getString("gstnumber"));
                        list.setOutlettype(obj.getString("outlettype"));
                        list.setRouteid(Integer.parseInt(obj.getString("routeid")));
                        list.setStreet(obj.getString("street"));
                        list.setLocality(obj.getString("locality"));
                        list.setCity(obj.getString("city"));
                        list.setState(obj.getString("state"));
                        list.setLatitude(Double.parseDouble(obj.getString("latitude")));
                        list.setLongitude(Double.parseDouble(obj.getString("longitude")));
                        // Only the first ten characters of lastvisit and creationdate are parsed,
                        // to fit the yyyy-MM-dd pattern. A value shaped yyyy-MM-dd hh:mm:ss keeps
                        // just its yyyy-MM-dd part, and a value shorter than ten characters
                        // throws.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date1 = sdf.parse(obj.getString("lastvisit").substring(0,10));
                        list.setVisitdate(date1);
                        Date date2 = sdf.parse(obj.getString("creationdate").substring(0,10));
                        list.setCreationdate(date2);
                        list.setUserid(Integer.parseInt(obj.getString("createdby")));
                        // Optional fields each have their own catch: a missing competitor_presense
                        // becomes an empty string, and a missing or non-numeric id below is
                        // skipped, leaving the OutletList's default.
                        try {
                            list.setCompetitor_presense(obj.getString("competitor_presense"));
                        } catch (Exception ex) {
                            list.setCompetitor_presense("");
                        }
                        try {
                            list.setDistributorid(Integer.parseInt(obj.getString("distributorid")));
                        } catch (Exception ex) {
                        }
                        try {
                            list.setSalesmanagerid(Integer.parseInt(obj.getString("salesmanagerid")));
                        } catch (Exception ex) {
                        }
                        try {
                            list.setRsmid(Integer.parseInt(obj.getString("rsmid")));
                        } catch (Exception ex) {
                        }
                        try {
                            list.setAreaid(Integer.parseInt(obj.getString("areaid")));
                        } catch (Exception ex) {
                        }
                        outletList.add(list);
                    }
                    AddMarkers();
                    pd.dismiss();
                } catch (Exception ex) {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), "Exception " + ex, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            // A network or server error only dismisses the progress dialog; no markers are added
            // and no message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
            }
        }) {
            // Form parameters of the POST: areaid from the passed-in MyAddress, plus lat and lng
            // as decimal strings of the current fix.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("areaid", "" + myaddress.getId());
                params.put("lat", "" + lat);
                params.put("lng", "" + lng);

                return params;
            }
        };
        Utility.stopWhenDone(reqQueue);
        reqQueue.add(request);
        // Volley.newRequestQueue already starts its queue, so this call only restarts it; a new
        // queue is created for every load and stopped once its request has finished.
        reqQueue.start();
    }

    /**
     * Opens ViewOldOutletActivity for the tapped outlet, passing the area record, the device
     * coordinates as strings and the OutletList itself. The "You Are Here" marker has no tag and
     * returns early, as do stockist and distributor markers. Any exception is shown as a toast.
     */
    @Override
    public void onInfoWindowClick(final Marker marker) {
        try {
            final OutletList outlet= (OutletList)marker.getTag();
            if(outlet==null) {
                return;
            }
            if (outlet.getOutlettype().equalsIgnoreCase("STOCKIST") || outlet.getOutlettype().equalsIgnoreCase("DISTRIBUTOR")) {
                return;
            } else {
                Intent intent =new Intent(getApplicationContext(),ViewOldOutletActivity.class);
                intent.putExtra("myaddress",myaddress);
                intent.putExtra("lat", "" + lat);
                intent.putExtra("lng", "" + lng);
                intent.putExtra("outlet", outlet);
                startActivity(intent);
            }
        }catch (Exception ex){
            Toast.makeText(getApplicationContext(), "Exception "+ex, Toast.LENGTH_LONG).show();
        }
    }
}

/*
 * Shows a dashboard with a map of the user's position, works out which server area that position
 * belongs to, and opens the outlet, distributor, stockist and visit screens from there. On view
 * creation it loads the stored user, reads the last known location, reverse-geocodes it into
 * address and posts it to the area check. The reply fills myaddress and the two area labels. Every
 * path through location and area check ends by requesting the map, and onMapReady then drops a
 * "You Are Here" marker at lat and lng. The button handlers pass myaddress, address and the
 * coordinates to other activities or swap in child fragments. A separate request asks whether the
 * user may be traced and starts or stops LocationMonitoringService through that service's static
 * flag.
 */
package com.drarera.app.tce.cartrouteapp.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.AreaRegister;
import com.drarera.app.tce.cartrouteapp.DistributorActivity;
import com.drarera.app.tce.cartrouteapp.LoginActivity;
import com.drarera.app.tce.cartrouteapp.MyAddress;
import com.drarera.app.tce.cartrouteapp.NewOutletActivity;
import com.drarera.app.tce.cartrouteapp.OldOutletMapActivity;
import com.drarera.app.tce.cartrouteapp.R;
import com.drarera.app.tce.cartrouteapp.ShowOutletTableActivity;
import com.drarera.app.tce.cartrouteapp.Utility;
import com.drarera.app.tce.cartrouteapp.ViewOldOutletActivity;
import com.drarera.app.tce.cartrouteapp.other.OutletList;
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
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.maps.model.SquareCap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every location call in this class (last location, GPS updates, the my-location layer) sits
 * behind a checkSelfPermission test on ACCESS_FINE_LOCATION, which is why the lint warning is
 * suppressed. The map click, long-click, marker and info-window callbacks only fire after
 * onMapReady registers this fragment on gmap.
 */
@SuppressWarnings("MissingPermission")
public class DashFragment extends Fragment implements OnMapReadyCallback ,GoogleMap.OnMapClickListener,GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener{

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Filled from the arguments in onCreate; mParam1 becomes the activity title in onCreateView.
     */
    private String mParam1,mParam2;
    String key;
    private OnFragmentInteractionListener mListener;
    /**
     * vv is the inflated root and also supplies the context for dialogs; gmap stays null until
     * onMapReady runs, and AddMarkers and the long-click dialog both draw on it.
     */
    View vv; MapView mapView;GoogleMap gmap;
    TextView textView1,btnnewoutlet,btnoldoutlet,TextViewArea,btnDistributors,btnSStokist,btnHoreca,btnMapview,btnOldStockist;
    TextView btnMarketVisit,btnOldDistributor,txtviewgreeting;
    /**
     * user comes from GetUser, address from the geocoder in GetLocation, and myaddress from the
     * area-check reply in CheckLocation. pd is the one loading dialog that LoadData shows and
     * dismisses.
     */
    User user;ProgressDialog pd=null;Address address=null; MyAddress myaddress =null;
    /**
     * These start values stay in use until a location fix replaces them, so intents and requests
     * sent before that carry 28.0 and 77.0.
     */
    double lat=28.0,lng=77.0;
    Thread th1=null;
    LocationRequest locationRequest;
    FusedLocationProviderClient client;
    /**
     * Rebuilt by LoadData from the server reply and read by AddMarkers in the same order the
     * server sent it.
     */
    List<OutletList> outletList;
    Geocoder geocoder;
     /**
      * Text form of the last fused location; lat and lng are parsed back from these strings.
      */
     String straddress,str_lat,str_lng;
    /**
     * Only canUserTrace's reply sets this field; onCreateView reads it straight after sending that
     * request.
     */
    boolean canTrace=false;
    public DashFragment() {
        // Required empty public constructor
    }

    /** The area the home shows, with the id and km that the server sent; null until it is known. */
    public MyAddress getMyaddress() {
        return myaddress;
    }

    /**
     * Restores the logged-in user from the JSON that was saved under key "User" in the private
     * "UserPref" preferences. When the key is absent, user keeps its current value, which is null
     * on a fresh fragment, and onCreateView treats that as "not logged in".
     */
    private void GetUser() {
        SharedPreferences sharedPreferences=
                getActivity().getSharedPreferences("UserPref",getActivity().MODE_PRIVATE);
        if(sharedPreferences.contains("User"))
        {
            // The "" default can't be returned here, because contains() was checked just above.
            String userjson=sharedPreferences.getString("User","");
            Gson gsonn=new Gson();
            user=gsonn.fromJson(userjson, User.class);
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DashFragment.
     */
    public static DashFragment newInstance(String param1, String param2) {
        DashFragment fragment = new DashFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was built through newInstance; with the empty
        // constructor both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vv= inflater.inflate(R.layout.fragment_dash, container, false);
        // With no arguments, mParam1 is null and the title is set from null.
        getActivity().setTitle(mParam1);
        mapView=vv.findViewById(R.id.mapview1); textView1=vv.findViewById(R.id.textview1);
        TextViewArea=vv.findViewById(R.id.TextViewArea);btnnewoutlet=vv.findViewById(R.id.btnNewOutlet); btnoldoutlet=vv.findViewById(R.id.btnOldOutlet);
        btnDistributors=vv.findViewById(R.id.btnDistributor); btnSStokist=vv.findViewById(R.id.btnStockist);
        btnHoreca=vv.findViewById(R.id.btnHoreca); btnMapview=vv.findViewById(R.id.btnMapview);btnOldStockist=vv.findViewById(R.id.btnOldStockist);
        btnOldDistributor=vv.findViewById(R.id.btnOldDistributor);btnMarketVisit=vv.findViewById(R.id.btnMarketVisit);
        pd=new ProgressDialog(getActivity());
        pd.setMessage("Loading..."); pd.setCancelable(false);
        // MapView must receive onCreate before getMapAsync is called, and GetLocation below calls
        // getMapAsync.
        mapView.onCreate(savedInstanceState);
        GetUser();
        // Without a stored user, this opens LoginActivity and finishes the host. It does not
        // return, so GetLocation, canUserTrace and the button wiring below still run.
        if(user==null){
            startActivity(new Intent(getActivity(),LoginActivity.class));
            getActivity().finish();
        }
        // The location lookup is asynchronous. The area check, the address and the map marker all
        // arrive later through callbacks, so myaddress and address are still null when the buttons
        // are wired.
        GetLocation();
        // The server's answer starts or stops the service; until it comes, canTrace is false.
        canUserTrace();
        if(canTrace){
            if(!LocationMonitoringService.mStartedService) {
                Intent intent=new Intent(getActivity(),LocationMonitoringService.class);
                getActivity().startService(intent);
              LocationMonitoringService.mStartedService=true;
            }
        }else{
            if(LocationMonitoringService.mStartedService) {
                Intent intent=new Intent(getActivity(),LocationMonitoringService.class);
                getActivity().stopService(intent);
               LocationMonitoringService.mStartedService=false;
            }
        }
        btnnewoutlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerNewOutlet();
            }
        });
        btnoldoutlet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler does not wait for the area check, so the myaddress extra can be
                // null. Coordinates travel as double extras.
                Intent intent=new Intent(getContext(),ShowOutletTableActivity.class);
                intent.putExtra("myaddress", myaddress);
                intent.putExtra("lat",lat);
                intent.putExtra("lng",lng);
                startActivity(intent);
            }
        });
        btnHoreca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The area check is re-sent, but its reply comes later. The null test below
                // therefore sees myaddress from an earlier reply, not from this one. Exceptions
                // raised while building the request are ignored.
                try{
                    CheckLocation();
                }catch (Exception e){}
                // Only myaddress is required here, unlike registerNewOutlet, so the address extra
                // can still be null.
                if(myaddress ==null){
                    Toast.makeText(getContext(),"Please Wait When Load the MAP",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent=new Intent(getContext(),NewOutletActivity.class);
                intent.putExtra("myaddress", myaddress);
                intent.putExtra("address",address);
                intent.putExtra("lat",lat);
                intent.putExtra("lng",lng);
                // Opens the same activity as registerNewOutlet; only the type extra differs
                // ("horeca" against "newoutlet").
                intent.putExtra("type","horeca");
                startActivity(intent);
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
                if(myaddress ==null){
                    Toast.makeText(getContext(),"Please Wait When Load the MAP",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent=new Intent(getContext(), OldOutletMapActivity.class);
                intent.putExtra("myaddress", myaddress);
                startActivity(intent);

            }
        });
        btnOldStockist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates are passed as strings, e.g. lat 28.0 becomes "28.0". myaddress may
                // still be null at this point.
                ViewStockistFragment fragment =
                        ViewStockistFragment.newInstance(""+lat,""+lng,myaddress);
                FragmentTransaction transaction= getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragment);
                // Adding the transaction to the back stack makes Back return to this dashboard
                // instead of leaving the host.
                transaction.addToBackStack(null);
                // commitAllowingStateLoss lets the commit go through after the host has saved its
                // state; in that case the swap can be lost if the activity is recreated.
                transaction.commitAllowingStateLoss();

            }
        });
        btnOldDistributor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewDistributorFragment fragment =
                        ViewDistributorFragment.newInstance(""+lat,""+lng,myaddress);
                FragmentTransaction transaction= getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });

        btnMarketVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TourvisitFragment fragment =
                        TourvisitFragment.newInstance(""+lat,""+lng,myaddress);
                FragmentTransaction transaction= getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
                transaction.replace(R.id.frame, fragment);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();
            }
        });

        return vv;
    }

    /**
     * Like the Horeca button, but it also requires the geocoded address, because NewOutletActivity
     * receives it as an extra.
     */
    private void registerNewOutlet(){
        try{
            CheckLocation();
        }catch (Exception e){}
        // Both values come from asynchronous callbacks, so a tap right after opening the screen
        // shows the toast instead of navigating.
        if(myaddress ==null || address==null){
            Toast.makeText(getActivity(),"Please Wait When Load the MAP",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent=new Intent(getContext(),NewOutletActivity.class);
        intent.putExtra("myaddress", myaddress);
        intent.putExtra("address",address);
        intent.putExtra("lat",lat);
        intent.putExtra("lng",lng);
        intent.putExtra("type","newoutlet");
        startActivity(intent);

    }
    /**
     * Distributor and stockist registration share DistributorActivity; the "DISTRIBUTOR" or
     * "STOCKIST" type extra is the only difference.
     */
    private void registerDistributor(){
        try{
            CheckLocation();
        }catch (Exception e){}
        if(myaddress ==null || address==null){
            Toast.makeText(getActivity(),"Please Wait When Load the MAP",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent=new Intent(getContext(),DistributorActivity.class);
        intent.putExtra("myaddress", myaddress);
        intent.putExtra("address",address);
        intent.putExtra("lat",lat);
        intent.putExtra("lng",lng);
        intent.putExtra("type","DISTRIBUTOR");
        startActivity(intent);

    }
    /**
     * Follows the same steps and null checks as registerDistributor, with type "STOCKIST".
     */
    private void registerStockist(){
        try{
            CheckLocation();
        }catch (Exception e){}

        if(myaddress ==null || address==null){
            Toast.makeText(getActivity(),"Please Wait When Load the MAP",Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent=new Intent(getContext(),DistributorActivity.class);
        intent.putExtra("myaddress", myaddress);
        intent.putExtra("address",address);
        intent.putExtra("lat",lat);
        intent.putExtra("lng",lng);
        intent.putExtra("type","STOCKIST");
        startActivity(intent);

    }


    /**
     * Draws the route as a green polyline through every outlet of outletList in list order, then
     * adds one marker per outlet coloured by outlet type.
     */
    public void AddMarkers() {
        ArrayList<LatLng> list=new ArrayList<>();
        // The polyline follows list order, so the route runs in the order the server returned the
        // outlets, not by distance.
        for(int i=0;i<outletList.size();i++){
            OutletList outlet=outletList.get(i);
            double lat= outlet.getLatitude(); double lng=outlet.getLongitude();
            LatLng latlng=new LatLng(lat,lng);
            list.add(latlng);
        }
        // Width 15 is in screen pixels.
        gmap.addPolyline(new PolylineOptions()
                .jointType(JointType.BEVEL)
                .addAll(list)
                .startCap(new SquareCap())
                .endCap(new RoundCap())
                .width(15)
                .color(Color.GREEN));

        // A second pass adds the markers after the line, so the pins are drawn over the route.
        for(int i=0;i<outletList.size();i++){
            OutletList outlet=outletList.get(i);
            double lat= outlet.getLatitude(); double lng=outlet.getLongitude();

            LatLng latlng=new LatLng(lat,lng);
            MarkerOptions markerOptions=new MarkerOptions();
            markerOptions.title(outlet.getName());
            markerOptions.snippet(outlet.getAddress());
            markerOptions.position(latlng);

            Marker marker=gmap.addMarker(markerOptions);
            // The tag carries the outlet to onInfoWindowClick; the "You Are Here" marker has no
            // tag.
            marker.setTag(outlet);
            // "G.T." and "Milk Booth" match in any case, but "GT" must match exactly. For example,
            // "gt" matches none of the three checks and keeps the default marker icon.
            if(outlet.getOutlettype().equalsIgnoreCase("G.T.") || outlet.getOutlettype().equals("GT") || outlet.getOutlettype().equalsIgnoreCase("Milk Booth")){
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                // The map shows only one info window at a time, so after the loop the window stays
                // open on the last coloured marker.
                marker.showInfoWindow();
            }
            if(outlet.getOutlettype().equalsIgnoreCase("MTS") || outlet.getOutlettype().equalsIgnoreCase("MT")
                    || outlet.getOutlettype().equalsIgnoreCase("MTL")){
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                marker.showInfoWindow();
            }
            // An outlet type that matches none of the three groups keeps the default icon and
            // opens no info window.
            if(outlet.getOutlettype().equalsIgnoreCase("HORECA")) {
                marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
                marker.showInfoWindow();
            }
        }
    }

    /**
     * Gets a first fix and kicks off the area check and the map load. The permission test decides
     * which path runs; without permission, only the map is requested, at the default coordinates.
     */
    private void GetLocation(){
        int permission = ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

        // The location calls below need the location permission.
        if(permission == PackageManager.PERMISSION_GRANTED) {
            // permission given
            geocoder=new Geocoder(this.getContext());
            // Initialize LocationRequest Object
            locationRequest=new LocationRequest();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The interval is in milliseconds.
            locationRequest.setInterval(5);

            // Initialize location service
            client=LocationServices.getFusedLocationProviderClient(getActivity());
            // getLastLocation can deliver null when no fix is cached. In that case lat and lng
            // keep their defaults, and neither the map nor the area check is requested on this
            // path.
            client.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    if(location!=null)
                    {
                       str_lat=String.valueOf(location.getLatitude());
                       str_lng=String.valueOf(location.getLongitude());
                       // Goes through strings, so lat and lng keep the same value that str_lat and
                       // str_lng show.
                       lat=Double.parseDouble(str_lat);
                       lng=Double.parseDouble(str_lng);

                       try{
                           // Asks for at most one result. An empty list makes get(0) throw, and
                           // the catch then loads only the map, leaving address null and skipping
                           // the area check.
                           List<Address> addresses= geocoder.getFromLocation(lat,lng,1);
                           address=addresses.get(0);
                           // The map is requested before the area check; the two replies can
                           // arrive in either order.
                           mapView.getMapAsync(DashFragment.this);
                           CheckLocation();
                       }catch (Exception e){
                           mapView.getMapAsync(DashFragment.this);
                       }
                    }
                }
            }).addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // When the fused lookup fails, this falls back to raw GPS updates every 2000
                    // ms or 10 m. Those updates only overwrite lat and lng; they do not geocode or
                    // re-run the area check.
                    LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                    int permission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

                    if (permission == PackageManager.PERMISSION_GRANTED) {
                        LocationListener locationListener = new LocationListener() {
                           @Override
                           public void onLocationChanged(Location location) {
                               lat=location.getLatitude();
                               lng=location.getLongitude();
                           }
                           @Override
                           public void onStatusChanged(String provider, int status, Bundle extras) {
                           }
                           public void onProviderEnabled(String provider) {
                           }
                           @Override
                           public void onProviderDisabled(String provider) {
                           }
                       };
                       locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000,10,locationListener);
                    }
                    // The map is requested whether or not the GPS fallback could start.
                    mapView.getMapAsync(DashFragment.this);
                }
            });
        } else {
            // onMapReady still runs, but with no address its marker step throws into the catch, so
            // only the map controls are set.
            mapView.getMapAsync(this);
        }
    }

    /**
     * Posts the geocoded country, state and region with the coordinates and user id. The reply
     * decides how myaddress is built: "notregister" builds it from the geocoder and offers area
     * registration, a JSON reply carries the server's area with km and id, and a network error
     * falls back to the geocoder with km 0 and id 0. Each call builds a new request queue.
     */
    private void CheckLocation(){
        final RequestQueue requestQueue= Volley.newRequestQueue(getContext());
        Utility.stopWhenDone(requestQueue);
        StringRequest areacheckrequest =new StringRequest(Request.Method.POST, Utility.AREACHECK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The registration prompt is built from the geocoded address; a first line with
                // no comma is shown whole.
                if(response.toString().trim().equalsIgnoreCase("notregister")){
                    String[] line=address.getAddressLine(0).split(",");
                    textView1.setText("Country : "+address.getCountryName()+"\nState : "+address.getAdminArea()+" Region : "+
                            address.getLocality());
                    // Example: the address line "A Rd, B Nagar, C" shows "Area : A Rd, B Nagar",
                    // but myaddress.area keeps only "A Rd".
                    TextViewArea.setText("Area : "+line[0]+(line.length>1 ? ","+line[1] : ""));
                    // On this path km and id are never set on myaddress.
                    myaddress =new MyAddress();
                    myaddress.setArea(line[0]);
                    myaddress.setCountry(address.getCountryName());
                    myaddress.setState(address.getAdminArea());
                    myaddress.setRegion(address.getLocality());
                    myaddress.setLatitude(lat);
                    myaddress.setLongitude(lng);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(vv.getContext());
                    dialog.setMessage("Area : "+myaddress.getArea()+" is not register in Cart Route \n Please Register this Area in the Cart Route Application");
                    dialog.setCancelable(false);
                    // The dialog cannot be cancelled, so the user has to choose one of its
                    // buttons. Registering finishes the host and opens AreaRegister with the
                    // locally built address.
                    dialog.setPositiveButton("Register Area", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getActivity().finish();
                            Intent intent=new Intent(getContext(),AreaRegister.class);
                            intent.putExtra("tag","register");
                            intent.putExtra("address",myaddress);
                            startActivity(intent);
                        }
                    });
                    // This button has an empty label; pressing it finishes the host activity.
                    dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getActivity().finish();
                        }
                    });
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                }else{
                    try{
                        // Every value is read as a string, and km and id are parsed from it, e.g.
                        // "2.5" becomes 2.5f. A missing key throws at that point. Because
                        // myaddress is created before km and id are read, a reply without them
                        // still leaves an area set on myaddress.
                        JSONObject json=new JSONObject(response);
                        textView1.setText("Country : "+json.getString("country")+"\nState : "+json.getString("state")+" Region : "+
                                json.getString("region"));
                        TextViewArea.setText("Area : "+json.getString("area"));
                        myaddress =new MyAddress();
                        myaddress.setArea(json.getString("area"));
                        myaddress.setCountry(json.getString("country"));
                        myaddress.setState(json.getString("state"));
                        myaddress.setRegion(json.getString("region"));
                        myaddress.setLatitude(lat);
                        myaddress.setLongitude(lng);
                        myaddress.setKm(Float.parseFloat(json.getString("km")));
                        myaddress.setId(Integer.parseInt(json.getString("id")));
                    }catch (Exception e){mapView.getMapAsync(DashFragment.this);}
                }
                // Every reply requests the map again. Each onMapReady run adds another "You Are
                // Here" marker without removing the earlier ones.
                mapView.getMapAsync(DashFragment.this);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no server reply, the labels and myaddress come from the geocoder alone. Id
                // 0 is what LoadData will then send as areaid. If address is null, the catch
                // leaves myaddress unchanged.
                try{
                    textView1.setText("Country : "+address.getCountryName()+"\nState : "+address.getAdminArea()+" Region : "+
                            address.getLocality());
                    String[] line=address.getAddressLine(0).split(",");
                    TextViewArea.setText("Area : "+line[0]+(line.length>1 ? ","+line[1] : ""));
                    myaddress =new MyAddress();
                    myaddress.setArea(line[0]);
                    myaddress.setCountry(address.getCountryName());
                    myaddress.setState(address.getAdminArea());
                    myaddress.setRegion(address.getLocality());
                    myaddress.setLatitude(lat);
                    myaddress.setLongitude(lng);
                    myaddress.setKm(0);
                    myaddress.setId(0);
                }catch (Exception e){

                }
               mapView.getMapAsync(DashFragment.this);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                // Names are upper-cased before sending, and a name the geocoder lacks is sent
                // empty; a null address throws here and the request is not sent.
                map.put("country",Utility.upper(address.getCountryName()));
                map.put("state",Utility.upper(address.getAdminArea()));
                map.put("region",Utility.upper(address.getLocality()));
                // Coordinates are sent through string concatenation, e.g. 28.0 becomes "28.0".
                map.put("latitude",""+lat);
                map.put("longitude",""+lng);
                // user must be set here; a null user throws while Volley builds the request body.
                map.put("userid",""+user.getId());
                return map;
            }
        };
        // The first attempt times out after 2500 ms; Volley allows one retry, and with multiplier
        // 1 its timeout grows to 5000 ms.
        areacheckrequest.setRetryPolicy(new DefaultRetryPolicy(2500,1,1f));
        requestQueue.add(areacheckrequest);
        // Volley.newRequestQueue already starts the queue; start() stops and restarts its
        // dispatchers.
        requestQueue.start();
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }
    /**
     * Offers a switch between normal and satellite map types. Each button acts only when the map
     * currently shows the other type, so choosing the type already shown changes nothing.
     */
    @Override
    public void onMapLongClick(LatLng latLng) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Map View");
        builder.setPositiveButton("Satellite View", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(gmap.getMapType()== GoogleMap.MAP_TYPE_NORMAL){
                    gmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            }
        });
        builder.setNegativeButton("Normal View", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(gmap.getMapType()== GoogleMap.MAP_TYPE_SATELLITE){
                    gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // Stored so that AddMarkers and the map-type dialog can draw on the same map; this
            // method runs again on every getMapAsync call.
            gmap=googleMap;
            gmap.setOnMapLongClickListener(this);
            gmap.setOnMapClickListener(this);
            gmap.setOnMarkerClickListener(this);
            gmap.setOnInfoWindowClickListener(this);

            int permission = ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);

            // The blue my-location dot and its button only work when permission was granted; the
            // button setting below has no effect without the layer.
            if (permission == PackageManager.PERMISSION_GRANTED) {
                gmap.setMyLocationEnabled(true);
            }
            UiSettings uiSettings = gmap.getUiSettings();
            uiSettings.setIndoorLevelPickerEnabled(true);
            uiSettings.setMyLocationButtonEnabled(true);
            uiSettings.setMapToolbarEnabled(true);
            uiSettings.setCompassEnabled(true);
            uiSettings.setZoomControlsEnabled(true);
            // Add a marker at the current position and move the camera.
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title("You Are Here");
            // The snippet shows the first two comma parts of the geocoded address, or the whole
            // line when it has no comma; without an address the catch skips the marker.
            String[] line=address.getAddressLine(0).split(",");
            markerOptions.snippet(line.length>1 ? line[0] + " : " + line[1] : line[0]);
            LatLng latLng = new LatLng(lat, lng);

            markerOptions.position(latLng);

            Marker marker = gmap.addMarker(markerOptions);
            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
            marker.showInfoWindow();

            // Both calls centre on lat and lng at zoom 15, so the camera ends there whether or not
            // the animation finishes.
            gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }catch (Exception e){}
    }

    /**
     * Fetches the outlets for myaddress's area id and the current coordinates, then draws them
     * with AddMarkers. myaddress must be set before this runs, and gmap must be ready before the
     * reply arrives. The loading dialog is dismissed on every reply and on every error.
     */
    public void LoadData(){
        outletList=new ArrayList<>();
        pd.show();
        final RequestQueue requestQueue= Volley.newRequestQueue(getContext());
        Utility.stopWhenDone(requestQueue);
        StringRequest outletsearchrequest =new StringRequest(Request.Method.POST, Utility.OUTLETSHOW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonobj=new JSONObject(response);
                    JSONArray array=jsonobj.getJSONArray("data");
                    for(int i=0;i<array.length();i++){
                        JSONObject object=array.getJSONObject(i);
                        OutletList outlet=new OutletList();
                        outlet.setId(Integer.parseInt(object.getString("id")));
                        outlet.setName(object.getString("name"));
                        outlet.setAddress(object.getString("address"));
                        // The server sends only a picture name, and the outlet stores the full
                        // path under Utility.GETOUTLETPICS.
                        outlet.setLastvisitpic(Utility.GETOUTLETPICS + object.getString("lastvisitpic"));
                        outlet.setContactperson(object.getString("contactperson"));
                        outlet.setContact(object.getString("contact"));
                        outlet.setPincode(object.getString("pincode"));
                        outlet.setGstno(object.getString("gstnumber"));
                        outlet.setOutlettype(object.getString("outlettype"));
                        // Required fields are parsed without their own try. One missing key or bad
                        // number in any row aborts the whole list: the outer catch shows a toast
                        // and draws no markers, not even for rows that parsed cleanly.
                        outlet.setRouteid(Integer.parseInt(object.getString("routeid")));
                        outlet.setStreet(object.getString("street"));
                        outlet.setLocality(object.getString("locality"));
                        outlet.setCity(object.getString("city"));
                        outlet.setState(object.getString("state"));
                        outlet.setLatitude(Double.parseDouble(object.getString("latitude")));
                        outlet.setLongitude(Double.parseDouble(object.getString("longitude")));
                        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                        // Only the first ten characters, the yyyy-MM-dd part, are parsed, so a
                        // trailing time part is dropped. A value shorter than ten characters
                        // throws and aborts the list.
                        outlet.setVisitdate( simpleDateFormat.parse(object.getString("lastvisit").substring(0,10)));
                        outlet.setCreationdate( simpleDateFormat.parse(object.getString("creationdate").substring(0,10)));
                        outlet.setUserid(Integer.parseInt(object.getString("createdby")));
                        // These fields are optional. competitor_presense falls back to "", and an
                        // id that is missing or not a number is simply left unset.
                        try{
                            outlet.setCompetitor_presense(
                                    object.getString("competitor_presense"));
                        }catch (Exception e){ outlet.setCompetitor_presense(""); }
                        try{
                            outlet.setDistributorid(Integer.parseInt(object.getString("distributorid")));
                        }catch (Exception e){}
                        try{
                            outlet.setSalesmanagerid(Integer.parseInt(object.getString("salesmanagerid")));
                        }catch (Exception e){}
                        try{
                            outlet.setRsmid(Integer.parseInt(object.getString("rsmid")));
                        }catch (Exception e){}
                        try{
                            outlet.setAreaid(Integer.parseInt(object.getString("areaid")));
                        }catch (Exception e){}
                        outletList.add(outlet);
                    }
                    // The markers go onto gmap, which is set only once onMapReady has run.
                    AddMarkers();
                    pd.dismiss(); return;
                }catch (Exception e) { pd.dismiss();
                    Toast.makeText(vv.getContext(),"Exception "+e,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error closes the dialog without telling the user and leaves outletList
                // empty.
                pd.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                // An area id of 0 is sent when myaddress came from the area check's error
                // fallback.
                map.put("areaid",""+myaddress.getId());
                map.put("lat",""+lat);
                map.put("lng",""+lng);
                return map;
            }
        };

        // No retry policy is set here, so this request uses Volley's default timeout and retries.
        requestQueue.add(outletsearchrequest);
        requestQueue.start();
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
       // Returning false keeps the map's default handling: the marker's info window opens and the
       // camera moves to it.
       return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        try {
            OutletList outlet=(OutletList) marker.getTag();
            if(outlet==null){} else {
                Intent intent =new Intent(getContext(), ViewOldOutletActivity.class);
                intent.putExtra("myaddress",myaddress);
                intent.putExtra("lat",""+lat);
                intent.putExtra("lng",""+lng);
                intent.putExtra("outlet",outlet);
                startActivity(intent);
            }
        }catch (Exception e){}
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // MapView draws nothing unless the host passes its lifecycle on, so each of these methods
        // forwards the matching call.
        mapView.onStart();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();
    }
    public void onStop()
    {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
    /**
     * Uses the static flag on LocationMonitoringService, as onCreateView does, so that every
     * DashFragment sees the same state of the service.
     */
    public void StartService()
    {
        if (!LocationMonitoringService.mStartedService) {
            getActivity().startService(new Intent(getActivity(), LocationMonitoringService.class));
            LocationMonitoringService.mStartedService=true;
        }
    }

    /**
     * Both callers, onCreateView and canUserTrace, catch exceptions. If the fragment is detached
     * when a reply arrives, getActivity() returns null and the throw lands in an ignored catch.
     */
    public void StopService()
    {
        if (LocationMonitoringService.mStartedService) {
            getActivity().stopService(new Intent(getActivity(), LocationMonitoringService.class));
            LocationMonitoringService.mStartedService=false;
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Asks the server whether this user may be traced; "trace" sets canTrace and starts the
     * service, any other reply clears it and stops the service, and an error leaves both unchanged.
     */
    private void canUserTrace(){
        final RequestQueue requestQueue= Volley.newRequestQueue(getContext());
        Utility.stopWhenDone(requestQueue);
        StringRequest tracerequest =new StringRequest(Request.Method.POST, Utility.USERCANTRACE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is trimmed and compared without case, so " TRACE\n" also counts as
                // "trace".
                if(response.toString().trim().equalsIgnoreCase("trace")){
                    try{
                        canTrace=true;
                        StartService();
                    }catch (Exception e){}
                }else {
                    canTrace=false;
                    try{
                        StopService();
                    }catch (Exception e){}}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                // Needs a non-null user. onCreateView calls this method even after starting
                // LoginActivity for a missing user.
                map.put("userid",""+user.getId());
                return map;
            }
        };
        // Uses the same 2500 ms, one-retry policy as the area check.
        tracerequest.setRetryPolicy(new DefaultRetryPolicy(2500,1,1f));
        requestQueue.add(tracerequest);
        requestQueue.start();
    }
}

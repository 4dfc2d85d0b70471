/*
 * Shows a signed-in user's outlet visit activity as a searchable list and as a route on a map. On
 * view creation it loads the stored user, or sends them to login. It then asks the fused location
 * client for the last known position and posts the user id to the outlet-visit endpoint. The
 * response fills listHeader, which is sorted and bound to the adapter, and only then starts the
 * asynchronous map load. onMapReady marks the current position and calls AddMarkers, which draws
 * the route and totals its distance and time. lat, lng, listHeader, gmap and computedistance are
 * fields shared between these callbacks.
 */
package com.drarera.app.tce.cartrouteapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.other.ArrayListAdapter;
import com.drarera.app.tce.cartrouteapp.other.OutletList;
import com.drarera.app.tce.cartrouteapp.other.User;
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
import com.google.android.gms.maps.model.ButtCap;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.effects.SlideInEffect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * onMapReady registers this fragment for map clicks, long clicks, marker clicks and info-window
 * clicks. Only the long click has its own handling; onMarkerClick returns false so the map keeps
 * its default marker behaviour.
 */
public class TodayActivityFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    HashMap<OutletList, String> listChild;
    List<OutletList> listHeader, stockistList;
    ProgressDialog pd = null;
    ArrayListAdapter listAdapter;
    User user;
    JazzyListView ListView1;
    String str_lat, str_lng, key, straddress;
    MapView mapView;
    View vv;
    GoogleMap gmap;
    MyAddress myaddress = null;
    Geocoder geocoder;
    Address address = null;
    TextView txtDistance, txtTime, btnShow;
    /**
     * lat and lng are the fallback position for the "You Are Here" marker until GetLocation's
     * callback replaces them. computedistance accumulates route length in metres in AddMarkers.
     */
    double lat = 28.0, lng = 77.0, computedistance = 0;
    EditText txtSearch;
    ProgressBar progressBar;
    SlidingUpPanelLayout slideupPanelLayout;

    FusedLocationProviderClient client;
    LocationRequest locationRequest;

    private OnFragmentInteractionListener mListener;

    public TodayActivityFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TodayActivityFragment.
     */
    public static TodayActivityFragment newInstance(String param1, String param2) {
        // param1 is later shown as the activity title in onCreateView.
        TodayActivityFragment fragment = new TodayActivityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the user saved as JSON under key "User" in the private "UserPref" preferences. If the
     * key is absent, user keeps its previous value, which is null on a fresh fragment, and
     * onCreateView treats that as signed out.
     */
    private void GetUser(){
         SharedPreferences pref1=getActivity().getSharedPreferences("UserPref",Context.MODE_PRIVATE);
        if(pref1.contains("User")) {
            String json = pref1.getString("User", "");
            Gson gson = new Gson();
             user = gson.fromJson(json, User.class);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vv = inflater.inflate(R.layout.fragment_today_activity, container, false);
        getActivity().setTitle(mParam1);
        mapView = (MapView) vv.findViewById(R.id.mapview1);
        // The MapView must receive the fragment's lifecycle calls itself, starting with onCreate
        // here; the lifecycle overrides below forward start, resume, pause and stop.
        mapView.onCreate(savedInstanceState);

        ListView1 = (JazzyListView) vv.findViewById(R.id.activityListView1);
        ListView1.setTransitionEffect(new SlideInEffect());
        txtSearch=(EditText)vv.findViewById(R.id.txtSearch);
        txtDistance = (TextView) vv.findViewById(R.id.txtdistance);
        txtTime=(TextView)vv.findViewById(R.id.txtTime);
        slideupPanelLayout=(SlidingUpPanelLayout)vv.findViewById(R.id.sliding_panel);
        GetUser();
        // Without a stored user the fragment opens LoginActivity, finishes the host activity and
        // returns the bare view. Location lookup, the list request and the listeners are then
        // never set up. This is what lets getParams in prepareListData read user without a null
        // check.
        if(user==null){
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
            return vv;
        }
        // GetLocation's callback uses the geocoder, so it must exist before GetLocation is called.
        geocoder = new Geocoder(getContext());
        locationRequest=new LocationRequest();
        // These settings configure locationRequest, but GetLocation only reads the last known
        // location through getLastLocation.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5);

        client= LocationServices.getFusedLocationProviderClient(getActivity());
        // The lookup is asynchronous, so lat and lng may still hold their defaults when the map
        // later becomes ready.
        GetLocation();
        // The dialog is non-cancelable so the user waits for the outlet request. It must be built
        // before prepareListData, which shows it at once, and each response path there dismisses
        // it.
        pd=new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setTitle("Loading");
        pd.setMessage("Loading...");
        prepareListData();
        //------------Listeners--------------

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // the adapter exists only after the list has loaded
                if (listAdapter == null) {
                    return;
                }
                // Filtering runs on every keystroke with the whole current text, and
                // notifyDataSetChanged redraws the list from the adapter's filtered result.
                listAdapter.filter(txtSearch.getText().toString());
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        slideupPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
            }
        });

        return vv;
    }

    /**
     * Without fine location permission nothing is requested and lat, lng and address stay as they
     * were.
     */
    private void GetLocation(){
        int permission= ActivityCompat.checkSelfPermission(getContext(),android.Manifest.permission.ACCESS_FINE_LOCATION);
        if(permission==PackageManager.PERMISSION_GRANTED){
            client.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // getLastLocation can succeed with null when the device has no cached fix, in
                    // which case the fields are left unchanged.
                    if(location!=null){
                        str_lat=String.valueOf(location.getLatitude());
                        str_lng=String.valueOf(location.getLongitude());
                        lat = Double.parseDouble(str_lat);
                        lng = Double.parseDouble(str_lng);
                        try {
                            // Only the first reverse-geocoding match is kept in address. An empty
                            // result makes get(0) throw, and that or any geocoder failure is
                            // ignored, leaving address as it was.
                            List<Address> myaddresslist=geocoder.getFromLocation(lat,lng,1);
                            address=myaddresslist.get(0);
                        } catch (Exception ex) {

                        }
                    }
                }
            }).addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            }) ;
        }
    }
    /**
     * Parses both times as HH:mm:ss on the same day and formats stop minus start as
     * hours:minutes:seconds without zero padding. For example "09:00:00" to "17:30:15" differs by
     * 30,615,000 ms, giving "8:30:15". If stop is earlier the difference is negative and Java's
     * remainder keeps the sign, so "10:00:00" to "09:00:00" gives "-1:0:0". A null or unparsable
     * time shows a toast and returns the empty string.
     */
    public String calculateTime(String dateStart, String dateStop) {

        //HH converts hour in 24 hours format (0-23)
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");

        Date date1 = null;
        Date date2 = null;
        String f="";
        try {
            date1 = format.parse(dateStart);
            date2 = format.parse(dateStop);

            long difference = date2.getTime() - date1.getTime();

            Log.v("Data1", ""+date1.getTime());
            Log.v("Data2", ""+date2.getTime());

            int hoursint = (int) (difference / (1000 * 60 * 60) % 24);
            int minint = (int) (difference / (1000 * 60)) % 60;
            int secint = (int) (difference / 1000 % 60);

            f = hoursint + ":" + minint + ":" + secint;

        } catch (Exception e) {
            Toast.makeText(getContext(),"Exception "+e,Toast.LENGTH_SHORT).show();
            Log.e("Error","Exception "+e);
        }
        return f;

    }

/**
 * Draws the route over consecutive pairs of the sorted outlets, then sets the time and distance
 * labels. It needs gmap set and listHeader filled, which holds when onMapReady calls it. For n
 * outlets the loop makes n-1 red segments. With exactly two outlets only the first-pair branch
 * runs, so no "Start Point" marker is added.
 */
public void AddMarkers(){
    //sorting listheader
    Collections.sort(listHeader,new OutletList());
     // The loop stops at size-1 because each step also reads the next entry; with zero or one
     // outlet the body never runs.
     for(int i=0;i<listHeader.size()-1;i++){
        OutletList list1=listHeader.get(i);
         double lat1=list1.getLatitude();
         double lng1=list1.getLongitude();
        LatLng origin = new LatLng(lat1, lng1);
        // list1 now points at the next outlet. The first-pair and middle branches re-fetch entry i
        // for their marker, while the last-pair branch labels its marker from this next outlet.
        list1=listHeader.get(i+1);
         lat1=list1.getLatitude();
         lng1=list1.getLongitude();
        LatLng destination = new LatLng(lat1, lng1);
         // SphericalUtil gives the great-circle length of this segment in metres, which is added
         // to the running total.
         computedistance= computedistance + SphericalUtil.computeDistanceBetween(origin, destination);
        if(i==0){
            // First pair: the first sorted outlet gets the "End Point" marker, with its name
            // prefixed to the snippet, and its segment starts with a round cap.
            MarkerOptions markerOptions1 = new MarkerOptions();
            list1=listHeader.get(i);
            markerOptions1.title("End Point");
            markerOptions1.snippet(list1.getName()+"Address "+list1.getAddress()+"("+list1.getOutlettype()+")");
            markerOptions1.position(origin);
            Marker m=gmap.addMarker(markerOptions1);
            m.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.stop_marker)));
            m.showInfoWindow();

            gmap.addPolyline(new PolylineOptions()
                    .jointType(JointType.DEFAULT)
                    .add(origin,destination)
                    .startCap(new RoundCap())
                    .width(5)
                    .color(Color.RED)).setVisible(true);

        }else if(i==listHeader.size()-2){
            // Last pair: the segment to the final outlet ends in a butt cap, and that outlet gets
            // the "Start Point" marker with the start icon.
            gmap.addPolyline(new PolylineOptions()
                    .jointType(JointType.DEFAULT)
                    .add(origin,destination)
                    .endCap(new ButtCap())
                    .width(5)
                    .color(Color.RED));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title("Start Point");
            markerOptions.snippet(list1.getName()+"Address "+list1.getAddress()+"("+list1.getOutlettype()+")");
            markerOptions.position(destination);
            Marker m=gmap.addMarker(markerOptions);
            m.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.start_marker)));
        }else{
            //add marker
            MarkerOptions markerOptions = new MarkerOptions();
            // Middle pairs mark only their first outlet, with a flag icon titled by its name, and
            // draw a segment with default caps.
            list1=listHeader.get(i);
            markerOptions.title(list1.getName());
            markerOptions.snippet("Address "+list1.getAddress()+"("+list1.getOutlettype()+")");
            markerOptions.position(origin);
            Marker m=gmap.addMarker(markerOptions);
           m.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.flag_marker)));
            m.showInfoWindow();

            gmap.addPolyline(new PolylineOptions()
                    .jointType(JointType.DEFAULT)
                    .add(origin,destination)
                    .width(5)
                    .color(Color.RED));
        }

         // lat1 and lng1 hold the pair's second outlet here, so after the loop the camera rests at
         // zoom 15 on the last outlet.
         gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat1,lng1),15));
        gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat1,lng1),15));
    }
    // Elapsed time runs from the last sorted entry's activity time, which prepareListData stores
    // in state, to the first entry's. With an empty list get(-1) throws, and onMapReady reports
    // that as No Data Found. With a single timed entry the label shows "0:0:0".
    txtTime.setText(""+calculateTime(listHeader.get(listHeader.size()-1).getState(),listHeader.get(0).getState()));
    // Metres become kilometres rounded to two decimals. For example 12,345.6 m gives 12.3456,
    // times 100 is 1,234.56, which rounds to 1,235 and divides back to "12.35 KM".
    txtDistance.setText(""+Math.round((computedistance/1000)*100.0)/100.0F+" KM");

}



    /**
     * The uri reaches the host activity only if onAttach found that it implements the listener;
     * otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        mapView.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onMapClick(LatLng latLng) {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {
        // Offers a choice of map type. Each button switches only from the other of the two types,
        // so picking the current type, or any map type other than normal or satellite, leaves it
        // unchanged.
        AlertDialog.Builder builder = new AlertDialog.Builder(vv.getContext());
        builder.setTitle("Map View");
        builder.setPositiveButton("Satellite View", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(gmap.getMapType()==GoogleMap.MAP_TYPE_NORMAL){
                    gmap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
            }
        });
        builder.setNegativeButton("Normal View", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if(gmap.getMapType()==GoogleMap.MAP_TYPE_SATELLITE){
                    gmap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
            }
        });
        builder.show();
    }

    /**
     * Runs once the getMapAsync call in prepareListData's success path completes, so listHeader is
     * already filled and sorted when AddMarkers runs.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            gmap=googleMap;
            gmap.setOnMapLongClickListener(this);
            gmap.setOnMapClickListener(this);
            gmap.setOnMarkerClickListener(this);
            gmap.setOnInfoWindowClickListener(this);
            int permission= ActivityCompat.checkSelfPermission(getContext(),android.Manifest.permission.ACCESS_FINE_LOCATION);
            if(permission==PackageManager.PERMISSION_GRANTED) {
                gmap.setMyLocationEnabled(true);
            }

            UiSettings settings = gmap.getUiSettings();
            settings.setIndoorLevelPickerEnabled(true);
            settings.setMyLocationButtonEnabled(true);
            settings.setMapToolbarEnabled(true);
            settings.setCompassEnabled(true);
            settings.setZoomControlsEnabled(true);

            //location add
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title("You Are Here");
            // Uses whatever lat and lng hold now: the last known fix if GetLocation's callback has
            // already run, otherwise the field defaults.
            LatLng origin = new LatLng(lat, lng);
            markerOptions.position(origin);
            Marker m=gmap.addMarker(markerOptions);
            m.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
            m.showInfoWindow();
             gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng),15));
            gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat,lng),15));
            // Any exception from here on, including AddMarkers on an empty list, is caught below
            // and shown as No Data Found. Anything already drawn stays on the map.
            AddMarkers();
        }catch (Exception ex){
            Toast.makeText(getContext(),"No Data Found",Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fetches the user's outlet visit entries with a single POST. On success it fills listHeader,
     * binds the adapter and starts the map load. listHeader is replaced with a new empty list
     * before the request, so only entries from the latest response are shown. Each call builds its
     * own queue.
     */
    private void prepareListData() {
        listHeader=new ArrayList<>();
         pd.show();
        RequestQueue queue = Volley.newRequestQueue(getContext());
        // The finish listener is registered before the request is added, so the queue stops after
        // its only request ends, whether it succeeded or failed.
        Utility.stopWhenDone(queue);
        StringRequest request=new StringRequest(Request.Method.POST, Utility.OUTLETVISITSHOW,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj=new JSONObject(response);
                            JSONArray array= obj.getJSONArray("data");
                            for(int i=0;i<array.length();i++){
                                JSONObject jsonobj=array.getJSONObject(i);
                                OutletList list=new OutletList();
                                // id, name, address, lastvisitpic, contactperson, contact,
                                // latitude, longitude and activitytype are required. A missing
                                // key, or a non-numeric id or coordinate, throws to the outer
                                // catch, which abandons the rest of the response with No Data
                                // Found. In that case no adapter or map is set.
                                list.setId(Integer.parseInt(jsonobj.getString("id")));
                                list.setName(jsonobj.getString("name"));
                                list.setAddress(jsonobj.getString("address"));
                                list.setLastvisitpic(jsonobj.getString("lastvisitpic"));
                                list.setContactperson(jsonobj.getString("contactperson"));
                                list.setContact(jsonobj.getString("contact"));
                                list.setLatitude(Double.parseDouble(jsonobj.getString("latitude")));
                                list.setLongitude(Double.parseDouble(jsonobj.getString("longitude")));
                                try{
                                    // outlettype is optional and falls back to "NA", which shows
                                    // in the marker snippets as "(NA)".
                                    list.setOutlettype(jsonobj.getString("outlettype"));
                                }catch (Exception ex){
                                    list.setOutlettype("NA");
                                }
                                // The activity type is kept in the locality field and the activity
                                // time in the state field; AddMarkers reads state back as the time
                                // for calculateTime.
                                list.setLocality(jsonobj.getString("activitytype"));
                                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
                                try{
                                    // Dates are parsed as yyyy-MM-dd; a missing or malformed date
                                    // leaves visitdate unset rather than dropping the entry.
                                    Date d=simpleDateFormat.parse(jsonobj.getString("activitydate"));
                                    list.setVisitdate(d);
                                }catch (Exception ex){

                                }
                                try{
                                    list.setState(jsonobj.getString("activitytime"));
                                }catch (Exception ex){

                                }
                                listHeader.add(list);
                            }
                            pd.dismiss();
                            // Sorting with the same OutletList comparator that AddMarkers uses
                            // keeps the list order and the route order the same.
                            Collections.sort(listHeader,new OutletList());
                            listAdapter = new ArrayListAdapter(getContext(), listHeader);
                            ListView1.setAdapter(listAdapter);
                            // The map is requested only after the data is in place, because
                            // onMapReady draws from listHeader straight away.
                            mapView.getMapAsync(TodayActivityFragment.this);
                        }catch (Exception ex){
                            Log.e("Exception ",""+ex);
                            Toast.makeText(vv.getContext(),"No Data Found",Toast.LENGTH_SHORT).show();
                            pd.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached once the retries are used up, or on an HTTP error. The dialog is
                // dismissed and the list keeps no entries.
                Toast.makeText(vv.getContext(),"Slow data connection please try again ",Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();
                // Sends the user id as the form field userid.
                params.put("userid",""+user.getId());
                return params;
            }
        };

        // Each attempt waits 3000 ms, with up to 2 retries and the default backoff multiplier
        // stretching the timeout between attempts.
        request.setRetryPolicy(new DefaultRetryPolicy(3000,2,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
        queue.start();
    }
}

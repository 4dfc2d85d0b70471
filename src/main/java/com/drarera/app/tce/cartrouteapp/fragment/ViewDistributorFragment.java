/*
 * Shows a searchable, expandable list of distributors fetched from the server and lets the user
 * visit, call or edit each one. onCreateView loads the saved user, starts an asynchronous
 * last-location lookup and then posts the list request right away. The location callback geocodes
 * the fix and posts an area check, which either fills myaddress or offers to register the area.
 * Both requests and all row buttons share the fields lat, lng, address and myaddress, which the
 * location path may update after the list request was built. The search box filters the adapter
 * only once the list response has created it.
 */
package com.drarera.app.tce.cartrouteapp.fragment;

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
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.AreaRegister;
import com.drarera.app.tce.cartrouteapp.DistributorActivity;
import com.drarera.app.tce.cartrouteapp.LoginActivity;
import com.drarera.app.tce.cartrouteapp.MyAddress;
import com.drarera.app.tce.cartrouteapp.R;
import com.drarera.app.tce.cartrouteapp.Utility;
import com.drarera.app.tce.cartrouteapp.ViewOldOutletActivity;
import com.drarera.app.tce.cartrouteapp.other.ExpandableListAdapter;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDistributorFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; dialogs and toasts in the request callbacks take their
     * context from it.
     */
    View vv;

    /**
     * Logged-in user read from shared preferences by GetUser; its id is sent with the area check.
     */
    User user;

    ProgressDialog pd=null;
    Geocoder geocoder;

    /**
     * Geocoder result for the current fix, set only when GetLocation finds a location and at least
     * one address.
     */
    Address address=null;

    /**
     * Area record passed in through the arguments and replaced by CheckLocation once the server
     * answers; the list request reads its region and every launched screen receives it.
     */
    MyAddress myaddress=null;

    /**
     * Set in onAttach only when the host activity implements this listener type, and cleared in
     * onDetach.
     */
    private ViewStockistFragment.OnFragmentInteractionListener mListener;

    /**
     * Each header outlet maps to an empty string, giving every group one child row that holds the
     * action buttons.
     */
    private HashMap<OutletList, String> listChild;
    private List<OutletList> listHeader;
    ExpandableListAdapter listAdapter;

    String key;

    EditText txtSearch;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    ProgressBar progressBar;
    ExpandableListView expandableListView1;

    /**
     * Latitude and longitude of the last known fix; they stay 0 until the location callback runs.
     */
    double lat=0,lng=0;

    String straddress;

    FusedLocationProviderClient client;


    GoogleMap gmap;
    LocationRequest locationRequest;

    String str_lat,str_lng;

    List<OutletList> stockistList;



    public ViewDistributorFragment() {
    }



    /**
     * Packs the title, the second parameter and the serializable area into the arguments Bundle
     * that onCreate unpacks.
     */
    public static ViewDistributorFragment newInstance(String param1, String param2,MyAddress address) {
        ViewDistributorFragment fragment = new ViewDistributorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putSerializable("address",address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            // The area is read back under the same "address" key newInstance used; it stays null
            // when none was passed.
            myaddress= (MyAddress) getArguments().get("address");

        }
    }

    /**
     * Parses the JSON stored under "User" in the private "UserPref" preferences with Gson; when
     * the key is absent, user keeps its previous value.
     */
    private void GetUser() {
        SharedPreferences pref=getActivity().getSharedPreferences(
                "UserPref", getActivity().MODE_PRIVATE);

        if(pref.contains("User"))
        {
            String result = pref.getString("User", "");
            Gson gson=new Gson();
            user=gson.fromJson(result,User.class);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        vv = inflater.inflate(R.layout.fragment_view_distributor, container, false);

        // The first argument serves as the activity title.
        getActivity().setTitle(mParam1);
        GetUser();
        // Without a saved user this starts login, finishes the activity and sets up nothing more.
        if(user==null)
        {
            startActivity(new Intent(getActivity(),LoginActivity.class));
            getActivity().finish();
            return vv;
        }

        geocoder=new Geocoder(getContext());

        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5);

        client = LocationServices.getFusedLocationProviderClient(getActivity());
        // GetLocation only starts an asynchronous lookup, so the list request below is built
        // before lat, lng or a server-side area exist.
        GetLocation();

        expandableListView1 = (ExpandableListView) vv.findViewById(R.id.expandableListView1);


        txtSearch=(EditText)vv.findViewById(R.id.txtSearch);

        // The dialog has to exist before prepareListData, which shows it at once; it is not
        // cancelable, so only the response or error handlers close it.
        pd=new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setTitle("Loading");
        pd.setMessage("Loading...");

        prepareListData();


        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // listAdapter is only set after the list request succeeds; until then there is
                // nothing to filter.
                if (listAdapter == null) {
                    return;
                }
                listAdapter.FilterData(s.toString());
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return vv;
    }

    /**
     * Opens the distributor form in "distributor" mode; it needs both the area record and the
     * geocoded address, otherwise it only shows a toast asking the user to wait.
     */
    private void registerDistributor() {
        if(myaddress != null && address != null)
        {
            Intent intent=new Intent(getContext(),DistributorActivity.class);
            intent.putExtra("myaddress",myaddress);
            intent.putExtra("address",address);
            intent.putExtra("lat",lat);
            intent.putExtra("lng",lng);
            intent.putExtra("type","distributor");
            startActivity(intent);
        }
        else
        {
            Toast.makeText(getActivity(),"Please Wait When Load the MAP",Toast.LENGTH_SHORT).show();
        }
    }

    private void GetLocation() {

        // Only fine location is checked; without it no lookup happens and lat, lng and address
        // stay unset.
        int permission = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);



        // The last-location lookup needs the location permission; storage alone is not enough.
        if (permission == PackageManager.PERMISSION_GRANTED) {
            client.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {



                     // getLastLocation can succeed with a null location when no fix is cached, in
                     // which case nothing is updated.
                     if (location != null)
                     {

                       str_lat = String.valueOf(location.getLatitude());
                       str_lng = String.valueOf(location.getLongitude());

                       // The coordinates pass through strings before being stored as doubles,
                       // which keeps the same values.
                       lat=Double.parseDouble(str_lat);
                       lng=Double.parseDouble(str_lng);
                       try {

                           // Asks for at most one address; an empty result makes get(0) throw, the
                           // catch swallows it and CheckLocation is not called.
                           List<Address> addresslist = geocoder.getFromLocation(lat, lng, 1);

                           address = addresslist.get(0);
                           CheckLocation();


                       }catch (Exception ex){

                       }
                     }

                }
            }).addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                }
            });
        }



    }

    /**
     * Posts the geocoded country, state, region, coordinates and user id to the area check. The
     * reply is either the text notregister or a JSON area record, and both paths rebuild myaddress
     * from scratch.
     */
    private void CheckLocation() {

        RequestQueue requestQueue= Volley.newRequestQueue(getContext());
        Utility.stopWhenDone(requestQueue);

        StringRequest request=new StringRequest(Request.Method.POST, Utility.AREACHECK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply is trimmed and compared ignoring case, so "NotRegister\n" also counts
                // as unregistered.
                if(response.toString().trim().equalsIgnoreCase("notregister"))
                {
                    myaddress=new MyAddress();
                    // The area name is the text before the first comma of the first address line;
                    // for "12 Main Road, Town" it becomes "12 Main Road".
                    myaddress.setArea(address.getAddressLine(0).split(",")[0]);
                    myaddress.setCountry(address.getCountryName());
                    myaddress.setState(address.getAdminArea());
                    myaddress.setRegion(address.getLocality());
                    myaddress.setLatitude(lat);
                    myaddress.setLongitude(lng);

                    AlertDialog.Builder dialog=new AlertDialog.Builder(vv.getContext());
                    dialog.setMessage("Area : "+myaddress.getArea()+" is not register in Cart Route \n Please Register this Area in the Cart Route Application");
                    // Register closes the current activity, then opens AreaRegister with tag
                    // "register" and the area built above.
                    dialog.setPositiveButton("Register Area", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Call Form to Register Area

                            getActivity().finish();
                            Intent intent=new Intent(getContext(), AreaRegister.class);
                            intent.putExtra("tag","register");
                            intent.putExtra("address",myaddress);
                            startActivity(intent);
                        }
                    });
                    // The negative button also finishes the activity, so the screen is not kept
                    // open for an unregistered area.
                    dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    try {
                        // A registered area takes its name, country, state, region, km and id from
                        // the reply, while the coordinates come from the device fix; id and km
                        // arrive as strings and are parsed. A missing key or bad number leaves
                        // myaddress partly filled, because the exception is swallowed.
                        JSONObject jsonObject=new JSONObject(response);
                        myaddress=new MyAddress();
                        myaddress.setArea(jsonObject.getString("area"));
                        myaddress.setCountry(jsonObject.getString("country"));
                        myaddress.setState(jsonObject.getString("state"));
                        myaddress.setRegion(jsonObject.getString("region"));
                        myaddress.setLatitude(lat);
                        myaddress.setLongitude(lng);
                        myaddress.setKm(Float.parseFloat(jsonObject.getString("km")));
                        myaddress.setId(Integer.parseInt(jsonObject.getString("id")));


                    }catch (Exception ex){

                    }
                }



            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String, String>();
                // Country, state and region are sent upper-cased; a field the geocoder result
                // lacks is sent empty.
                map.put("country", Utility.upper(address.getCountryName()));
                map.put("state",Utility.upper(address.getAdminArea()));
                map.put("region",Utility.upper(address.getLocality()));
                map.put("latitude",""+lat);
                map.put("longitude",""+lng);
                map.put("userid",""+user.getId());

                return map;
            }
        };


        // 2500 ms timeout, one retry and a backoff multiplier of 1, which Volley uses to double
        // the timeout for the retry: 2500 ms, then 5000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(2500,1,1));
        requestQueue.add(request);
        requestQueue.start();
    }



    /**
     * Forwards the uri to the host only when onAttach found a listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ViewStockistFragment.OnFragmentInteractionListener) {
            mListener = (ViewStockistFragment.OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Fetches the distributors for the current coordinates and region, turns each JSON record into
     * an OutletList, and only after the whole array parses builds the adapter and wires the row
     * buttons. Both lists are recreated first, so a repeat call starts from empty.
     */
    private void prepareListData() {
        listHeader = new ArrayList<OutletList>();
        listChild = new HashMap<OutletList, String>();

        pd.show();

        RequestQueue requestQueue= Volley.newRequestQueue(getContext());
        Utility.stopWhenDone(requestQueue);
        StringRequest request=new StringRequest(Request.Method.POST, Utility.DISTRIBUTORSHOW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // The reply must be an object whose "data" key holds the array; anything else
                    // falls to the outer catch, which only hides the dialog.
                    JSONArray jsonArray=jsonObject.getJSONArray("data");

                    for (int i=0;i<jsonArray.length();i++)
                    {
                        JSONObject jsonObject1=jsonArray.getJSONObject(i);
                        OutletList outletData = new OutletList();
                        try {
                            // These keys are required: one missing key or a non-numeric id stops
                            // the whole parse, so no adapter is set and the list stays empty. Some
                            // keys land in differently named fields, such as empid as contact
                            // person and email as competitor presence.
                            outletData.setId(Integer.parseInt(jsonObject1.getString("id")));
                            outletData.setName(jsonObject1.getString("name"));

                            outletData.setAddress(jsonObject1.getString("address"));

                            outletData.setLastvisitpic(jsonObject1.getString("image"));

                            outletData.setContactperson(jsonObject1.getString("empid"));

                            outletData.setContact(jsonObject1.getString("contact"));

                            outletData.setCompetitor_presense(jsonObject1.getString("email"));

                        }catch (Exception ex){

                            pd.dismiss();
                            return;
                        }




                        try {
                            // The pincode field holds "panno" and is optional, defaulting to an
                            // empty string.
                            outletData.setPincode(jsonObject1.getString("panno"));
                        }catch (Exception ex){
                            outletData.setPincode("");
                        }

                        try {
                            outletData.setGstno(jsonObject1.getString("gstno"));

                            // usertype must be present for this block to pass, yet the stored type
                            // ends up as DISTRIBUTOR; street and locality both take "locality".
                            outletData.setOutlettype(jsonObject1.getString("usertype"));
                            outletData.setOutlettype("DISTRIBUTOR");

                            outletData.setStreet(jsonObject1.getString("locality"));

                            outletData.setLocality(jsonObject1.getString("locality"));

                            outletData.setCity(jsonObject1.getString("city"));

                        }catch (Exception ex){

                            pd.dismiss();
                            return;
                        }



                        // Area, distributor and creator ids are optional; a missing or non-numeric
                        // value leaves the field unset without stopping the parse.
                        try {
                            outletData.setAreaid(Integer.parseInt(jsonObject1.getString("areaid")));
                        }catch (Exception ex){

                        }

                        try {
                            outletData.setDistributorid(Integer.parseInt(jsonObject1.getString("stockistid")));
                        }catch (Exception ex){

                        }

                        // State is required, like the earlier blocks.
                        try {
                            outletData.setState(jsonObject1.getString("state"));
                        }catch (Exception ex){

                            pd.dismiss();
                            return;
                        }

                        try {
                            // A missing or unparsable latitude falls back to 28.0, and the
                            // longitude below falls back to 77.0.
                            outletData.setLatitude(Double.parseDouble(jsonObject1.getString("latitude")));
                        }catch (Exception ex){
                            try {
                                outletData.setLatitude(Double.parseDouble("28.0"));
                            }catch (Exception ex1){
                                pd.dismiss();
                                return;
                            }
                        }

                        try {
                            outletData.setLongitude(Double.parseDouble(jsonObject1.getString("longitude")));
                        }catch (Exception ex){
                            try {
                                outletData.setLongitude(Double.parseDouble("77.0"));
                            }catch (Exception ex1){
                                pd.dismiss();
                                return;
                            }
                        }




                        try {
                            // Both dates keep only the first ten characters, which must match
                            // yyyy-MM-dd; a missing, short or malformed value just leaves that
                            // date unset.
                            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                String date = jsonObject1.getString("lastlogin").substring(0, 10);
                                Date cdate = dateFormat.parse(date);
                                outletData.setVisitdate(cdate);
                            }catch (Exception ex){

                            }

                            try {
                                String date = jsonObject1.getString("creationdate").substring(0, 10);
                                outletData.setCreationdate(dateFormat.parse(date));
                            }catch (Exception ex){

                            }

                        }catch (Exception ex){
                            pd.dismiss();
                            return;
                        }


                        try {
                            outletData.setUserid(Integer.parseInt(jsonObject1.getString("createdby")));
                        }catch (Exception ex){

                        }

                        try {

                            // The header list and the child map use the same OutletList object as
                            // key.
                            listHeader.add(outletData);
                            listChild.put(outletData, ""); // Header, Child data
                        }catch (Exception ex){
                            pd.dismiss();
                            return;
                        }




                    }

                    // The dialog closes and the adapter is built only after every record has
                    // parsed, so the search filter has nothing to work on before this point.
                    pd.dismiss();

                    listAdapter = new ExpandableListAdapter(getContext(), listHeader, listChild);

                    expandableListView1.setAdapter(listAdapter);

                    // Wire the visit, call and edit buttons of the expanded row
                    expandableListView1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        // Runs when the button row under a group is tapped. It rebinds the three
                        // button listeners on that row view each time and returns false, so the
                        // list still handles the click itself.
                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {



                            TextView txtVisit=v.findViewById(R.id.btnVisit);
                            txtVisit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    try {
                                        // The outlet is looked up through the adapter when the
                                        // button is pressed, using the group position captured
                                        // from the click.
                                        final OutletList outlet = (OutletList) listAdapter.getGroup(groupPosition);

                                        Intent intent = new Intent(getContext(), ViewOldOutletActivity.class);
                                        intent.putExtra("myaddress", myaddress);
                                        intent.putExtra("address", address);
                                        intent.putExtra("outlet", outlet);
                                        intent.putExtra("lat", lat);
                                        intent.putExtra("lng", lng);
                                        startActivity(intent);
                                    }catch (Exception ex){
                                        Toast.makeText(getContext(),"Error in Loading ",Toast.LENGTH_LONG).show();
                                    }

                                }
                            });




                            TextView txtCall=v.findViewById(R.id.btnCall);
                            // The call button dials the OutletList stored in its view tag by the
                            // adapter.
                            final OutletList tag= (OutletList) txtCall.getTag();
                            txtCall.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The number comes from the outlet's contact field, which
                                    // holds the "contact" key.
                                    Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tag.getContact()));
                                    startActivity(intent);
                                }
                            });

                            TextView txtEdit=v.findViewById(R.id.btnEdit);
                            txtEdit.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        // Edit reuses the distributor form with type "edit",
                                        // passing the selected outlet along with the current
                                        // location data; any failure is ignored silently.
                                        OutletList stockist= (OutletList) listAdapter.getGroup(groupPosition);
                                        Intent intent=new Intent(getContext(),DistributorActivity.class);
                                        intent.putExtra("myaddress",myaddress);
                                        intent.putExtra("address",address);
                                        intent.putExtra("outlet",stockist);
                                        intent.putExtra("lat",lat);
                                        intent.putExtra("lng",lng);
                                        intent.putExtra("type","edit");
                                        startActivity(intent);
                                    }catch (Exception ex){

                                    }
                                }
                            });



                            return false;
                        }
                    });


                }catch (Exception ex){
                    pd.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shown for any Volley error, including a timeout after the retries below run out.
                Toast.makeText(vv.getContext(),"Slow data connection please try again ",Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        }) {
            // Called when the request is sent, so it sends whatever lat and lng hold then, or 0 if
            // the location callback has not run. myaddress must not be null, because its region
            // goes in as "city".
            @Override
            protected Map<String, String> getParams()  {
                Map<String,String> map=new HashMap<String, String>();
                map.put("lat",""+lat);
                map.put("lng",""+lng);
                map.put("city",myaddress.getRegion());

                return map;
            }
        };


        // 3000 ms timeout, two retries and multiplier 1, so each retry doubles the timeout: 3000,
        // 6000, then 12000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(3000,2,1));
        requestQueue.add(request);
        requestQueue.start();




    }


}

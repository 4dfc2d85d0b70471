/*
 * Shows a searchable, expandable list of stockists fetched from the server for the current area,
 * and lets the user visit, call or edit each one. onCreateView first restores the saved User from
 * shared preferences and sends the user to login when none is stored; otherwise it asks the fused
 * location client for the last known position. That position is reverse-geocoded and checked
 * against registered areas by CheckLocation, and prepareListData then posts lat, lng and city to
 * fetch the list. The fields lat, lng, address and myaddress are shared by these callbacks and by
 * the intents that the row buttons start.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment hosting the stockist list; its arguments carry a title in param1 and an optional
 * MyAddress under "address", both set by newInstance.
 */
public class ViewStockistFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    List<OutletList> stockistList;
    EditText txtSearch;
    ProgressDialog pd=null;
    /**
     * Reverse-geocoded address of the device; stays null until GetLocation gets a position and the
     * geocoder returns at least one result.
     */
    Address address = null;
    /**
     * Area record passed to the list request and to child activities; it starts from the arguments
     * and is replaced by CheckLocation once the server answers.
     */
    MyAddress myaddress = null;
    /**
     * Device coordinates; they remain 0.0 until a last known location arrives, and the list
     * request sends them as they are in that case.
     */
    double lat=0.0,lng=0.0;
    Geocoder geocoder;
    LocationRequest locationRequest;
    FusedLocationProviderClient client;
    String str_lat,str_lng;
    String key;
    /**
     * User parsed from shared preferences by GetUser; its id goes into the area check request.
     */
    User user;
    private String mParam1;
    private String mParam2;
    View vv;
    private OnFragmentInteractionListener mListener;

    ProgressBar progressBar;
    ExpandableListView expandableListView1;
    /**
     * Built only when the list reply parses; the search watcher and the row buttons read it.
     */
    ExpandableListAdapter listAdapter;
    List<OutletList> listHeader;
    /**
     * Each stockist maps to an empty string, which gives every group one child row that holds the
     * action buttons.
     */
    HashMap<OutletList,
            String> listChild;
    GoogleMap gmap;
    String straddress;

    public ViewStockistFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ViewStockistFragment.
     */
    public static ViewStockistFragment newInstance(String param1, String param2,MyAddress address) {
        ViewStockistFragment fragment = new ViewStockistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // The address is stored as a Serializable so that onCreate can read it back with get and a
        // cast; a null address is allowed and leaves myaddress null until CheckLocation fills it.
        args.putSerializable("address",address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor, which leaves
        // mParam1, mParam2 and myaddress null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            myaddress=(MyAddress)getArguments().get("address");

        }
    }
    /**
     * Restores the logged-in User from the JSON stored under "User" in the private "UserPref"
     * preferences; when that key is missing, user keeps its current value, which on a fresh
     * fragment is null.
     */
    private void GetUser() {
        SharedPreferences prefs1 = getActivity().getSharedPreferences(
                "UserPref", getActivity().MODE_PRIVATE);
        String userjson = "";
        if (prefs1.contains("User")) {
            userjson = prefs1.getString("User", "");
            Gson g = new Gson();
            user = g.fromJson(userjson, User.class);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vv= inflater.inflate(R.layout.fragment_view_stockist, container, false);
        // The title comes from param1 and is null when no arguments were given.
        getActivity().setTitle(mParam1);

        GetUser();
        // Without a saved user the activity is finished and nothing more is set up.
        if(user==null)
        {
            Intent in=new Intent(getActivity(),LoginActivity.class);
            startActivity(in);
            getActivity().finish();
            return vv;
        }

        geocoder = new Geocoder(getContext());
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // setInterval takes milliseconds, so this asks for updates every 5 ms.
        locationRequest.setInterval(5);
        client = LocationServices.getFusedLocationProviderClient(getActivity());
        // GetLocation returns before any reply arrives; when permission is granted, the list load
        // is triggered from its callbacks.
        GetLocation();

        expandableListView1 =(ExpandableListView) vv.findViewById(R.id.expandableListView1);
        txtSearch=(EditText)vv.findViewById(R.id.txtSearch);


        // Created after GetLocation has started, which works because the location listeners run
        // later on the main thread; prepareListData shows this dialog and every reply path
        // dismisses it, and being non-cancelable it blocks the screen until then.
        pd=new ProgressDialog(getActivity());
        pd.setCancelable(false);
        pd.setTitle("Loading");
        pd.setMessage("Loading...");

        // GetLocation's reply loads the list with the real coordinates; without location
        // permission no reply comes, and the list loads at once.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            prepareListData();
        }

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // the adapter exists only after the list has loaded
                if (listAdapter == null) {
                    return;
                }
                // Filters on the whole current text at each change, then refreshes the list.
                listAdapter.FilterData(txtSearch.getText().toString());
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return vv;
    }

    /**
     * Opens DistributorActivity in "stockist" mode with the area, the geocoded address and the
     * coordinates; both myaddress and address must be set, otherwise only a waiting toast is
     * shown.
     */
    private void registerStockist() {
        if(myaddress!=null && address!=null)
        {
            Intent in=new Intent(getContext(),DistributorActivity.class);
            in.putExtra("myaddress",myaddress);
            in.putExtra("address",address);
            in.putExtra("lat",lat);
            in.putExtra("lng",lng);
            in.putExtra("type","stockist");
            startActivity(in);
        }else
        {
            Toast.makeText(getActivity(),"Please Wait When Load the MAP",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the last known position when fine location is granted and then calls prepareListData
     * whether the lookup succeeds, returns null or fails; without the permission it does nothing,
     * and onCreateView loads the list itself.
     */
    private void GetLocation() {
        int result = ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        // getLastLocation needs the location permission; storage alone is not enough.
        if (result == PackageManager.PERMISSION_GRANTED) {
            client.getLastLocation().addOnSuccessListener(getActivity(), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A null location skips geocoding and the area check, so the list loads with
                    // whatever lat, lng and myaddress already hold.
                    if (location != null) {
                        str_lat = String.valueOf(location.getLatitude());
                        str_lng = String.valueOf(location.getLongitude());
                        // The coordinates are kept both as text and as doubles; parsing gives back
                        // the same value the string was made from.
                        lat = Double.parseDouble(str_lat);
                        lng = Double.parseDouble(str_lng);
                        try {
                            // At most one result is requested; an empty list makes get(0) throw,
                            // and the catch swallows it, leaving address unchanged and skipping
                            // CheckLocation.
                            List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                            address = addresses.get(0);
                            // CheckLocation only starts a request; prepareListData below does not
                            // wait for its reply.
                            CheckLocation();

                        } catch (Exception ex) {

                        }


                    }
                    // Runs after the geocoding step for both null and non-null locations.
                    prepareListData();
                }
            }) .addOnFailureListener(getActivity(), new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    prepareListData();
                }
            });
        }
    }

    /**
     * Posts the geocoded country, state and region, plus the coordinates and the user id, to the
     * area-check URL. A plain "notregister" reply means the area is unknown: myaddress is rebuilt
     * from the geocoded address and a dialog offers registration. Any other reply is read as a
     * JSON object describing the registered area. Both address and user must be non-null, since
     * getParams reads them.
     */
    private void CheckLocation() {
        // A new queue is made for each call and handed to Utility.stopWhenDone before the request
        // is added.
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        Utility.stopWhenDone(requestQueue);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST, Utility.AREACHECK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The match is trimmed and case-insensitive, so " NotRegister\n" also
                        // matches.
                        if (response.toString().trim().equalsIgnoreCase("notregister")) {
                            myaddress = new MyAddress();

                            // The area is the text before the first comma of the first address
                            // line, so "12 Park Street, Ward 4, Town" gives "12 Park Street"; a
                            // line without commas is used whole.
                            myaddress.setArea(address.getAddressLine(0).split(",")[0]);
                            myaddress.setCountry(address.getCountryName());
                            myaddress.setState(address.getAdminArea());
                            myaddress.setRegion(address.getLocality());
                            myaddress.setLatitude(lat);
                            myaddress.setLongitude(lng);
                            AlertDialog.Builder dilog = new AlertDialog.Builder(vv.getContext());
                            dilog.setMessage("Area : " + myaddress.getArea() + " is not register in Cart Route \n Please Register this Area in the Cart Route Application");
                            dilog.setPositiveButton("Register Area", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    // Finishes the host activity before starting AreaRegister with
                                    // tag "register" and the built address, so going back does not
                                    // return to this list.
                                    getActivity().finish();
                                    Intent in = new Intent(getContext(), AreaRegister.class);
                                    in.putExtra("tag", "register");
                                    in.putExtra("address", myaddress);
                                    startActivity(in);

                                }
                            });
                            dilog.setNegativeButton("", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    // The negative button also finishes the host activity.
                                    getActivity().finish();

                                }
                            });
                            dilog.show();

                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // myaddress is replaced before parsing, so a missing or malformed
                                // field leaves it partly filled, with every field after the
                                // failure left at its default.
                                myaddress = new MyAddress();

                                myaddress.setArea(jsonObject.getString("area"));
                                myaddress.setCountry(jsonObject.getString("country"));
                                myaddress.setState(jsonObject.getString("state"));
                                myaddress.setRegion(jsonObject.getString("region"));
                                myaddress.setLatitude(lat);
                                myaddress.setLongitude(lng);
                                // km and id arrive as strings and are parsed here, so "2.5"
                                // becomes 2.5f; a non-numeric value throws into the silent catch.
                                myaddress.setKm(Float.parseFloat(jsonObject.getString("km")));
                                myaddress.setId(Integer.parseInt(jsonObject.getString("id")));

                            } catch (Exception e) {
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
                HashMap<String, String> map = new HashMap<String, String>();

                // Country, state and region pass through Utility.upper before sending; the
                // coordinates are sent as Java's default double text, so 12.5 becomes "12.5".
                map.put("country", Utility.upper(address.getCountryName()));
                map.put("state", Utility.upper(address.getAdminArea()));
                map.put("region", Utility.upper(address.getLocality()));
                map.put("latitude", lat + "");
                map.put("longitude", lng + "");
                map.put("userid", user.getId() + "");
                return map;
            }
        };

        // Uses a 2500 ms timeout with Volley's default retry count and backoff multiplier; with
        // those defaults of one retry and a multiplier of 1, the retry waits 5000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        requestQueue.start();
    }


    /**
     * Forwards a Uri to the host activity when it implements OnFragmentInteractionListener;
     * otherwise the call has no effect.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null, which
        // onButtonPressed tolerates.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so that the fragment keeps no reference to the old activity.
        mListener = null;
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
    /*
     * Preparing the list data
     */
    private void prepareListData() {
        // Each call starts fresh header and child collections, shows the progress dialog and posts
        // lat, lng and city to the stockist URL. The reply must be a JSON object with a "data"
        // array; each element becomes an OutletList of type "STOCKIST", and the adapter and click
        // handling are then rebuilt. getParams reads myaddress.getRegion(), so myaddress must be
        // set by the time Volley builds the request body.
        listHeader = new ArrayList<OutletList>();
        listChild = new HashMap<OutletList, String>();

        pd.show();
        RequestQueue requestQueue = Volley.newRequestQueue(getContext());
        Utility.stopWhenDone(requestQueue);
        StringRequest stringRequest = new StringRequest(StringRequest.Method.POST,
                Utility.STOCKISTSHOW,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray array =null;
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            array = jsonObject.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                OutletList out =new OutletList();
                                // The required fields are read with getString, so a missing one
                                // throws into the outer catch, which dismisses the dialog without
                                // building an adapter, and none of the rows read so far are shown.
                                out.setId(Integer.parseInt(obj.getString("id")));
                                out.setName(obj.getString("name"));
                                out.setAddress(obj.getString("address"));
                                out.setLastvisitpic(obj.getString("image"));
                                // Values go into OutletList by reply key rather than by setter
                                // name: empid goes to contactperson, email goes to
                                // competitor_presense, panno goes to pincode, and locality goes to
                                // both street and locality.
                                out.setContactperson(obj.getString("empid"));
                                out.setContact(obj.getString("contact"));
                                out.setCompetitor_presense(obj.getString("email"));//Email
                                try {
                                    // panno is optional, and when it is missing the pincode is set
                                    // to an empty string.
                                    out.setPincode(obj.getString("panno"));
                                } catch (Exception ex) {
                                    out.setPincode(""); ///Pan no
                                }
                                out.setGstno(obj.getString("gstno"));
                                out.setOutlettype("STOCKIST");
                                out.setStreet(obj.getString("locality"));//locality
                                out.setLocality(obj.getString("locality"));
                                out.setCity(obj.getString("city"));
                                out.setState(obj.getString("state"));

                                // areaid, stockistid and createdby are optional; a missing or
                                // non-numeric value leaves that setter uncalled.
                                try {
                                    out.setAreaid(Integer.parseInt(obj.getString("areaid")));
                                } catch (Exception ex) {
                                }
                                try{
                                    out.setDistributorid(Integer.parseInt(obj.getString("stockistid")));
                                }catch(Exception ex)
                                {

                                }

                                try {
                                    // Missing or unparsable coordinates fall back to the fixed
                                    // values 28.0 and 77.0.
                                    out.setLatitude(Double.parseDouble(obj.getString("latitude")));
                                } catch (Exception ex) {
                                    out.setLatitude(Double.parseDouble("28.0"));
                                }
                                try {
                                    out.setLongitude(Double.parseDouble(obj.getString("longitude")));
                                } catch (Exception ex) {
                                    out.setLongitude(Double.parseDouble("77.0"));
                                }
                                // Only the first ten characters are parsed with yyyy-MM-dd, so a
                                // timestamp with a time part keeps only the day; a value shorter
                                // than ten characters throws and leaves the date unset.
                                SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
                                try {
                                    String str = obj.getString("lastlogin");
                                    str = str.substring(0, 10);
                                    out.setVisitdate(fmt.parse(str));
                                }catch(Exception ex)
                                {

                                }

                                try {
                                    String str = obj.getString("creationdate");
                                    str = str.substring(0, 10);
                                    out.setCreationdate(fmt.parse(str));
                                }catch(Exception ex)
                                {}
                                try{
                                    out.setUserid(Integer.parseInt(obj.getString("createdby")));
                                }catch(Exception ex)
                                {}

                                listHeader.add(out);
                                listChild.put(out, ""); // Header, Child data
                            }
                            // The dialog is dismissed only after every row has parsed.
                            pd.dismiss();
                            // The adapter gets the full lists, and the search watcher filters
                            // through it from then on.
                            listAdapter = new ExpandableListAdapter(getContext(), listHeader, listChild);

                            // setting list adapter
                            expandableListView1.setAdapter(listAdapter);
                            expandableListView1.setTextFilterEnabled(true);
                            // Listeners are attached to the buttons inside the clicked child view
                            // each time it is clicked, replacing whatever listener those buttons
                            // had.
                            expandableListView1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                @Override
                                public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, int childPosition, long id) {
                                    TextView btnVisit=(TextView)v.findViewById(R.id.btnVisit);
                                    btnVisit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                // Reads by position from the filtered adapter.
                                                OutletList o = (OutletList) listAdapter.getGroup(groupPosition);
                                                // Visit opens ViewOldOutletActivity with the
                                                // stockist, the area, the address and the
                                                // coordinates; any failure shows an error toast
                                                // instead.
                                                Intent in = new Intent(getContext(), ViewOldOutletActivity.class);
                                                in.putExtra("myaddress", myaddress);
                                                in.putExtra("address", address);
                                                in.putExtra("outlet", o);
                                                in.putExtra("lat", lat);
                                                in.putExtra("lng", lng);
                                                startActivity(in);
                                            }catch(Exception ex)
                                            {
                                                Toast.makeText(getContext(),"Error in Loading ",Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });

                                    TextView btnCall=(TextView)v.findViewById(R.id.btnCall);
                                    // The stockist comes from the view's tag set by the adapter.
                                    final OutletList o=(OutletList)btnCall.getTag();
                                    btnCall.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // ACTION_DIAL only fills the number into the dialer
                                            // and does not place the call, so no call permission
                                            // is needed.
                                            Intent CallInt = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+o.getContact()));
                                            startActivity(CallInt);
                                        }
                                    });

                                    TextView btnEdit=(TextView)v.findViewById(R.id.btnEdit);
                                    btnEdit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                OutletList o = (OutletList) listAdapter.getGroup(groupPosition);
                                                // Edit reuses DistributorActivity with type "edit"
                                                // and the selected stockist; any failure is ignored
                                                // without a message.
                                                Intent in = new Intent(getContext(), DistributorActivity.class);
                                                in.putExtra("myaddress", myaddress);
                                                in.putExtra("address", address);
                                                in.putExtra("outlet", o);
                                                in.putExtra("lat", lat);
                                                in.putExtra("lng", lng);
                                                in.putExtra("type", "edit");
                                                startActivity(in);
                                            } catch (Exception ex) {

                                            }
                                        }
                                    });

                                    // Returning false reports the click as not handled, so the
                                    // list keeps its default child-click behaviour.
                                    return false;
                                }
                            });

                        } catch (Exception ex) {
                            pd.dismiss();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including a timeout, shows this toast and closes the dialog,
                // and the list stays as it was.
                Toast.makeText(vv.getContext(),"Slow data connection please try again ",Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> map = new HashMap<String, String>();
                // lat and lng are sent as double text, which is "0.0" when no location was
                // obtained.
                map.put("lat",lat+"");
                map.put("lng",lng+"");
                map.put("city",myaddress.getRegion());
                return map;
            }
        };
        // A 3000 ms timeout with up to 2 retries; at the default multiplier of 1 the timeouts run
        // 3000, 6000 and 12000 ms, so a dead connection is reported after about 21 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                2,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
        requestQueue.start();
    }
}

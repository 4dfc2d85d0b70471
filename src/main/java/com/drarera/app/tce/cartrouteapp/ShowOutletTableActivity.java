/*
 * Shows the outlets of one area in a scrolling list and lets the user search them and open one in
 * ViewOldOutletActivity. onCreate reads the area and fallback coordinates from the intent,
 * restores the stored user, and calls GetLocation. GetLocation gets the device's last known fix,
 * reverse-geocodes it into `address`, and only then calls LoadData. LoadData posts the area id and
 * coordinates, parses the JSON reply into `outletList`, and binds a new ArrayListAdapter that the
 * search box filters and the item click reads. The fields `lat`, `lng`, `address`, `outletList`
 * and `listAdapter` are shared by these steps, and onRestart repeats the whole chain.
 * loadDataInTable renders the same `outletList` as a four-column TableLayout.
 */
package com.drarera.app.tce.cartrouteapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.other.ArrayListAdapter;
import com.drarera.app.tce.cartrouteapp.other.OutletList;
import com.drarera.app.tce.cartrouteapp.other.User;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.twotoasters.jazzylistview.JazzyListView;
import com.twotoasters.jazzylistview.effects.FlyEffect;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowOutletTableActivity extends AppCompatActivity {

    private TableLayout tableLayout;
    /**
     * Spinner dialog shown by LoadData while the request runs. It cannot be cancelled, so it stays
     * up until the response or error handler dismisses it.
     */
    ProgressDialog pd;
    /**
     * Logged-in user restored by GetUser. It stays null when nothing is stored under the
     * preference key.
     */
    User user;
    String key;
    List<OutletList> outletList;
    /**
     * Area handed in by the launching intent. Its id is sent as "areaid", and the object itself is
     * forwarded to the detail screen.
     */
    MyAddress myaddress;
    JazzyListView ListView1;
    /**
     * Null until the first parsed response, then replaced by each later LoadData. The search
     * watcher checks it for null before filtering.
     */
    ArrayListAdapter listAdapter;
    EditText txtSearch;

    Geocoder geocoder;
    /**
     * First reverse-geocoding result for the latest fix. It is assigned just before LoadData runs,
     * so any outlet the list shows was loaded after it was set.
     */
    Address address;
    LocationRequest locationRequest;
    FusedLocationProviderClient client;
    GoogleMap gmap;

    /**
     * Text forms of the latest fix, used for the snackbar and then parsed back into lat and lng.
     */
    String str_lat,str_lng,straddress;
    /**
     * These start from the intent extras and are overwritten whenever a non-null last location
     * arrives. LoadData sends them, and both click handlers forward them.
     */
    double lat = 0,lng = 0;

    /**
     * Deserializes the user with Gson from the JSON string stored under "User" in the private
     * "UserPref" preferences. When the key is absent, `user` keeps its current value.
     */
    private void GetUser()
    {
        SharedPreferences mLocalSharedPreferences = getSharedPreferences("UserPref", Context.MODE_PRIVATE);
        if(mLocalSharedPreferences.contains("User"))
        {
            String jsonUser = mLocalSharedPreferences.getString("User", "");
            Gson gson = new Gson();
            user = gson.fromJson(jsonUser, User.class);
        }
    }

    /**
     * The extras "myaddress", "lat" and "lng" are read as soon as the layout is set. After that
     * the list, the search box and the location lookup are wired up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_outlet_table);

        getSupportActionBar().hide();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage("Fetching Records..");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // A missing extras bundle or key throws NullPointerException here. The lat and lng extras
        // go through toString and then parseDouble, so either a number or numeric text works; for
        // example, 12.5 becomes "12.5" and then 12.5.
        myaddress = (MyAddress) getIntent().getExtras().get("myaddress");
        lat = Double.parseDouble(getIntent().getExtras().get("lat").toString());
        lng = Double.parseDouble(getIntent().getExtras().get("lng").toString());

        ListView1 = (JazzyListView)findViewById(R.id.jazzyListView1);
        txtSearch = (EditText)findViewById(R.id.txtSearch);

        // FlyEffect animates rows as they scroll into view.
        ListView1.setTransitionEffect(new FlyEffect());
        GetUser();
        // With no stored user, the activity opens the login screen and finishes.
        if(user == null)
        {
            Intent intent = new Intent(ShowOutletTableActivity.this,LoginActivity.class);
            startActivity(intent);
            finish();
        }

        geocoder = new Geocoder(this);

        // setInterval takes milliseconds, so this request asks for updates every 5 ms at high
        // accuracy.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(5);

        // The fused provider client, used below only to read the last cached location.
        client = LocationServices.getFusedLocationProviderClient(ShowOutletTableActivity.this);

        // Starts the asynchronous chain of location, then geocoding, then LoadData that fills the
        // list.
        GetLocation();

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The adapter exists only once the outlets have been loaded
                    if (listAdapter != null) {
                        // The filter runs on the adapter's own data, which the click handler below
                        // reads by position.
                        listAdapter.filter(s.toString());
                        listAdapter.notifyDataSetChanged();
                    }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Opens the detail screen for the tapped outlet with the area, the geocoded address, the
        // outlet and the current coordinates. Any exception while building or starting the intent
        // is turned into a toast.
        ListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                try {

                    // The position indexes the adapter's filtered rows.
                    OutletList outletList1 = (OutletList) adapterView.getItemAtPosition(i);

                    Intent intent = new Intent(getApplicationContext(),ViewOldOutletActivity.class);
                    intent.putExtra("myaddress",myaddress);
                    intent.putExtra("address",address);
                    intent.putExtra("outlet",outletList1);
                    intent.putExtra("lat",lat);
                    intent.putExtra("lng",lng);
                    startActivity(intent);

                }
                catch (Exception exp)
                {
                    Toast.makeText(ShowOutletTableActivity.this,"Error in Loading ",Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    /**
     * Shows a long Snackbar anchored to the activity's root layout.
     */
    public void showSnackBar(String message)
    {
        View layout = findViewById(R.id.layouttableoutlets);
        Snackbar snackbar = Snackbar.make(layout,message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Needs ACCESS_FINE_LOCATION. Without it, the method only shows a snackbar, and the list is
     * neither loaded nor refreshed.
     */
    private void GetLocation()
    {


        int access_fine_location = ActivityCompat.checkSelfPermission(ShowOutletTableActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

        // getLastLocation needs fine location; the storage permission alone is not enough.
        if(access_fine_location != PackageManager.PERMISSION_GRANTED)
        {
            showSnackBar("Location Permission Not granted");
        }
        else {
            // getLastLocation returns the provider's cached fix, which may be null. In that case
            // the success handler does nothing, and the list keeps its previous contents.
            Task<Location> task = client.getLastLocation();
            // Listeners registered with an activity are removed by the Tasks API when the activity
            // stops, so a late result does not reach a stopped screen.
            task.addOnSuccessListener(ShowOutletTableActivity.this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {

                    if(location != null)
                    {
                        str_lat = String.valueOf(location.getLatitude());
                        str_lng = String.valueOf(location.getLongitude());

                        showSnackBar("lat is: "+str_lat+"\nlng is: "+str_lng);

                        // The fields are reassigned from the fix so that the request and later
                        // clicks use the device position instead of the intent extras.
                        lat = Double.parseDouble(str_lat);
                        lng = Double.parseDouble(str_lng);

                        try {

                            List<Address> addressList = null;

                            // Only one result is requested, because only the first address is
                            // kept.
                            addressList = geocoder.getFromLocation(lat, lng, 1);
                            // An empty result from the geocoder, or an IOException when no
                            // geocoder backend is available, throws here. The catch below then
                            // skips LoadData and shows the error.
                            address = addressList.get(0);

                            LoadData();

                        }
                        catch (Exception exc)
                        {
                            Toast.makeText(ShowOutletTableActivity.this,"Exception "+exc,Toast.LENGTH_LONG).show();
                        }

                    }

                }
            }).addOnFailureListener(ShowOutletTableActivity.this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed lookup shows the error message and does not call LoadData.
                    showSnackBar("Error: "+e.getMessage());
                }
            });
        }
    }

    /**
     * Posts the area and coordinates to Utility.ONLYOUTLETSHOW on a new request queue each call,
     * then parses the reply on the main thread. On success it replaces the adapter. On any parse
     * or network error it dismisses the dialog, shows a toast and leaves the current list in
     * place.
     */
    public void LoadData()
    {
        pd.show();

        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // The queue is handed to Utility.stopWhenDone before the request is added.
        Utility.stopWhenDone(requestQueue);

        StringRequest request = new StringRequest(Request.Method.POST,Utility.ONLYOUTLETSHOW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // The reply must be an object with a "data" array. Without that key,
                    // getJSONArray throws, and the catch below reports it.
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("data");

                    // A fresh list is built on each response, so a reload replaces the old outlets
                    // instead of appending to them.
                    outletList = new ArrayList<>();
                    for(int i=0;i<array.length();i++)
                    {
                        JSONObject object1 = array.getJSONObject(i);

                        OutletList list = new OutletList();
                        // The numeric fields arrive as strings. A missing key or a value that is
                        // not a number throws, which abandons the whole response, not just the one
                        // row.
                        list.setId(Integer.parseInt(object1.getString("id")));
                        list.setName(object1.getString("name"));
                        list.setAddress(object1.getString("address"));
                        list.setLastvisitpic(object1.getString("lastvisitpic"));

                        list.setContactperson(object1.getString("contactperson"));
                        list.setContact(object1.getString("contact"));
                        list.setPincode(object1.getString("pincode"));
                        list.setGstno(object1.getString("gstnumber"));

                        list.setOutlettype(object1.getString("outlettype"));

                        list.setRouteid(Integer.parseInt(object1.getString("routeid")));
                        list.setStreet(object1.getString("street"));
                        list.setLocality(object1.getString("locality"));
                        list.setCity(object1.getString("city"));
                        list.setState(object1.getString("state"));
                        // Coordinates are parsed from text with parseDouble, so "12.5" becomes
                        // 12.5.
                        list.setLatitude(Double.parseDouble(object1.getString("latitude")));
                        list.setLongitude(Double.parseDouble(object1.getString("longitude")));

                        // Only the first ten characters of each date are parsed, so a value shaped
                        // like yyyy-MM-dd HH:mm:ss keeps just yyyy-MM-dd. A string shorter than
                        // ten characters throws and aborts the parse.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                        list.setVisitdate(sdf.parse(object1.getString("lastvisit").substring(0,10)));
                        list.setCreationdate(sdf.parse(object1.getString("creationdate").substring(0,10)));

                        list.setUserid(Integer.parseInt(object1.getString("createdby")));

                        // competitor_presense is optional, and a missing key stores an empty
                        // string.
                        try {
                            list.setCompetitor_presense(object1.getString("competitor_presense"));
                        }
                        catch (Exception exp)
                        {
                            list.setCompetitor_presense("");
                        }

                        // The four ids below are optional. When a key is missing or not a number,
                        // its setter is skipped, and the field keeps whatever OutletList gives it.
                        try {
                            list.setDistributorid(Integer.parseInt(object1.getString("distributorid")));
                        }
                        catch (Exception exc)
                        {

                        }

                        try {
                            list.setSalesmanagerid(Integer.parseInt(object1.getString("salesmanagerid")));
                        }
                        catch (Exception exc)
                        {

                        }

                        try {
                            list.setRsmid(Integer.parseInt(object1.getString("rsmid")));
                        }
                        catch (Exception exc)
                        {

                        }

                        try {
                            list.setAreaid(Integer.parseInt(object1.getString("areaid")));
                        }
                        catch (Exception exc)
                        {

                        }

                        outletList.add(list);
                    }

                    // The adapter is built over the application context and the new list. The
                    // search filter and the item click both work through this adapter.
                    listAdapter = new ArrayListAdapter(getApplicationContext(),outletList);

                    ListView1.setAdapter(listAdapter);
                    pd.dismiss();

                } catch (Exception e) {

                    // Any failure while parsing leaves the previous adapter bound.
                    pd.dismiss();
                    Toast.makeText(ShowOutletTableActivity.this,"Exception "+e,Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                Toast.makeText(ShowOutletTableActivity.this,"Exception "+error,Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String,String> list = new HashMap<>();

                list.put("areaid",""+myaddress.getId());

                list.put("lat",""+lat);
                list.put("lng",""+lng);

                return list;

            }

        };

        requestQueue.add(request);
        requestQueue.start();

    }


    /**
     * Clears `tableLayout` and rebuilds it from `outletList`. It adds one header row, then for
     * each outlet a data row followed by a one-pixel separator row. Every row has four cells in
     * this order: name, visit date, contact block and image.
     */
    public void loadDataInTable()
    {

        // getDimension returns pixels, which is why every setTextSize call below uses
        // COMPLEX_UNIT_PX, so the sizes are not scaled a second time.
        int fontIndividual = (int)getResources().getDimension(R.dimen.font_size_verysmall);
        int fontHead = (int)getResources().getDimension(R.dimen.font_size_small);
        int fontDate = (int)getResources().getDimension(R.dimen.font_size_medium);

        @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        int total = outletList.size();

        // Clearing first keeps repeated calls from stacking duplicate rows.
        tableLayout.removeAllViews();

        // Index -1 builds the header row
        for(int i=-1;i<total;i++)
        {

            // Creation row

            OutletList outletList1 = null;

                if(i > -1)
                    outletList1 = outletList.get(i);
                else
                {
                    TextView textView = new TextView(ShowOutletTableActivity.this);
                    textView.setText("");
                }

            // First cell: "Name" in the header, and the outlet name in data rows.
            TextView textNo = new TextView(ShowOutletTableActivity.this);
            TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
            textNo.setLayoutParams(params);
            textNo.setGravity(Gravity.LEFT);
            textNo.setPadding(5, 15, 0, 15);

            if(i == -1)
            {
                textNo.setText("Name");
                textNo.setBackgroundColor(Color.parseColor("#f0f0f0"));
                textNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHead);
            }
            else
            {

                textNo.setBackgroundColor(Color.parseColor("#f8f8f8"));

                String nameBreaker = outletList1.getName();
                // Each space becomes a line break, so "Green Leaf Store" renders as three lines.
                // Consecutive spaces give empty lines.
                String name[] = nameBreaker.split(" ");

                nameBreaker = name[0];
                for(int j=1;j<name.length;j++)
                {
                    nameBreaker += "\n"+name[j];
                }

                textNo.setText(String.valueOf(nameBreaker));
                textNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontIndividual);
            }

            TextView textDate = new TextView(ShowOutletTableActivity.this);

            // The header date cell fills its width, while data date cells wrap their content.
            if(i == -1)
            {
                textDate.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHead);
            }
            else {
                textDate.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                textDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontIndividual);
            }

            textDate.setGravity(Gravity.LEFT);
            textDate.setPadding(5, 15, 0, 15);

            if(i == -1)
            {

                textDate.setText("VisitDate");
                textDate.setBackgroundColor(Color.parseColor("#f7f7f7"));
            }
            else
            {

                textDate.setBackgroundColor(Color.parseColor("#ffffff"));
                textDate.setTextColor(Color.parseColor("#000000"));
                // Visit dates are shown as day, short month and year.
                textDate.setText(dateFormat.format(outletList1.getVisitdate()));
            }

            // Third cell: a vertical block holding the contact person and, for data rows, a grey
            // locality-and-phone line beneath it.
            LinearLayout linearLayoutName = new LinearLayout(ShowOutletTableActivity.this);
            linearLayoutName.setOrientation(LinearLayout.VERTICAL);
            linearLayoutName.setPadding(0, 10, 0, 10);
            linearLayoutName.setBackgroundColor(Color.parseColor("#f8f8f8"));

            TextView textName = new TextView(ShowOutletTableActivity.this);

            if(i == -1)
            {
                textName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                textName.setPadding(5, 5, 0, 5);
                textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHead);
            }
            else {
                textName.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                textName.setPadding(5, 0, 0, 5);
                textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontIndividual);
            }
            textName.setGravity(Gravity.TOP);

            if(i == -1)
            {
                textName.setText("Contact Person");
                textName.setBackgroundColor(Color.parseColor("#f0f0f0"));
            }
            else {
                textName.setBackgroundColor(Color.parseColor("#f8f8f8"));
                textName.setTextColor(Color.parseColor("#000000"));
                textName.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHead);

                // The contact person's name is split into one word per line, the same way as the
                // outlet name.
                String nameBreaker = outletList1.getContactperson();
                String name[] = nameBreaker.split(" ");

                nameBreaker = name[0];
                for(int j=1;j<name.length;j++)
                {
                    nameBreaker += "\n"+name[j];
                }

                textName.setText(nameBreaker);
            }

            linearLayoutName.addView(textName);

            if(i > -1) {


                TextView textContact = new TextView(ShowOutletTableActivity.this);
                textContact.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                textContact.setGravity(Gravity.RIGHT);
                textContact.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontIndividual);
                textContact.setPadding(5, 1, 0, 5);
                textContact.setTextColor(Color.parseColor("#aaaaaa"));
                textContact.setBackgroundColor(Color.parseColor("#f8f8f8"));

                // Locality and contact number are shown on two lines, right-aligned.
                textContact.setText(outletList1.getLocality() + "\n" + outletList1.getContact());

                linearLayoutName.addView(textContact);

            }

            // Fourth cell: the "Image" caption in the header, or the outlet's last-visit photo in
            // data rows.
            LinearLayout linearLayoutImage = new LinearLayout(ShowOutletTableActivity.this);
            linearLayoutImage.setOrientation(LinearLayout.VERTICAL);
            linearLayoutImage.setGravity(Gravity.RIGHT);
            linearLayoutImage.setPadding(0, 10, 0, 10);
            linearLayoutImage.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));

            TextView textImage = new TextView(ShowOutletTableActivity.this);
            ImageView imageViewOutlet = new ImageView(ShowOutletTableActivity.this);
            if(i == -1)
            {

                textImage.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                textImage.setPadding(5, 5, 1, 5);
                linearLayoutImage.setBackgroundColor(Color.parseColor("#f7f7f7"));
            }
            else {
                textImage.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                textImage.setPadding(5, 5, 1, 5);
                linearLayoutImage.setBackgroundColor(Color.parseColor("#f7f7f7"));
                imageViewOutlet.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
                imageViewOutlet.setPadding(5, 0, 1, 5);
                linearLayoutImage.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            textImage.setGravity(Gravity.TOP);

            if(i == -1)
            {

                textImage.setText("Image");
                textImage.setBackgroundColor(Color.parseColor("#f7f7f7"));
                textImage.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHead);
                linearLayoutImage.addView(textImage);
            }
            else {

                // The photo view is held to 150 by 150 pixels.
                imageViewOutlet.setMinimumWidth(150);
                imageViewOutlet.setMinimumHeight(150);
                imageViewOutlet.setMaxHeight(150);
                imageViewOutlet.setMaxWidth(150);
                imageViewOutlet.setPadding(5, 5, 1, 5);
                linearLayoutImage.setBackgroundColor(Color.parseColor("#f7f7f7"));
                imageViewOutlet.setBackgroundColor(Color.parseColor("#ffffff"));

                // Glide loads the last-visit picture asynchronously with a cross-fade.
                // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
                Glide.with(this).load(outletList1.getLastvisitpic()).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(imageViewOutlet);

                linearLayoutImage.addView(imageViewOutlet);
            }

            // Add data in table row

            TableRow tableRow = new TableRow(ShowOutletTableActivity.this);
            // Row ids are i + 1: 0 for the header and 1 to total for the outlets.
            tableRow.setId(i + 1);

            if(i > -1)
            {
                // The outlet is stored as the row's tag, which the click handler below reads back.
                tableRow.setTag(outletList.get(i));
            }

            TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, 0);

            tableRow.setPadding(0,0,0,0);
            tableRow.setLayoutParams(layoutParams);



            tableRow.addView(textNo);
            tableRow.addView(textDate);
            tableRow.addView(linearLayoutName);
            tableRow.addView(linearLayoutImage);

            if(i > -1)
            {
                // Only data rows are clickable. A click opens the same detail screen, with the
                // same extras, as the list item click.
                tableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        TableRow tableRow = (TableRow)view;
                        OutletList outlet =  null;

                        try {

                            outlet = (OutletList) tableRow.getTag();

                            Intent intent = new Intent(getApplicationContext(),ViewOldOutletActivity.class);
                            intent.putExtra("myaddress",myaddress);
                            intent.putExtra("address",address);
                            intent.putExtra("outlet",outlet);
                            intent.putExtra("lat",lat);
                            intent.putExtra("lng",lng);
                            startActivity(intent);

                        }
                        catch (Exception exp)
                        {
                            Toast.makeText(ShowOutletTableActivity.this,"Error in Loading ",Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }

                tableLayout.addView(tableRow, layoutParams);

            // Adding separator line
            if(i > -1)
            {
                TableRow tableRowSpanner = new TableRow(ShowOutletTableActivity.this);
                TableLayout.LayoutParams layoutParams1 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
                layoutParams1.setMargins(0, 0, 0, 0);

                tableRowSpanner.setLayoutParams(layoutParams1);

                TextView textSpanner = new TextView(ShowOutletTableActivity.this);
                TableRow.LayoutParams layoutParamsSpanner = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);

                // A span of 4 makes the separator cover all four columns, and setHeight(1) makes
                // it a one-pixel grey line.
                layoutParamsSpanner.span = 4;
                textSpanner.setLayoutParams(layoutParamsSpanner);
                textSpanner.setBackgroundColor(Color.parseColor("#d9d9d9"));
                textSpanner.setHeight(1);
                tableRowSpanner.addView(textSpanner);
                tableLayout.addView(tableRowSpanner, layoutParams1);
            }

        }

    }

    /**
     * Coming back to this screen, for example from the detail activity, fetches a new fix. When
     * the location and geocoding succeed, the outlet list reloads with it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        GetLocation();
    }
}

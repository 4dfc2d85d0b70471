/*
 * Collects the details of a retail outlet, either a new one or an edit of an existing one, checks
 * them and posts them with a camera photo as a multipart request to a server. onCreate reads
 * location and type extras from the launching intent, restores the signed-in user from shared
 * preferences, fills the spinners and, in edit mode, fills the form from the passed outlet.
 * loadDistributor fetches the distributor list asynchronously, and registerOutlet can only pass
 * its checks once that list has arrived and been chosen from. A successful reply opens
 * SuccessActivity. If the request itself fails, a new outlet is written to a local database outbox
 * instead. Fields set in onCreate and onActivityResult are the state that the request callbacks
 * read later, at send time.
 */
package com.drarera.app.tce.cartrouteapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.database.DbHelper;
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields hold the form state shared between onCreate, the camera result and the request
 * callbacks, which run later on the main thread and read the views and lists as they are at that
 * moment.
 */
public class NewOutletActivity extends AppCompatActivity {
     TextView txtArea,txtRegion,txtState,txtButton;
     EditText txtPersonName,txtContactNumber,txtPinCode,txtAddress,txtGstNo,txtoutletname;
     ImageView imgcamera;
     Spinner spinnerOutletType,spinnerCompetitor;
     SearchableSpinner spinnerDistributor;
     TextView txtviewgreeting;
     User user;
     ProgressDialog pd;
     /**
      * Stays null until a photo is taken, and registerOutlet refuses to submit while it is null.
      */
     Bitmap imagebitmap=null;
     /**
      * listDistributor stays null until loadDistributor's response is parsed, so nothing may index
      * it before a distributor position above 0 exists.
      */
     ArrayList<String> listOutletType=null,listCompetitor=null,listDistributor=null;
    /**
     * str_type starts as the intent's type extra and is replaced by the outlet's own type when an
     * outlet extra is passed.
     */
    String str_lat,str_lng,str_type;
    Address address=null;
    MyAddress myaddress=null;
    OutletList outlet;
    /**
     * Holds the raw type extra from onCreate; the value "edit" (in any case) switches the screen,
     * the URL and the parameters to edit mode.
     */
    String type="";
    /**
     * Reads the JSON stored under "User" in the "UserPref" preferences and deserializes it with
     * Gson; if the key is absent, user stays null, which onCreate treats as not signed in.
     */
    private void GetUser() {
        SharedPreferences myPreference = getSharedPreferences("UserPref",MODE_PRIVATE);
        if (myPreference.contains("User")) {
            String json = myPreference.getString("User", "");
            Gson gson = new Gson();
            user = gson.fromJson(json, User.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_outlet);
            getSupportActionBar().hide();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Bundle.get returns null for a missing key, and concatenating it with "" gives the text
        // "null", so a missing lat becomes "null" rather than an empty string.
        Bundle bundle=getIntent().getExtras();
        myaddress=(MyAddress)bundle.get("myaddress");
        address=(Address)bundle.get("address");
        str_lat=bundle.get("lat")+"";
        str_lng=bundle.get("lng")+"";
        str_type=bundle.get("type")+"";
        // type is assigned before the outlet is touched, so it always ends up equal to the type
        // extra. When no outlet extra is passed, outlet is null, the getOutlettype call throws,
        // the exception is swallowed and str_type keeps the extra's value.
        try{
            outlet=(OutletList)bundle.get("outlet");
            type=str_type;
            str_type=outlet.getOutlettype();
        }catch (Exception es){

        }
        txtArea=(TextView)findViewById(R.id.txtArea);
        txtRegion=(TextView)findViewById(R.id.txtRegion);
        txtState=(TextView)findViewById(R.id.txtState);
        txtButton=(TextView)findViewById(R.id.txtButton);

        txtPersonName=(EditText) findViewById(R.id.txtperson);
        txtContactNumber=(EditText)findViewById(R.id.txtcontact);
        txtPinCode=(EditText)findViewById(R.id.txtpincode);
        txtAddress=(EditText)findViewById(R.id.txtoutletaddress);
        txtGstNo=(EditText)findViewById(R.id.txtGstNo);
        imgcamera=(ImageView)findViewById(R.id.imgcamera);
        spinnerOutletType=(Spinner)findViewById(R.id.typeofoutlet);
        spinnerCompetitor=(Spinner)findViewById(R.id.competitor);
        spinnerDistributor=(SearchableSpinner)findViewById(R.id.distributor);
        txtviewgreeting=(TextView)findViewById(R.id.textviewgreeting);
        txtoutletname=(EditText)findViewById(R.id.txtoutletname);
        // myaddress and address are dereferenced here, so both extras must be present whenever
        // this screen is launched.
        txtState.setText(myaddress.getState());

        txtRegion.setText(myaddress.getRegion());
        txtArea.setText(myaddress.getArea());
        // The pin code is only prefilled from the geocoded address and stays editable;
        // registerOutlet checks whatever is in the field when Submit is pressed.
        txtPinCode.setText(address.getPostalCode());
        pd=new ProgressDialog(this);
        // The dialog can be cancelled with the back key, which hides it without stopping a request
        // already queued.
        pd.setCancelable(true);
        GetUser();
        // Without a stored user, the screen hands over to login and returns at once, so no
        // listener, spinner or edit prefill is set up.
        if(user==null){
            Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        txtviewgreeting.setText("! Greeting : "+user.getName());
        imgcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An image capture intent without an output URI makes the camera return a small
                // bitmap in the "data" extra, which onActivityResult picks up under request code
                // 1.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                startActivityForResult(intent, 1);

            }
        });
        listOutletType=new ArrayList<String>();
        listCompetitor=new ArrayList<String>();

        // The request runs asynchronously, so the outlet and competitor lists below are in place
        // long before the distributor spinner gets its adapter.
        loadDistributor();


        // Index 0 of each list is a prompt, not a value. registerOutlet rejects position 0, and
        // the edit switch below relies on this exact order (Milk Booth=1 ... MTL=4).
        listOutletType.add("Type of Outlet (Select One)");
        listOutletType.add("Milk Booth");
        listOutletType.add("G.T.");
        listOutletType.add("MTS");
        listOutletType.add("MTL");

        listCompetitor.add("Competitor Presence");
        listCompetitor.add("FF");
        listCompetitor.add("VE");
        listCompetitor.add("CR");
        listCompetitor.add("DM");
        listCompetitor.add("IM");
        listCompetitor.add("OT");
        listCompetitor.add("NONE");

        // Each adapter wraps the same list object, so a spinner position is also an index into
        // that list, which getParams and the outbox code use to read the chosen text back.
        ArrayAdapter adapter=new ArrayAdapter(getApplicationContext(),R.layout.spinner_layout,R.id.spinnerText,listOutletType);
        spinnerOutletType.setAdapter(adapter);

        ArrayAdapter competitoradapter=new ArrayAdapter(getApplicationContext(),R.layout.spinner_layout,R.id.spinnerText,listCompetitor);
        spinnerCompetitor.setAdapter(competitoradapter);
        // The button only opens a confirmation dialog; registerOutlet runs only when Submit is
        // chosen, and Cancel just closes the dialog.
        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder=new AlertDialog.Builder(NewOutletActivity.this);
                builder.setIcon(R.drawable.shopping_cart);

                builder.setTitle("Warning Message");
                builder.setMessage("Do You want to Create Outlet, Are You check all details.");
                builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        registerOutlet();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

        // Horeca outlets have no type choice. The spinner is hidden, the type check in
        // registerOutlet is skipped, and "HORECA" is sent instead.
        if(str_type.equalsIgnoreCase("Horeca")){
            spinnerOutletType.setVisibility(View.INVISIBLE);
        }
        // In edit mode the form is filled from the passed outlet, and the same submit path is
        // later sent to the edit URL with the outlet id added.
        if(type.equalsIgnoreCase("edit")){
            txtoutletname.setText(outlet.getName());
            txtAddress.setText(outlet.getAddress());
            txtPersonName.setText(outlet.getContactperson());
            txtContactNumber.setText(outlet.getContact());
            txtPinCode.setText(outlet.getPincode());
            txtGstNo.setText(outlet.getGstno());
            if(!str_type.equalsIgnoreCase("Horeca")){
                // The switch matches exact strings, unlike the case-insensitive Horeca check, so a
                // stored type of "g.t." falls to default, leaves the prompt at position 0 and must
                // be chosen again before registerOutlet accepts it.
                switch (str_type){
                    case "Milk Booth":
                        spinnerOutletType.setSelection(1,true);
                    break;
                    case "G.T.":
                        spinnerOutletType.setSelection(2,true);
                        break;
                    case "MTS":
                        spinnerOutletType.setSelection(3,true);
                        break;
                    case "MTL":
                        spinnerOutletType.setSelection(4,true);
                        break;
                    default:
                        spinnerOutletType.setSelection(0,true);
                }
            }
            txtArea.setText(myaddress.getArea());
            txtRegion.setText(myaddress.getRegion());
            txtState.setText(myaddress.getState());
            // Only the label changes; the confirmation dialog and the checks stay the same for
            // both modes.
            txtButton.setText("Save Details");
        }
    }
    /**
     * Only request code 1 with RESULT_OK is taken, so a cancelled capture keeps any photo taken
     * earlier.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1 && resultCode == RESULT_OK){

            // This is the thumbnail-sized bitmap the camera returns in its extras, and it becomes
            // the image uploaded on submit.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
             imagebitmap=photo;
            imgcamera.setImageBitmap(photo);
        }

    }



    /**
     * Writes the bitmap as PNG, saves it to the device's media store, passes the returned path to
     * CompressImage, then decodes the file CompressImage produces and returns its PNG bytes. It
     * runs from getByteData, so each time the request body is built another image is added to the
     * media store.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
// Save this bitmap to the media store.

        String path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, "Title", "");

// Compress the saved image; only its PNG is uploaded

        String compressedImagePath = new CompressImage().compressImage(path, this.getApplicationContext());
        Bitmap bm = BitmapFactory.decodeFile(compressedImagePath);

        // Empties the stream so the PNG written from the original bitmap is dropped and only the
        // bytes of the compressed file are returned.
        byteArrayOutputStream.reset();
        bm.compress(Bitmap.CompressFormat.PNG, 100 , byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();

    }
    /**
     * Posts the current coordinates and region as lat, lng and city to Utility.DISTRIBUTORSHOW and
     * expects a JSON object whose "data" array holds objects with id, name and address, which
     * become the distributor spinner's entries.
     */
    public void loadDistributor(){
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        StringRequest request =new StringRequest(Request.Method.POST, Utility.DISTRIBUTORSHOW, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("data");
                    listDistributor=new ArrayList<>();
                    // The placeholder at position 0 is what the distributor check in
                    // registerOutlet rejects.
                    listDistributor.add("Select Distributor");
                    for(int i=0; i<array.length(); i++){
                        JSONObject ob = array.getJSONObject(i);

                        // Each entry is "id:NAME:" then a newline and the address; for id 12, name
                        // "abc" and address "Main Rd" it reads "12:ABC:\nMain Rd", and splitting
                        // on ':' later gives back "12" as element 0.
                        listDistributor.add(ob.getString("id")+":"+ob.getString("name").toUpperCase()+":\n"+ob.getString("address"));



                    }
                    ArrayAdapter distributoradapter=new ArrayAdapter(getApplicationContext(),R.layout.spinner_layout,R.id.spinnerText,listDistributor);
                    spinnerDistributor.setAdapter(distributoradapter);
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),"Exception "+e,Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only reported; no retry is made, so the distributor list
                // stays empty for this screen.
                Toast.makeText(getApplicationContext(),"Exception "+error,Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {
                Map<String,String> params =new HashMap<>();
                params.put("lat",myaddress.getLatitude()+"");
                params.put("lng",myaddress.getLongitude()+"");
                params.put("city",myaddress.getRegion());
                return params;
            }
        };
        Utility.stopWhenDone(queue);
        queue.add(request);
        queue.start();
    }
    /**
     * Runs the checks in a fixed order, and the first failure marks or focuses that field and
     * returns. Only when every check passes is the progress dialog shown and the request queued.
     */
    private  void registerOutlet() {
        if(imagebitmap==null){
            Toast.makeText(getApplicationContext(),"Please Click Outlet Image",Toast.LENGTH_LONG).show();
            return;
        }
// Read once per submit, so the server request and the outbox row both record the same battery
// level.
String batterylevel=Battery.getBateryLevel(getApplicationContext());
            // Only the length is checked: "56001" fails and "560001" passes.
            if(!txtPinCode.getText().toString().equals("") && txtPinCode.getText().toString().length()==6){

            }else{
                txtPinCode.setError("Enter 6 digit Pincode");
                txtPinCode.requestFocus();
                return;

            }
            if(txtoutletname.getText().toString().equals("")){
                txtoutletname.setError("Enter Outlet Name");
                txtoutletname.requestFocus();
                return;
            }
            if(txtPersonName.getText().toString().equals("")){
                txtPersonName.setError("Enter Name");
                txtPersonName.requestFocus();
                return;
            }
        // The contact number must be exactly 10 characters long, so "98765" and an
        // eleven-character entry both stop here.
        if(!txtContactNumber.getText().toString().equals("") && txtContactNumber.getText().toString().length()==10){

        }else{
            txtContactNumber.setError("Enter 10 digits  Contact No");
            txtContactNumber.requestFocus();
            return;
        }
        if(txtAddress.getText().toString().equals("")){
            txtAddress.setError("Enter Address");
            txtAddress.requestFocus();
            return;
            }
   // Horeca outlets have no visible type spinner, so its position 0 is accepted for them.
   if(!str_type.equalsIgnoreCase("Horeca") && spinnerOutletType.getSelectedItemPosition()==0){
            spinnerOutletType.setPrompt("Please Select Outlet Type");
            Toast.makeText(this,"Please Select Outlet Type",Toast.LENGTH_SHORT).show();
            spinnerOutletType.requestFocus();
            return;
            }
    // Position 0 is the "Competitor Presence" prompt, so "NONE" must be chosen explicitly when no
    // competitor is present.
    if(spinnerCompetitor.getSelectedItemPosition()==0){
            spinnerCompetitor.setPrompt("Please Select Competitor");
            Toast.makeText(this,"Please Select Competitor",Toast.LENGTH_SHORT).show();
            spinnerCompetitor.requestFocus();
            return;
            }
     // If the distributor list never loaded, the position is -1 (no adapter), which stops here too.
     if(spinnerDistributor.getSelectedItemPosition()<=0){
            spinnerDistributor.setPrompt("Please Select Distributor");
            Toast.makeText(this,"Please Select Distributor",Toast.LENGTH_SHORT).show();
            spinnerDistributor.requestFocus();
            return;
            }

        // Shown before queuing, and dismissed first thing in both the response and the error
        // callback.
        pd.setTitle("Save Details");
        pd.setMessage("Please Wait...");
        pd.show();
        // New outlets go to OUTLETREGISTER and edits go to OUTLETEDIT; both receive the same
        // fields, and an edit adds id and username.
        String json_url=Utility.OUTLETREGISTER;
        if(type.equalsIgnoreCase("edit")){
            json_url=Utility.OUTLETEDIT;
        }
        // The multipart request sends the text fields from getParams and the photo from
        // getByteData in one POST body, and the response arrives as raw bytes parsed below.
        VolleyMultipartRequest volleyMultipartRequest=new VolleyMultipartRequest(Request.Method.POST, json_url , new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                JSONObject object = null;
                try {
                    pd.dismiss();
                    // The server reports the outcome in "message". "success" leads to the success
                    // screen, "already" means a duplicate, and "error" is shown as a timeout. Any
                    // other value does nothing, and the progress dialog has already been
                    // dismissed. A reply without "message" or "id" is not taken as success.
                    object = new JSONObject(new String(response.data));
                    String status = object.getString("message");
                    if (status.equalsIgnoreCase("success")) {
                        Intent intent=new Intent(getApplicationContext(),SuccessActivity.class);
                       String message="Congratulations Outlet "+txtoutletname.getText()+" Create Successfully...";
                            if(type.equalsIgnoreCase("edit")){
                                message="Congratulations Outlet "+txtoutletname.getText()+" Details Update Successfully...";
                            }else{
                                // Only a new outlet passes on the server's id and name; an edit
                                // sends just the message.
                                intent.putExtra("outletid",object.getString("id"));
                                intent.putExtra("outletname",txtoutletname.getText().toString());
                            }
                        intent.putExtra("message",message);
                        startActivity(intent);
                        finish();
                    }else if (status.equalsIgnoreCase("already")) {
                        // A duplicate only raises an information dialog, and the form stays filled
                        // so its details can be changed and sent again.
                        AlertDialog.Builder builder=new AlertDialog.Builder(NewOutletActivity.this);
                        builder.setIcon(R.drawable.shopping_cart);
                        builder.setTitle("Information Message");
                        builder.setMessage("Outlet Details Already Exists...");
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
                    }else if(status.equalsIgnoreCase("error")){
                        Toast.makeText(NewOutletActivity.this,"Internet Connection Slow Connection Timeout",Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON confirms nothing, so the form stays.
                    Toast.makeText(NewOutletActivity.this,"Outlet Not Saved "+e,Toast.LENGTH_LONG).show();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              pd.dismiss();
              // Offline fallback: store the new outlet locally in the outbox; an edit is not
              // stored, so it is reported as not saved.
              if(type.equalsIgnoreCase("edit")){
                  Toast.makeText(NewOutletActivity.this,"Internet Connection Slow Connection Timeout",Toast.LENGTH_LONG).show();
              }else{
                  // Reached once the request has failed after its retry; see the retry policy
                  // below.
                  DbHelper db = new DbHelper(getApplicationContext());
                  // Looks up a local row by the trimmed contact person and number; a true result
                  // stores nothing and leaves the form as it is.
                  boolean status = db.checkOutlets(txtPersonName.getText().toString().trim(),
                          txtContactNumber.getText().toString().trim());
                  if (status) {
                      Toast.makeText(NewOutletActivity.this, "These Details already exists...", Toast.LENGTH_LONG).show();

                  } else {
                      ContentValues values = new ContentValues();

                          values.put("name", txtoutletname.getText().toString());
                          values.put("address", txtAddress.getText().toString());
                          values.put("contactperson", txtPersonName.getText().toString());
                          values.put("contact", txtContactNumber.getText().toString());
                          values.put("pincode", txtPinCode.getText().toString());
                          values.put("gstnumber", txtGstNo.getText().toString());
                          if (str_type.equalsIgnoreCase("Horeca")) {
                              values.put("outlettype", "HORECA");
                          } else {
                              // The selected position indexes straight into listOutletType, so
                              // position 2 stores "G.T.".
                              values.put("outlettype", listOutletType.get(spinnerOutletType.getSelectedItemPosition()));
                          }
                          values.put("outletsubtype", "");
                          values.put("comptitor_presense", listCompetitor.get(spinnerCompetitor.getSelectedItemPosition()));
                          // The distributor text is split on ':' and its first part is kept, so
                          // "12:ABC:\nMain Rd" stores "12".
                          values.put("distributorid", listDistributor.get(spinnerDistributor.getSelectedItemPosition()).split(":")[0].toString());
                          // The area text fills both street and locality, matching what the server
                          // request sends.
                          values.put("street", txtArea.getText().toString());
                          values.put("locality", txtArea.getText().toString());
                          values.put("city", txtRegion.getText().toString());
                          values.put("state", txtState.getText().toString());
                          values.put("latitude", myaddress.getLatitude()+ "");
                          values.put("longitude", myaddress.getLongitude() + "");
                          values.put("areaid", myaddress.getId()+ "");
                          values.put("createdby", user.getId()+ "");
                          values.put("battery", batterylevel);


                      // insertOutlet is treated as a row id, where a value above 0 means the
                      // insert succeeded; if it fails, the user is told that nothing was kept.
                      if (db.insertOutlet(values) > 0) {
                          pd.cancel();



                          Toast.makeText(getApplicationContext(), "Details Saved in Outbox",Toast.LENGTH_SHORT).show();
                          Intent intent=new Intent(getApplicationContext(),SuccessActivity.class);
                          String message="Congratulations Outlet "+txtoutletname.getText()+" Create Successfully...";
                          if(type.equalsIgnoreCase("edit")){
                              message="Congratulations Outlet "+txtoutletname.getText()+" Details Update Successfully...";
                          }else{
                              // No server id exists yet for an outbox entry, so "0" is passed as
                              // the outlet id.
                              intent.putExtra("outletid","0");
                              intent.putExtra("outletname",txtoutletname.getText().toString());
                          }
                          intent.putExtra("message",message);
                          startActivity(intent);
                          finish();
                      }else{
                          // The form stays filled, so the user can try again.
                          Toast.makeText(getApplicationContext(), "Details Not Saved in Outbox",Toast.LENGTH_LONG).show();
                      }
                  }
              }
            }
        })
        {
            // Volley calls this when it builds the request body, so the values are read from the
            // views at send time. In edit mode, id and a username built as name(empid) are added;
            // for name "Sam" and empid "E7" it is "Sam(E7)".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                if(type.equalsIgnoreCase("edit")){
                    params.put("id", outlet.getId()+ "");
                    params.put("username", user.getName()+"("+user.getEmpid()+")");
                }
                params.put("name", txtoutletname.getText().toString());
                params.put("address", txtAddress.getText().toString());
                params.put("contactperson", txtPersonName.getText().toString());
                params.put("contact", txtContactNumber.getText().toString());
                params.put("pincode", txtPinCode.getText().toString());
                params.put("gstnumber", txtGstNo.getText().toString());
                if(str_type.equalsIgnoreCase("Horeca")){
                    params.put("outlettype","HORECA");
                }else{
                    // Validation has already ruled out position 0 here for non-Horeca outlets, so
                    // a real type name is sent.
                    params.put("outlettype", listOutletType.get(spinnerOutletType.getSelectedItemPosition()));
                }
                params.put("outletsubtype","");
                params.put("competitor_presense",listCompetitor.get(spinnerCompetitor.getSelectedItemPosition()));
                // Relies on the distributor check having passed, so the position is at least 1 and
                // listDistributor is loaded.
                params.put("distributorid",listDistributor.get(spinnerDistributor.getSelectedItemPosition()).split(":")[0].toString());
                params.put("street",txtArea.getText().toString());
                params.put("locality", txtArea.getText().toString());
                params.put("city", txtRegion.getText().toString());
                params.put("state", txtState.getText().toString());
                params.put("latitude", myaddress.getLatitude()+ "");
                params.put("longitude", myaddress.getLongitude() + "");
                params.put("areaid", myaddress.getId()+ "");
                params.put("createdby", user.getId()+ "");
                params.put("battery", batterylevel);

                return params;
            }

            // The photo goes in the part named "empimage" with a random UUID file name ending in
            // .png, and its bytes are produced by getFileDataFromDrawable at body-build time.
            @Override
            protected Map<String, DataPart> getByteData()  {
                Map<String, DataPart> params = new HashMap<>();
                String imagename = UUID.randomUUID().toString();
                params.put("empimage", new DataPart(imagename +
                        ".png", getFileDataFromDrawable(imagebitmap)));

                return params;
            }

        };
                 // The first attempt waits 5000 ms; the single retry grows the timeout by 5000 ×
                 // 1.0 to 10000 ms, and only after that does the error listener run.
                 volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(5000,1,1.0f));
        // A new queue is made for each submit, and Volley.newRequestQueue starts it at once, so
        // adding the request is enough to send it.
        RequestQueue requestQueue= Volley.newRequestQueue(this);
        Utility.stopWhenDone(requestQueue);
        requestQueue.add(volleyMultipartRequest);

    }
}

/*
 * Collects the details of a new super stockist or distributor, or edits an existing one, and posts
 * them together with a camera photo as a multipart request. onCreate reads the signed-in user from
 * shared preferences and the area passed in the launching intent, plus an optional outlet that
 * switches the screen to edit mode and prefills the form; it also calls loadStockist, which fills
 * the searchable spinner from a request sent with the area's coordinates and region. Tapping the
 * button asks for confirmation, then registerDistributor checks the fields in a fixed order and
 * sends them to the register or edit endpoint. When the send fails, a new registration is stored
 * in the local database outbox instead, while a failed edit is only reported.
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
import org.json.JSONObject;

public class DistributorActivity extends AppCompatActivity {
    MyAddress myaddress;
    Address address;
    TextView txtRegion, txtArea, txtState;
    EditText txtPersonName, txtContactNumber, txtEmail, txtPass, txtCpass;
    ProgressDialog pd;
    EditText txtAddress;
    ImageView imgcamera;
    EditText txtPanNo, txtGstNo;
    User user;
    String str_lat, str_lng, str_type;
    TextView txtviewgreeting;
    OutletList outlet;
    /**
     * Stays null until the camera returns a photo; registerDistributor refuses to send anything
     * while it is null, and the multipart body is built from it.
     */
    Bitmap imagebitmap = null;
    /**
     * Null until the stockist request succeeds; once filled, index 0 is the "Select Super
     * Stockist" placeholder and every later entry has the form "id:NAME:\naddress".
     */
    ArrayList<String> listStockist = null;
    SearchableSpinner spinnerStockist;
    /**
     * Either "" for a new registration or "edit" when an outlet arrived in the intent; it picks
     * the endpoint, the confirmation wording and the extra edit parameters.
     */
    String type = "";
    /**
     * Word placed in the success message; it stays "Create" unless registerDistributor switches it
     * to "Update" for an edit before sending.
     */
    String mess = "Create";
    TextView txtButton;

    /**
     * Restores the signed-in user from the JSON kept under the key "User" in the private
     * "UserPref" preferences; when that key is absent, user stays null and onCreate sends the
     * person to the login screen.
     */
    private void GetUser() {
        SharedPreferences pref = getSharedPreferences("UserPref", MODE_PRIVATE);
        if (pref.contains("User")) {
            String sp = pref.getString("User", "");
            user = new Gson().fromJson(sp, User.class);
        }
    }

    /**
     * The intent extras are required here: b is used without a null check, and myaddress must be
     * present because its state, region and area fill the header texts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Bundle b = getIntent().getExtras();
        myaddress = (MyAddress) b.get("myaddress");
        address = (Address) b.get("address");
        // Concatenating with "" turns a missing extra into the text "null" instead of a null
        // reference, so later equalsIgnoreCase calls on str_type cannot throw.
        str_lat = "" + b.get("lat");
        str_lng = "" + b.get("lng");
        str_type = "" + b.get("type");
        // An outlet extra of another type throws during the cast, and the catch leaves the screen
        // in create mode; a present outlet also overrides the type from the extras with its own
        // outlet type.
        try {
            outlet = (OutletList) b.get("outlet");
            if (outlet != null) {
                type = "edit";
                str_type = outlet.getOutlettype();
            }
        } catch (Exception e) {
            type = "";
        }
        txtArea = (TextView) findViewById(R.id.txtArea);
        txtRegion = (TextView) findViewById(R.id.txtRegion);
        txtState = (TextView) findViewById(R.id.txtState);
        txtButton = (TextView) findViewById(R.id.txtButton);
        txtPersonName = (EditText) findViewById(R.id.txtperson);
        txtContactNumber = (EditText) findViewById(R.id.txtcontact);
        txtEmail = (EditText) findViewById(R.id.txtemail);
        txtAddress = (EditText) findViewById(R.id.txtoutletaddress);
        txtPanNo = (EditText) findViewById(R.id.txtPanNo);
        txtGstNo = (EditText) findViewById(R.id.txtGstNo);

        imgcamera = (ImageView) findViewById(R.id.imgcamera);
        spinnerStockist = (SearchableSpinner) findViewById(R.id.spinnerstockist);
        txtviewgreeting = (TextView) findViewById(R.id.textviewgreeting);
        txtPass = (EditText) findViewById(R.id.txtPass);
        txtCpass = (EditText) findViewById(R.id.txtCPass);
        txtState.setText(myaddress.getState());
        txtRegion.setText(myaddress.getRegion());
        txtArea.setText(myaddress.getArea());

        pd = new ProgressDialog(this);
        pd.setCancelable(true);
        // The user must be loaded before any listener or request is set up, because the greeting,
        // the request parameters and the outbox row all read user; the return after finish stops
        // the rest of onCreate from running with a null user.
        GetUser();
        if (user == null) {
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
            return;
        }
        txtviewgreeting.setText("! Greeting : " + user.getName());
        imgcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Request code 1 is what onActivityResult checks to recognise the returned photo.
                startActivityForResult(intent, 1);
            }
        });
        // The stockist list is requested on every screen open, including for a stockist, whose
        // spinner is hidden below.
        loadStockist();
        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DistributorActivity.this);
                builder.setIcon(R.drawable.shopping_cart);
                builder.setTitle("Warning Message");
                // Any type other than STOCKIST, compared without regard to case, is treated as a
                // distributor in the dialog text.
                String words = str_type.equalsIgnoreCase("STOCKIST") ? "Stockist" : "Distributor";

                builder.setMessage("Do You want to " + (type.equalsIgnoreCase("edit") ? "Update" : "Create")
                        + " " + words + ", Are You check all details.");
                builder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        registerDistributor();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.show();

            }
        });
        // A super stockist has no parent stockist to choose, so the spinner is hidden; INVISIBLE
        // still keeps its space in the layout, and the selection check in registerDistributor is
        // skipped for this type.
        if (str_type.equalsIgnoreCase("STOCKIST")) {
            spinnerStockist.setVisibility(View.INVISIBLE);
        }
        // Edit mode prefills the fields from the outlet: the email box takes the outlet's
        // competitor-presence value and the PAN box its pincode, while both password boxes stay
        // empty and must be filled again.
        if (type.equalsIgnoreCase("edit")) {
            if (outlet != null) {
                txtPersonName.setText(outlet.getName());
                txtContactNumber.setText(outlet.getContact());
                txtEmail.setText(outlet.getCompetitor_presense());
                txtAddress.setText(outlet.getAddress());
                txtPanNo.setText(outlet.getPincode());
                txtGstNo.setText(outlet.getGstno());
                txtButton.setText("Save Details");
            }
        }

    }

    /**
     * Without an output location, the camera intent returns only a small thumbnail Bitmap in the
     * "data" extra, and that thumbnail is what gets uploaded; a cancelled capture leaves any
     * earlier photo in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            imagebitmap = (Bitmap) data.getExtras().get("data");
            imgcamera.setImageBitmap(imagebitmap);
        }
    }

    /**
     * Produces the PNG bytes for the upload by first saving the bitmap to the device's media
     * store, passing the returned content address to CompressImage and decoding the file path it
     * gives back; it runs each time the request body is built.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        String path = "";
        // This first encoding is thrown away by the reset below, so only the encoding of the
        // decoded bitmap is returned.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        // insertImage adds the picture to the shared image gallery and returns its content URI as
        // a string, or null when it could not be stored.
        path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), bitmap, "Title", "");
        bitmap = BitmapFactory.decodeFile(new CompressImage().compressImage(path, getApplicationContext()));
        // Clearing the stream is required; without it the returned bytes would hold two PNG images
        // one after the other.
        byteArrayOutputStream.reset();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Fills the spinner with super stockists; the spinner stays empty if the request fails or the
     * reply cannot be parsed, and the error is only shown as a toast.
     */
    public void loadStockist() {
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        Utility.stopWhenDone(queue);
        StringRequest request = new StringRequest(Request.Method.POST, Utility.STOCKISTSHOW, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = object.getJSONArray("data");
                    listStockist = new ArrayList<>();
                    // The placeholder takes index 0, which is why registerDistributor treats any
                    // selected position of 0 or below as no choice.
                    listStockist.add("Select Super Stockist");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Example: id 12, name "North", address "Main Rd" gives "12:NORTH:\nMain
                        // Rd", and split(":")[0] later recovers "12" as the stockist id.
                        listStockist.add(obj.getString("id") + ":" + obj.getString("name").toUpperCase() + ":\n" + obj.getString("address"));
                    }
                    ArrayAdapter adapter = new ArrayAdapter(getApplicationContext(),
                            R.layout.spinner_layout_view, R.id.txtdata, listStockist);
                    spinnerStockist.setAdapter(adapter);

                } catch (Exception ex) {

                    Toast.makeText(DistributorActivity.this, "Exception ex " + ex, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(DistributorActivity.this, "Exception ex " + volleyError, Toast.LENGTH_LONG).show();
            }
        }) {
            // The server receives the area's latitude, longitude and region name under the keys
            // lat, lng and city.
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("lat", "" + myaddress.getLatitude());
                params.put("lng", "" + myaddress.getLongitude());
                params.put("city", myaddress.getRegion());
                return params;
            }
        };
        queue.add(request);
        queue.start();
    }

    /**
     * Checks the form, shows the progress dialog and sends the multipart request; only the first
     * failing check is reported, and the method returns before any network work in that case.
     */
    private void registerDistributor() {

        // The order is photo, name, email, contact, address, password, confirmation, then stockist
        // choice; only the email box being empty is checked, not its format.
        if (imagebitmap == null) {
            Toast.makeText(getApplicationContext(), "Please Click Outlet Image", Toast.LENGTH_LONG).show();
            return;
        } else if (txtPersonName.getText().toString().equals("")) {
            txtPersonName.setError("Enter Name");
            txtPersonName.requestFocus();
            return;
        } else if (txtEmail.getText().toString().equals("")) {
            txtEmail.setError("Enter valid Email");
            txtEmail.requestFocus();
            return;
        } else if (txtContactNumber.getText().toString().equals("") || txtContactNumber.getText().toString().length() != 10) {
            txtContactNumber.setError("Enter 10 digits  Contact No");
            txtContactNumber.requestFocus();
            return;
        } else if (txtAddress.getText().toString().equals("")) {
            txtAddress.setError("Enter Address");
            txtAddress.requestFocus();
            return;
        } else if (txtPass.getText().toString().equals("")) {
            txtPass.setError("Enter Password");
            txtPass.requestFocus();
            return;
        } else if (!txtCpass.getText().toString().equals(txtPass.getText().toString())) {
            txtCpass.setError("Confirm Password Not Match");
            txtCpass.requestFocus();
            return;
        } else if (!str_type.equalsIgnoreCase("STOCKIST") && spinnerStockist.getSelectedItemPosition() <= 0) {
            spinnerStockist.setPrompt("Please Select Super Stockist");
            Toast.makeText(this, "Please Select Super Stockist", Toast.LENGTH_SHORT).show();
            spinnerStockist.requestFocus();
            return;
        }
        if (str_type.equalsIgnoreCase("STOCKIST")) {
            pd.setTitle("Register New Super Stockist");
        } else {
            pd.setTitle("Register New Distributor");
        }
        // The register endpoint is the default and edit replaces it, also setting mess to "Update"
        // before the response handlers read it.
        String action = Utility.DISTRIBUTORREGISTER;
        if (type.equalsIgnoreCase("edit")) {
            action = Utility.DISTRIBUTOREDIT;
            mess = "Update";
            pd.setTitle("Save Details...");
        }
        // Read once before sending so the request parameters and any outbox row carry the same
        // battery value.
        final String batterylevel = Battery.getBateryLevel(getApplicationContext());
        pd.setMessage("Please Wait...");
        pd.show();
        // The response is parsed as JSON from the raw bytes, and the outcome is decided by its
        // "message" field alone.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, action, new Response.Listener<NetworkResponse>() {
            public void onResponse(NetworkResponse response) {
                try {
                    // The dialog is closed first so it does not stay open on any branch, including
                    // an unrecognised message, which otherwise leaves the form on screen with no
                    // notice.
                    pd.dismiss();
                    JSONObject object = new JSONObject(new String(response.data));
                    String status = object.getString("message");
                    // Only "success" leaves the screen; the success screen gets a text such as
                    // "Congratulations Distributor <name> Create Successfully..." built from the
                    // current name field.
                    if (status.equalsIgnoreCase("success")) {
                        Intent intent = new Intent(getApplicationContext(), SuccessActivity.class);
                        if (str_type.equalsIgnoreCase("STOCKIST")) {
                            intent.putExtra("message", "Congratulations Stockist " + txtPersonName.getText() + " " + mess + " Successfully...");
                        } else {
                            intent.putExtra("message", "Congratulations Distributor " + txtPersonName.getText() + " " + mess + " Successfully...");
                        }
                        startActivity(intent);
                        finish();

                    } else if (status.equalsIgnoreCase("empemail")) {
                        // "empemail" means the server already has this email; the dialog only
                        // informs, and the form stays as typed so the email can be changed and
                        // sent again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(DistributorActivity.this);
                        builder.setIcon(R.drawable.shopping_cart);
                        builder.setTitle("Information Message");
                        builder.setMessage("Email Already Exists Please use Different email Address");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();

                    } else if (status.equalsIgnoreCase("empcontact")) {
                        // "empcontact" is the same case for the contact number.
                        AlertDialog.Builder builder = new AlertDialog.Builder(DistributorActivity.this);
                        builder.setIcon(R.drawable.shopping_cart);
                        builder.setTitle("Information Message");
                        builder.setMessage("Contact No Already Exists Please Use Different Contact No");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                        builder.show();

                    } else if (status.equalsIgnoreCase("error")) {
                        // A reply with "error" is reported only as a toast, without the outbox
                        // fallback used for network failures.
                        Toast.makeText(DistributorActivity.this, "Error In Submission", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception ex) {
                    // A reply that is not the expected JSON confirms nothing, so the form stays.
                    Toast.makeText(DistributorActivity.this, "Error In Submission " + ex, Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError volleyError) {
                pd.dismiss();
                // New registrations that fail to send are kept in the local outbox; an edit is
                // not kept, so it is reported as not saved.
                if (type.equalsIgnoreCase("edit")) {
                    Toast.makeText(getApplicationContext(), "Error In Submission " + volleyError, Toast.LENGTH_LONG).show();
                } else {
                    // Before storing, the trimmed name and contact are checked against the outbox,
                    // and a match stops the insert so the same person is not queued twice.
                    DbHelper db = new DbHelper(getApplicationContext());
                    if (db.checkDistributors(txtPersonName.getText().toString().trim(), txtContactNumber.getText().toString().trim())) {
                        Toast.makeText(getApplicationContext(), "These Details Already Exists...", Toast.LENGTH_LONG).show();
                        return;
                    }
                    ContentValues values = new ContentValues();
                    values.put("personname", txtPersonName.getText().toString());
                    values.put("address", txtAddress.getText().toString());
                    values.put("email", txtEmail.getText().toString());
                    values.put("contact", txtContactNumber.getText().toString());
                    values.put("password", txtPass.getText().toString());
                    values.put("pannumber", txtPanNo.getText().toString());
                    values.put("gstnumber", txtGstNo.getText().toString());
                    // These values repeat the request parameters, but some keys differ: latitude
                    // and longitude here against lat and lng there, and comptitor_presense here
                    // against competitor_presense there; the photo is not stored with them.
                    if (str_type.equalsIgnoreCase("STOCKIST")) {
                        values.put("usertype", "2");
                        values.put("stockistid", "0");
                    } else {
                        values.put("usertype", "3");
                        // For a distributor the stored stockist id is the part before the first
                        // colon of the selected entry, the same as in the request.
                        values.put("stockistid", listStockist.get(spinnerStockist.getSelectedItemPosition()).split(":")[0].toString());
                    }
                    values.put("outletsubtype", "");
                    // Even for a stockist this stores the selected spinner entry whenever the list
                    // was loaded, which is normally the placeholder at index 0.
                    values.put("comptitor_presense", listStockist == null ? "" : listStockist.get(spinnerStockist.getSelectedItemPosition()));
                    values.put("locality", "" + txtArea.getText().toString());
                    values.put("city", "" + txtRegion.getText().toString());
                    values.put("state", "" + txtState.getText().toString());
                    values.put("latitude", "" + myaddress.getLatitude());
                    values.put("longitude", "" + myaddress.getLongitude());
                    values.put("areaid", "" + myaddress.getId());
                    values.put("userid", "" + user.getId());
                    values.put("battery", batterylevel);
                    // Only a positive result counts as stored and leads to the success screen; any
                    // other result keeps the form open with a notice.
                    long result = db.insertDistributor(values);
                    if (result > 0) {
                        pd.cancel();
                        Toast.makeText(getApplicationContext(), "Save Details in Outbox", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getApplicationContext(), SuccessActivity.class);
                        if (str_type.equalsIgnoreCase("STOCKIST")) {
                            intent.putExtra("message", "Congratulations Stockist " + txtPersonName.getText() + " " + mess + " Successfully...");
                        } else {
                            intent.putExtra("message", "Congratulations Distributor " + txtPersonName.getText() + " " + mess + " Successfully...");
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Details Not Saved in Outbox", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            // Volley calls this when it builds the request body, so it reads the field values as
            // they are at sending time; in edit mode the outlet id, its contact person as empcode
            // and the sender as "name(empid)", for example N(7) for name N and empid 7, are added.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (type.equalsIgnoreCase("edit")) {
                    params.put("id", "" + outlet.getId());
                    params.put("empcode", outlet.getContactperson());
                    params.put("username", "" + user.getName() + "(" + user.getEmpid() + ")");
                }
                params.put("empname", txtPersonName.getText().toString());
                params.put("empaddress", txtAddress.getText().toString());
                params.put("empemail", txtEmail.getText().toString());
                params.put("empcontact", txtContactNumber.getText().toString());
                params.put("emppass", txtPass.getText().toString());
                params.put("pannumber", txtPanNo.getText().toString());
                params.put("gstnumber", txtGstNo.getText().toString());
                if (str_type.equalsIgnoreCase("STOCKIST")) {
                    params.put("usertype", "2");
                    params.put("stockistid", "0");
                } else {
                    params.put("usertype", "3");
                    // The id comes from the selected spinner entry; validation has already made
                    // sure that position is above 0 for a distributor.
                    params.put("stockistid", listStockist.get(spinnerStockist.getSelectedItemPosition()).split(":")[0].toString());
                }
                params.put("outletsubtype", "");
                // The full selected entry text, including the name and address, is sent here, or
                // an empty string when the list never loaded.
                params.put("competitor_presense", listStockist == null ? "" : listStockist.get(spinnerStockist.getSelectedItemPosition()));
                params.put("locality", "" + txtArea.getText().toString());
                params.put("city", "" + txtRegion.getText().toString());
                params.put("state", "" + txtState.getText().toString());
                params.put("lat", "" + myaddress.getLatitude());
                params.put("lng", "" + myaddress.getLongitude());
                params.put("areaid", "" + myaddress.getId());
                params.put("userid", "" + user.getId());
                params.put("battery", batterylevel);
                return params;
            }

            // The photo is sent as the file part lastvisitpic under a random UUID name with a .png
            // ending; building it also saves a copy to the media store.
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                String imagename = UUID.randomUUID().toString();
                params.put("lastvisitpic", new DataPart(imagename + ".png", getFileDataFromDrawable(imagebitmap)));
                return params;
            }
        };
        // Each try waits 5000 ms, and with the default single retry and a multiplier of 1 the
        // retry waits 10000 ms before the error listener runs.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1f));
        // A new queue is created for every send, separate from the one used by loadStockist.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        Utility.stopWhenDone(requestQueue);
        requestQueue.add(request);
    }
}

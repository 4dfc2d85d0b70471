/*
 * Shows a form for recording a tour visit to a prospective outlet, checks its fields and posts
 * them with a camera photo as a multipart POST to Utility.OUTLETTOURVISIT. newInstance packs two
 * strings and a MyAddress into the arguments, and onCreate reads them back. onCreateView shows the
 * address's region, area and state, and getParams sends the two strings as lat and lng along with
 * the address id. The photo arrives through onActivityResult under request code 1 and is kept in
 * bitmapcamera, which registerVisit requires before any other check. On a "success" reply the
 * fragment swaps in DashFragment and opens FeedbackActivity with the returned entry id; two other
 * replies show a dialog or a toast.
 */
package com.drarera.app.tce.cartrouteapp.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.FeedbackActivity;
import com.drarera.app.tce.cartrouteapp.LoginActivity;
import com.drarera.app.tce.cartrouteapp.MyAddress;
import com.drarera.app.tce.cartrouteapp.R;
import com.drarera.app.tce.cartrouteapp.Utility;
import com.drarera.app.tce.cartrouteapp.other.Battery;
import com.drarera.app.tce.cartrouteapp.other.CompressImage;
import com.drarera.app.tce.cartrouteapp.other.User;
import com.drarera.app.tce.cartrouteapp.other.VolleyMultipartRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class TourvisitFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    /**
     * ARG_PARAM1 and ARG_PARAM2 key the two strings that newInstance stores and onCreate reads
     * back; getParams later sends them as lat and lng.
     */
    private static final String ARG_PARAM2 = "param2";
    /**
     * Root view of the form; the network callbacks use its context for their dialogs and toasts.
     */
    View vv;

    EditText txtCompany,txtContactPerson,txtContact,txtAddress,txtOther;
    ImageView imgcamera;
    /**
     * Thumbnail from the camera, null until a picture comes back; registerVisit will not submit
     * while it is null.
     */
    Bitmap bitmapcamera;
    TextView txtButton,txtRegion,txtArea,txtState;
    Spinner spinnerReason;
    Geocoder geocoder;
    Address address = null;
    /**
     * Set from the arguments; onCreateView and getParams both dereference it.
     */
    MyAddress myaddress=null;
    /**
     * Loaded by GetUser; getParams sends its id as userid.
     */
    User user;
    /**
     * Not cancelable, so it stays up while the request runs; onResponse dismisses it and
     * onErrorResponse cancels it.
     */
    ProgressDialog pd;
    double lat=28.0,lng=77.0;

    LocationRequest locationRequest;

    String str_lat,str_lng,str_type;
    ArrayList<String> options = new ArrayList<String>();

    FusedLocationProviderClient client;

    private String mParam1,mParam2;
    private OnFragmentInteractionListener mListener;

    public TourvisitFragment() {    }

    /**
     * putSerializable accepts only a Serializable, so MyAddress must implement it for this call to
     * compile.
     */
    public static TourvisitFragment newInstance(String param1, String param2,MyAddress address) {
        TourvisitFragment fragment = new TourvisitFragment();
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
        // Arguments exist only when the fragment is built through newInstance; otherwise mParam1,
        // mParam2 and myaddress stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            myaddress = (MyAddress) getArguments().get("address");
        }
    }
    /**
     * Reads the JSON stored under "User" in the private "UserPref" preferences and maps it to User
     * with Gson; if the key is absent, user keeps its current value.
     */
    private void GetUser() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("UserPref",Context.MODE_PRIVATE);
        if(sharedPreferences.contains("User"))
        {
            String json = sharedPreferences.getString("User","");
            Gson g = new Gson();
            user = g.fromJson(json,User.class);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        vv = inflater.inflate(R.layout.fragment_tourvisit, container, false);
        txtAddress = (EditText) vv.findViewById(R.id.txtAddress);
        txtCompany = (EditText) vv.findViewById(R.id.txtCompany);
        txtContact = (EditText) vv.findViewById(R.id.txtContact);
        txtContactPerson = (EditText) vv.findViewById(R.id.txtContactPerson);
        txtOther = (EditText) vv.findViewById(R.id.txtOther);
        txtButton = (TextView) vv.findViewById(R.id.txtButton);
        txtRegion = (TextView) vv.findViewById(R.id.txtRegion);
        txtArea = (TextView) vv.findViewById(R.id.txtArea);
        txtState = (TextView) vv.findViewById(R.id.txtState);
        spinnerReason = (Spinner) vv.findViewById(R.id.spinnerReason);
        txtOther.setVisibility(View.GONE);
        imgcamera = (ImageView) vv.findViewById(R.id.imgcamera);
        pd = new ProgressDialog(vv.getContext());
        pd.setCancelable(false);
        GetUser();
        // With no stored user, the login screen is started and the host activity is finished.
        if(user == null){
            startActivity(new Intent(getContext(), LoginActivity.class));
            getActivity().finish();
        }
        // The list order must match the checks below: index 0 is the prompt that registerVisit
        // rejects, and the "Other" label switches on the free-text field.
        // The view is built again on return from the back stack; the list is filled anew.
        options.clear();
        options.add("Select Visit Reason");

        options.add("Make Distributor");
        options.add("Make Super Stockist");
        options.add("Make Horeca");
        options.add("Other");
        // Each row uses the custom spinner_layout_view layout, with the label placed in its
        // R.id.txtdata TextView.
        ArrayAdapter adapter = new ArrayAdapter<>(getContext(),R.layout.spinner_layout_view,R.id.txtdata,options);
        spinnerReason.setAdapter(adapter);
        imgcamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // No output Uri is given, so the camera app returns only a small thumbnail Bitmap
               // in the "data" extra. Request code 1 is the one onActivityResult checks for.
               Intent cc = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
               startActivityForResult(cc,1);
            }
        });
        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              registerVisit();
            }
        });
        spinnerReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // str_type holds the label of the selected entry; registerVisit and the
                // visibility of txtOther both depend on it.
                str_type = options.get(i);
                if(str_type.equalsIgnoreCase("Other")){
                    txtOther.setVisibility(View.VISIBLE);
                }else{
                    txtOther.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Applies the same visibility rule, using the label kept from the last selection.
                if(str_type.equalsIgnoreCase("Other")){
                    txtOther.setVisibility(View.VISIBLE);
                }else{
                    txtOther.setVisibility(View.GONE);
                }
            }
        });

        // The labels shown here are read back in getParams; region is sent as "city".
        txtRegion.setText(myaddress.getRegion());
        txtArea.setText(myaddress.getArea());
        txtState.setText(myaddress.getState());
        return vv;
    }

    /**
     * Forwards the Uri only when the host activity implements the listener; otherwise nothing
     * happens.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves mListener null.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the fragment does not hold the activity after detach.
        mListener = null;
    }
    /**
     * Inserts the bitmap into the device's media store, which adds a gallery entry titled "Title"
     * on every call. The returned content path is passed to CompressImage, and the file path it
     * gives back is decoded. That bitmap is then PNG-encoded and returned as the upload bytes. PNG
     * is lossless, so the quality argument 100 has no effect. Volley runs this from getByteData
     * while building the request body.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new   ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        String path = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bitmap, "Title", "");
        String imgpath = new CompressImage().compressImage(path,getContext());
        Bitmap b = BitmapFactory.decodeFile(imgpath);
        // Only the compressed copy is uploaded, so the stream drops the first PNG.
        byteArrayOutputStream.reset();

        b.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
    private void registerVisit() {
        // The battery level is read at the moment of the tap, and getParams sends that captured
        // value.
        String batterylevel = Battery.getBateryLevel(getContext());
        // The checks run in a fixed order: photo first, then each field. The first failure shows
        // its error, moves focus there and stops the submission.
        if(bitmapcamera == null){
            Toast.makeText(getContext(),"Please Click  Image",Toast.LENGTH_LONG).show();
            return;
        }
        if (txtCompany.getText().toString().equals("")) {
            txtCompany.setError("Enter Company Name");
            txtCompany.requestFocus();
            return;
        }
        if (txtContactPerson.getText().toString().equals("")) {
            txtContactPerson.setError("Enter Contact Person Name");
            txtContactPerson.requestFocus();
            return;
        }
        // Only the length is tested: "98765" fails because it has 5 characters, and any
        // 10-character entry passes.
        if (txtContact.getText().toString().equals("")||txtContact.getText().toString().length()!=10) {
            txtContact.setError("Enter 10 digits  Contact No");
            txtContact.requestFocus();
            return;
        }
        if (txtAddress.getText().toString().equals("")) {
            txtAddress.setError("Please Enter Address");
            txtAddress.requestFocus();
            return;
        }
        // Position 0 is the "Select Visit Reason" prompt, so it counts as no choice.
        if(spinnerReason.getSelectedItemPosition() == 0){
            Toast.makeText(getContext(),"Please Select Reason of Visit",Toast.LENGTH_SHORT).show();
            spinnerReason.requestFocus();
            return;
        }

        // When "Other" is chosen, the typed reason is required because getParams sends it in place
        // of the label.
        if(str_type.equalsIgnoreCase("Other")) {
            if (txtOther.getText().toString().equals("")) {
                txtOther.setError("Enter Other Reason");
                txtOther.requestFocus();
                return;
            }
        }
        pd.setTitle("Register Tour Visit");
        pd.setMessage("Please Wait...");
        pd.show();

        // The listener gets the raw NetworkResponse, and its body is parsed as JSON with "message"
        // and "entryid" fields.
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, Utility.OUTLETTOURVISIT, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    pd.dismiss();

                    // Both keys must be present whatever the message says: getString throws
                    // JSONException on a missing key, which ends in the catch toast below.
                    JSONObject jobj = new JSONObject(new String(response.data));
                    String message = jobj.getString("message");
                    String entryid = jobj.getString("entryid");
                    if (message.equalsIgnoreCase("success")) {
                        // On success, DashFragment replaces the R.id.frame container and the
                        // transaction goes on the back stack. commitAllowingStateLoss does not
                        // throw if the activity has already saved its state. FeedbackActivity is
                        // then started with the server's entryid.
                        DashFragment fragment = DashFragment.newInstance("","Home");
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.setCustomAnimations( android.R.anim.fade_in, android.R.anim.fade_out);
                        transaction.replace(R.id.frame, fragment);
                        transaction.addToBackStack(null);
                        transaction.commitAllowingStateLoss();

                        final Intent intent = new Intent(getContext(), FeedbackActivity.class);
                        intent.putExtra("message","Congratulations Tour Visit Register Successfully...");
                        intent.putExtra("entryid",entryid);
                        startActivity(intent);
                    }else if(message.equalsIgnoreCase("empcontact")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(vv.getContext());
                        builder.setIcon(R.drawable.shopping_cart);
                        builder.setTitle("Information Message");
                        builder.setMessage("Contact No Already Exists Please Use Different Contact No");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }else if(message.equalsIgnoreCase("error")){
                        // Replies other than these three do nothing more; the progress dialog is
                        // already dismissed.
                        Toast.makeText(vv.getContext(),"Error In Submission",Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(vv.getContext(),"Error In Submission "+e,Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on a connection failure or a timeout after the retry, and clears the
                // progress dialog before the toast.
                pd.cancel();
                Toast.makeText(vv.getContext()," Exception : "+"Connection Error ",Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("companyname", txtCompany.getText().toString());
                params.put("contactperson", txtContactPerson.getText().toString());
                params.put("contactno", txtContact.getText().toString());
                params.put("address", txtAddress.getText().toString());
                if(spinnerReason.getSelectedItem().toString().equalsIgnoreCase("Other")) {
                    params.put("reason", txtOther.getText().toString());
                }
                else{
                    params.put("reason",spinnerReason.getSelectedItem().toString());
                }
                params.put("outlettype",  "4");
                params.put("area", txtArea.getText().toString());
                params.put("city", txtRegion.getText().toString());
                params.put("state", txtState.getText().toString());
                params.put("lat", ""+mParam1);
                params.put("lng", ""+mParam2);
                params.put("areaid", ""+myaddress.getId());
                params.put("userid", ""+user.getId());
                params.put("battery",batterylevel);
                return params;
            }

            @Override
            protected Map<String, VolleyMultipartRequest.DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                String filename = UUID.randomUUID().toString();
                params.put("lastvisitpic", new DataPart(filename + ".png", getFileDataFromDrawable(bitmapcamera)));

                return params;
            }
        };
        // Each attempt times out after 5000 ms and one retry is allowed. Volley grows the timeout
        // by the current timeout times 1.0, so the retry waits 5000 + 5000 = 10000 ms.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f));
        // Each submission builds its own queue and passes it to Utility.stopWhenDone before the
        // request is queued.
        RequestQueue queue = Volley.newRequestQueue(getContext());
        Utility.stopWhenDone(queue);
        queue.add(request);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a completed capture under request code 1 updates the photo; a cancelled capture
        // keeps any earlier bitmap. RESULT_OK is the static Activity constant, reached here
        // through the instance.
        if(requestCode == 1 && getActivity().RESULT_OK == resultCode)
        {
            // The thumbnail Bitmap is read from the "data" extra of the result.
            bitmapcamera = (Bitmap) data.getExtras().get("data");
            imgcamera.setImageBitmap(bitmapcamera);
        }
    }

    /**
     * Host activities implement this to receive the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}

/*
 * Shows an address handed over by the launching screen and lets the signed-in user either register
 * it as an area or update an already registered one on a server. onCreate reads the "address" and
 * "tag" extras, loads the user saved as JSON in shared preferences, and fills the labels. The
 * button then shows a blocking progress dialog and calls RegisterLocation or UpdateLocation,
 * depending on the tag. Both requests post the same form fields, and the update also sends the
 * address id. Each reply hides the dialog and reports the outcome in a toast.
 */
package com.drarera.app.tce.cartrouteapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.other.User;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AreaRegister extends AppCompatActivity {

    EditText txtarea,txtkmarea;
    Button btnRegister;
    TextView textView1,textviewstate;
    /**
     * Set from the "address" extra in onCreate; its country, state, region and id are read again
     * whenever a request builds its form fields.
     */
    MyAddress myaddress=null;
    /**
     * Copied once from myaddress in onCreate and sent as text in both requests.
     */
    double lat,lng;
    /**
     * Shown before each request and hidden in both listeners of that request; it is not
     * cancelable, so the screen waits for a reply or an error.
     */
    ProgressDialog pd;

    /**
     * Mode flag, overwritten from the "tag" extra in onCreate: "registered" in any letter case
     * means update, and any other value means register.
     */
    String tag="register";
    User user;

    /**
     * Leaves user null when nothing is stored under "User"; onCreate treats null as not signed in.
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
        setContentView(R.layout.activity_area_register);
        // Both extras are required: without an extras bundle or a "tag" value these lines throw a
        // NullPointerException.
        myaddress=(MyAddress)getIntent().getExtras().get("address");
        tag=getIntent().getExtras().get("tag").toString();

        lat=myaddress.getLatitude();
        lng=myaddress.getLongitude();

        textView1=(TextView)findViewById(R.id.textview1);
        textviewstate=(TextView)findViewById(R.id.TextViewArea);
        txtarea=(EditText)findViewById(R.id.txtArea);
        txtkmarea=(EditText)findViewById(R.id.txtKmArea);
        btnRegister=(Button)findViewById(R.id.btnRegister);

    pd=new ProgressDialog(this);

        GetUser();
        // With no saved user, the login screen is opened and this one is finished.
        if(user==null)
        {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        textView1.setText("Country : "+myaddress.getCountry());
        textviewstate.setText("State : "+myaddress.getState()+" Region : "+myaddress.getRegion());
        txtarea.setText(myaddress.getArea());

        // The click handler repeats this same tag test, so the button label and the request it
        // sends always match.
        if(tag.equalsIgnoreCase("registered"))
        { btnRegister.setText("Update Registered Area");}
        else
        { btnRegister.setText("Register Area");}


        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(tag.equalsIgnoreCase("registered"))
                {
                    pd.setMessage("Update...");
                    pd.setTitle("Update Register Area");
                    pd.setCancelable(false);
                    pd.show();
                    UpdateLocation();
                }
                else
                {
                    pd.setMessage("Register...");
                    pd.setTitle("Register Area");
                    pd.setCancelable(false);
                    pd.show();
                    RegisterLocation();
                }
            }
        });
    }

    /**
     * Posts the form to Utility.AREAREGISTER. Only a body equal to "success" after trimming counts
     * as success; any other body gives the failure toast, and a Volley error gives the
     * slow-connection toast.
     */
    private void RegisterLocation(){
        RequestQueue queue=Volley.newRequestQueue(getApplicationContext());
        Utility.stopWhenDone(queue);
        StringRequest request=new StringRequest(Request.Method.POST, Utility.AREAREGISTER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.hide();
                if(response.toString().trim().equals("success"))
                {
                    Toast.makeText(AreaRegister.this, "Area Register Successfully...", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(AreaRegister.this, "Error in Area Registeration", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.hide();
                Toast.makeText(AreaRegister.this, "Your Internet Connection is very Slow Please try again...", Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();

                // Place names go through Utility.upper, while area and km are sent exactly as
                // typed, so an empty field is sent as an empty string.
                params.put("country",Utility.upper(myaddress.getCountry()));
                params.put("state",Utility.upper(myaddress.getState()));
                params.put("region",Utility.upper(myaddress.getRegion()));
                params.put("area",txtarea.getText().toString());
                // The coordinates go out in Java's default double text, for example 12.5 becomes
                // "12.5".
                params.put("latitude",lat+"");
                params.put("longitude",lng+"");
                params.put("km",txtkmarea.getText().toString());
                params.put("userid",user.getId()+"");
                return params;
            }
        };

        // Timeout of 2500 ms, one retry and backoff multiplier 1, so the retry waits 2500 + 2500 ×
        // 1 = 5000 ms before Volley reports the error.
        request.setRetryPolicy(new DefaultRetryPolicy(2500,1,1));
        queue.add(request);
        queue.start();
    }

    /**
     * Works like RegisterLocation but posts to Utility.AREAEDIT and adds the address id. Its
     * failure toasts show the reply body or the Volley error itself.
     */
    private void UpdateLocation(){
        RequestQueue queue=Volley.newRequestQueue(getApplicationContext());
        Utility.stopWhenDone(queue);
        StringRequest request=new StringRequest(Request.Method.POST, Utility.AREAEDIT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.hide();
                if(response.toString().trim().equals("success"))
                {
                    Toast.makeText(AreaRegister.this, "Area Update Successfully...", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(AreaRegister.this, "Error in Area Updation "+response, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.hide();
                Toast.makeText(AreaRegister.this, "Error "+error, Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params=new HashMap<String, String>();

                // The id of the passed address is the only field that the register request does
                // not send.
                params.put("id",myaddress.getId()+"");
                params.put("country",Utility.upper(myaddress.getCountry()));
                params.put("state",Utility.upper(myaddress.getState()));
                params.put("region",Utility.upper(myaddress.getRegion()));
                params.put("area",txtarea.getText().toString());
                params.put("latitude",lat+"");
                params.put("longitude",lng+"");
                params.put("km",txtkmarea.getText().toString());
                params.put("userid",user.getId()+"");
                return params;
            }
        };

        request.setRetryPolicy(new DefaultRetryPolicy(2500,1,1));
        queue.add(request);
        queue.start();
    }
}

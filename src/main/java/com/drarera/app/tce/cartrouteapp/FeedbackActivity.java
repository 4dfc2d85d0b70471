/*
 * Android screen that collects a 1–5 rating and optional text for one entry and posts them to a
 * server. onCreate reads "entryid" and "message" from the launching intent, loads the saved user
 * from shared preferences and sends the user to the login screen if none is stored. The feed
 * handler records the chosen rating in the feedback field, which the submit click checks before
 * sending a Volley POST with the id, rating and feedback text. A reply whose message is "success"
 * closes the screen, while an "error" reply, an unparsable reply or a network failure shows a
 * toast and leaves it open.
 */
package com.drarera.app.tce.cartrouteapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarera.app.tce.cartrouteapp.other.User;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends AppCompatActivity {

    EditText txtfeedback;
    TextView txtButton;
    TextView txtmessage;
    Button btnone;
    Button btntwo;
    Button btnthree;
    Button btnfour;
    Button btnfive;
    User user;
    ProgressDialog pd;
    String entryid;
    /**
     * Holds "0" until a rating button is tapped, then "1" to "5"; submit refuses to send while it
     * is still "0", so the server never receives a zero rating from this screen.
     */
    String feedback = "0";
    /**
     * Deserializes the JSON stored under "User" in the private "UserPref" preferences into a User
     * with Gson; when that key is absent, user keeps its previous value, which is null on a fresh
     * activity.
     */
    private void GetUser(){
        SharedPreferences prefs = getSharedPreferences("UserPref", MODE_PRIVATE);
        if(prefs.contains("User")){
            String json = prefs.getString("User", "");
            Gson gson = new Gson();
            user = gson.fromJson(json, User.class);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Both extras must be present: getExtras() returns null without extras and Bundle.get
        // returns null for a missing key, so calling toString() on either result throws and the
        // screen fails to open.
        entryid = getIntent().getExtras().get("entryid").toString();
        String message = getIntent().getExtras().get("message").toString();

        pd = new ProgressDialog(FeedbackActivity.this);
        pd.setCancelable(false);
        pd.setMessage("Feedback Submit...");
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        txtfeedback = (EditText) findViewById(R.id.txtfeedback);
        txtButton = (TextView) findViewById(R.id.txtButton);
        txtmessage = (TextView) findViewById(R.id.txtmessage);
        btnone = (Button) findViewById(R.id.btnone);
        btntwo = (Button) findViewById(R.id.btntwo);
        btnthree = (Button) findViewById(R.id.btnthree);
        btnfour = (Button) findViewById(R.id.btnfour);
        btnfive = (Button) findViewById(R.id.btnfive);

        txtmessage.setText(message);

        GetUser();
        // finish() does not return early, so the rest of onCreate still runs and binds the submit
        // listener even when the login screen has been started.
        if(user == null){
            startActivity(new Intent(getApplicationContext(),LoginActivity.class));
            finish();
        }

        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating is compared as a string against the "0" sentinel, so only a tap on
                // one of the five rating buttons unlocks submission.
                if(feedback.equals("0")){
                    Toast.makeText(FeedbackActivity.this, "Please Give any Rating", Toast.LENGTH_LONG).show();
                }
                else{
                    pd.show();
                    RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
                    Utility.stopWhenDone(requestQueue);
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, Utility.OUTLETFEEDBACK, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Dismissing before parsing means the spinner is cleared even when
                                // the reply is not valid JSON and the catch block runs.
                                pd.dismiss();
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("message");
                                // The status comes from the reply's "message" field and is matched
                                // case-insensitively; a value other than "success" or "error"
                                // dismisses the spinner with no toast and keeps the screen open.
                                if (status.equalsIgnoreCase("success")) {
                                    finish();
                                }
                                else if(status.equalsIgnoreCase("error")){
                                    Toast.makeText(getApplicationContext(),"Error In Outlet Visit",Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getApplicationContext(), "Message "+e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Network or HTTP failures clear the spinner and say so; the activity
                            // stays open for a retry.
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), "Check Your Data Connection and try Again...!", Toast.LENGTH_LONG).show();
                        }
                    }) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            // Volley form-encodes this map as the POST body, for example
                            // id=<entryid>, rating=4, feedback=<typed text>; the text is read
                            // here, so it reflects the field's contents when the body is built
                            // rather than when the button was tapped.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("id",entryid);
                            params.put("rating",feedback);
                            params.put("feedback",txtfeedback.getText().toString());
                            return params;
                        }
                    };
                    requestQueue.add(stringRequest);
                    requestQueue.start();
                }
            }
        });

    }

    // Rating button handler: the chosen button is disabled and grayed, the others are reset.
    public void feed(View view)
    {
        // Dispatches on the tapped view's id; tapping btnthree, for example, disables and grays
        // btnthree, makes the other four enabled and black, and sets feedback to "3", so only one
        // rating looks selected and the selected one cannot be tapped again until another is
        // chosen; any other view id falls to default and changes nothing.
        switch (view.getId())
        {
            case R.id.btnone:
                btnone.setEnabled(false);
                btnone.setBackgroundColor(Color.GRAY);
                btntwo.setEnabled(true);
                btntwo.setBackgroundColor(Color.BLACK);
                btnthree.setEnabled(true);
                btnthree.setBackgroundColor(Color.BLACK);
                btnfour.setEnabled(true);
                btnfour.setBackgroundColor(Color.BLACK);
                btnfive.setEnabled(true);
                btnfive.setBackgroundColor(Color.BLACK);
                feedback = "1";
                break;
            case R.id.btntwo:
                btnone.setEnabled(true);
                btnone.setBackgroundColor(Color.BLACK);
                btntwo.setEnabled(false);
                btntwo.setBackgroundColor(Color.GRAY);
                btnthree.setEnabled(true);
                btnthree.setBackgroundColor(Color.BLACK);
                btnfour.setEnabled(true);
                btnfour.setBackgroundColor(Color.BLACK);
                btnfive.setEnabled(true);
                btnfive.setBackgroundColor(Color.BLACK);
                feedback = "2";
                break;
            case R.id.btnthree:
                btnone.setEnabled(true);
                btnone.setBackgroundColor(Color.BLACK);
                btntwo.setEnabled(true);
                btntwo.setBackgroundColor(Color.BLACK);
                btnthree.setEnabled(false);
                btnthree.setBackgroundColor(Color.GRAY);
                btnfour.setEnabled(true);
                btnfour.setBackgroundColor(Color.BLACK);
                btnfive.setEnabled(true);
                btnfive.setBackgroundColor(Color.BLACK);
                feedback = "3";
                break;
            case R.id.btnfour:
                btnone.setEnabled(true);
                btnone.setBackgroundColor(Color.BLACK);
                btntwo.setEnabled(true);
                btntwo.setBackgroundColor(Color.BLACK);
                btnthree.setEnabled(true);
                btnthree.setBackgroundColor(Color.BLACK);
                btnfour.setEnabled(false);
                btnfour.setBackgroundColor(Color.GRAY);
                btnfive.setEnabled(true);
                btnfive.setBackgroundColor(Color.BLACK);
                feedback = "4";
                break;
            case R.id.btnfive:
                btnone.setEnabled(true);
                btnone.setBackgroundColor(Color.BLACK);
                btntwo.setEnabled(true);
                btntwo.setBackgroundColor(Color.BLACK);
                btnthree.setEnabled(true);
                btnthree.setBackgroundColor(Color.BLACK);
                btnfour.setEnabled(true);
                btnfour.setBackgroundColor(Color.BLACK);
                btnfive.setEnabled(false);
                btnfive.setBackgroundColor(Color.GRAY);
                feedback = "5";
                break;
            default:
                break;
        }
    }

}

/*
 * Sign-in flows in one direction. onCreate checks the stored user before any layout is inflated.
 * The button handler then checks the two fields and shows a blocking progress dialog before
 * calling Login, which posts the form with Volley. Either Volley listener dismisses that dialog,
 * so it must be shown before the request is queued. A successful reply is written to preferences
 * before the home screen opens, and finish takes this screen off the back stack.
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

/**
 * The launcher. Signs the salesperson in against Utility.USERLOGIN and keeps the returned user as
 * JSON under "User" in "UserPref", where every other screen reads it; with a user already stored it
 * goes straight to the home screen.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * These are set only when no user is stored; on the early-return path they stay null.
     */
    EditText txtEmail, txtPassword;
    Button btnLogin;
    ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check comes before setContentView, so a signed-in start never inflates the login
        // layout, and the return keeps the view lookups below from running.
        SharedPreferences pref = getSharedPreferences("UserPref", MODE_PRIVATE);
        if (pref.contains("User")) {
            openHome();
            return;
        }
        setContentView(R.layout.activity_login);

        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        pd = new ProgressDialog(this);
        // The dialog cannot be dismissed with Back, so it stays up until the response or error
        // listener dismisses it, and the button cannot be pressed again meanwhile.
        pd.setCancelable(false);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a truly empty field is refused; text of spaces passes here, and getParams
                // later trims the email, so "  " would be sent as an empty email.
                if (txtEmail.getText().toString().equals("")) {
                    txtEmail.setError("Enter Email");
                    txtEmail.requestFocus();
                    return;
                }
                if (txtPassword.getText().toString().equals("")) {
                    txtPassword.setError("Enter Password");
                    txtPassword.requestFocus();
                    return;
                }
                pd.setTitle("Login");
                pd.setMessage("Please Wait...");
                pd.show();
                Login();
            }
        });
    }

    private void openHome() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing keeps Back on the home screen from returning to this form.
        finish();
    }

    /**
     * A reply that parses as a user with an email is stored and opens the home screen; any other
     * reply is a refusal.
     */
    private void Login() {
        RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        Utility.stopWhenDone(queue);
        StringRequest request = new StringRequest(Request.Method.POST, Utility.USERLOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                User user = null;
                // A parse failure leaves user null, and Gson also returns null for an empty body.
                // A JSON object without an email, such as {"error":"x"}, still parses but has a
                // null email, so the check below refuses it too.
                try {
                    user = new Gson().fromJson(response, User.class);
                } catch (Exception e) {
                }
                if (user == null || user.getEmail() == null) {
                    Toast.makeText(LoginActivity.this, "Invalid Email or Password", Toast.LENGTH_SHORT).show();
                    return;
                }
                // commit writes synchronously, so the user is already stored when the home screen
                // starts and reads it.
                getSharedPreferences("UserPref", MODE_PRIVATE).edit().putString("User", new Gson().toJson(user)).commit();
                openHome();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                // Every Volley error, including a server error status, shows this same connection
                // message.
                Toast.makeText(LoginActivity.this, "Your Internet Connection is very Slow Please try again...", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The email is trimmed but the password is sent exactly as typed.
                params.put("email", txtEmail.getText().toString().trim());
                params.put("password", txtPassword.getText().toString());
                return params;
            }
        };
        // A 2500 ms timeout, one retry and a backoff multiplier of 1: the retry waits 2500 + 2500
        // × 1 = 5000 ms, so a dead connection reaches the error listener after about 7.5 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 1, 1));
        queue.add(request);
    }
}

/*
 * Shows a message passed in by the caller and greets the stored user by name. When an outlet id
 * other than "0" was passed, the button asks whether to take an order and opens OrderListActivity
 * for that outlet; otherwise, or on NO, the screen just closes.
 */
package com.drarera.app.tce.cartrouteapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarera.app.tce.cartrouteapp.other.User;
import com.google.gson.Gson;

public class SuccessActivity extends AppCompatActivity {

    TextView txtmessage,txtButton;
    User user;
    /**
     * An outletid of "0" means no outlet was passed, and in that case the button closes without
     * asking.
     */
    String outletid = "0",outletname="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);

        getSupportActionBar().hide();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The "message" extra is required; if it or the extras bundle is missing, this throws.
        String message = getIntent().getExtras().get("message").toString();

        // outletid and outletname are optional. A missing one throws on toString and is caught. If
        // only outletname is missing, outletid is already set and outletname stays empty.
        try {

            outletid = getIntent().getExtras().get("outletid").toString();
            outletname = getIntent().getExtras().get("outletname").toString();
        }
        catch (Exception exc)
        {

        }

        txtmessage = (TextView)findViewById(R.id.txtmessage);
        TextView txtgreeting = (TextView)findViewById(R.id.textviewgreeting);


        txtmessage.setText(message);

        txtButton = (TextView)findViewById(R.id.txtButton);

        GetUser();
        if(user == null)
        {
            Intent intent = new Intent(getApplicationContext(),LoginActivity.class);
            startActivity(intent);
            finish();
            // Returning here keeps the greeting below from reading a null user.
            return;
        }

        txtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!outletid.equals("0"))
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SuccessActivity.this);
                    // set dialog message
                    alertDialogBuilder.setMessage("Do You want To take Order");
                    // The dialog cannot be dismissed by back or an outside touch, so the user must
                    // choose YES or NO.
                    alertDialogBuilder
                            .setCancelable(false)
                            .setPositiveButton("YES",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    // The outlet id and name are passed on to the order list, and
                                    // this screen finishes so that back does not return to it.
                                    Intent intent = new Intent(getApplicationContext(),OrderListActivity.class);
                                    intent.putExtra("outletid",outletid);
                                    intent.putExtra("outletname",outletname);
                                    startActivity(intent);
                                    finish();

                                }
                            })

                            .setNegativeButton("NO",new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    finish();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
                else
                {
                    finish();
                }

            }
        });

        txtgreeting.setText(user.getName());

    }

    /**
     * Restores the user from the "User" JSON in the private "UserPref" preferences with Gson. When
     * nothing is stored, the user stays null.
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
}

/*
 * Shows the order-choice layout with the title "Choose Customer"; it keeps no state and sets up no
 * listeners.
 */
package com.drarera.app.tce.cartrouteapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class OrderChoiceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_choice);

        setTitle("Choose Customer");
    }
}

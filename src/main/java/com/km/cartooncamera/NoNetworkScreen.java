/*
 * Shows the no-network layout with its toolbar as the action bar and closes on the Up arrow.
 */
package com.km.cartooncamera;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells the user the network is missing; the toolbar's back arrow closes it.
 */
public class NoNetworkScreen extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_network);
        setSupportActionBar(findViewById(R.id.toolbar));
        // Guards against a missing action bar before the Up arrow is enabled.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Other items, and home after finish, still go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}

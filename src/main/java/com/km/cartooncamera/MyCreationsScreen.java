/*
 * Shows the user's saved creations: the list stored under ObjectStore.CREATIONS goes into a
 * vertical RecyclerView through CreationsAdapter, or the empty view is made visible when there is
 * nothing to show. Loading is posted to run after onCreate returns, and the toolbar home item acts
 * as back.
 */
package com.km.cartooncamera;

import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CreationsAdapter;
import app.cartoon.common.util.ObjectStore;
import app.cartoon.media.CommonUtils;

import java.util.ArrayList;

public class MyCreationsScreen extends AppCompatActivity {
    public RecyclerView creationsList;
    public View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creations_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        creationsList = findViewById(R.id.rv_creations);
        emptyView = findViewById(R.id.tv_no_creations);

        // Posting defers the read until after onCreate returns, still on the main thread, so the
        // views found above are set.
        new Handler().post(() -> {
            loadCreations();
        });

    }

    public final void loadCreations() {
        ArrayList creations = (ArrayList) ObjectStore.
                readObject(this, ObjectStore.CREATIONS);

        // Layout manager and adapter are set only when items exist; otherwise the list keeps no
        // adapter and the empty view shows.
        if (CommonUtils.isNotEmpty(creations)) {
            creationsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            creationsList.setAdapter(new CreationsAdapter(this, creations));
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is handled as back, so it returns to whatever screen opened this one.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

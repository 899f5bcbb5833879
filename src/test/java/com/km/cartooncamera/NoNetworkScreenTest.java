/*
 * Opens the no-network screen and checks that its message and action-bar title come from the
 * expected string resources. It then presses the toolbar's up button and expects the activity to
 * finish.
 */
package com.km.cartooncamera;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoNetworkScreenTest {

    @Test
    public void tellsTheNetworkIsMissingAndUpCloses() {
        NoNetworkScreen screen = Robolectric.buildActivity(NoNetworkScreen.class).setup().get();
        TextView message = screen.findViewById(R.id.txt_no_network);
        assertTrue(message.isShown());
        assertEquals(screen.getString(R.string.no_network_message), message.getText().toString());
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals(screen.getString(R.string.no_network_title), screen.getSupportActionBar().getTitle());
        // The navigation button has no id to look up, so the loop clicks every ImageButton child
        // of the toolbar; the navigation button is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
            }
        }
        assertTrue(screen.isFinishing());
    }
}

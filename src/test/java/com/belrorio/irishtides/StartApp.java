package com.belrorio.irishtides;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a user does: Robolectric launches MainActivity, which syncs from the local
 * tides server stand-in; then it prints what the tides screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TidesServer.enqueueTable();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TidesServer.awaitSync();
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.spinnerLocations).getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            View view = screen.getChildAt(i);
            Object shown = view instanceof Spinner
                    ? ((Spinner) view).getSelectedItem() : ((TextView) view).getText();
            System.out.println(activity.getResources().getResourceEntryName(view.getId())
                    + ": " + shown);
        }
    }
}

/*
 * Adds TidesFragment to the window's content area and starts SyncManager's download only on a
 * fresh start, then closes the sync dialog when the activity is destroyed.
 */
package com.belrorio.irishtides;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belrorio.irishtides.fragments.TidesFragment;
import com.belrorio.irishtides.network.SyncManager;

/**
 * The launcher activity: shows the tides screen and, on its first creation, syncs the tides.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores TidesFragment itself, so adding one here
        // again would stack a second fragment and start a second sync.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new TidesFragment())
                    .commit();
            SyncManager.syncNumbers(this);
        }
    }

    @Override
    protected void onDestroy() {
        SyncManager.dismissDialog();
        super.onDestroy();
    }
}

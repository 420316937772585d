/*
 * Shows tide times for one location chosen from a spinner. When the view is created, and whenever
 * a local sync_complete broadcast arrives while the fragment is resumed, it reloads the location
 * names from DBHelper and rebuilds the spinner. Picking a location saves its position in AppPrefs,
 * loads that row and fills the text views together with the last sync date. The receiver is
 * registered in onResume and removed in onPause, so a broadcast sent while the fragment is paused
 * causes no refresh.
 */
package com.belrorio.irishtides.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrorio.irishtides.R;
import com.belrorio.irishtides.data.AppPrefs;
import com.belrorio.irishtides.data.DBHelper;
import com.belrorio.irishtides.models.TideInfo;

import java.util.List;
import java.util.Locale;

public class TidesFragment extends Fragment {

    private View rootView;
    /**
     * Senders must use this action with LocalBroadcastManager to make a visible fragment reload
     * its data.
     */
    public static final String INTENT_ACTION = "sync_complete";

    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUI();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tides, container, false);
        // Fills the screen straight away from the cached rows, without waiting for a sync
        // broadcast.
        updateUI();
        return rootView;
    }

    /**
     * The spinner is built when rows exist or a sync date has been recorded. With a sync date but
     * no rows, the spinner gets an empty adapter and the body is left as it was.
     */
    private void updateUI() {
        DBHelper db = new DBHelper(getContext());
        List<String> locations = db.getLocations();
        // Check that the sync has run
        if (!locations.isEmpty()
                || AppPrefs.getInstance(getActivity()).getLastSyncDate() != null) {
            populateSpinner(locations);
        }
    }

    private void populateSpinner(final List<String> locations) {
        final Spinner locationSpinner = rootView.findViewById(R.id.spinnerLocations);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, locations);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(spinnerArrayAdapter);
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so the two stay in
                // step.
                String location = locations.get(position);
                DBHelper db = new DBHelper(getContext());
                // Saves the index and not the name, so if a later sync changes the order of the
                // rows, the restored position can point to a different location.
                AppPrefs.getInstance(getActivity()).setLastSelected(position);
                TideInfo tideInfo = db.getLocation(location);
                populateBody(tideInfo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                if (!locations.isEmpty()) {
                    // Falls back to the first location; an empty list is left alone.
                    locationSpinner.setSelection(0); // sensible default
                }
            }
        });

        // Restores the saved index. The spinner's selection callback then loads and shows that
        // location's tides.
        int selectedPos = AppPrefs.getInstance(getActivity()).getLastSelected();
        locationSpinner.setSelection(selectedPos);
    }

    private void populateBody(TideInfo tideInfo) {
        // Updates the textfields with the current tide.
        TextView firstLow = rootView.findViewById(R.id.txtFirstLowTimeValue);
        TextView firstLowHeight = rootView.findViewById(R.id.txtFirstLowHeightValue);
        TextView firstHigh = rootView.findViewById(R.id.txtFirstHighTimeValue);
        TextView firstHighHeight = rootView.findViewById(R.id.txtFirstHighHeightValue);
        TextView secondLow = rootView.findViewById(R.id.txtSecondLowTimeValue);
        TextView secondLowHeight = rootView.findViewById(R.id.txtSecondLowHeightValue);
        TextView secondHigh = rootView.findViewById(R.id.txtSecondHighTimeValue);
        TextView secondHighHeight = rootView.findViewById(R.id.txtSecondHighHeightValue);
        TextView lastUpdate = rootView.findViewById(R.id.txtLastUpdatedText);

        firstLow.setText(tideInfo.getFirstLow());
        firstLowHeight.setText(tideInfo.getFirstLowHeight());
        firstHigh.setText(tideInfo.getFirstHigh());
        firstHighHeight.setText(tideInfo.getFirstHighHeight());
        secondLow.setText(tideInfo.getSecondLow());
        secondLowHeight.setText(tideInfo.getSecondLowHeight());
        secondHigh.setText(tideInfo.getSecondHigh());
        secondHighHeight.setText(tideInfo.getSecondHighHeight());
        // Null means no sync has been recorded yet, and the R.string.never text is shown in its
        // place.
        String lastUpdatedDate = AppPrefs.getInstance(getActivity()).getLastSyncDate();
        if (lastUpdatedDate == null) {
            lastUpdatedDate = getString(R.string.never);
        }
        // The last_updated resource is used as a format string whose placeholder receives the
        // date. Locale.ENGLISH keeps the formatting the same whatever the device locale.
        lastUpdate.setText(String.format(Locale.ENGLISH,
                getString(R.string.last_updated), lastUpdatedDate));
    }

    private void registerSyncUpdateReceiver() {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mUpdateReceiver,
                new IntentFilter(INTENT_ACTION));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here means broadcasts are received only between onResume and onPause.
        registerSyncUpdateReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume, or the receiver would stay registered and
        // call updateUI while the fragment is paused.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mUpdateReceiver);
    }
}

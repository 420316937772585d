package com.belrorio.irishtides.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.belrorio.irishtides.R;
import com.belrorio.irishtides.data.AppPrefs;
import com.belrorio.irishtides.data.DBHelper;
import com.belrorio.irishtides.fragments.TidesFragment;
import com.belrorio.irishtides.models.Tide;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncManager {

    private static final String TAG = SyncManager.class.getSimpleName();
    private static ProgressDialog syncDialog;

    /**
     * Shows a blocking progress dialog before the download starts. ctx must be able to host a
     * dialog, as an Activity can.
     */
    public static void syncNumbers(final Context ctx) {
        syncDialog = new ProgressDialog(ctx);
        syncDialog.setTitle(R.string.connect_server);
        syncDialog.setMessage(ctx.getString(R.string.updating_data));
        syncDialog.setIndeterminate(true);
        syncDialog.show();

        downloadTides(ctx);

    }

    private static void downloadTides(final Context ctx) {

        final Call<Tide> call = RestClient.get().getTides();
        // enqueue returns at once. On Android, Retrofit delivers callbacks on the main thread, so
        // the dialog and toast can be used here.
        call.enqueue(new Callback<Tide>() {
            @Override
            public void onResponse(Call<Tide> call, Response<Tide> response) {
                // A non-2xx response keeps the stored tides and the previous sync date.
                if (response.isSuccessful()) {
                    DBHelper db = new DBHelper(ctx);
                    Tide body = response.body();
                    db.setTides(body);
                    // remember when the data was last synced
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    String strDate = sdf.format(calendar.getTime());

                    Log.d(TAG, "Setting last Sync date: "+strDate);
                    AppPrefs.getInstance(ctx).setLastSyncDate(strDate);

                }
                // Runs after both success and HTTP error, so the dialog closes and listeners are
                // always notified.
                finishSync(ctx);
            }

            @Override
            public void onFailure(Call<Tide> call, Throwable t) {
                // Network and parse failures end here; stored data is left unchanged.
                Toast.makeText(ctx, R.string.network_error, Toast.LENGTH_SHORT).show();
                finishSync(ctx);
            }
        });
    }


    /**
     * Closes the dialog if it is still showing and lets go of it and its activity. Called when the
     * sync ends, and by the activity as it is destroyed, as a download may outlive it.
     */
    public static void dismissDialog() {
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
        syncDialog = null;
    }

    private static void finishSync(Context ctx) {
        // Nothing is left to close when the activity was destroyed first.
        dismissDialog();
        // Let local listeners know the sync has finished.
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(TidesFragment.INTENT_ACTION));
    }
}

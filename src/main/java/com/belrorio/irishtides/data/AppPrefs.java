/*
 * Keeps one lazily created wrapper around the app's default SharedPreferences that stores the last
 * sync date as a string and the last selected spinner position as an int. Each setter writes
 * through one shared editor and applies asynchronously.
 */
package com.belrorio.irishtides.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AppPrefs {

    private SharedPreferences sharedPrefs;

    private final String LAST_SYNC_DATE = "last_sync_date";
    private final String Last_SELECTED = "last_selected";

    private final String TAG = AppPrefs.class.getSimpleName();

    private static AppPrefs mInstance = null;
    private final SharedPreferences.Editor editor;

    public String getLastSyncDate() {
        // Returns null until a sync date has been stored, and callers read null as never synced.
        return this.sharedPrefs.getString(LAST_SYNC_DATE, null);
    }

    public void setLastSyncDate(String lastSyncDate) {
        this.editor.putString(LAST_SYNC_DATE, lastSyncDate);
        this.editor.apply();
    }

    public int getLastSelected() {
        // Falls back to position 0 when nothing has been saved.
        return this.sharedPrefs.getInt(Last_SELECTED, 0);
    }

    public void setLastSelected(int lastSelected) {
        this.editor.putInt(Last_SELECTED, lastSelected);
        this.editor.apply();
    }

    private AppPrefs(Context ctx) {
        this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        editor = this.sharedPrefs.edit();
        editor.commit();
        editor.apply();
    }

    /**
     * The first call builds the instance from the given context; later calls ignore their argument
     * and return that same instance.
     */
    public static AppPrefs getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new AppPrefs(context);
        }
        return mInstance;
    }

}

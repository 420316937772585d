/*
 * Drives MainActivity under Robolectric against the shared TidesServer mock, checking what a sync
 * stores, which location is shown, and what survives a failure or a rotation. Each launch queues
 * the tide table, registers a receiver that counts TidesFragment.INTENT_ACTION broadcasts, builds
 * the activity, and runs the main looper until the progress dialog closes. After each sync the
 * tests take its recorded request, so the next takeRequest sees the next sync. Later syncs are
 * started through SyncManager.syncNumbers with an answer queued by hand. Results are read from the
 * screen's TextViews, from AppPrefs and from DBHelper.
 */
package com.belrorio.irishtides;

import static com.belrorio.irishtides.TidesServer.SERVER;
import static com.belrorio.irishtides.TidesServer.awaitSync;
import static com.belrorio.irishtides.TidesServer.enqueueTable;
import static com.belrorio.irishtides.TidesServer.idleUntil;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrorio.irishtides.data.AppPrefs;
import com.belrorio.irishtides.data.DBHelper;
import com.belrorio.irishtides.fragments.TidesFragment;
import com.belrorio.irishtides.network.SyncManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A one-location second answer that carries only Dublin Port's first low, so the tests can
     * tell a replaced row from a merged one.
     */
    private static final String DUBLIN_SECOND = "{\"locations\": [{\"Name\": \"Dublin Port\","
            + " \"First Low\": \"04:01\", \"First Low Height\": \"0.5\"}]}";

    /**
     * Counts broadcasts of TidesFragment.INTENT_ACTION. The tests expect one for each finished
     * sync, including the failed ones.
     */
    private final AtomicInteger syncsComplete = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // AppPrefs keeps its instance for the process; each test starts as a fresh install.
        Field instance = AppPrefs.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private ActivityController<MainActivity> launch() throws Exception {
        // A new receiver is registered on every launch, and all of them add to the same counter.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        syncsComplete.incrementAndGet();
                    }
                }, new IntentFilter(TidesFragment.INTENT_ACTION));
        // The answer must be queued before setup(), because onCreate starts the sync at once;
        // awaitSync then waits on that sync's dialog.
        enqueueTable();
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        awaitSync();
        return controller;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Order is time then height for first low, first high, second low and second high, matching
     * the expected lists below.
     */
    private static String[] fields(MainActivity activity) {
        return new String[]{
                text(activity, R.id.txtFirstLowTimeValue), text(activity, R.id.txtFirstLowHeightValue),
                text(activity, R.id.txtFirstHighTimeValue), text(activity, R.id.txtFirstHighHeightValue),
                text(activity, R.id.txtSecondLowTimeValue), text(activity, R.id.txtSecondLowHeightValue),
                text(activity, R.id.txtSecondHighTimeValue), text(activity, R.id.txtSecondHighHeightValue)};
    }

    private static Spinner spinner(MainActivity activity) {
        return activity.findViewById(R.id.spinnerLocations);
    }

    @Test
    public void launchSyncsAndShowsTheFirstLocation() throws Exception {
        MainActivity activity = launch().get();

        // takeRequest also removes the request from the server's record.
        assertEquals("/tidesJSON", SERVER.takeRequest(5, SECONDS).getPath());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, syncsComplete.get());
        Spinner spinner = spinner(activity);
        // The tide table holds two locations, Dublin Port and Galway.
        assertEquals(2, spinner.getCount());
        // setUp cleared the stored choice, so the first location is selected.
        assertEquals("Dublin Port", spinner.getSelectedItem());
        assertEquals(Arrays.asList("03:12", "0.6", "09:25", "3.9", "15:40", "0.8", "21:48", "3.7"),
                Arrays.asList(fields(activity)));
        String synced = AppPrefs.getInstance(activity).getLastSyncDate();
        assertNotNull(synced);
        // The label is the last_updated string formatted with the date the sync stored.
        assertEquals(activity.getString(R.string.last_updated, synced),
                text(activity, R.id.txtLastUpdatedText));
    }

    @Test
    public void chosenLocationShowsItsTidesAndIsSelectedOnRelaunch() throws Exception {
        ActivityController<MainActivity> first = launch();
        SERVER.takeRequest(5, SECONDS);

        // Index 1 is Galway. The launch dialog is already closed, so awaitSync only idles the
        // looper once, which lets the selection update the fields.
        spinner(first.get()).setSelection(1);
        awaitSync();
        // Galway's answer leaves out the second high: those fields show empty.
        assertEquals(Arrays.asList("05:02", "0.9", "11:17", "4.6", "17:31", "1.0", "", ""),
                Arrays.asList(fields(first.get())));

        // AppPrefs is reset only in setUp, so the choice of Galway carries over to the relaunch.
        first.pause().stop().destroy();
        MainActivity again = launch().get();
        SERVER.takeRequest(5, SECONDS);
        assertEquals("Galway", spinner(again).getSelectedItem());
        assertEquals("05:02", text(again, R.id.txtFirstLowTimeValue));
    }

    @Test
    public void syncReplacesAnsweredLocationsKeepsOthersAndReloadsTheScreen() throws Exception {
        MainActivity activity = launch().get();
        SERVER.takeRequest(5, SECONDS);

        SERVER.enqueue(new MockResponse().setBody(DUBLIN_SECOND));
        SyncManager.syncNumbers(activity);
        awaitSync();
        SERVER.takeRequest(5, SECONDS);

        // Two means the launch sync plus this one.
        assertEquals(2, syncsComplete.get());
        // The whole Dublin row is replaced; Galway, absent from the answer, keeps its row.
        assertEquals(Arrays.asList("04:01", "0.5", "", "", "", "", "", ""),
                Arrays.asList(fields(activity)));
        assertEquals(2, spinner(activity).getCount());
        // Read straight from the database, because the screen still shows Dublin Port.
        assertEquals("11:17", new DBHelper(activity).getLocation("Galway").getFirstHigh());
    }

    @Test
    public void syncOutlivingItsScreenClosesTheDialogAndReloadsTheNewScreen() throws Exception {
        ActivityController<MainActivity> controller = launch();
        SERVER.takeRequest(5, SECONDS);

        // No answer is queued yet, so the download is still running when the screen is rotated.
        SyncManager.syncNumbers(controller.get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // recreate() runs onDestroy, which dismisses the dialog; the new activity has saved state,
        // so it starts no sync of its own.
        controller.recreate();
        SERVER.enqueue(new MockResponse().setBody(DUBLIN_SECOND));
        // The dialog is closed before any answer arrives.
        assertFalse(dialog.isShowing());
        // awaitSync cannot be used here, because the latest dialog is already closed; this waits
        // for the second broadcast instead.
        idleUntil(() -> syncsComplete.get() == 2);
        // controller.get() now returns the recreated activity, which shows the new Dublin row.
        assertEquals("04:01", text(controller.get(), R.id.txtFirstLowTimeValue));
    }

    @Test
    public void failedSyncsKeepStoredTidesAndSyncDate() throws Exception {
        MainActivity activity = launch().get();
        SERVER.takeRequest(5, SECONDS);
        AppPrefs prefs = AppPrefs.getInstance(activity);
        prefs.setLastSyncDate("01/01/2020 00:00");

        // A 500 with a valid body still counts as a finished sync, but neither the rows nor the
        // date change.
        SERVER.enqueue(new MockResponse().setResponseCode(500).setBody(DUBLIN_SECOND));
        SyncManager.syncNumbers(activity);
        awaitSync();
        SERVER.takeRequest(5, SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, syncsComplete.get());
        assertEquals("01/01/2020 00:00", prefs.getLastSyncDate());
        assertEquals("03:12", new DBHelper(activity).getLocation("Dublin Port").getFirstLow());

        // The connection drops before any answer, which produces the network_error toast.
        SERVER.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        SyncManager.syncNumbers(activity);
        awaitSync();
        SERVER.takeRequest(5, SECONDS);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals("01/01/2020 00:00", prefs.getLastSyncDate());
        assertEquals(Arrays.asList("03:12", "0.6", "09:25", "3.9", "15:40", "0.8", "21:48", "3.7"),
                Arrays.asList(fields(activity)));
        // Galway's row also survives both failures.
        assertTrue(new DBHelper(activity).getLocations().contains("Galway"));
    }
}

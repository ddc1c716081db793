/*
 * Drives MainActivity under Robolectric. Each test builds the activity with start(), which also
 * drains the main looper, then taps menu rows with tap(). It then checks the resulting dialogs,
 * started activities and permission flow through the shared Ui helper. Started intents are read
 * from the shadow activity's queue, and dialogs come from the latest alert dialog Robolectric
 * recorded. The last test skips the activity and calls ApiModelHelper directly against WorkManager
 * services that Robolectric built.
 */
package co.com.CyvaTor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.impl.background.systemjob.SystemJobService;
import androidx.work.impl.foreground.SystemForegroundService;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private MainActivity start() {
        // setup() takes the activity through create, start, resume and visible, so the list and
        // banner exist before any test reads them.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever the activity posted to the main looper during setup, so tests see the list
        // laid out and startup work done.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void tap(ListView list, int position) {
        // Passes the row view, its position, and the position again as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        // Tests check dialogs and started activities right after a tap, so any work the click
        // posted is drained here first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsSixRowsWithIconsAndTheBanner() {
        MainActivity activity = start();
        ListView menu = activity.findViewById(R.id.listView);
        // getChildCount counts only the row views the ListView has created, so six here also means
        // every row was laid out.
        assertEquals(6, menu.getChildCount());
        assertEquals("1.) Search Connected USB Printers", ((TextView) menu.getChildAt(0).findViewById(R.id.textView)).getText().toString());
        assertEquals("6.) Exit App", ((TextView) menu.getChildAt(5).findViewById(R.id.textView)).getText().toString());
        for (int i = 0; i < 6; i++) {
            // Each row's icon must carry a background drawable, not merely exist as an ImageView.
            assertNotNull(((ImageView) menu.getChildAt(i).findViewById(R.id.imageView)).getBackground());
        }
        LinearLayout banner = activity.findViewById(R.id.lypropaganda);
        // The ad banner sits as the first child of the lypropaganda layout.
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void aboutShowsTheVersionAndExitAsksFirst() {
        MainActivity activity = start();
        ListView menu = activity.findViewById(R.id.listView);

        // Row 4 is the fifth entry. Its title and version line are checked and the dialog
        // dismissed, so the exit dialog becomes the latest one.
        tap(menu, 4);
        assertEquals("Information", shadowOf(Ui.latest()).getTitle().toString());
        assertTrue(shadowOf(Ui.latest()).getMessage().toString().contains("Version Name: 1.4"));
        Ui.pressDialog(DialogInterface.BUTTON_POSITIVE);

        tap(menu, 5);
        assertEquals("You want to exit the application?", shadowOf(Ui.latest()).getMessage().toString());
        // Declining keeps the activity alive. A second tap opens a fresh dialog whose positive
        // button finishes it.
        Ui.pressDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        tap(menu, 5);
        Ui.pressDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowsOneThreeAndFourOpenTheirScreens() {
        MainActivity activity = start();
        ListView menu = activity.findViewById(R.id.listView);
        // Rows and expected screens pair by index: row 0 to ListDevicesActivity, row 2 to
        // printTextActivity, row 3 to PrintTextExamplesActivity.
        int[] rows = {0, 2, 3};
        Class<?>[] screens = {ListDevicesActivity.class, printTextActivity.class, PrintTextExamplesActivity.class};
        for (int i = 0; i < rows.length; i++) {
            tap(menu, rows[i]);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // activity started by its own tap.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aDeniedPermissionLeadsToTheAppDetailsSettings() {
        MainActivity activity = start();
        // With nothing granted, startup records one request with code 100 for the three media
        // permissions, in the order asserted below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        String[] media = {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        assertArrayEquals(media, request.requestedPermissions);

        // One grant and two denials make the activity show the Permissions Required dialog.
        activity.onRequestPermissionsResult(100, media, new int[]{
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions Required", shadowOf(Ui.latest()).getTitle().toString());
        Ui.pressDialog(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent carries the app's own package as a package: URI, so the details page
        // is this app's.
        assertEquals("package:co.com.CyvaTor", settings.getData().toString());
    }

    @Test
    public void grantedPermissionsAreNotAskedForAndAllGrantedShowsNoDialog() {
        // With all three permissions granted before start, the activity has nothing to ask for, so
        // no request is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        MainActivity activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_MEDIA_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // A result reporting only grants leaves no alert dialog at all.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void apiModelHelperForwardsToTheRealWorkClasses() {
        // The service is built but never created; only its context and shadow state are needed.
        SystemJobService service = Robolectric.buildService(SystemJobService.class).get();
        assertSame(service.getApplicationContext(), ApiModelHelper.getApplicationContext(service));
        assertSame(RuntimeEnvironment.getApplication(), ApiModelHelper.getApplication(service));
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        ApiModelHelper.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS, params.layoutInDisplayCutoutMode);

        // Null job parameters with reschedule true; the shadow records both the finish and the
        // reschedule flag.
        ApiModelHelper.jobFinished(service, null, true);
        assertTrue(shadowOf(service).getIsJobFinished());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());

        SystemForegroundService foreground = Robolectric.buildService(SystemForegroundService.class).get();
        Notification notification = new Notification();
        // Id 77 and the very same Notification object must reach the shadow, as assertSame checks.
        ApiModelHelper.startForeground(foreground, 77, notification, 0);
        assertEquals(77, shadowOf(foreground).getLastForegroundNotificationId());
        assertSame(notification, shadowOf(foreground).getLastForegroundNotification());
    }
}

/*
 * Drives the check-in/out screen from a signed-in home screen, using Robolectric shadows to feed
 * it Wi-Fi BSSIDs and GPS fixes, then reads back the punch list, the tip and confirm dialogs,
 * toasts and the QR code image. Each test signs in, opens the screen through its home menu row
 * (open) and picks a way from the bottom sheet (choose). Server answers arrive only while
 * waitUntil idles the main looper, so every assertion on them follows a wait for rows, a dialog or
 * a toast. Rows are compared by their joined shown text, and method icons by the centre pixel
 * drawn into a small bitmap.
 */
package one.widebox.smartimemo;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import one.widebox.smartimemo.activity.CaptureActivity;
import one.widebox.smartimemo.activity.CheckInOutActivity;
import one.widebox.smartimemo.activity.LocationCameraActivity;
import one.widebox.smartimemo.activity.MainActivity;
import one.widebox.smartimemo.adapters.CheckAdapter;
import one.widebox.smartimemo.components.JsonHelper;
import one.widebox.smartimemo.encoding.Totp;
import one.widebox.smartimemo.entity.PunchCardTime;
import one.widebox.smartimemo.entity.User;
import one.widebox.smartimemo.webService.WebServiceClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check in and out, opened from the home menu, on the stand-in server (scanning is ScanCheckInTest's). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CheckInOutTest extends AppTestBase {
    /**
     * Fix used for the GEO punch; the tests that set it then expect a row reading "Head office".
     */
    private static final double[] HEAD_OFFICE = {22.198765, 113.54321};

    @Test
    public void todaysPunchesShowWithTheirIcons() {
        MainActivity main = signIn("demo", "E001", "123456");
        CheckInOutActivity a = open(main);
        // Nothing has been punched yet, so opening shows the empty toast and no rows.
        waitForToast(R.string.no_check_in_out_data);
        assertEquals(0, rows(a).size());
        // Lets the opening load's request threads leave WebServiceClient before any punch is sent.
        waitUntilNoThreadIn(WebServiceClient.class);

        // With this BSSID, the Wi-Fi way (item1) adds the "Office 3F" row; item2 then sends the
        // last known GPS fix.
        connectWifi("a4:5e:60:c1:22:10");
        choose(a, R.id.item1);
        waitUntil(() -> rows(a).size() == 1);
        setPosition(HEAD_OFFICE);
        choose(a, R.id.item2);
        waitUntil(() -> rows(a).size() == 2);
        // Finishing and reopening makes the list load again, so the two rows below come from the
        // server, not from the punch answers.
        a.finish();

        CheckInOutActivity again = open(main);
        // Row 1's icon loads later than the text; iconColour gives 0 until its drawable is set, so
        // the wait covers both.
        waitUntil(() -> rows(again).size() == 2 && iconColour(again, 1) != 0);
        assertTrue(rows(again).get(0).contains("Office 3F"));
        assertTrue(rows(again).get(1).contains("Head office"));
        // Wi-Fi and GEO rows get different icons, told apart by the ARGB value of their centre
        // pixels.
        assertEquals(0xFF039BE5, iconColour(again, 0));
        assertEquals(0xFF43A047, iconColour(again, 1));
        // A punch of a method without an icon, shown in the GEO row's holder, keeps no GEO icon.
        RecyclerView list = again.findViewById(R.id.recyclerView);
        // Two parsed punches, GEO first and MANUAL second, so the holder at position 0 is first
        // bound with the GEO icon.
        list.setAdapter(new CheckAdapter(again, Arrays.asList(JsonHelper.fromJson("[{\"method\":\"GEO\"},{\"method\":\"MANUAL\"}]", PunchCardTime[].class))));
        waitUntil(() -> rows(again).size() == 2 && iconColour(again, 0) == 0xFF43A047);
        // Binding that same holder to the MANUAL punch must clear the icon; a leftover GEO
        // drawable would give a non-zero colour.
        rebind(list, 0, 1);
        assertEquals(0, iconColour(again, 0));
    }

    @Test
    public void wifiOnCompanyNetworkAddsPunchElsewhereShows8001() {
        CheckInOutActivity a = open(signIn("demo", "E001", "123456"));
        // A company BSSID: the punch succeeds and adds the "Meeting room" row.
        connectWifi("f0:9f:c2:7a:3b:01");
        choose(a, R.id.item1);
        waitForToast(R.string.punch_success);
        waitUntil(() -> rows(a).size() == 1 && rows(a).get(0).contains("Meeting room"));

        // An unknown BSSID brings up the tips dialog with the 8001 message and adds no row.
        connectWifi("00:11:22:33:44:55");
        choose(a, R.id.item1);
        assertTrue(dialogText(a, "tipsDialog").contains(app.getString(R.string.app_8001)));
        assertEquals(1, rows(a).size());

        // An answer that is not the server's JSON is a failure.
        pointApiAt(PAGE);
        // The BSSID is known again, so only the non-JSON answer from PAGE can cause the 400 toast.
        connectWifi("f0:9f:c2:7a:3b:01");
        choose(a, R.id.item1);
        waitForToast(R.string.app_400);
    }

    @Test
    public void locationAtCompanyPlaceAddsPunchFarAwayShows8002() {
        CheckInOutActivity a = open(signIn("demo", "E001", "123456"));
        // A fix at a company place adds the "Warehouse" row; the second fix is far away and gives
        // the 8002 toast with no new row.
        setPosition(new double[] {22.1570, 113.5590});
        choose(a, R.id.item2);
        waitForToast(R.string.punch_success);
        waitUntil(() -> rows(a).size() == 1 && rows(a).get(0).contains("Warehouse"));

        setPosition(new double[] {22.2800, 114.1600});
        choose(a, R.id.item2);
        waitForToast(R.string.app_8002);
        assertEquals(1, rows(a).size());
    }

    @Test
    public void photoWithPositionAddsPunchWithoutPhotoShowsMessage() throws Exception {
        // Set before opening so the camera screen can fill its address line from the last known
        // fix.
        setPosition(HEAD_OFFICE);
        CheckInOutActivity a = open(signIn("demo", "E001", "123456"));
        choose(a, R.id.item4);
        LocationCameraActivity camera = follow(a, LocationCameraActivity.class);
        waitUntil(() -> ((TextView) camera.findViewById(R.id.geoAddress)).getText().length() > 0);
        // Sending before any photo is taken is refused with the not-photo toast.
        click(camera, R.id.tvRight);
        waitForToast(R.string.checkInOut_not_photo);

        // The camera app writes its photo where the screen asked and answers OK.
        click(camera, R.id.binary);
        // The capture request the screen started; its EXTRA_OUTPUT URI names the file the screen
        // will read back.
        ShadowActivity.IntentForResult shot = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // Writes a small JPEG into the external cache dir under the URI's last segment, which is
        // where the test expects the screen's file to be.
        try (OutputStream out = new FileOutputStream(new File(app.getExternalCacheDir(), output.getLastPathSegment()))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK with no data, as a camera app answers when it writes to EXTRA_OUTPUT.
        shadowOf(camera).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // An answer that is not the server's JSON is a failure, and the photo can be sent again.
        pointApiAt(PAGE);
        click(camera, R.id.tvRight);
        waitForToast(R.string.app_400);
        // After the failed send the camera screen stays open, so the same photo can be sent again
        // once the API path is restored.
        assertFalse(camera.isFinishing());
        pointApiAt(API);
        click(camera, R.id.tvRight);
        waitUntil(camera::isFinishing);
        waitUntil(() -> rows(a).size() == 1 && rows(a).get(0).contains("Head office"));
    }

    @Test
    public void ownCodeShowsCurrentOneTimeCodeAndRenewChangesIt() throws Exception {
        CheckInOutActivity a = open(signIn("demo", "E001", "123456"));
        choose(a, R.id.item5);
        // item5 shows the own-code dialog, which is then the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = dialog.findViewById(R.id.codeImage);
        String secret = secret();
        // The decoded QR text must equal the TOTP code for the stored secret at the current time.
        assertEquals(Totp.code(secret, System.currentTimeMillis()), decode(image));

        dialog.findViewById(R.id.btn_renew_code).performClick();
        // Renewing fetches a new secret; each round moves the looper clock on a second so delayed
        // work runs, until the stored secret changes.
        waitUntil(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !secret.equals(secret());
        });
        // One more second lets the dialog redraw its image from the new secret before it is
        // decoded.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Totp.code(secret(), System.currentTimeMillis()), decode(image));
    }

    @Test
    public void wifiMatchesTheFirstFiveOctetsAndNeedsTheLocationPermission() {
        CheckInOutActivity a = open(signIn("demo", "E001", "123456"));
        // Differs from "a4:5e:60:c1:22:10" only in the last octet and still matches "Office 3F",
        // so the last octet is not compared.
        connectWifi("a4:5e:60:c1:22:99");
        choose(a, R.id.item1);
        waitUntil(() -> rows(a).size() == 1 && rows(a).get(0).contains("Office 3F"));

        // A change in the fifth octet no longer matches and gives the 8001 tip.
        connectWifi("a4:5e:60:c1:23:10");
        choose(a, R.id.item1);
        assertTrue(dialogText(a, "tipsDialog").contains(app.getString(R.string.app_8001)));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("tipsDialog")).dismiss();

        // Without fine location the Wi-Fi way shows a confirm dialog naming the company Wi-Fi and
        // sends nothing; the row count stays 1.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        choose(a, R.id.item1);
        assertTrue(dialogText(a, "confirmDialog").contains(app.getString(R.string.company_wifi)));
        assertEquals(1, rows(a).size());
    }

    @Test
    public void locationWithGpsOffOrNoFixSendsNothing() {
        CheckInOutActivity a = open(signIn("demo", "E001", "123456"));
        LocationManager manager = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the location way asks for GPS in the confirm dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        choose(a, R.id.item2);
        assertTrue(dialogText(a, "confirmDialog").contains(app.getString(R.string.message_gps)));
        ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("confirmDialog")).dismiss();

        // GPS is on, but this test sets no last known fix, so the dialog reports that no position
        // is found and no row is added.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        choose(a, R.id.item2);
        assertTrue(dialogText(a, "confirmDialog").contains(app.getString(R.string.message_position)));
        assertEquals(0, rows(a).size());
    }

    @Test
    public void sheetOffersTheWaysTheCompanyOpens() {
        MainActivity main = signIn("demo", "E001", "123456");
        CheckInOutActivity a = open(main);
        // item3 starts the scan screen (CaptureActivity).
        choose(a, R.id.item3);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());
        a.finish();

        // With Wi-Fi, scan and QR code switched off for the stored company, a newly opened screen
        // offers only rows 2 and 4.
        updateCompany(company -> {
            company.setOpenWifi(false);
            company.setOpenScan(false);
            company.setOpenQRCode(false);
        });
        CheckInOutActivity b = open(main);
        click(b, R.id.btn_check_in_out);
        Dialog sheet = ShadowDialog.getLatestDialog();
        int[] rows = {R.id.item1, R.id.item2, R.id.item3, R.id.item4, R.id.item5};
        boolean[] shown = {false, true, false, true, false};
        for (int i = 0; i < rows.length; i++) {
            assertEquals("row " + (i + 1), shown[i], sheet.findViewById(rows[i]).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Only laid-out rows of the home menu are searched, by shown text; the match is clicked
     * through its R.id.item view, and the method returns once the loading dialog is gone.
     */
    private CheckInOutActivity open(MainActivity main) {
        RecyclerView menu = main.findViewById(R.id.rv);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            if (shownText(row).contains(main.getString(R.string.checkInOut_label))) {
                row.findViewById(R.id.item).performClick();
                CheckInOutActivity a = follow(main, CheckInOutActivity.class);
                waitUntil(() -> !progressShown());
                return a;
            }
        }
        throw new AssertionError("no Check In / Out row");
    }

    /** Opens the ways sheet and taps one of its rows. */
    private void choose(CheckInOutActivity a, int row) {
        // Asserting visibility first makes a hidden way fail the test instead of being clicked
        // unseen.
        click(a, R.id.btn_check_in_out);
        View item = ShadowDialog.getLatestDialog().findViewById(row);
        assertEquals(View.VISIBLE, item.getVisibility());
        item.performClick();
    }

    /**
     * The latest dialog counts as loading when it is showing and has no item1, which the ways
     * sheet does have.
     */
    private boolean progressShown() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != null && latest.isShowing() && latest.findViewById(R.id.item1) == null;
    }

    /**
     * Only the list's laid-out children are read, one joined text per row.
     */
    private static List<String> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(shownText(list.getChildAt(i)));
        }
        return rows;
    }

    /** The centre colour of a row's method icon, 0 until it is loaded. */
    private static int iconColour(Activity a, int row) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        Drawable icon = ((ImageView) list.getChildAt(row).findViewById(R.id.methodImage)).getDrawable();
        if (icon == null) {
            return 0;
        }
        // Draws the icon into an 8x8 bitmap and reads pixel (4,4); a transparent centre also reads
        // 0.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, 8, 8);
        icon.draw(new Canvas(b));
        return b.getPixel(4, 4);
    }

    /**
     * Waits until the fragment with the tag has a showing dialog, then returns the text shown in
     * its window.
     */
    private String dialogText(AppCompatActivity a, String tag) {
        waitUntil(() -> {
            DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        return shownText(f.getDialog().getWindow().getDecorView());
    }

    /**
     * Sets the connection info that WifiManager reports, so the app reads this BSSID.
     */
    private void connectWifi(String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /**
     * Sets the GPS provider's last known fix, stamped with the current time.
     */
    private void setPosition(double[] latLng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latLng[0]);
        location.setLongitude(latLng[1]);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Reads the first stored User's base32 secret.
     */
    private static String secret() {
        Realm realm = Realm.getDefaultInstance();
        String secret = realm.where(User.class).findFirst().getBase32Secret();
        realm.close();
        return secret;
    }

    /**
     * Copies the bitmap's ARGB pixels into ZXing, binarizes them and decodes a QR code; throws if
     * none is found.
     */
    private static String decode(ImageView image) throws Exception {
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}

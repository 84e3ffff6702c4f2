/*
 * Robolectric tests for the settings screens reached from the home menu: which rows show, the
 * language switch, password change, log out, Wi-Fi points and places. Helpers act as a user would:
 * clickRow finds a list row by its shown text, follow moves to the activity just started, and
 * swipe and drag synthesise touch sequences. Lists are compared as text through rows, and listed
 * waits for a new adapter whose rows are all laid out. shownAgain restarts a screen and then
 * listens for that refreshed list. Screens that manage points are opened as the manager M001,
 * because the employee E001 gets no such rows.
 */
package one.widebox.smartimemo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import one.widebox.smartimemo.activity.AddGeoActivity;
import one.widebox.smartimemo.activity.AddWiFiActivity;
import one.widebox.smartimemo.activity.ChooseCompanyActivity;
import one.widebox.smartimemo.activity.GeoManageActivity;
import one.widebox.smartimemo.activity.LanguageActivity;
import one.widebox.smartimemo.activity.LaunchActivity;
import one.widebox.smartimemo.activity.LoginActivity;
import one.widebox.smartimemo.activity.MainActivity;
import one.widebox.smartimemo.activity.SettingActivity;
import one.widebox.smartimemo.activity.UpdatePwdActivity;
import one.widebox.smartimemo.activity.WiFiManageActivity;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.entity.User;
import one.widebox.smartimemo.internal.DeviceInfo;
import one.widebox.smartimemo.webService.WebServiceClient;
import one.widebox.swipemenulib.SwipeMenuLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the home screen: rows, language, password, log out, Wi-Fi points, places. */
public class SettingsTest extends AppTestBase {
    /**
     * The two Wi-Fi points of the fixture company, as rows renders them: a name, then a BSSID.
     */
    private static final String OFFICE = "Office 3F | a4:5e:60:c1:22:10";
    private static final String MEETING = "Meeting room | f0:9f:c2:7a:3b:01";
    /**
     * The two places of the fixture company, as rows renders them: a name, latitude, longitude and
     * address.
     */
    private static final String HEAD = "Head office | 22.198765 | 113.54321 | Avenida da Praia Grande 123, Macau";
    private static final String WAREHOUSE = "Warehouse | 22.1567 | 113.559 | Rua de Pequim 45, Taipa";

    @Test
    public void settingsShowTheRowsThisUserMayUse() {
        SettingActivity s = settings(signIn("demo", "E001", "123456"));
        // An employee gets only these three rows.
        assertEquals(Arrays.asList("Language", "Change Password", "Log out"), rows(s));
        // The last row's holder, reused for the first row, shows its divider again.
        assertEquals(View.VISIBLE, rebind(s.findViewById(R.id.recyclerView), 2, 0).findViewById(R.id.line).getVisibility());
    }

    @Test
    public void rowsFollowTheCompanyFlagsAndTheManager() {
        MainActivity main = signIn("demo", "M001", "123456");
        // The manager additionally gets the Wi-Fi and locations rows.
        assertEquals(Arrays.asList("Language", "Change Password", "Check-in Wi-Fi", "Check-in Locations", "Log out"),
                rows(settings(main)));
        // Turning off password change and Wi-Fi removes exactly those two rows; settings is opened
        // anew so that the new flags are read.
        updateCompany(c -> {
            c.setCanChangePassword(false);
            c.setOpenWifi(false);
        });
        assertEquals(Arrays.asList("Language", "Check-in Locations", "Log out"), rows(settings(main)));
    }

    @Test
    public void portugueseIsAppliedAndKeptThenChineseAgain() {
        MainActivity main = chooseLanguage(signIn("demo", "E001", "123456"), R.id.pt);
        assertTrue(shownText(main.getWindow().getDecorView()).contains("Definições"));
        assertEquals(Arrays.asList("Idioma", "Alterar palavra-passe", "Terminar sessão"), rows(settings(main)));
        // Going through LaunchActivity again shows that the chosen language was kept and not just
        // applied to the running screens.
        MainActivity again = home(follow(launch(LaunchActivity.class), MainActivity.class));
        assertTrue(shownText(again.getWindow().getDecorView()).contains("Definições"));
        assertEquals(Arrays.asList("語言", "更改密碼", "登出"), rows(settings(chooseLanguage(again, R.id.zh))));
        assertEquals("ZH", DeviceInfo.getInstance(app).getLanguage());
    }

    @Test
    public void storedLanguageIsAppliedAtStart() {
        // The language is stored before sign-in, so it is in force from the first screen.
        DeviceInfo.getInstance(app).setUserLanguage("PT");
        assertEquals(Arrays.asList("Idioma", "Alterar palavra-passe", "Terminar sessão"),
                rows(settings(signIn("demo", "E001", "123456"))));
    }

    @Test
    public void passwordChangeChecksThenSignsInWithTheNewOne() {
        UpdatePwdActivity p = password();
        // A five-character new password is refused with new_password_Less.
        changePassword(p, "123456", "12345", "12345");
        waitForToast(R.string.new_password_Less);
        // Spaces around it are not sent, so they do not count.
        ShadowToast.reset();
        changePassword(p, "123456", " 12345 ", " 12345 ");
        waitForToast(R.string.new_password_Less);
        // The confirmation differs from the new password by one digit, which gives
        // new_current_not_equal.
        changePassword(p, "123456", "654321", "654322");
        waitForToast(R.string.new_current_not_equal);
        // A valid change ends the session, so the flow goes back to company choice and sign-in.
        changePassword(p, "123456", "654321", "654321");
        Activity choose = follow(p, ChooseCompanyActivity.class);
        type(choose, R.id.edtTxt_companyId, "demo");
        click(choose, R.id.btn_next);
        Activity login = follow(choose, LoginActivity.class);
        type(login, R.id.edtTxt_staffNo, "E001");
        type(login, R.id.edtTxt_staffPwd, "123456");
        click(login, R.id.btn_login);
        // The old password no longer signs in, while the new one on the next attempt reaches the
        // home screen.
        waitForToast(R.string.app_9004);
        type(login, R.id.edtTxt_staffPwd, "654321");
        click(login, R.id.btn_login);
        follow(login, MainActivity.class);
    }

    @Test
    public void passwordChecksGoInOrderAndAWrongCurrentOneIsRefused() {
        UpdatePwdActivity p = password();
        // Each call breaks one rule, in the order the screen checks them: empty current, empty
        // new, new equal to current.
        changePassword(p, "", "654321", "654321");
        waitForToast(R.string.current_password_required);
        changePassword(p, "123456", "", "654321");
        waitForToast(R.string.new_password_required);
        changePassword(p, "123456", "123456", "123456");
        waitForToast(R.string.new_current_equal);
        // A wrong current password passes the local checks and is refused by the server with
        // app_9004; the screen stays open and the session token is kept.
        changePassword(p, "111111", "654321", "654321");
        waitForToast(R.string.app_9004);
        assertFalse(p.isFinishing());
        assertNotNull(token());
        // An answer that is not the server's JSON is a failure.
        pointApiAt(PAGE);
        changePassword(p, "123456", "654321", "654321");
        waitForToast(R.string.app_400);
    }

    @Test
    public void logOutReturnsToCompanyChoiceAndEndsTheSession() throws Exception {
        MainActivity main = signIn("demo", "E001", "123456");
        SettingActivity s = settings(main);
        // The token is read before logging out, so it can be tried against the server afterwards.
        String token = token();
        clickRow(s.findViewById(R.id.recyclerView), s.getString(R.string.settings_logout_label));
        waitUntil(() -> s.isFinishing() && main.isFinishing());
        // The company choice screen is left running, with the session token and the stored Realm
        // user both gone.
        assertTrue(AppManager.getAppManager().isActivityExist(ChooseCompanyActivity.class));
        assertNull(token());
        assertNull(Realm.getDefaultInstance().where(User.class).findFirst());
        // The old token is sent straight to the API, with no app code in between; the server must
        // answer it with code 5003.
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + "/api/findStaffProfile").openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("X-Token", token);
        assertEquals(5003, new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getInt("code"));
    }

    private String token() {
        // Returns null when no token is stored, as after log out.
        return app.getSharedPreferences("tokenInfo", Context.MODE_PRIVATE).getString("token", null);
    }

    private MainActivity home(MainActivity main) {
        // The home menu is usable only once its list has an adapter.
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.rv)).getAdapter() != null);
        return main;
    }

    private MainActivity chooseLanguage(MainActivity main, int row) {
        LanguageActivity l = open(settings(main), R.string.settings_language_label, LanguageActivity.class);
        // Picks the language row, then confirms with tvRight, and waits for the home screen that
        // follows.
        click(l, row);
        click(l, R.id.tvRight);
        return home(follow(l, MainActivity.class));
    }

    private UpdatePwdActivity password() {
        return open(settings(signIn("demo", "E001", "123456")), R.string.change_password_label,
                UpdatePwdActivity.class);
    }

    private void changePassword(UpdatePwdActivity p, String current, String fresh, String again) {
        type(p, R.id.oldPasswordText, current);
        type(p, R.id.newPasswordText, fresh);
        type(p, R.id.newPasswordText2, again);
        // tvRight is the screen's save action; the three fields are filled first, so every check
        // sees this call's values.
        click(p, R.id.tvRight);
    }

    @Test
    public void wifiPointIsAddedMarkedRenamedAndDeletedBySwiping() {
        // This BSSID matches neither fixture point, so the connected network is not listed yet.
        WiFiManageActivity w = wifi("3c:84:6a:10:20:30");
        assertEquals(Arrays.asList(OFFICE, MEETING), rows(w));
        // languageImage is the add button, which shows while the connected network has no point;
        // once one is added it becomes INVISIBLE.
        assertEquals(View.VISIBLE, w.findViewById(R.id.languageImage).getVisibility());
        click(w, R.id.languageImage);
        save(follow(w, AddWiFiActivity.class), R.id.macName, "Lab");
        assertEquals(Arrays.asList(OFFICE, MEETING, "Lab | Connected | 3c:84:6a:10:20:30"), shownAgain(w));
        waitUntil(() -> w.findViewById(R.id.languageImage).getVisibility() == View.INVISIBLE);
        // btnUnEdit on the new third row opens the same add screen in order to rename the point.
        button(w, 2, R.id.btnUnEdit).performClick();
        save(follow(w, AddWiFiActivity.class), R.id.macName, "Lab 2");
        assertEquals(Arrays.asList(OFFICE, MEETING, "Lab 2 | Connected | 3c:84:6a:10:20:30"), shownAgain(w));
        // A 200-pixel swipe opens the row's menu, which exposes btnDelete.
        swipe(w, 2, 200);
        button(w, 2, R.id.btnDelete).performClick();
        // Passing the current adapter makes the wait end only once the list has been rebuilt after
        // the delete.
        assertEquals(Arrays.asList(OFFICE, MEETING), listed(w, adapter(w)));
        assertNotEquals(app.getString(R.string.app_400), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAPointKeepsAnotherOfTheSameNameInTheList() {
        WiFiManageActivity w = wifi("3c:84:6a:10:20:30");
        click(w, R.id.languageImage);
        save(follow(w, AddWiFiActivity.class), R.id.macName, "Office 3F");
        // The new point shares the name "Office 3F" with the first fixture point.
        assertEquals("Office 3F | Connected | 3c:84:6a:10:20:30", shownAgain(w).get(2));
        swipe(w, 2, 200);
        button(w, 2, R.id.btnDelete).performClick();
        // The list is built again from this cache once the server has removed the point.
        String cached = app.getSharedPreferences("listWifiPoint", Context.MODE_PRIVATE).getString("WifiDto", "");
        // Only the deleted BSSID leaves the cache; the fixture point of the same name stays.
        assertTrue(cached.contains("a4:5e:60:c1:22:10"));
        assertFalse(cached.contains("3c:84:6a:10:20:30"));
        assertEquals(Arrays.asList(OFFICE, MEETING), listed(w, adapter(w)));
    }

    @Test
    public void wifiAnswersThatAreNotJsonAreFailures() {
        WiFiManageActivity w = wifi("3c:84:6a:10:20:30");
        pointApiAt(PAGE);
        click(w, R.id.languageImage);
        // Add, delete and the list reload each fail with app_400 when the answer is not JSON.
        refused(follow(w, AddWiFiActivity.class), R.id.macName, "Lab", R.string.app_400);
        ShadowToast.reset();
        swipe(w, 0, 200);
        button(w, 0, R.id.btnDelete).performClick();
        waitForToast(R.string.app_400);
        ShadowToast.reset();
        startAgain(w);
        waitForToast(R.string.app_400);
    }

    @Test
    public void connectedNetworkMatchesByItsFirstFiveOctetsUnlessStrict() {
        // This BSSID differs from the office point's only in the last octet, so the non-strict
        // match marks the office row as Connected.
        WiFiManageActivity w = wifi("a4:5e:60:c1:22:99");
        assertEquals(Arrays.asList("Office 3F | Connected | a4:5e:60:c1:22:10", MEETING), shownAgain(w));
        // The connected row's holder, reused for the other network, drops the mark.
        assertEquals(View.GONE, rebind(w.findViewById(R.id.recyclerView), 0, 1).findViewById(R.id.currentWiFi).getVisibility());
        waitUntil(() -> w.findViewById(R.id.languageImage).getVisibility() == View.INVISIBLE);
        // With strict matching, no row matches the full BSSID, so no row is marked and the add
        // button comes back.
        updateCompany(c -> c.setStrictWifiAddress(true));
        assertEquals(Arrays.asList(OFFICE, MEETING), shownAgain(w));
        waitUntil(() -> w.findViewById(R.id.languageImage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addingANetworkThatCannotBeReadIsRefused() {
        // With no readable BSSID, adding the network is refused with app_6001.
        WiFiManageActivity w = wifi(null);
        click(w, R.id.languageImage);
        refused(follow(w, AddWiFiActivity.class), R.id.macName, "Nowhere", R.string.app_6001);
    }

    @Test
    public void placeIsAddedAtThePositionRenamedMovedAndDeletedBySwiping() {
        locate();
        GeoManageActivity g = manage(R.string.app_Settings_geo, GeoManageActivity.class);
        click(g, R.id.languageImage);
        // The address field shows the position to six decimals.
        save(located(follow(g, AddGeoActivity.class)), R.id.geoName, "Branch");
        assertEquals(Arrays.asList(HEAD, WAREHOUSE, "Branch | 22.2 | 113.55 | 22.200000, 113.550000"), shownAgain(g));
        button(g, 2, R.id.btnUnEdit).performClick();
        save(located(follow(g, AddGeoActivity.class)), R.id.geoName, "Branch 2");
        assertEquals(Arrays.asList(HEAD, WAREHOUSE, "Branch 2 | 22.2 | 113.55 | 22.200000, 113.550000"), shownAgain(g));
        button(g, 2, R.id.btnUnEdit).performClick();
        AddGeoActivity move = located(follow(g, AddGeoActivity.class));
        View map = move.findViewById(R.id.bmapView);
        // With dx 0 every move stays in place, so this is a tap 50 pixels east of the map centre;
        // only the longitude changes, to 113.55026822090149.
        drag(map, map.getWidth() / 2f + 50, map.getHeight() / 2f, 0);
        click(move, R.id.tvRight);
        waitUntil(move::isFinishing);
        assertEquals("Branch 2 | 22.2 | 113.55026822090149 | 22.200000, 113.550268", shownAgain(g).get(2));
        swipe(g, 2, 200);
        button(g, 2, R.id.btnDelete).performClick();
        assertEquals(Arrays.asList(HEAD, WAREHOUSE), listed(g, adapter(g)));
    }

    @Test
    public void placeAnswersThatAreNotJsonAreFailuresAndNoCompanyAsksNothing() {
        locate();
        GeoManageActivity g = manage(R.string.app_Settings_geo, GeoManageActivity.class);
        // The delete, the list reload and the add all fail with app_400 once the answers are not
        // JSON.
        pointApiAt(PAGE);
        swipe(g, 0, 200);
        button(g, 0, R.id.btnDelete).performClick();
        waitForToast(R.string.app_400);
        ShadowToast.reset();
        startAgain(g);
        waitForToast(R.string.app_400);
        ShadowToast.reset();
        click(g, R.id.languageImage);
        refused(located(follow(g, AddGeoActivity.class)), R.id.geoName, "Branch", R.string.app_400);
        // With the company gone (the session ended elsewhere), showing the list again asks nothing.
        WebServiceClient.deleteUserData(app);
        // No assertion follows: the test passes as long as restarting the screen with the company
        // gone does not fail.
        startAgain(g);
    }

    @Test
    public void placeWithoutAPositionAsksForTheLatitude() {
        locate();
        // Without location permission no position is read, so saving stops at latitude_required.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        GeoManageActivity g = manage(R.string.app_Settings_geo, GeoManageActivity.class);
        click(g, R.id.languageImage);
        AddGeoActivity add = follow(g, AddGeoActivity.class);
        type(add, R.id.geoName, "Nowhere");
        click(add, R.id.tvRight);
        waitForToast(R.string.latitude_required);
    }

    /** Started offline, the places list fills once the screen starts online; a delete takes every place of its name. */
    @Test
    public void placesStartedOfflineListOnlineAndANameListedTwiceIsDeleted() throws Exception {
        SettingActivity s = settings(signIn("demo", "M001", "123456"));
        clickRow(s.findViewById(R.id.recyclerView), s.getString(R.string.app_Settings_geo));
        // The controller is built from the started intent instead of through follow, so the
        // network can be removed before the activity is created.
        ActivityController<GeoManageActivity> c = Robolectric.buildActivity(GeoManageActivity.class,
                shadowOf(s).getNextStartedActivity());
        ConnectivityManager cm = (ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        GeoManageActivity g = c.setup().get();
        // The network is back before the restart, so shownAgain sees the list filled online.
        shadowOf(cm).setActiveNetworkInfo(network);
        assertEquals(Arrays.asList(HEAD, WAREHOUSE), shownAgain(g));

        SharedPreferences cache = app.getSharedPreferences("listGeoLocation", Context.MODE_PRIVATE);
        JSONObject all = new JSONObject(cache.getString("GeoDto", null));
        // The first place is put into the cached list a second time, so its name appears twice.
        all.getJSONArray("dtos").put(all.getJSONArray("dtos").get(0));
        cache.edit().putString("GeoDto", all.toString()).commit();
        swipe(g, 0, 200);
        button(g, 0, R.id.btnDelete).performClick();
        // Deleting one row takes both entries of that name, leaving only the warehouse.
        assertEquals(Arrays.asList(WAREHOUSE), listed(g, adapter(g)));
        // This activity came from the test's own controller, so the test ends its lifecycle
        // itself.
        c.pause().stop().destroy();
    }

    @Test
    public void addingAPlaceWithGpsOffOffersTheLocationSettings() {
        GeoManageActivity g = manage(R.string.app_Settings_geo, GeoManageActivity.class);
        LocationManager manager = (LocationManager) g.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, tapping add opens the dialog tagged "confirmDialog" instead of the add
        // screen.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        click(g, R.id.languageImage);
        waitUntil(() -> g.getSupportFragmentManager().findFragmentByTag("confirmDialog") != null);
        DialogFragment confirm = (DialogFragment) g.getSupportFragmentManager().findFragmentByTag("confirmDialog");
        waitUntil(() -> confirm.getDialog() != null && confirm.getDialog().isShowing());
        ((AlertDialog) confirm.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda hand the started intent out of waitUntil.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(g).getNextStartedActivity()) != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next[0].getAction());
    }

    @Test
    public void onlyAFullSwipeOpensARowAndATapOnItClosesIt() {
        GeoManageActivity g = manage(R.string.app_Settings_geo, GeoManageActivity.class);
        // A 30-pixel swipe is too short to open the menu, so no row is cached as open.
        swipe(g, 0, 30);
        assertNull(SwipeMenuLayout.getViewCache());
        swipe(g, 0, 200);
        SwipeMenuLayout row = (SwipeMenuLayout) ((RecyclerView) g.findViewById(R.id.recyclerView)).getChildAt(0);
        assertSame(row, SwipeMenuLayout.getViewCache());
        // A tap near the left edge of the open row closes it again.
        drag(row, 20, row.getHeight() / 2f, 0);
        assertNull(SwipeMenuLayout.getViewCache());
    }

    /** The Wi-Fi screen once listed, with the phone on the network of this BSSID (null: none). */
    private WiFiManageActivity wifi(String bssid) {
        // The state is set on both the application and the screen, for the reason given on
        // connectTo.
        connectTo(app, bssid);
        WiFiManageActivity w = manage(R.string.app_Settings_wifi, WiFiManageActivity.class);
        connectTo(w, bssid);
        return w;
    }

    /** A settings screen of the manager M001, once listed. */
    private <T extends Activity> T manage(int label, Class<T> type) {
        T screen = open(settings(signIn("demo", "M001", "123456")), label, type);
        // Passing null means that any adapter counts, once all its rows are laid out.
        listed(screen, null);
        return screen;
    }

    /** Robolectric keeps Wi-Fi state per context (a phone has one), so the screen's own is set too. */
    private static void connectTo(Context context, String bssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setBSSID(bssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** The device is at 22.2, 113.55, with GPS on. */
    private void locate() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.2);
        location.setLongitude(113.55);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    private AddGeoActivity located(AddGeoActivity add) {
        // A filled address field shows that the position has been read.
        waitUntil(() -> ((TextView) add.findViewById(R.id.geoAddress)).length() > 0);
        return add;
    }

    /** Types the name and saves; the screen closes. */
    private void save(Activity add, int field, String name) {
        type(add, field, name);
        click(add, R.id.tvRight);
        waitUntil(add::isFinishing);
    }

    /** Saves as {@link #save} does, but the screen shows the message and stays open. */
    private void refused(Activity add, int field, String name, int message) {
        type(add, field, name);
        click(add, R.id.tvRight);
        waitForToast(message);
        assertFalse(add.isFinishing());
    }

    private static View button(Activity a, int row, int id) {
        // The index counts laid-out children, which matches the list position while every row is
        // laid out, as listed waits for.
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(id);
    }

    /** Opens settings from the home menu. */
    private SettingActivity settings(MainActivity main) {
        clickRow(main.findViewById(R.id.rv), main.getString(R.string.settings_label));
        return follow(main, SettingActivity.class);
    }

    private <T extends Activity> T open(SettingActivity s, int label, Class<T> type) {
        clickRow(s.findViewById(R.id.recyclerView), s.getString(label));
        return follow(s, type);
    }

    private static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first row containing the text is taken, so a label inside another row's label
            // picks the earlier row.
            if (shownText(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).findViewById(R.id.item).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The shown text of each row of the list (of a swipe row, its content), lines joined by " | ". */
    private static List<String> rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // For a swipe row only the content child is read, which leaves the menu buttons' text
            // out.
            View content = row instanceof SwipeMenuLayout ? ((ViewGroup) row).getChildAt(0) : row;
            rows.add(shownText(content).trim().replace("\n", " | "));
        }
        return rows;
    }

    /** Waits for a new list adapter with every row laid out, and returns the rows. */
    private List<String> listed(Activity a, RecyclerView.Adapter<?> before) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Comparing with before keeps a reused adapter from ending the wait, and the count check
        // makes sure rows returns every item.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter() != before
                && list.getChildCount() == list.getAdapter().getItemCount());
        return rows(a);
    }

    private static RecyclerView.Adapter<?> adapter(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter();
    }

    /** The list once the screen is shown again (as when the one above it closed) and has listed afresh. */
    private List<String> shownAgain(Activity a) {
        RecyclerView.Adapter<?> before = adapter(a);
        startAgain(a);
        return listed(a, before);
    }

    /** Shows the screen again, as when the one above it closed. */
    private static void startAgain(Activity a) {
        // Runs onStop, onRestart and onStart in that order, so the screen refreshes in onRestart
        // or onStart.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(a);
    }

    /** Drags a row of the list to the left by dx pixels. */
    private void swipe(Activity a, int row, int dx) {
        View v = ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(row);
        // The touch starts 20 pixels inside the row's right edge, at its vertical centre, and is
        // sent to the list, which passes it to that row.
        drag(a.findViewById(R.id.recyclerView), v.getWidth() - 20, v.getTop() + v.getHeight() / 2f, dx);
    }

    /** A finger down at (x, y), moved dx pixels to the left in four steps, and up. */
    private void drag(View v, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Four moves 10 ms apart; for example, dx 200 places the finger at x−50, x−100, x−150
            // and x−200 before the up at t+50.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * step, MotionEvent.ACTION_MOVE,
                    x - dx * step / 4, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x - dx, y, 0));
        waitUntil(() -> true);
    }
}

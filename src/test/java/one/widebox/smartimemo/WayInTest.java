/*
 * Drives the app's way in end to end in Robolectric against the test's attendance server. It
 * covers launcher routing by stored session, company-code entry and its error toasts, staff
 * sign-in checks, web sign-in through the page's JavaScript bridge, the home screen's rows and
 * back handling, and a session the server has ended. State is checked in two places: the
 * "tokenInfo" preferences for token and company id, and the first Realm User for the signed-in
 * staff member.
 */
package one.widebox.smartimemo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.realm.Realm;
import one.widebox.smartimemo.activity.ChooseCompanyActivity;
import one.widebox.smartimemo.activity.LaunchActivity;
import one.widebox.smartimemo.activity.LoginActivity;
import one.widebox.smartimemo.activity.MainActivity;
import one.widebox.smartimemo.activity.PunchRecordActivity;
import one.widebox.smartimemo.activity.WebLoginActivity;
import one.widebox.smartimemo.components.MyJavascriptInterface;
import one.widebox.smartimemo.entity.User;
import one.widebox.smartimemo.internal.DeviceInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, company choice, sign-in, web sign-in, home screen and an ended session. */
public class WayInTest extends AppTestBase {

    /**
     * The preferences file that holds the session token and company id; tests read it directly to
     * see what sign-in stored or sign-out removed.
     */
    private SharedPreferences tokenInfo() {
        return app.getSharedPreferences("tokenInfo", Context.MODE_PRIVATE);
    }

    /**
     * Returns the first stored User, or null when none is stored; tests use null to show a failed
     * or ended sign-in left no user behind.
     */
    private User storedUser() {
        Realm realm = Realm.getDefaultInstance();
        User user = realm.where(User.class).findFirst();
        realm.close();
        return user;
    }

    @Test
    public void launcherRoutesByStoredSession() {
        // With nothing stored, the launcher's only way forward is the company choice.
        follow(launch(LaunchActivity.class), ChooseCompanyActivity.class);

        signIn("demo", "E001", "123456");
        // The stored token must be a non-empty lowercase hex string; the empty default would fail
        // the match.
        assertTrue(tokenInfo().getString("token", "").matches("[0-9a-f]+"));
        assertEquals("E001", storedUser().getStaffNo());
        // Once a token is stored, the same launcher skips company choice and sign-in.
        follow(launch(LaunchActivity.class), MainActivity.class);

        // Company and user stored, but no token: a new sign-in is needed.
        tokenInfo().edit().clear().commit();
        follow(launch(LaunchActivity.class), ChooseCompanyActivity.class);
    }

    @Test
    public void companyCodeIsUpperCasedRememberedAndLeadsToSignIn() {
        ChooseCompanyActivity choose = launch(ChooseCompanyActivity.class);
        // Surrounding spaces and lower case are typed on purpose; the relaunched screen shows
        // "DEMO", so the code is trimmed and upper-cased before being remembered.
        type(choose, R.id.edtTxt_companyId, " demo ");
        click(choose, R.id.btn_next);
        follow(choose, LoginActivity.class);

        ChooseCompanyActivity again = launch(ChooseCompanyActivity.class);
        assertEquals("DEMO", ((EditText) again.findViewById(R.id.edtTxt_companyId)).getText().toString());
    }

    @Test
    public void companyChoiceMessages() {
        ChooseCompanyActivity choose = launch(ChooseCompanyActivity.class);
        // Each pair is a typed code and the name of the string resource whose toast must follow;
        // the name is resolved to an id at run time by getIdentifier.
        String[][] cases = {{"de mo!", "app_1000"}, {"nope", "app_1000"}, {"off", "service_active"}};
        for (String[] c : cases) {
            // Cleared each round so the wait matches only this round's toast, not one left from
            // the case before.
            ShadowToast.reset();
            type(choose, R.id.edtTxt_companyId, c[0]);
            click(choose, R.id.btn_next);
            waitForToast(app.getResources().getIdentifier(c[1], "string", app.getPackageName()));
        }
        // None of them opens the sign-in (the only start is the permission request).
        Intent started;
        // Drains every activity started during the three cases; any intent with a component would
        // mean a screen was opened.
        while ((started = shadowOf(choose).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }

        ShadowToast.reset();
        // With no active network, the same valid code that would otherwise lead on gives the
        // network-error toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(choose, R.id.edtTxt_companyId, "demo");
        click(choose, R.id.btn_next);
        waitForToast(R.string.general_network_errors);
    }

    @Test
    public void signInChecksFieldsAndPassword() {
        ChooseCompanyActivity choose = launch(ChooseCompanyActivity.class);
        type(choose, R.id.edtTxt_companyId, "demo");
        click(choose, R.id.btn_next);
        LoginActivity login = follow(choose, LoginActivity.class);

        // The checks come in a fixed order: empty staff number, then empty password, then a wrong
        // password rejected by the server.
        click(login, R.id.btn_login);
        waitForToast(R.string.staffNo_required);
        type(login, R.id.edtTxt_staffNo, "E001");
        click(login, R.id.btn_login);
        waitForToast(R.string.password_required);
        type(login, R.id.edtTxt_staffPwd, "wrong-password");
        click(login, R.id.btn_login);
        waitForToast(R.string.app_9004);
        // A rejected password leaves no User in Realm.
        assertNull(storedUser());
        // An answer that is not the server's JSON is a failure.
        pointApiAt(PAGE);
        type(login, R.id.edtTxt_staffPwd, "123456");
        click(login, R.id.btn_login);
        waitForToast(R.string.app_400);
    }

    @Test
    public void webSignInTakesTheUserOnlyFromItsOwnPage() throws Exception {
        ChooseCompanyActivity choose = launch(ChooseCompanyActivity.class);
        type(choose, R.id.edtTxt_companyId, "web");
        click(choose, R.id.btn_next);
        WebLoginActivity web = follow(choose, WebLoginActivity.class);

        WebView webView = web.findViewById(R.id.webView);
        // The web company's sign-in page URL carries the device id, the platform type and company
        // id 2.
        String page = shadowOf(webView).getLastLoadedUrl();
        String deviceId = DeviceInfo.getDeviceID(app);
        assertEquals(SERVER.baseUrl() + "/websignin?deviceid=" + deviceId + "&type=Android&companyid=2", page);

        // Produces the same JSON the server's page would hand to the app after a successful form
        // post.
        String payload = postSignInForm("staffNo=W001&password=123456&companyid=2&type=Android&deviceid=" + deviceId);
        // The bridge is registered under the name "android", the name the page script calls.
        MyJavascriptInterface bridge = (MyJavascriptInterface) shadowOf(webView).getJavascriptInterface("android");

        // A page from another origin has started, so the payload posted next must be ignored.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://localhost:1/elsewhere", null);
        bridge.postData(payload);
        // Runs anything the bridge posted to the main thread, so the null check sees its full
        // effect.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(storedUser());

        // With the server's own sign-in page current, the identical payload signs in, stores W001
        // and company id "2".
        shadowOf(webView).getWebViewClient().onPageStarted(webView, SERVER.baseUrl() + "/websignin", null);
        bridge.postData(payload);
        follow(web, MainActivity.class);
        assertEquals("W001", storedUser().getStaffNo());
        assertEquals("2", tokenInfo().getString("companyId", null));
        assertFalse(tokenInfo().getString("token", "").isEmpty());
    }

    /** Signs in on the server's web page as a browser would and returns what the page posts. */
    private String postSignInForm(String form) throws Exception {
        // Posts the form as a browser would and reads the whole HTML answer.
        HttpURLConnection connection = (HttpURLConnection) new URL(SERVER.baseUrl() + "/websignin").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String html;
        try (InputStream in = connection.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // DOTALL and the reluctant group take only the body of the first script tag with id
        // "payload", even across line breaks; the assertion fails the test if the page has none.
        Matcher matcher = Pattern.compile("<script id=\"payload\" type=\"application/json\">(.*?)</script>", Pattern.DOTALL).matcher(html);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    @Test
    public void homeShowsTheUserAndTheAllowedFeatures() {
        MainActivity main = signIn("demo", "E001", "123456");
        // Collects the texts shown in the whole window so the checks below need no view ids.
        String shown = shownText(main.getWindow().getDecorView());
        Date today = new Date();
        // Today's weekday in English and ISO date must both appear.
        assertTrue(shown.contains(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(today)));
        assertTrue(shown.contains(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(today)));
        assertTrue(shown.contains("E001") && shown.contains("Chan Tai Man"));
        // E001's birthday is not today, so no greeting is shown.
        assertFalse(shown.contains("Happy Birthday"));
        // E001 approves no leave, so of the nine rows the birthday and the department's leave stay out.
        RecyclerView rows = main.findViewById(R.id.rv);
        assertEquals(7, rows.getAdapter().getItemCount());
        assertFalse(shown.contains(main.getString(R.string.leave_of_department)));

        // Row 1 is the one that opens the punch records.
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item).performClick();
        follow(main, PunchRecordActivity.class);

        // The first back press leaves the screen open; only a second press finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void birthdayRowOnTheUsersBirthday() {
        // B001's stored birthday is today, so the greeting row shows with the user's name.
        MainActivity main = signIn("demo", "B001", "123456");
        assertTrue(shownText(main.getWindow().getDecorView()).contains("Leong Sio Tong, Happy Birthday!"));
        // Rows reused for others, as in scrolling: the last row's keeps no hidden divider, the birthday row's no hidden arrow.
        RecyclerView rows = main.findViewById(R.id.rv);
        assertEquals(View.VISIBLE, rebind(rows, rows.getAdapter().getItemCount() - 1, 1).findViewById(R.id.line).getVisibility());
        assertEquals(View.VISIBLE, rebind(rows, 0, 2).findViewById(R.id.nextImage).getVisibility());
    }

    @Test
    public void endedSessionClearsDataAndReturnsToCompanyChoice() {
        signIn("demo", "E001", "123456");
        // The token stored on the phone is now void on the server but still present locally.
        SERVER.endAllSessions();

        // Because a token is still stored, the launcher still routes to the home screen; the
        // server's refusal shows up only after it opens.
        MainActivity main = follow(launch(LaunchActivity.class), MainActivity.class);
        // The dialog comes from a server answer, so the test waits until an AlertDialog is
        // actually showing before reading it.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shownText(dialog.getWindow().getDecorView()).contains(main.getString(R.string.app_5003)));

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by the positive button run before checking what was cleared.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(storedUser());
        // The token key is removed, not set empty: the null default comes back.
        assertNull(tokenInfo().getString("token", null));
        // The company choice of the first sign-in is still below, so the stack unwinds to it.
        assertTrue(main.isFinishing());
    }
}

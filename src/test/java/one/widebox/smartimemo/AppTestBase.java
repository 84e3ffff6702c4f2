package one.widebox.smartimemo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import attendanceserver.AttendanceServer;
import io.realm.Realm;
import one.widebox.smartimemo.activity.LaunchActivity;
import one.widebox.smartimemo.activity.MainActivity;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.webService.WebServiceClient;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in server, which is started once and reset before
 * every test, with the app's local data cleared the way the app clears it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public abstract class AppTestBase {
    /**
     * Started when the class loads, once for all test classes using this base; resetAll puts its
     * data back before each test.
     */
    protected static final AttendanceServer SERVER = startServer();
    /** The server's own API path, and a page of it that answers 200 with HTML instead of JSON. */
    protected static final String API = "/api/API_NAME", PAGE = "/websignin?companyid=DEMO&api=API_NAME";

    protected Application app;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Port 0 takes any free port, so the address is known only after start and is handed on
     * through the system property.
     */
    private static AttendanceServer startServer() {
        AttendanceServer server = AttendanceServer.start(0);
        System.setProperty("smartimemo.companyInfoUrl", server.companyInfoUrl());
        return server;
    }

    /**
     * Before each test the server data, the activities left open and the stored user data are
     * cleared, so no test sees another's state.
     */
    @Before
    public void resetAll() {
        app = RuntimeEnvironment.getApplication();
        SERVER.reset();
        AppManager.getAppManager().finishAllActivity();
        WebServiceClient.deleteUserData(app);
        // Granted again each time, since a test may deny one of them.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void destroyAll() {
        for (ActivityController<?> controller : controllers) {
            try {
                // A controller whose activity already went through these steps throws, and is
                // skipped.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
    }

    /** Starts an activity as the system does and keeps its controller for the clean-up. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        controllers.add(controller);
        // setup() takes the activity through create, start and resume to a visible state.
        return controller.setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Waits for the screen to start its next activity, then starts that activity. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        // A one-element array, so the lambda can hand back the intent it found.
        final Intent[] next = new Intent[1];
        // Permission requests also start an activity, one without a component; they are passed.
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return launch(expected, next[0]);
    }

    /** Idles the main looper until the condition holds, letting server answers arrive. */
    protected void waitUntil(BooleanSupplier condition) {
        // Wall-clock time, since server answers arrive on other threads: 20 s in all, polled every
        // 20 ms, each poll after an idle.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until no thread is left in code of the class, as one blocked for good would be. */
    protected void waitUntilNoThreadIn(Class<?> type) {
        // Matched by name prefix, so nested classes such as WebServiceClient$1 count too, and so
        // would any class whose name merely starts the same.
        waitUntil(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(frame -> frame.getClassName().startsWith(type.getName())));
    }

    /** Points the stored company's API address at a path of the server. */
    protected static void pointApiAt(String path) {
        updateCompany(c -> c.setUrl(SERVER.baseUrl() + path));
    }

    /** Changes the stored company as a look-up with other values would. */
    protected static void updateCompany(Consumer<Company> change) {
        Realm realm = Realm.getDefaultInstance();
        // A detached copy, which can be changed outside a transaction; a company must already be
        // stored.
        Company company = realm.copyFromRealm(realm.where(Company.class).findFirst());
        change.accept(company);
        realm.beginTransaction();
        // Replaces the stored company that has the same primary key.
        realm.copyToRealmOrUpdate(company);
        realm.commitTransaction();
        realm.close();
    }

    protected void waitForToast(int stringId) {
        String text = app.getString(stringId);
        // Only the latest toast is compared, so an equal toast shown earlier in the test already
        // satisfies this.
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
    }

    /** The texts of the shown TextViews under the view, one string. */
    protected static String shownText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden view hides its whole subtree; texts come depth-first, each ended by a newline.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Binds the holder shown at one position to another, as scrolling reuses a row; returns its view. */
    @SuppressWarnings("unchecked")
    protected static View rebind(android.support.v7.widget.RecyclerView list, int from, int to) {
        // Null unless the position is laid out, so from must be a position on screen.
        android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(from);
        list.getAdapter().bindViewHolder(holder, to);
        return holder.itemView;
    }

    /** Goes from the launcher through company choice and sign-in to the home screen. */
    protected MainActivity signIn(String company, String staffNo, String password) {
        Activity choose = follow(launch(LaunchActivity.class), one.widebox.smartimemo.activity.ChooseCompanyActivity.class);
        type(choose, R.id.edtTxt_companyId, company);
        click(choose, R.id.btn_next);
        Activity login = follow(choose, one.widebox.smartimemo.activity.LoginActivity.class);
        type(login, R.id.edtTxt_staffNo, staffNo);
        type(login, R.id.edtTxt_staffPwd, password);
        click(login, R.id.btn_login);
        MainActivity main = follow(login, MainActivity.class);
        // The home menu fills only after sign-in; its adapter being set marks that.
        waitUntil(() -> ((android.support.v7.widget.RecyclerView) main.findViewById(R.id.rv)).getAdapter() != null);
        return main;
    }
}

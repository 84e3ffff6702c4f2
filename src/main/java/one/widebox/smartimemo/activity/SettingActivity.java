/*
 * Builds the settings rows once in onCreate from detached copies of the stored Company and User,
 * then reacts to taps. A tapped row carries either LOGOUT or the simple name of an activity, which
 * is resolved by reflection under ApplicationConstants.PACKAGE_PATH_FOR_ACTIVITY and started; log
 * out posts a request instead, whose answer arrives at onAdditionalFromRequest. The rows stay as
 * built until the screen is created again.
 */
package one.widebox.smartimemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.adapters.SettingAdapter;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.entity.SettingItem;
import one.widebox.smartimemo.entity.User;
import one.widebox.smartimemo.internal.ApplicationConstants;
import one.widebox.smartimemo.webService.WebServiceClient;

/**
 * Settings: a row for each screen the company and the user allow (language; password change;
 * company Wi-Fi points and places for managers), and log out.
 */
public class SettingActivity extends ProtectedActivity {
    /** The intent of the log-out row; every other row names an activity. */
    private static final String LOGOUT = "logout";

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AppManager.getAppManager().addActivity(this);
        initToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Runs after the layout manager is set, since it ends by attaching the adapter.
        initData();
    }

    private void initToolbar() {
        ((Toolbar) findViewById(R.id.toolbar)).setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        initToolbar(getString(R.string.settings_label), true);
    }

    /**
     * The image index of each row is its place in R.array.item_setting_images.
     */
    private void initData() {
        Realm realm = Realm.getDefaultInstance();
        // Both objects are copied out so they stay readable after the instance is closed below.
        Company company = realm.copyFromRealm(realm.where(Company.class).findFirst());
        User user = realm.copyFromRealm(realm.where(User.class).findFirst());
        realm.close();
        // A null manager flag counts as not a manager.
        boolean manager = Boolean.TRUE.equals(user.getManager());

        List<SettingItem> items = new ArrayList<>();
        // Language is always the first row and log out always the last.
        items.add(new SettingItem(getString(R.string.settings_language_label), 0, "LanguageActivity"));
        if (company.getCanChangePassword()) {
            items.add(new SettingItem(getString(R.string.change_password_label), 1, "UpdatePwdActivity"));
        }
        // A row needs both the company switch and the manager flag; for example a manager whose
        // company opens Wi-Fi but not places gets language, perhaps password, Wi-Fi and log out,
        // while each row keeps its fixed image index.
        if (company.getOpenWifi() && manager) {
            items.add(new SettingItem(getString(R.string.app_Settings_wifi), 2, "WiFiManageActivity"));
        }
        if (company.getOpenGeo() && manager) {
            items.add(new SettingItem(getString(R.string.app_Settings_geo), 3, "GeoManageActivity"));
        }
        items.add(new SettingItem(getString(R.string.settings_logout_label), 4, LOGOUT));

        SettingAdapter adapter = new SettingAdapter(this, items);
        adapter.setOnItemClickLitener(new SettingAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position, String intent) {
                // Checked first so the log-out row never reaches Class.forName.
                if (LOGOUT.equals(intent)) {
                    showProgressDialog();
                    WebServiceClient.logoutPost(SettingActivity.this, handler);
                    return;
                }
                try {
                    // Each row's string must equal an activity's simple name exactly; an unknown
                    // name is only logged and the tap does nothing.
                    Class c = Class.forName(ApplicationConstants.PACKAGE_PATH_FOR_ACTIVITY + intent);
                    startActivity(new Intent(SettingActivity.this, c));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onSuccessFromRequest() {
    }

    /**
     * Logged out: logoutPost has cleared the local data, so back to company choice, the one on
     * the stack if there is one.
     */
    @Override
    protected void onAdditionalFromRequest() {
        backToLogin();
    }
}

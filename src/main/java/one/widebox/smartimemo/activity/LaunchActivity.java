package one.widebox.smartimemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.realm.Realm;

import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.entity.Company;
import one.widebox.smartimemo.entity.User;

/**
 * The launcher. A user with a stored company, user and token goes to the home screen; anyone else
 * to company choice. It stays at the bottom of the AppManager stack, so LanguageActivity can
 * unwind to it.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);

        Realm realm = Realm.getDefaultInstance();
        // All three must be present; a blank or missing token counts as signed out even when Realm
        // still holds a company and user.
        boolean signedIn = realm.where(Company.class).findFirst() != null
                && realm.where(User.class).findFirst() != null
                && StringHelper.isNotBlank(getSharedPreferences("tokenInfo", Context.MODE_PRIVATE).getString("token", null));
        realm.close();
        // This activity is not finished, so it stays at the bottom of the stack.
        startActivity(new Intent(this, signedIn ? MainActivity.class : ChooseCompanyActivity.class));
    }

    @Override
    protected void onSuccessFromRequest() {
    }

    @Override
    protected void onAdditionalFromRequest() {
    }
}

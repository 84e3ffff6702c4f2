/*
 * Lets a signed-in user change their password. The toolbar's save button reads three fields and
 * checks them in a fixed order, stopping at the first failure with a toast. If all checks pass, it
 * posts the trimmed current and new passwords as JSON. The response comes back through the
 * inherited handler, and this class answers it in onSuccessFromRequest. On success the stored user
 * data is deleted and every tracked activity is finished before the company chooser opens, so the
 * user must sign in again.
 */
package one.widebox.smartimemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.KeyboardUtils;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.webService.WebServiceClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePwdActivity extends ProtectedActivity {

    /**
     * These are the three inputs in screen order: current password, new password and its
     * confirmation. All are looked up in onCreate and read only when save is tapped.
     */
    private EditText oldPassword;

    private EditText newPassword;

    private EditText newPassword2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        // Registering with AppManager lets onSuccessFromRequest finish this screen together with
        // the rest of the stack.
        AppManager.getAppManager().addActivity(this);
        initToolbar();

        oldPassword = (EditText) findViewById(R.id.oldPasswordText);
        newPassword = (EditText) findViewById(R.id.newPasswordText);
        newPassword2 = (EditText) findViewById(R.id.newPasswordText2);
        updateTextColor(oldPassword,"", R.color.save_change,R.color.save_current);
        // Focus starts on the current-password field with the keyboard open.
        KeyboardUtils.setFocusableAndShowKeyboard(this,oldPassword);
    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        initToolbar(getString(R.string.change_password_label), true, getString(R.string.general_save),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String oldPassText = UpdatePwdActivity.this.oldPassword.getText().toString();
                        String newPassText = UpdatePwdActivity.this.newPassword.getText().toString();
                        String newPassText2 = UpdatePwdActivity.this.newPassword2.getText().toString();

                        // Blank fields are checked top to bottom and each has its own message and
                        // takes focus, so only the first missing one is reported.
                        if(StringHelper.isBlank(oldPassText)){
                            showToast(R.string.current_password_required);
                            KeyboardUtils.setFocusableAndShowKeyboard(UpdatePwdActivity.this,oldPassword);
                            return;
                        }
                        if(StringHelper.isBlank(newPassText)){
                            showToast(R.string.new_password_required);
                            KeyboardUtils.setFocusableAndShowKeyboard(UpdatePwdActivity.this,newPassword);
                            return;
                        }
                        if(StringHelper.isBlank(newPassText2)){
                            showToast(R.string.current_confirm_required);
                            KeyboardUtils.setFocusableAndShowKeyboard(UpdatePwdActivity.this,newPassword2);
                            return;
                        }

                        // Length is checked on the trimmed text, which is what the request sends.
                        if(newPassText.trim().length()<6 ){
                            UpdatePwdActivity.this.showToast(R.string.new_password_Less);
                            return;
                        }
                        // The confirmation is held to the same minimum of six trimmed characters;
                        // for example, "  abc12  " trims to 5 characters and is refused.
                        if(newPassText2.trim().length()<6 ){
                            UpdatePwdActivity.this.showToast(R.string.new_password_Less);
                            return;
                        }
                        // Both equality checks compare the untrimmed text, so "abc123" and "abc123
                        // " count as different here even though both would send "abc123".
                        if(oldPassText.equals(newPassText)){
                            UpdatePwdActivity.this.showToast(R.string.new_current_equal);
                            return;
                        }
                        if(!newPassText.equals(newPassText2)){
                            UpdatePwdActivity.this.showToast(R.string.new_current_not_equal);
                            return;
                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("currentPassword",oldPassText.trim());
                            jsonObject.put("newPassword",newPassText.trim());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The dialog is shown before the network check, so the offline branch has
                        // to dismiss it again right away.
                        showProgressDialog();
                        if(!RxNetUtils.isAvailable(UpdatePwdActivity.this)){
                            showToast(R.string.general_network_errors);
                            dismissProgressDialog();
                        }else{
                            WebServiceClient.changePasswordPost(jsonObject.toString(),UpdatePwdActivity.this,handler);
                        }
                    }
        });
    }

    @Override
    protected void onAdditionalFromRequest() {

    }

    @Override
    protected void onSuccessFromRequest() {
        showToast(R.string.change_password_success);

        // Stored user data is cleared before the stack is torn down, so the chooser starts without
        // the old session.
        WebServiceClient.deleteUserData(this);

        Intent intent = new Intent(this,ChooseCompanyActivity.class);
        // All tracked activities, this one included, are finished first; the new screen is then
        // started from this context.
        AppManager.getAppManager().finishAllActivity();
        startActivity(intent);
    }
}

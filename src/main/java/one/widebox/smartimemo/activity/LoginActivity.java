/*
 * Login screen: checks that the staff number (trimmed) and password (untrimmed) are not blank and
 * that a network is available, then shows progress and posts the credentials. The reply arrives
 * through the inherited handler; on success MainActivity is opened, while the additional-response
 * case does nothing.
 */
package one.widebox.smartimemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.KeyboardUtils;
import one.widebox.smartimemo.components.RxNetUtils;
import one.widebox.smartimemo.components.StringHelper;
import one.widebox.smartimemo.webService.WebServiceClient;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private EditText staffNoEdtTxt;
    private EditText staffPwdEdtTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AppManager.getAppManager().addActivity(this);
        initView();
        // Puts focus on the staff number field and opens the keyboard as soon as the screen
        // appears.
        KeyboardUtils.setFocusableAndShowKeyboard(this,staffNoEdtTxt);
    }

    private void initView(){
        staffNoEdtTxt = (EditText) findViewById(R.id.edtTxt_staffNo);
        staffPwdEdtTxt = (EditText) findViewById(R.id.edtTxt_staffPwd);

        View rootView = findViewById(R.id.rootView);
        // A tap on the background hides the keyboard.
        rootView.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.rootView:
                KeyboardUtils.hideKeyboard(this);
                break;
            case R.id.btn_login:
                String staffNo = StringHelper.trim(staffNoEdtTxt.getText().toString());
                if (StringHelper.isBlank(staffNo))
                {
                    showToast(R.string.staffNo_required);
                    return;
                }

                // The password is not trimmed, so leading or trailing spaces are sent as typed.
                String staffPwd = staffPwdEdtTxt.getText().toString();
                if (StringHelper.isBlank(staffPwd))
                {
                    showToast(R.string.password_required);
                    return;
                }

                if (!RxNetUtils.isAvailable(this))
                {
                    showToast(R.string.general_network_errors);
                    return;
                }

                showProgressDialog();

                // 访问网络,传入参数
                WebServiceClient.clientLoginPost(staffNo,staffPwd,this,handler);
                break;
        }
    }

    @Override
    protected void onSuccessFromRequest() {
        // MainActivity is started without finishing this screen, so login stays in the back stack.
        Intent intent = new Intent(this,MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onAdditionalFromRequest() {

    }
}

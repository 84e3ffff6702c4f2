/*
 * Sets up a shared toolbar and toggles a few of its views for the activities built on it. The four
 * shorter initToolbar overloads each call the six-argument version. That version looks up the
 * toolbar views by id, keeps them in fields and fills in the title, an optional back icon,
 * optional right-hand text and an optional language icon. The other methods post visibility,
 * clickability or colour changes to tvRight or ivLanguage with View.post, so they run on the UI
 * thread and need initToolbar to have assigned those fields first. updateTextColor links an
 * EditText to tvRight so the text is clickable only while the input differs from a given value.
 */
package one.widebox.smartimemo.activity;

import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;

public  abstract  class ProtectedActivity extends BaseActivity{

    /**
     * These fields are assigned by initToolbar and are null before it runs; afterwards each stays
     * null if the layout has no view with the matching id.
     */
    Toolbar           toolbar;
    TextView          tvRight;
    ImageView         ivBack;
    TextView          tvTitle;
    ImageView ivLanguage;

    protected void initToolbar(String title, Boolean showBack){
        initToolbar(title,showBack,null,null,null,null);
    }
    /**
     * Sets the right-hand text and its click listener; when showBack is true the back icon uses
     * the default drawable.
     */
    protected void initToolbar(String title, Boolean showBack, String right, View.OnClickListener onClickListener){
        initToolbar(title,showBack,right,null,null,onClickListener);
    }

    /**
     * language is a drawable resource id for the language icon, and that icon also receives
     * onClickListener.
     */
    protected void initToolbar(String title,Boolean showBack,Integer language,View.OnClickListener onClickListener){
        initToolbar(title,showBack,null,null,language,onClickListener);
    }
    /**
     * back replaces the default back drawable with the given resource id.
     */
    protected void initToolbar(String title,Boolean showBack,Integer back,Integer language,View.OnClickListener onClickListener){
        initToolbar(title,showBack,null,back,language,onClickListener);
    }

    // back and language are optional image resources for the back and language icons
    protected void initToolbar(String title, Boolean showBack, String right,Integer back, Integer language, View.OnClickListener onClickListener){
        toolbar = (Toolbar) this.findViewById(R.id.toolbar_head);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack=(ImageView) findViewById(R.id.backImage);
        tvRight=(TextView)findViewById(R.id.tvRight);
        ivLanguage = (ImageView)findViewById(R.id.languageImage);

        if(toolbar!=null) {
            setSupportActionBar(toolbar);
        }
        // showBack is unboxed here, so it must be non-null whenever the layout has a back image.
        if(ivBack!=null && showBack) {
            if (back == null) {
                ivBack.setImageResource(R.drawable.back);
            }else {
                ivBack.setImageResource(back);
            }
            // Closing goes through AppManager's finishActivity rather than this activity's own
            // finish().
            ivBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    AppManager.getAppManager().finishActivity();
                }
            });
        }
        if(tvTitle!=null) {
            tvTitle.setText(title);
        }
        // The text and listener are applied only when right is given; otherwise the view keeps the
        // text from its layout.
        if(tvRight!=null && right!=null) {
            tvRight.setText(right);
            tvRight.setOnClickListener(onClickListener);
        }
        // The icon is made visible only here, and when language is null its visibility stays as
        // the layout defines it. In the six-argument form the same listener can serve both tvRight
        // and ivLanguage, so it must tell the two views apart.
        if (ivLanguage != null && language != null) {
            ivLanguage.setVisibility(View.VISIBLE);
            ivLanguage.setImageResource(language);
            ivLanguage.setOnClickListener(onClickListener);
        }
    }
    /**
     * color is a resolved colour value, not a resource id. Posting queues the change on tvRight's
     * UI message queue, so this method can be called from a background thread.
     */
    public void setTextColor(final int color){
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setTextColor(color);
            }
        });
    }

    public void updateImageUIVISIBLE(){
        ivLanguage.post(new Runnable() {
            @Override
            public void run() {
                ivLanguage.setVisibility(View.VISIBLE);
            }
        });
    }
    public void updateImageUIINVISIBLE(){
        ivLanguage.post(new Runnable() {
            @Override
            public void run() {
                ivLanguage.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void updateImageOnClickTrue(){
        ivLanguage.post(new Runnable() {
            @Override
            public void run() {
                ivLanguage.setClickable(true);
            }
        });
    }
    public void updateImageOnClickFalse(){
        ivLanguage.post(new Runnable() {
            @Override
            public void run() {
                ivLanguage.setClickable(false);
            }
        });
    }

    public void updateTextUIVISIBLE(){
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setVisibility(View.VISIBLE);
            }
        });
    }
    public void updateTextUIINVISIBLE(){
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void updateTextOnClickTrue(){
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setClickable(true);
            }
        });
    }
    public void updateTextOnClickFalse(){
        tvRight.post(new Runnable() {
            @Override
            public void run() {
                tvRight.setClickable(false);
            }
        });
    }

    /**
     * changeColor and currentColor are colour resource ids resolved through getResources(). The
     * right-hand text starts unclickable, and each edit checks the input again: with userName
     * "amy", typing "amyb" makes it clickable in changeColor, while "amy" or an empty field makes
     * it unclickable in currentColor. Each call adds another watcher to the same EditText.
     */
    public  void updateTextColor(EditText text, final String  userName, final int changeColor, final int currentColor){
        updateTextOnClickFalse();
        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String s1 = s.toString();
                if (!s1.equals(userName) && s1.length()!=0) {
                    updateTextOnClickTrue();
                    setTextColor(getResources().getColor(changeColor));
                } else {
                    updateTextOnClickFalse();
                    setTextColor(getResources().getColor(currentColor));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}

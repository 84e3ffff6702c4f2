/*
 * Lets the user pick the app language from three rows (Chinese, Portuguese, English) and apply it.
 * onCreate reads the stored language code from DeviceInfo and marks that row. Each row click
 * passes its code to selectLanguage, which records it in langSave and toggles the check images.
 * The toolbar save action stores langSave, switches the app locale and opens MainActivity again.
 * The codes "ZH", "EN" and "PT" tie the click handler, selectLanguage and the save switch
 * together, so a new language needs a case in all three.
 */
package one.widebox.smartimemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import java.util.Locale;

import one.widebox.smartimemo.R;
import one.widebox.smartimemo.components.AppManager;
import one.widebox.smartimemo.components.LanguageUtil;
import one.widebox.smartimemo.internal.DeviceInfo;

public class LanguageActivity extends ProtectedActivity implements View.OnClickListener{

    private ImageView zhImage,ptImage,enImage;
    /**
     * language holds the code in effect when the screen opened, and selectLanguage compares each
     * pick against it; langSave holds the latest pick and is what the save action writes.
     */
    private String language,langSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        AppManager.getAppManager().addActivity(LanguageActivity.this);
        initToolbar();
        zhImage = (ImageView) findViewById(R.id.zhImage);
        ptImage = (ImageView) findViewById(R.id.ptImage);
        enImage = (ImageView) findViewById(R.id.enImage);
        findViewById(R.id.zh).setOnClickListener(this);
        findViewById(R.id.pt).setOnClickListener(this);
        findViewById(R.id.en).setOnClickListener(this);

        // Marking the current language also sets langSave to it, so saving without touching a row
        // re-applies the language already in use.
        language = DeviceInfo.getInstance(LanguageActivity.this).getLanguage();
        selectLanguage(language);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.app_theme_color));
        initToolbar(getString(R.string.settings_language_label), true,getString(R.string.general_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is stored before the locale changes; any code other than ZH, EN or PT
                // reaches the default branch and gives Chinese.
                DeviceInfo.getInstance(LanguageActivity.this).setUserLanguage(langSave);
                switch (langSave) {
                    case "ZH":
                        LanguageUtil.setAppLanguage(LanguageActivity.this, Locale.CHINESE);
                        break;
                    case "EN":
                        LanguageUtil.setAppLanguage(LanguageActivity.this, Locale.ENGLISH);
                        break;
                    case "PT":
                        LanguageUtil.setAppLanguage(LanguageActivity.this, new Locale("pt", "PT"));
                        break;
                    default:
                        LanguageUtil.setAppLanguage(LanguageActivity.this, Locale.CHINESE);
                        break;
                }

                // MainActivity is started only after setAppLanguage has run, so it is created
                // under the locale just chosen.
                AppManager.getAppManager().backToMainActivity(LaunchActivity.class);

                Intent intent = new Intent();
                intent.setClass(LanguageActivity.this,MainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Each row id maps to one fixed code; a click on a view with another id matches no case
        // and changes nothing.
        switch (v.getId()) {
            case R.id.zh:
                selectLanguage("ZH");
                break;
            case R.id.pt:
                selectLanguage("PT");
                break;
            case R.id.en:
                selectLanguage("EN");
                break;
        }
    }

    @Override
    protected void onSuccessFromRequest() {

    }

    @Override
    protected void onAdditionalFromRequest() {

    }

    /**
     * Shows the check image only on the chosen row. Picking the language already in effect calls
     * updateTextUIINVISIBLE and returns before the colour changes; any other pick calls
     * updateTextUIVISIBLE and sets the save_change colour. For example, if the screen opened on
     * "EN", tapping PT shows ptImage with the change colour, and tapping EN again restores the
     * unchanged state. A code that matches no case shows no check image but still sets langSave
     * and the colour.
     */
    void selectLanguage(String language) {
        langSave = language;
        switch (language) {
            case "ZH":
                zhImage.setVisibility(View.VISIBLE);
                ptImage.setVisibility(View.INVISIBLE);
                enImage.setVisibility(View.INVISIBLE);
                if (language.equals(this.language)) {
                    updateTextUIINVISIBLE();
                    return;
                }
                updateTextUIVISIBLE();
                break;
            case "EN":
                zhImage.setVisibility(View.INVISIBLE);
                ptImage.setVisibility(View.INVISIBLE);
                enImage.setVisibility(View.VISIBLE);
                if (language.equals(this.language)) {
                    updateTextUIINVISIBLE();
                    return;
                }
                updateTextUIVISIBLE();
                break;
            case "PT":
                zhImage.setVisibility(View.INVISIBLE);
                ptImage.setVisibility(View.VISIBLE);
                enImage.setVisibility(View.INVISIBLE);
                if (language.equals(this.language)) {
                    updateTextUIINVISIBLE();
                    return;
                }
                updateTextUIVISIBLE();
                break;
        }
        setTextColor(getResources().getColor(R.color.save_change));
    }
}

package one.widebox.smartimemo.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import one.widebox.smartimemo.R;

/**
 * Spinner on a dark translucent box, shown while a request runs. The back key closes it; a tap
 * outside does not.
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context);
        // This must come before setContentView; requesting a window feature after the content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        // Alpha 0x99 is 153 of 255, about 60% opaque black.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.argb(0x99, 0, 0, 0)));
        setCanceledOnTouchOutside(false);
    }
}

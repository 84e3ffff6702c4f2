package one.widebox.smartimemo.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * Dialog fragment that shows the dialog built by its OnCallDialog and reports a cancel (back key,
 * outside touch or the cancel button) to its OnDialogCancelListener.
 */
public class CommonDialogFragment extends DialogFragment {

    public interface OnDialogCancelListener {
        void onCancel();
    }

    public interface OnCallDialog {
        Dialog getDialog(Context context);
    }

    /**
     * These are not kept in the arguments, so they are null when the system recreates the
     * fragment.
     */
    private OnCallDialog mOnCallDialog;
    private OnDialogCancelListener mCancelListener;

    /**
     * The cancel listener may be null.
     */
    public static CommonDialogFragment newInstance(OnCallDialog callDialog, boolean cancelable, OnDialogCancelListener cancelListener) {
        CommonDialogFragment fragment = new CommonDialogFragment();
        fragment.setCancelable(cancelable);
        fragment.mOnCallDialog = callDialog;
        fragment.mCancelListener = cancelListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored by the system has lost its callbacks, so it removes itself.
        if (mOnCallDialog == null) {
            // Without this, showing the dialog would call onCreateDialog, which needs
            // mOnCallDialog.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mOnCallDialog.getDialog(getActivity());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached for the back key or an outside touch; a listener of null is skipped.
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }
}

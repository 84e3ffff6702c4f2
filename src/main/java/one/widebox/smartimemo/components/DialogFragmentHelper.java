package one.widebox.smartimemo.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import one.widebox.smartimemo.R;

/**
 * Shows confirm and tip dialogs as CommonDialogFragments. They are committed allowing state loss,
 * so they can be shown from a handler after the screen's state has been saved.
 */
public class DialogFragmentHelper {
    /**
     * Each call adds a new fragment, so two calls with the same tag show two dialogs.
     */
    private static final String CONFIRM_TAG = "confirmDialog";
    private static final String TIPS_TAG = "tipsDialog";

    /**
     * Cancelable confirm dialog with a cancel button; confirming passes BUTTON_POSITIVE to the
     * listener.
     */
    public static void showConfirmDialog(FragmentManager fragmentManager, String title, String message, IDialogResultListener<Integer> listener) {
        // The long overload takes title before fragmentManager.
        showConfirmDialog(title, fragmentManager, message, listener, true, false, null);
    }

    /**
     * Confirm dialog. When cancelable, it has a cancel button and the back key also cancels; a
     * cancel is reported to cancelListener, which may be null. When not cancelable, only the
     * confirm button closes it. cancelOnTouchOutside lets a tap outside cancel it too.
     */
    public static void showConfirmDialog(final String title, FragmentManager fragmentManager, final String message,
                                         final IDialogResultListener<Integer> listener, final boolean cancelable,
                                         final boolean cancelOnTouchOutside,
                                         final CommonDialogFragment.OnDialogCancelListener cancelListener) {
        CommonDialogFragment fragment = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.general_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    // which is DialogInterface.BUTTON_POSITIVE here.
                                    listener.onDataResult(which);
                                }
                            }
                        });
                // This button only dismisses the dialog, which does not count as a cancel, so it
                // calls cancelListener itself.
                if (cancelable) {
                    builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (cancelListener != null) {
                                cancelListener.onCancel();
                            }
                        }
                    });
                }
                AlertDialog dialog = builder.create();
                // DialogFragment applies its own cancelable flag to the dialog after this, so an
                // outside tap cancels only when cancelable is also true.
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
                return dialog;
            }
        }, cancelable, cancelListener);
        fragmentManager.beginTransaction().add(fragment, CONFIRM_TAG).commitAllowingStateLoss();
    }

    /**
     * Cancelable message with a single confirm button; the listener, which may be null, gets
     * BUTTON_POSITIVE when it is pressed.
     */
    public static void showTips(FragmentManager fragmentManager, final String title, final String message, final IDialogResultListener<Integer> listener) {
        CommonDialogFragment fragment = CommonDialogFragment.newInstance(new CommonDialogFragment.OnCallDialog() {
            @Override
            public Dialog getDialog(Context context) {
                return new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(R.string.general_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    listener.onDataResult(which);
                                }
                            }
                        })
                        .create();
            }
        }, true, null);
        fragmentManager.beginTransaction().add(fragment, TIPS_TAG).commitAllowingStateLoss();
    }
}

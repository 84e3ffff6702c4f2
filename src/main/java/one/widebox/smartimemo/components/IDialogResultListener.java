package one.widebox.smartimemo.components;

/**
 * Receives the result of a dialog; the confirm dialogs pass DialogInterface.BUTTON_POSITIVE.
 */
public interface IDialogResultListener<T> {
    void onDataResult(T result);
}

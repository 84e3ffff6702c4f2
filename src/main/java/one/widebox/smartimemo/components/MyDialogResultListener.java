/*
 * Marker subtype of IDialogResultListener that adds no methods of its own.
 */
package one.widebox.smartimemo.components;

public interface MyDialogResultListener<T> extends IDialogResultListener<T> {
}

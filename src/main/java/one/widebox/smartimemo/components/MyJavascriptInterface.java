package one.widebox.smartimemo.components;

/**
 * Bridge that a web page calls as window.android.postData(data).
 */
public interface MyJavascriptInterface {
    void postData(String data);
}

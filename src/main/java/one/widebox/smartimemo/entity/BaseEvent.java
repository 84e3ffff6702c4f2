package one.widebox.smartimemo.entity;

/**
 * An EventBus message; subscribers tell events apart by type (for example "againRequest" or
 * "removeWifiPoint"). content is always "" in the app.
 */
public class BaseEvent {
    /**
     * A plain string: a misspelt type matches no subscriber and is silently ignored.
     */
    public String type;
    public String content;
}

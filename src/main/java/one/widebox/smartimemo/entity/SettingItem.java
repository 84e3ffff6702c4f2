package one.widebox.smartimemo.entity;

/**
 * One row of the settings screen: its text, an index into R.array.item_setting_images and the
 * name of what the row opens, handed back to the click listener.
 */
public class SettingItem {
    private String cnText;
    /**
     * An index into R.array.item_setting_images, not a drawable id. It must lie within that array.
     */
    private int imageInt;
    /**
     * Only a name the click listener matches on; it is not an Android Intent.
     */
    private String intent;

    public SettingItem(String cnText, int imageInt, String intent) {
        this.cnText = cnText;
        this.imageInt = imageInt;
        this.intent = intent;
    }

    public String getCnText() {
        return cnText;
    }

    public int getImageInt() {
        return imageInt;
    }

    public String getIntent() {
        return intent;
    }
}

/*
 * Holds one item as four values: an id, its text, an intent string and a drawable number, set
 * together by the constructor and changeable one by one through setters.
 */
package one.widebox.smartimemo.dtos;

public class MainItem {
  private Integer id;
  private String itemTexts;
  private String intent;
  private Integer drawable;

  /**
   * As the only constructor, it gives every item all four values at once, and any of them may be
   * null because none is a primitive.
   */
  public MainItem(Integer id, String itemTexts, String intent, Integer drawable) {
    this.id = id;
    this.itemTexts = itemTexts;
    this.intent = intent;
    this.drawable = drawable;
  }

  public Integer getId() {
    return id;
  }

  public void setId(Integer id) {
    this.id = id;
  }

  public String getItemTexts() {
    return itemTexts;
  }

  public void setItemTexts(String itemTexts) {
    this.itemTexts = itemTexts;
  }

  public String getIntent() {
    return intent;
  }

  public void setIntent(String intent) {
    this.intent = intent;
  }

  public Integer getDrawable() {
    return drawable;
  }

  public void setDrawable(Integer drawable) {
    this.drawable = drawable;
  }
}

/*
 * Holds display strings for one payment item: a title, two subtitles, an SKU, a value and an
 * isLikeItem flag. Instances are built either empty and filled through setters, or in one call
 * through the six-argument constructor.
 */
package data;

public class PaymentItem {

    private String title;
    private String sub_title1;

    private String sub_title;

    private String SKU;
    private String value;
    private boolean isLikeItem;

    public PaymentItem() {
    }

    /**
     * Arguments go in the order title, sub_title1, sub_title, SKU, value, isLikeItem; adjacent
     * String parameters can be swapped without a compile error.
     */
    public PaymentItem(String title,String sub_title1, String sub_title, String SKU, String value,boolean isLikeItem){
        this.title = title;
        this.sub_title1 = sub_title1;
        this.sub_title = sub_title;
        this.SKU = SKU;
        this.value = value;
        this.isLikeItem = isLikeItem;
    }

    public String getSub_title1() {
        return sub_title1;
    }

    /**
     * Writes sub_title1, not sub_title, despite the parameter's name.
     */
    public void setSub_title1(String sub_title) {
        this.sub_title1 = sub_title;
    }

    public String getSub_title() {
        return sub_title;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getValue() {
        return value;
    }

    public boolean isLikeItem() {
        return isLikeItem;
    }

    public void setIsLikeItem(boolean isLikeItem) {
        this.isLikeItem = isLikeItem;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSKU() {
        return SKU;
    }

    public void setSKU(String SKU) {
        this.SKU = SKU;
    }
}

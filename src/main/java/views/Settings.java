/*
 * Default font asset path; it is public and non-final, so any ITextView built after a change uses
 * the new value.
 */
package views;

public class Settings {
    public static String MAIN_FONT_NAME = "fonts/IRANSansMobile.ttf";
}

/*
 * One menu entry with a stored value, a shown label and checkbox state; the two-argument form
 * makes a plain, non-checkable entry.
 */
package app.movies;

public class MenuOption {
    public String value;
    public String label;
    public boolean checkable;
    public boolean checked;

    public MenuOption(String value, String label){
        this.value = value;
        this.label = label;
        this.checkable = false;
    }

    public MenuOption(String value, String label, boolean checkable,boolean checked){
        this.value = value;
        this.label = label;
        this.checkable = checkable;
        this.checked = checked;
    }
}

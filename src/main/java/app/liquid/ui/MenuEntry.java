/*
 * Menu item with a title and a visibility flag that MenuModel.updateItems filters on.
 */
package app.liquid.ui;

/** Một mục menu. */
public final class MenuEntry {
    public String title;
    public boolean visible;

    public MenuEntry(String title, boolean visible) {
        this.title = title;
        this.visible = visible;
    }
}

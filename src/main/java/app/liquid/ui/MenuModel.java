/*
 * Keeps every entry plus the visible subset. items goes stale when entries change and stays so
 * until updateItems rebuilds it.
 */
package app.liquid.ui;

import java.util.ArrayList;

/** Menu: mọi mục (entries) và các mục đang hiển thị (items). */
public final class MenuModel {
    public final ArrayList<MenuEntry> entries = new ArrayList<>();
    public final ArrayList<MenuEntry> items = new ArrayList<>();
    public MenuEntry expandedItem;

    /** Dựng lại items từ các mục đang hiển thị. */
    public final void updateItems() {
        // Cleared first so repeated calls do not duplicate items. Order follows entries: [A
        // visible, B hidden, C visible] gives [A, C].
        items.clear();
        for (MenuEntry entry : entries) {
            if (entry.visible) {
                items.add(entry);
            }
        }
    }
}

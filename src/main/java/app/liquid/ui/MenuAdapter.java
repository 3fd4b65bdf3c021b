/*
 * Feeds a list view with the host menu's entries but hides the entry that is currently expanded.
 * refreshExpandedIndex finds that entry's position by identity and runs at construction and on
 * every notifyDataSetChanged, so getCount and getItem skip the same slot. Each lookup calls
 * updateItems on the menu first, and getView inflates the list-menu-item layout only when there is
 * no recycled view, then binds the shifted entry.
 */
package app.liquid.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lansaro.liquid.R;

import java.util.ArrayList;

/**
 * Adapter hiển thị các menu items.
 */
public final class MenuAdapter extends BaseAdapter {

    public final ListMenuHost host;

    /**
     * Vị trí của mục đang mở rộng trong danh sách mục của menu.<br>
     * <code>-1</code> nếu không có mục nào đang mở rộng.
     */
    public int expandedIndex = -1;

    public MenuAdapter(ListMenuHost host) {
        this.host = host;
        refreshExpandedIndex();
    }

    @Override
    public final int getCount() {
        MenuModel menu = host.menu;
        menu.updateItems();
        int num = menu.items.size();
        if (expandedIndex < 0) {
            return num;
        }
        // One fewer than the menu holds, because the expanded entry is hidden.
        return num - 1;
    }

    @Override
    public final MenuEntry getItem(int position) {
        MenuModel menu = host.menu;
        menu.updateItems();
        ArrayList<MenuEntry> items = menu.items;
        int newPosition = position;
        // Bỏ qua mục đang mở rộng
        if (expandedIndex >= 0 && newPosition >= expandedIndex) {
            // With expandedIndex 2, positions 0 and 1 map to items 0 and 1, while position 2 maps
            // to item 3.
            newPosition++;
        }
        return items.get(newPosition);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = host.inflater.inflate(R.layout.abc_list_menu_item_layout, parent, false);
        }
        ((MenuEntryView) convertView).bind(getItem(position));
        return convertView;
    }

    @Override
    public final void notifyDataSetChanged() {
        refreshExpandedIndex();
        super.notifyDataSetChanged();
    }

    public final void refreshExpandedIndex() {
        MenuModel menu = host.menu;
        MenuEntry expandedItem = menu.expandedItem;
        if (expandedItem != null) {
            menu.updateItems();
            ArrayList<MenuEntry> items = menu.items;
            int itemsSize = items.size();
            for (int i = 0; i < itemsSize; i++) {
                MenuEntry item = items.get(i);
                // Matches by reference, not by equals.
                if (item == expandedItem) {
                    expandedIndex = i;
                    return;
                }
            }
        }
        // Also reached when an expanded item is set but is not found in items.
        expandedIndex = -1;
    }
}

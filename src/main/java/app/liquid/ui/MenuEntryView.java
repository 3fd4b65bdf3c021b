/*
 * TextView used as a menu row. bind copies the entry's title into the text, so a reused row always
 * shows the entry it was last bound to.
 */
package app.liquid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Gốc của layout abc_list_menu_item_layout: hiển thị tiêu đề một mục menu. */
public final class MenuEntryView extends TextView {

    public MenuEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void bind(MenuEntry entry) {
        setText(entry.title);
    }
}

/*
 * Robolectric test of MenuAdapter built on a ListMenuHost. It expects the adapter to list only
 * visible entries other than the expanded one, in their original order, and to inflate rows as
 * MenuEntryView showing each title.
 */
package app.liquid.ui;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {

    @Test
    public void listsVisibleItemsSkippingTheExpandedOne() {
        MenuModel menu = new MenuModel();
        MenuEntry copy = new MenuEntry("Copy", true);
        MenuEntry hidden = new MenuEntry("Hidden", false);
        MenuEntry expanded = new MenuEntry("Expanded", true);
        MenuEntry share = new MenuEntry("Share", true);
        // One entry is hidden and one is expanded, so only two of the four should be counted.
        menu.entries.addAll(java.util.Arrays.asList(copy, hidden, expanded, share));
        menu.expandedItem = expanded;
        ListMenuHost host = new ListMenuHost();
        host.menu = menu;
        host.inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

        MenuAdapter adapter = new MenuAdapter(host);
        assertEquals(2, adapter.getCount());
        assertEquals(copy, adapter.getItem(0));
        assertEquals(share, adapter.getItem(1));
        // A null convertView forces a fresh inflation. Position 1 should be "Share".
        MenuEntryView view = (MenuEntryView) adapter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("Share", view.getText().toString());
    }
}

/*
 * Plain holder pairing a menu with the inflater used to build its rows.
 */
package app.liquid.ui;

import android.view.LayoutInflater;

/** Nơi chứa menu và LayoutInflater cho MenuAdapter. */
public final class ListMenuHost {
    public MenuModel menu;
    public LayoutInflater inflater;
}

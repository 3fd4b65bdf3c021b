/*
 * Holds three fixed arrays of style and theme attribute ids, one each for list items, menu items
 * and popups, with the entries in each array kept in ascending numeric order.
 */
package app.liquid.ui;

/** Các mảng id thuộc tính (attrs) style/theme */
public abstract class AttrIds {
    public static final int[] ATTRS_LIST_ITEM = {
        16844082, 16844083, 16844095, 16844143, 16844144, 
        2130903169, 2130903178, 2130903179, 
        2130903180, 2130903316
    };
    public static final int[] ATTRS_MENU_ITEM = {
        16843173, 16843551, 16844359, 2130903081, 2130903196
    };
    public static final int[] ATTRS_POPUP = {
        2130903171, 2130903172, 
        2130903173, 2130903174, 
        2130903175, 2130903176, 
        2130903177
    };
}

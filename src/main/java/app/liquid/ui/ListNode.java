/*
 * Bare doubly linked node. Both links stay null until a list sets them.
 */
package app.liquid.ui;

/** Nút của NodeList. */
public class ListNode {
    public ListNode next, prev;
}

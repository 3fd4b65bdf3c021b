/*
 * Holds only the head node. The order of the list lives entirely in the nodes' next and prev
 * links.
 */
package app.liquid.ui;

/** Danh sách liên kết đôi, bắt đầu từ head. */
public final class NodeList {
    public ListNode head;
}

/*
 * Callback for a node that has just been unlinked, letting anything holding that node move past
 * it.
 */
package app.liquid.ui;

/** Được báo khi một nút bị gỡ khỏi danh sách. */
public interface NodeListener {
    void onNodeRemoved(ListNode node);
}

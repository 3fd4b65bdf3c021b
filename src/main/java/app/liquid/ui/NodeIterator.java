/*
 * Walks a NodeList from head along next links and, as a NodeListener, keeps its place valid when
 * the current node is removed by stepping back to prev. The first flag means the next call must
 * start from head.
 */
package app.liquid.ui;

import java.util.Iterator;

/**
 * Iterator cho list.
 */
public final class NodeIterator implements Iterator<ListNode>, NodeListener {

    public final NodeList list;
    public ListNode current;
    public boolean first;

    public NodeIterator(NodeList list) {
        this.list = list;
        first = true;
    }

    @Override
    public final boolean hasNext() {
        if (first) {
            return list.head != null;
        }
        return current != null && current.next != null;
    }

    @Override
    public final ListNode next() {
        if (first) {
            first = false;
            current = list.head;
        } else {
            current = (current != null) ? current.next : null;
        }
        return current;
    }

    @Override
    public final void onNodeRemoved(ListNode node) {
        // Lùi về nút trước nếu nút hiện tại bị gỡ
        if (node == current) {
            current = current.prev;
            // If the removed node was the head, prev is null and first turns true again, so next
            // restarts at the new head.
            first = (current == null);
        }
    }
}

/*
 * Checks that NodeIterator visits nodes in next order. After onNodeRemoved reports that the node
 * it last returned was unlinked, the iterator must still continue to the right node, even when
 * that node was the head.
 */
package app.liquid.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NodeIteratorTest {

    /**
     * Links the nodes in the given order and makes the first one the head. At least one node is
     * required.
     */
    private static NodeList listOf(ListNode... nodes) {
        NodeList list = new NodeList();
        list.head = nodes[0];
        for (int i = 1; i < nodes.length; i++) {
            nodes[i - 1].next = nodes[i];
            nodes[i].prev = nodes[i - 1];
        }
        return list;
    }

    @Test
    public void walksEveryNode() {
        ListNode a = new ListNode(), b = new ListNode(), c = new ListNode();
        NodeIterator it = new NodeIterator(listOf(a, b, c));
        assertSame(a, it.next());
        assertSame(b, it.next());
        assertSame(c, it.next());
        assertFalse(it.hasNext());
    }

    @Test
    public void goesOnAfterItsCurrentNodeIsRemoved() {
        ListNode a = new ListNode(), b = new ListNode(), c = new ListNode();
        NodeList list = listOf(a, b, c);
        NodeIterator it = new NodeIterator(list);
        it.next();
        assertSame(b, it.next());
        a.next = c; // the caller unlinks b
        c.prev = a;
        b.next = null;
        it.onNodeRemoved(b);
        assertTrue(it.hasNext());
        assertSame(c, it.next());

        // Reuses the list, now a then c. After a is returned, a is unlinked and the head moves to
        // c.
        it = new NodeIterator(list);
        assertSame(a, it.next());
        list.head = c; // and then the head
        c.prev = a.next = null;
        it.onNodeRemoved(a);
        assertSame(c, it.next());
    }
}

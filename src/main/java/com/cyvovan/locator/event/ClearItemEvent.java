/*
 * Event holding a list of ids that setChekIds can narrow in place; isLast and contains then query
 * the narrowed list.
 */
package com.cyvovan.locator.event;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class ClearItemEvent {

    private ArrayList<Long> mIds;

    public ClearItemEvent(ArrayList<Long> ids) {
        this.mIds = ids;
    }

    /**
     * Requires a non-empty list, since an empty one throws IndexOutOfBoundsException; id is boxed
     * to Long, so the match is by value.
     */
    public boolean isLast(long id) {
        return this.mIds.get(this.mIds.size() - 1).equals(id);
    }

    /**
     * Keeps only ids also in chekeds, e.g. [1,2,3] with [2,3,4] leaves [2,3]; if either list is
     * null nothing changes.
     */
    public void setChekIds(ArrayList<Long> chekeds) {
        if (this.mIds != null && chekeds != null) {
            Iterator<Long> iterator = this.mIds.iterator();
            while (iterator.hasNext()) {
                Long id = iterator.next();
                if (!chekeds.contains(id)) {
                    iterator.remove();
                }
            }
        }
    }

    public boolean contains(long id) {
        return this.mIds.contains(id);
    }

    @Override
    public String toString() {
        return "ClearItemEvent{" +
                "mIds=" + Arrays.toString(mIds.toArray()) +
                '}';
    }
}

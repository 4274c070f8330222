// Stand-in for the targeted mod's FixedStack: only the members this project calls or its mixins name.
package com.hollingsworth.arsnouveau.common.entity.debug;

import java.util.Stack;

public class FixedStack<T> extends Stack<T> {
    public static int trims;
    private int maxSize;

    public FixedStack(int maxSize) {
        this.maxSize = maxSize;
    }

    @Override
    public T push(T item) {
        while (size() >= maxSize) {
            trims++;
            remove(0);
        }
        return super.push(item);
    }
}

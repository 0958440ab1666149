// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;

    private NonNullList(List<E> list) {
        this.list = list;
    }

    /**
     * This list can grow and shrink here and accepts a null fill value, whereas Minecraft's list
     * is fixed-size and rejects a null fill.
     */
    public static <E> NonNullList<E> withSize(int size, E value) {
        return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, value)));
    }

    @Override public E get(int i) { return list.get(i); }
    @Override public E set(int i, E e) { return list.set(i, java.util.Objects.requireNonNull(e)); }
    @Override public void add(int i, E e) { list.add(i, java.util.Objects.requireNonNull(e)); }
    @Override public E remove(int i) { return list.remove(i); }
    @Override public int size() { return list.size(); }
}

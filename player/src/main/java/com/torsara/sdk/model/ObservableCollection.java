/*
 * Wraps an ArrayList as a modifiable AbstractList. Its set, add and remove each notify every
 * observer after the change, and the inherited operations such as add(T) and clear go through
 * these.
 */
package com.torsara.sdk.model;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list that tells its observers of every change.
 */
public class ObservableCollection<T> extends AbstractList<T> {

    public interface Observer {
        void onCollectionChanged(ObservableCollection<?> collection);
    }

    private final List<T> _items = new ArrayList<T>();
    /**
     * A copy-on-write list lets an observer add or remove observers while changed() iterates,
     * without a ConcurrentModificationException.
     */
    private final List<Observer> _observers = new CopyOnWriteArrayList<Observer>();

    public void addObserver(Observer observer) {
        _observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        _observers.remove(observer);
    }

    @Override
    public T get(int index) {
        return _items.get(index);
    }

    @Override
    public int size() {
        return _items.size();
    }

    @Override
    public T set(int index, T item) {
        T old = _items.set(index, item);
        changed();
        return old;
    }

    @Override
    public void add(int index, T item) {
        _items.add(index, item);
        // Raising modCount marks a change of size, so AbstractList's iterators fail fast; set
        // keeps the size and leaves modCount alone.
        modCount++;
        changed();
    }

    @Override
    public T remove(int index) {
        T old = _items.remove(index);
        modCount++;
        changed();
        return old;
    }

    private void changed() {
        for (Observer observer : _observers) {
            observer.onCollectionChanged(this);
        }
    }
}

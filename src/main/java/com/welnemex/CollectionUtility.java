/*
 * Static helpers that treat a set as a sequence in its iteration order, convert between arrays,
 * lists and collections, and build unions and intersections. Positional helpers walk the iterator
 * counting from zero, so their results follow the set's iteration order and their cost grows with
 * the position. No state is shared, so each call works only on its arguments.
 */
package com.welnemex;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class CollectionUtility{

    /**
     * Returns subject cast to clazz when it is an instance, else null; a null subject also gives
     * null, since isInstance is false for null.
     */
    @Nullable
    public static <T> T as(@NonNull final Class<T> clazz, Object subject){
        return clazz.isInstance(subject) ? clazz.cast(subject) : null;
    }

    /**
     * Counts elements until one equals value, so for a set iterating as a, b, c and value c the
     * result is 2, and -1 when nothing matches; equals is called on the stored element, not on
     * value.
     */
    public static int IndexOf(@NonNull final Set<? extends Object> collection, final Object value){
        int position = 0;
        for(Object obj : collection){
            if(obj.equals(value)){
                return position;
            }
            ++position;
        }
        return -1;
    }

    /**
     * Returns the set's own stored instance that equals objectToFind rather than the argument, or
     * null when none matches.
     */
    @Nullable
    public static <T extends Object> T GetElement(@NonNull final Set<T> collection, final T objectToFind){
        for(T obj: collection){
            if(obj.equals(objectToFind)){
                return obj;
            }
        }
        return null;
    }

    @Nullable
    public static <T extends Object> T ElementAt(@NonNull final Set<T> collection, final int position){
        int currentIndex = 0;
        for(T obj : collection){
            if(currentIndex == position){
                return obj;
            }
            ++currentIndex;
        }
        return null;
    }

    /**
     * Removes through the iterator, which lets the set drop an element while it is walked;
     * position 1 in a, b, c removes and returns b, while a negative or too-large position changes
     * nothing and returns null.
     */
    @Nullable
    public static <T extends Object> T RemoveAt(@NonNull final Set<T> collection, final int position){
        int currentIndex = 0;
        T rVal = null;
        for(final Iterator<T> iter = collection.iterator(); iter.hasNext(); ){
            final T obj = iter.next();
            if(currentIndex == position){
                iter.remove();
                rVal = obj;
                break;
            }
            ++currentIndex;
        }
        return rVal;
    }

    @NonNull
    public static double[] toArray(@NonNull final Collection<Double> collection){
        final double[] arr = new double[collection.size()];
        int index = 0;
        for(Double entity : collection){
            arr[index++] = entity;
        }
        return arr;
    }

    /**
     * dstArray needs at least collection.size() slots or the write past its end throws; slots
     * beyond that keep their old values.
     */
    public static <E, T extends Collection<E>> void Copy(@NonNull final T collection,
                                                         final E[] dstArray){
        int index = 0;
        for(final E element: collection){
            dstArray[index++] = element;
        }
    }

    @NonNull
    public static <E, T extends Iterable<E>> List<E> Copy(@NonNull final T iterator){
        final List<E> copyOf = new LinkedList<E>();
        for(final Iterator<E> iter = iterator.iterator(); iter.hasNext(); ){
            copyOf.add(iter.next());
        }
        return copyOf;
    }

    @NonNull
    public static <E> Collection<E> union(Collection<E> list1, Collection<E> list2) {
        Set<E> set = new HashSet<E>();
        set.addAll(list1);
        set.addAll(list2);
        return new ArrayList<E>(set);
    }

    @NonNull
    public static <E> List<E> toList(@NonNull final E[] items){
        final List<E> collection = new ArrayList<E>();
        for(final E item : items){
            collection.add(item);
        }
        return collection;
    }

    /**
     * Keeps left-side order and repeats, so [1, 1, 2] against {1} gives [1, 1].
     */
    @NonNull
    public static <E> Collection<E> intersection(@NonNull final Collection<E> collection,
                                                 @NonNull final Set<E> comparableSet){
        final List<E> list = new ArrayList<E>();
        for(E obj : collection){
            if(comparableSet.contains(obj)){
                list.add(obj);
            }
        }
        return list;
    }

    @NonNull
    public static <E> Collection<E> intersection(@NonNull final Collection<E> left,
                                                 @NonNull final Collection<E> right){
        final List<E> list = new ArrayList<E>();
        for(E obj : left){
            if(right.contains(obj)){
                list.add(obj);
            }
        }
        return list;
    }
}

/*
 * Keeps lists of weak references free of duplicates, comparing referents by identity (==) rather
 * than equals. The contains and remove scans also drop entries whose referent has been collected,
 * so any call can shrink the list. The add step relies on that identity check before appending.
 */
package info.belvinex.peaksdk.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class WeakRefUtils {


	public static <T> void addWeakReference(List<WeakReference<T>> list,T victim){
        if(!containsWeakReference(list,victim))
            list.add(new WeakReference<>(victim));
    }

    public static <T> boolean containsWeakReference(List<WeakReference<T>> list,T victim){
        boolean retVal = false;
        List<WeakReference<T>> deadRefs = new ArrayList<>();
        for (WeakReference<T> wr : list) {
            T tmp = wr.get();
            if(tmp == null)
                deadRefs.add(wr);
            else if(victim == tmp)
                retVal = true;
        }
        // Cleared entries are collected first and removed after the loop, because removing during
        // a for-each over a standard list throws ConcurrentModificationException.
        list.removeAll(deadRefs);
        return retVal;
    }

    public static <T> void removeWeakReference(List<WeakReference<T>> list,T victim){
        List<WeakReference<T>> deadRefs = new ArrayList<>();
        for (WeakReference<T> wr : list) {
            T tmp = wr.get();
            if(tmp == null)
                deadRefs.add(wr);
            else if(victim == tmp)
                deadRefs.add(wr);
        }
        list.removeAll(deadRefs);
    }


}

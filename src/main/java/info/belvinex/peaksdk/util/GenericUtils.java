/*
 * Small static list helpers: one groups values into a map of lists, the other reads by index and
 * yields null instead of throwing.
 */
package info.belvinex.peaksdk.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GenericUtils {

    /**
     * Appends item to the list under key, creating the list when the key is new.
     */
    public static <K, V> void addItemToListMap(Map<K, List<V>> map, V item, K key) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(item);
    }

    /**
     * Null when index is out of range.
     */
    public static <T> T safeGetItem(int index, List<T> list) {
        // A null list also gives null, as does an index outside 0..size-1, e.g. index 3 of a
        // three-item list.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }
}

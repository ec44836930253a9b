// Stand-in for the platform's hidden com.android.internal.util.Predicate, which Android dropped after API 25
// and which the served Fresco 0.8.1 still names (ImagePipeline's cache eviction).
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}

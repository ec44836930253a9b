// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): a loadable's parser (given only
// the URL, as nothing is fetched).
package com.google.android.exoplayer.upstream;

import java.io.IOException;

/**
 * An interface here, unlike ExoPlayer's loadable class.
 */
public interface UriLoadable {
    interface Parser<T> {
        T parse(String connectionUrl) throws IOException;
    }
}

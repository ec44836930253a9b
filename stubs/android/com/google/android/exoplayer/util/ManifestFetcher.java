// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): manifest loading. Nothing is
// fetched: singleLoad posts the parser's result for the URL (or its error) to the given looper.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.IOException;

public class ManifestFetcher<T> {
    private final String mManifestUri;
    private final UriLoadable.Parser<T> mParser;

    public ManifestFetcher(String manifestUri, DataSource dataSource, UriLoadable.Parser<T> parser) {
        mManifestUri = manifestUri;
        mParser = parser;
    }

    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        new Handler(callbackLooper).post(new Runnable() {
            @Override
            public void run() {
                T manifest;
                try {
                    // Parses on the callback looper from the URL alone, whereas ExoPlayer first
                    // loads the bytes through dataSource on a background thread.
                    manifest = mParser.parse(mManifestUri);
                } catch (IOException e) {
                    callback.onSingleManifestError(e);
                    return;
                }
                callback.onSingleManifest(manifest);
            }
        });
    }

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException e);
    }
}

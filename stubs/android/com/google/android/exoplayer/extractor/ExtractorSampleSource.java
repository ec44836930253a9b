// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): a progressive-file source.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

public class ExtractorSampleSource implements SampleSource {
    /**
     * Keeps no argument; ExoPlayer reads the uri through dataSource.
     */
    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize) {
    }
}

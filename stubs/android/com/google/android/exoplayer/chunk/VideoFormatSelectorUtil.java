// Stand-in for ExoPlayer v1 (a media renderer, not rebuilt here; it decodes nothing): picks the variants this
// display can play; nothing is decoded, so every one suits.
package com.google.android.exoplayer.chunk;

import android.content.Context;

import com.google.android.exoplayer.MediaCodecUtil;

import java.util.List;

public final class VideoFormatSelectorUtil {
    private VideoFormatSelectorUtil() {
    }

    public static int[] selectVideoFormatsForDefaultDisplay(Context context, List<?> formatWrappers,
            String[] allowedContainerMimeTypes, boolean filterHdFormats) throws MediaCodecUtil.DecoderQueryException {
        // Ignores both filters: three wrappers always give {0, 1, 2}, unlike ExoPlayer.
        int[] indices = new int[formatWrappers.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = i;
        }
        return indices;
    }
}

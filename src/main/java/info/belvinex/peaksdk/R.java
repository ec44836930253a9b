package info.belvinex.peaksdk;

public final class R {
    public static final class attr {
        public static final int actualImageScaleType = 0x7f0100f5;
        public static final int backgroundImage = 0x7f0100f6;
        public static final int fadeDuration = 0x7f0100ea;
        public static final int failureImage = 0x7f0100f0;
        public static final int failureImageScaleType = 0x7f0100f1;
        public static final int overlayImage = 0x7f0100f7;
        public static final int placeholderImage = 0x7f0100ec;
        public static final int placeholderImageScaleType = 0x7f0100ed;
        public static final int pressedStateOverlayImage = 0x7f0100f8;
        public static final int progressBarAutoRotateInterval = 0x7f0100f4;
        public static final int progressBarImage = 0x7f0100f2;
        public static final int progressBarImageScaleType = 0x7f0100f3;
        public static final int retryImage = 0x7f0100ee;
        public static final int retryImageScaleType = 0x7f0100ef;
        public static final int roundAsCircle = 0x7f0100f9;
        public static final int roundBottomLeft = 0x7f0100fe;
        public static final int roundBottomRight = 0x7f0100fd;
        public static final int roundTopLeft = 0x7f0100fb;
        public static final int roundTopRight = 0x7f0100fc;
        public static final int roundWithOverlayColor = 0x7f0100ff;
        public static final int roundedCornerRadius = 0x7f0100fa;
        public static final int roundingBorderColor = 0x7f010101;
        public static final int roundingBorderWidth = 0x7f010100;
        public static final int viewAspectRatio = 0x7f0100eb;
    }
    public static final class bool {
        public static final int backend_caches_init = 0x7f0a0006;
        public static final int override_user_agent = 0x7f0a000f;
    }
    public static final class id {
        public static final int center = 0x7f0d0036;
        public static final int centerCrop = 0x7f0d0047;
        public static final int centerInside = 0x7f0d0048;
        public static final int fitCenter = 0x7f0d0049;
        public static final int fitEnd = 0x7f0d004a;
        public static final int fitStart = 0x7f0d004b;
        public static final int fitXY = 0x7f0d004c;
        public static final int focusCrop = 0x7f0d004d;
        public static final int none = 0x7f0d0023;
    }
    public static final class integer {
        public static final int api_sort_mode_chronological = 0x7f0b0003;
        public static final int api_sort_mode_page_id = 0x7f0b0004;
        public static final int api_sort_mode_page_id_and_edition = 0x7f0b0005;
        public static final int api_sort_mode_random = 0x7f0b0006;
        public static final int api_sort_mode_top_liked = 0x7f0b0007;
        public static final int api_sort_mode_top_liked_last_14_days = 0x7f0b0008;
        public static final int api_sort_mode_top_liked_last_24_hours = 0x7f0b0009;
        public static final int google_play_services_version = 0x7f0b000e;
    }
    public static final class string {
        public static final int app_name = 0x7f070081;
        public static final int app_user_agent = 0x7f070082;
        /**  Strings related to Google Play Services availability 
         */
        public static final int common_google_play_services_unknown_issue = 0x7f070031;
    }
    public static final class styleable {
        /**  =================== VIEW STYLEABLE  =================== 
 GenericDraweeView
                      ============================== 

            <p>Includes the following attributes:</p>
            <table>
            <colgroup align="left" />
            <colgroup align="left" />
            <tr><th>Attribute</th><th>Description</th></tr>
            <tr><td><code>{@link #GenericDraweeView_actualImageScaleType info.belvinex.peaksdk:actualImageScaleType}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_backgroundImage info.belvinex.peaksdk:backgroundImage}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_fadeDuration info.belvinex.peaksdk:fadeDuration}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_failureImage info.belvinex.peaksdk:failureImage}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_failureImageScaleType info.belvinex.peaksdk:failureImageScaleType}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_overlayImage info.belvinex.peaksdk:overlayImage}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_placeholderImage info.belvinex.peaksdk:placeholderImage}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_placeholderImageScaleType info.belvinex.peaksdk:placeholderImageScaleType}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_pressedStateOverlayImage info.belvinex.peaksdk:pressedStateOverlayImage}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_progressBarAutoRotateInterval info.belvinex.peaksdk:progressBarAutoRotateInterval}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_progressBarImage info.belvinex.peaksdk:progressBarImage}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_progressBarImageScaleType info.belvinex.peaksdk:progressBarImageScaleType}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_retryImage info.belvinex.peaksdk:retryImage}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_retryImageScaleType info.belvinex.peaksdk:retryImageScaleType}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_roundAsCircle info.belvinex.peaksdk:roundAsCircle}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_roundBottomLeft info.belvinex.peaksdk:roundBottomLeft}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_roundBottomRight info.belvinex.peaksdk:roundBottomRight}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_roundTopLeft info.belvinex.peaksdk:roundTopLeft}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_roundTopRight info.belvinex.peaksdk:roundTopRight}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_roundWithOverlayColor info.belvinex.peaksdk:roundWithOverlayColor}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_roundedCornerRadius info.belvinex.peaksdk:roundedCornerRadius}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_roundingBorderColor info.belvinex.peaksdk:roundingBorderColor}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_roundingBorderWidth info.belvinex.peaksdk:roundingBorderWidth}</code></td><td></td></tr>
            <tr><td><code>{@link #GenericDraweeView_viewAspectRatio info.belvinex.peaksdk:viewAspectRatio}</code></td><td></td></tr>
            </table>
           @see #GenericDraweeView_actualImageScaleType
           @see #GenericDraweeView_backgroundImage
           @see #GenericDraweeView_fadeDuration
           @see #GenericDraweeView_failureImage
           @see #GenericDraweeView_failureImageScaleType
           @see #GenericDraweeView_overlayImage
           @see #GenericDraweeView_placeholderImage
           @see #GenericDraweeView_placeholderImageScaleType
           @see #GenericDraweeView_pressedStateOverlayImage
           @see #GenericDraweeView_progressBarAutoRotateInterval
           @see #GenericDraweeView_progressBarImage
           @see #GenericDraweeView_progressBarImageScaleType
           @see #GenericDraweeView_retryImage
           @see #GenericDraweeView_retryImageScaleType
           @see #GenericDraweeView_roundAsCircle
           @see #GenericDraweeView_roundBottomLeft
           @see #GenericDraweeView_roundBottomRight
           @see #GenericDraweeView_roundTopLeft
           @see #GenericDraweeView_roundTopRight
           @see #GenericDraweeView_roundWithOverlayColor
           @see #GenericDraweeView_roundedCornerRadius
           @see #GenericDraweeView_roundingBorderColor
           @see #GenericDraweeView_roundingBorderWidth
           @see #GenericDraweeView_viewAspectRatio
         */
        public static final int[] GenericDraweeView = {
            0x7f0100ea, 0x7f0100eb, 0x7f0100ec, 0x7f0100ed,
            0x7f0100ee, 0x7f0100ef, 0x7f0100f0, 0x7f0100f1,
            0x7f0100f2, 0x7f0100f3, 0x7f0100f4, 0x7f0100f5,
            0x7f0100f6, 0x7f0100f7, 0x7f0100f8, 0x7f0100f9,
            0x7f0100fa, 0x7f0100fb, 0x7f0100fc, 0x7f0100fd,
            0x7f0100fe, 0x7f0100ff, 0x7f010100, 0x7f010101
        };
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#actualImageScaleType}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:actualImageScaleType
        */
        public static final int GenericDraweeView_actualImageScaleType = 11;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#backgroundImage}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:backgroundImage
        */
        public static final int GenericDraweeView_backgroundImage = 12;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#fadeDuration}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:fadeDuration
        */
        public static final int GenericDraweeView_fadeDuration = 0;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#failureImage}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:failureImage
        */
        public static final int GenericDraweeView_failureImage = 6;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#failureImageScaleType}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:failureImageScaleType
        */
        public static final int GenericDraweeView_failureImageScaleType = 7;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#overlayImage}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:overlayImage
        */
        public static final int GenericDraweeView_overlayImage = 13;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#placeholderImage}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:placeholderImage
        */
        public static final int GenericDraweeView_placeholderImage = 2;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#placeholderImageScaleType}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:placeholderImageScaleType
        */
        public static final int GenericDraweeView_placeholderImageScaleType = 3;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#pressedStateOverlayImage}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:pressedStateOverlayImage
        */
        public static final int GenericDraweeView_pressedStateOverlayImage = 14;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#progressBarAutoRotateInterval}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:progressBarAutoRotateInterval
        */
        public static final int GenericDraweeView_progressBarAutoRotateInterval = 10;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#progressBarImage}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:progressBarImage
        */
        public static final int GenericDraweeView_progressBarImage = 8;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#progressBarImageScaleType}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:progressBarImageScaleType
        */
        public static final int GenericDraweeView_progressBarImageScaleType = 9;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#retryImage}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:retryImage
        */
        public static final int GenericDraweeView_retryImage = 4;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#retryImageScaleType}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:retryImageScaleType
        */
        public static final int GenericDraweeView_retryImageScaleType = 5;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#roundAsCircle}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:roundAsCircle
        */
        public static final int GenericDraweeView_roundAsCircle = 15;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#roundBottomLeft}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:roundBottomLeft
        */
        public static final int GenericDraweeView_roundBottomLeft = 20;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#roundBottomRight}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:roundBottomRight
        */
        public static final int GenericDraweeView_roundBottomRight = 19;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#roundTopLeft}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:roundTopLeft
        */
        public static final int GenericDraweeView_roundTopLeft = 17;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#roundTopRight}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:roundTopRight
        */
        public static final int GenericDraweeView_roundTopRight = 18;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#roundWithOverlayColor}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:roundWithOverlayColor
        */
        public static final int GenericDraweeView_roundWithOverlayColor = 21;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#roundedCornerRadius}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:roundedCornerRadius
        */
        public static final int GenericDraweeView_roundedCornerRadius = 16;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#roundingBorderColor}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:roundingBorderColor
        */
        public static final int GenericDraweeView_roundingBorderColor = 23;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#roundingBorderWidth}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:roundingBorderWidth
        */
        public static final int GenericDraweeView_roundingBorderWidth = 22;
        /**
          <p>This symbol is the offset where the {@link info.belvinex.peaksdk.R.attr#viewAspectRatio}
          attribute's value can be found in the {@link #GenericDraweeView} array.
          @attr name info.belvinex.peaksdk:viewAspectRatio
        */
        public static final int GenericDraweeView_viewAspectRatio = 1;
    }
}

/*
 * Sets up Fresco once at app start, with memory caches sized from the device memory class and,
 * below API 23, an out-of-memory tolerant decoder, then loads URLs into ImageViews. A
 * PeakImageView gets a Drawee controller that Fresco drives. Any other view gets a decoded-image
 * fetch whose callbacks run on the main thread through a handler-backed executor and set the
 * bitmap directly. For those plain views the shown image's reference is kept in a weak map until
 * it is replaced or the view detaches. Callers hear the outcome through ImageRequestListener; the
 * returned ImageRequest is a fresh object not tied to the load.
 */
package info.belvinex.peaksdk.logic;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.facebook.cache.common.CacheKey;
import com.facebook.common.internal.Supplier;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.animated.factory.AnimatedImageFactory;
import com.facebook.imagepipeline.animated.util.AnimatedDrawableUtil;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableAnimatedImage;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.platform.PlatformDecoder;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;

/**
 * Will manage image downloads and caching.  Currently just sets up and serves Fresco
 * Use setImage to run through the typical image download path in Fresco
 * Use setRoundedImage to run through the same path but crop to circle
 *
 */
public class ImageBoss {

    /**
     * Created eagerly; it is used to reach mExecutor through getInstance.
     */
    private static ImageBoss sInstance = new ImageBoss();
    /**
     * Posts every subscriber callback to the main thread, where the view and sShownImages are
     * touched. mUiHandler is declared below but is read only when execute runs, after construction
     * has set it.
     */
    private Executor mExecutor = new Executor() {

        @Override
        public void execute(Runnable command) {
            mUiHandler.post(command);
        }
    };

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * The image reference each plain ImageView shows, held while the view draws it. Read and
     * written on the main thread only.
     */
    private static final Map<ImageView, CloseableReference<CloseableImage>> sShownImages = new WeakHashMap<>();

    private ImageBoss() {

    }

    /**
     * The other static methods call the Fresco pipeline that this method initializes.
     */
    static void init(final Application application) {

        final ActivityManager activityManager =
                (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        final int maxMem = activityManager.getMemoryClass();
        // getMemoryClass is in megabytes, and dividing by 16 before scaling truncates, so 64 gives
        // 4 MiB, 48 gives 3 MiB and anything under 16 gives 0.
        final int bitmapCacheParamsMaxCacheSize = maxMem / 16 * 1048576;

        Supplier<MemoryCacheParams> memCache = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                // Bitmap cache: the computed total, at most 64 entries, an unbounded eviction
                // queue, and a single entry up to half the total, e.g. 2 MiB of a 4 MiB cache.
                return new MemoryCacheParams(bitmapCacheParamsMaxCacheSize, 64, // max cache entries
                                             Integer.MAX_VALUE, // maxEvictionQueueSize
                                             Integer.MAX_VALUE, // maxEvictionQueueEntries
                                             bitmapCacheParamsMaxCacheSize / 2 // maxCacheEntrySize
                );
            }
        };

        Supplier<MemoryCacheParams> encodedCache = new Supplier<MemoryCacheParams>() {
            @Override
            public MemoryCacheParams get() {
                // The encoded cache shares the total and the entry count but caps one entry at 4
                // MiB, which equals the whole cache when the memory class is 64.
                return new MemoryCacheParams(bitmapCacheParamsMaxCacheSize, 64, // max cache entries
                                             Integer.MAX_VALUE, // maxEvictionQueueSize
                                             Integer.MAX_VALUE, // maxEvictionQueueEntries
                                             1024 * 1024 * 4 // max image size
                );
            }
        };

        ImagePipelineConfig.Builder configBuilder
                = ImagePipelineConfig.newBuilder(application);

        configBuilder.setBitmapMemoryCacheParamsSupplier(memCache)
           .setEncodedMemoryCacheParamsSupplier(encodedCache);

        // On older platforms use a decoder that survives out-of-memory failures
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Downsampling plus a decoder built on a default pool configuration, wrapped in
            // BossImageDecoder so that a decode running out of memory yields an empty bitmap
            // instead of an error; ARGB_8888 keeps full colour and alpha.
            configBuilder.setDownsampleEnabled(true);
            PoolFactory poolFactory = new PoolFactory(PoolConfig.newBuilder().build());
            PlatformDecoder platformDecoder = ImagePipelineFactory.buildPlatformDecoder(poolFactory,
                                                                                        false);
            PlatformBitmapFactory platformBitmapFactory = ImagePipelineFactory.buildPlatformBitmapFactory(
                    poolFactory,
                    platformDecoder);
            AnimatedImageFactory animatedImageFactory = ImagePipelineFactory.buildAnimatedImageFactory(
                    new AnimatedDrawableUtil(), platformBitmapFactory);
            BossImageDecoder decoder =
                    new BossImageDecoder(animatedImageFactory,
                                         platformDecoder,
                                         Bitmap.Config.ARGB_8888);
            configBuilder.setImageDecoder(decoder);
        }

        Fresco.initialize(application, configBuilder.build());
    }

    private static File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        File externalCacheDir = context.getExternalCacheDir();

        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable() ?
                externalCacheDir == null ? context.getCacheDir().getPath() :
                context.getExternalCacheDir().getPath() :
                context.getCacheDir().getPath();

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Builds an instance only if the field is null; with the eager field it returns the same
     * object each time.
     */
    private static ImageBoss getInstance() {
        if (sInstance == null) sInstance = new ImageBoss();
        return sInstance;
    }

    /**
     * Null or empty URLs are ignored. Otherwise the same high-priority request is sent twice, once
     * to fill the decoded bitmap cache and once for the disk cache, with no caller context.
     */
    public static void prefetchImage(String url) {
        if (TextUtils.isEmpty(url)) return;
        Uri imageUri = Uri.parse(url);

        com.facebook.imagepipeline.request.ImageRequest imageRequest =
                ImageRequestBuilder
                        .newBuilderWithSource(imageUri)
                        .setRequestPriority(Priority.HIGH)
                        .build();

        Fresco.getImagePipeline().prefetchToBitmapCache(imageRequest, null);
        Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, null);
    }

    /**
     * Will set the image for an imageview
     * Gifs are not resized to the view
     *
     * @param url The url of the image
     * @param imageView The view to set
     * @param listener A listener
     */
    public static ImageRequest setImage(final String url, final ImageView imageView,
            final ImageRequestListener listener) {
        // Overload that never rounds.
        return setImage(url, imageView, false, listener);
    }

    public static ImageRequest setImage(final String url, final ImageView imageView) {
        // Overload without a listener, so the caller gets no completion signal.
        return setImage(url, imageView, null);
    }

    /**
     * imageView must be non-null, because it is cleared before any check. Resize targets come from
     * the view's current size, so before layout (width or height 0) the image decodes at full
     * size.
     */
    private static ImageRequest setImage(final String url, final ImageView imageView,
            final boolean circular, final ImageRequestListener listener) {

        // Clear any image to prevent animating old images
        imageView.setImageBitmap(null);

        ImageRequest request;
        // The Drawee path is taken only for a PeakImageView with a URL. A PeakImageView with an
        // empty URL falls to the other branch, where nothing is loaded and the view stays blank.
        if (imageView instanceof PeakImageView && !TextUtils.isEmpty(url)) {
            PeakImageView peakImageView = (PeakImageView) imageView;
            GenericDraweeHierarchy hierarchy = peakImageView.getHierarchy();

            Uri uri = Uri.parse(url);
            ResizeOptions resizeOptions = null;
            // Case-sensitive suffix test: "a.gif" skips resizing, but "a.GIF" and "a.gif?v=2" are
            // resized.
            if (imageView != null && !url.endsWith("gif")) {

                // no resize for gif
                if (imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                    // A laid-out view of 200 by 100 passes 200x100 as the resize target.
                    resizeOptions = new ResizeOptions(imageView.getWidth(), imageView.getHeight());
                }
            }

            com.facebook.imagepipeline.request.ImageRequest imageRequest =
                    ImageRequestBuilder
                            .newBuilderWithSource(uri)
                            .setResizeOptions(resizeOptions)
                            .build();
            // Animated results start playing as soon as they are set.
            AbstractDraweeController<?, ImageInfo> controller =
                    Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true)
                          .setImageRequest(imageRequest)
                          .build();

            // Checked once, before the load, against the disk cache; only the success callback
            // passes it on.
            final boolean isImmediate = isDownloaded(uri);

            // Keeps any existing rounding settings and only turns on the circle; a later
            // non-circular call on the same view does not turn it off.
            if (circular) {
                RoundingParams roundingParams = hierarchy.getRoundingParams();
                if (roundingParams == null) roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                hierarchy.setRoundingParams(roundingParams);
            }

            // Only onFinalImageSet and onFailure reach the caller; the other callbacks just log at
            // verbose level. A failure wraps the Fresco throwable and always reports immediate as
            // false.
            controller.addControllerListener(new ControllerListener<ImageInfo>() {
                @Override
                public void onSubmit(String id, Object callerContext) {
                    Log.v(getClass().getName(), "onSubmit");
                }

                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    if (listener != null) {
                        listener.onImageRequestDone(null, url, imageView, isImmediate);
                    }
                    Log.v(getClass().getName(), "onFinalImageSet - " + url);
                }

                @Override
                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    Log.v(getClass().getName(), "onIntermediateImageSet");
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    Log.v(getClass().getName(), "onIntermediateImageFailed");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    if (listener != null) {
                        listener.onImageRequestDone(new Exception(throwable), url, imageView, false);
                    }
                    Log.v(getClass().getName(), "onFailure");
                }

                @Override
                public void onRelease(String id) {
                    Log.v(getClass().getName(), "onRelease");
                }
            });

            // The view's Drawee holder takes the controller and runs the request; adding the
            // listener before this call means it sees the request from submission on.
            peakImageView.setController(controller);

            request = new ImageRequest();
        } else {

            // Throwaway request object to satisfy the return type
            request = new ImageRequest();

            // Empty URL: nothing is fetched, the listener is never called, and the view stays
            // cleared.
            if (!TextUtils.isEmpty(url)) {

                ResizeOptions resizeOptions = null;
                // Unlike the Drawee path, GIF URLs are resized here too.
                if (imageView != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                    resizeOptions = new ResizeOptions(imageView.getWidth(), imageView.getHeight());
                }

                com.facebook.imagepipeline.request.ImageRequest fRequest =
                        com.facebook.imagepipeline.request.ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(url))
                                .setResizeOptions(resizeOptions)
                                .build();

                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // ImageBoss.class is passed as the caller context.
                DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(
                        fRequest,
                        ImageBoss.class);

                // Read before subscribing, so it is true only when the result was already
                // available at fetch time, such as on a bitmap-cache hit.
                final boolean immediate = dataSource.isFinished();
                // Callbacks go through mExecutor, so each runs on the main thread, even when the
                // result was already there.
                dataSource.subscribe(new DataSubscriber<CloseableReference<CloseableImage>>() {
                                         @Override
                                         public void onNewResult(
                                                 DataSource<CloseableReference<CloseableImage>> dataSource) {

                                             CloseableReference<CloseableImage> imageReference =
                                                     dataSource.getResult();
                                             // A null result leaves the view blank, yet the
                                             // listener below still reports success.
                                             if (imageReference != null) {
                                                 final CloseableImage image = imageReference.get();
                                                 if (image instanceof CloseableBitmap) {
                                                     // The bitmap is drawn straight from the pipeline's
                                                     // reference, which is why that reference is kept
                                                     // open below.
                                                     imageView.setImageBitmap(((CloseableBitmap) image).getUnderlyingBitmap());
                                                 } else if (image instanceof CloseableAnimatedImage) {
                                                     ((CloseableAnimatedImage) image).getImage();
                                                 }

                                             }
                                             // Called on each new result, so a load that delivers
                                             // more than one result can notify more than once.
                                             if (listener != null) {
                                                 listener.onImageRequestDone(null,
                                                                             url,
                                                                             imageView,
                                                                             immediate);
                                             }

                                             // The shown bitmap's reference is held until a later
                                             // result replaces it or the view detaches, so the
                                             // pool can't reuse the bitmap while the view draws it.
                                             final boolean listening = sShownImages.containsKey(imageView);
                                             // listening is read before put, which would make the
                                             // key present. put returns the reference this view
                                             // held before, e.g. from an earlier setImage, and
                                             // closing it frees that image; closeSafely ignores
                                             // null.
                                             CloseableReference.closeSafely(sShownImages.put(imageView, imageReference));
                                             // A finished data source lets go of its own result.
                                             if (dataSource.isFinished()) {
                                                 // getResult handed out its own reference, so closing
                                                 // the source here does not release the one kept in
                                                 // the map.
                                                 dataSource.close();
                                             }

                                             // One listener per view. On detach the view is
                                             // cleared, the held reference closed and the listener
                                             // removes itself, so re-attaching shows nothing until
                                             // setImage runs again.
                                             if (!listening) imageView.addOnAttachStateChangeListener(
                                                     new View.OnAttachStateChangeListener() {
                                                         @Override
                                                         public void onViewAttachedToWindow(
                                                                 View v
                                                         ) {

                                                         }

                                                         @Override
                                                         public void onViewDetachedFromWindow(
                                                                 View v
                                                         ) {
                                                             imageView.removeOnAttachStateChangeListener(
                                                                     this);
                                                             imageView.setImageBitmap(null);
                                                             // With the map entry gone, the next result for this
                                                             // view finds no key and registers a new listener.
                                                             CloseableReference.closeSafely(sShownImages.remove(imageView));
                                                         }
                                                     });
                                         }

                                         @Override
                                         public void onFailure(
                                                 DataSource<CloseableReference<CloseableImage>> dataSource) {

                                             // The error carries only the text "Failed", not
                                             // Fresco's cause; immediate is the value captured
                                             // before subscribing.
                                             if (listener != null) {
                                                 listener.onImageRequestDone(new Exception(
                                                                                     "Failed"),
                                                                             url,
                                                                             imageView,
                                                                             immediate);
                                             }
                                             // Releases the failed source; nothing was stored for
                                             // the view.
                                             dataSource.close();
                                         }

                                         // A cancelled fetch calls no listener and leaves the view
                                         // blank.
                                         @Override
                                         public void onCancellation(
                                                 DataSource<CloseableReference<CloseableImage>> dataSource) {

                                         }

                                         @Override
                                         public void onProgressUpdate(
                                                 DataSource<CloseableReference<CloseableImage>> dataSource) {
                                         }
                                     },
                                     ImageBoss.getInstance().mExecutor);

            }
        }

        return request;
    }

    /**
     * Builds a plain request from the URI alone and asks whether the main disk cache holds its
     * encoded key; a null URI gives false.
     */
    private static boolean isDownloaded(Uri loadUri) {
        if (loadUri == null) {
            return false;
        }
        final com.facebook.imagepipeline.request.ImageRequest imageRequest =
                com.facebook.imagepipeline.request.ImageRequest.fromUri(loadUri);
        CacheKey cacheKey =
                DefaultCacheKeyFactory.getInstance()
                                      .getEncodedCacheKey(imageRequest);
        return ImagePipelineFactory.getInstance()
                                   .getMainDiskStorageCache()
                                   .hasKey(cacheKey);
    }

    /**
     * Same path as setImage, but crops the image to a circle.
     * Cropping only applies when the view is a PeakImageView.
     *
     * @param url The url of the image
     * @param imageView The view to set
     * @param listener A listener
     */
    public static ImageRequest setRoundedImage(final String url, final ImageView imageView,
            final ImageRequestListener listener) {
        // The circular setting is written into the view's hierarchy and stays there for later
        // loads into that view.
        return setImage(url, imageView, true, listener);
    }

    private static boolean isGif(String url) {
        return url.length() > 3 && url.substring(url.length() - 3, url.length())
                                      .equalsIgnoreCase("gif");
    }

    /**
     * Private constructor, so only ImageBoss creates these.
     */
    public static class ImageRequest {

        private ImageRequest() {

        }

        public void execute() {

        }

        public void cancel() {

        }
    }

    public interface ImageRequestListener {
        /**
         * e is null on success. immediate tells whether the image was already available when the
         * load started: the disk cache on the PeakImageView path, a finished fetch on the other
         * path.
         */
        void onImageRequestDone(Exception e, String url, ImageView view, boolean immediate);
    }

    /**
     * Installed only below API 23 (see init).
     */
    private static class BossImageDecoder extends ImageDecoder {

        public BossImageDecoder(AnimatedImageFactory animatedImageFactory,
                PlatformDecoder platformDecoder, Bitmap.Config bitmapConfig) {
            super(animatedImageFactory, platformDecoder, bitmapConfig);
        }

        @Override
        public CloseableImage decodeImage(EncodedImage encodedImage, int length,
                QualityInfo qualityInfo, ImageDecodeOptions options) {
            CloseableImage retVal;
            try {
                // Only an OutOfMemoryError is caught here; other errors pass on to the pipeline.
                retVal = super.decodeImage(encodedImage, length, qualityInfo, options);
            } catch (OutOfMemoryError oom) {
                Log.w("ImageBoss", "Failed to decode image!", oom);
                // A zero-sized image with a null Bitmap, so the load completes instead of failing.
                // On the plain-view path the view is then set to null and the listener reports
                // success.
                retVal = new CloseableBitmap() {

                    // Tracks close so that isClosed reflects it.
                    private boolean mClosed = false;

                    @Override
                    public Bitmap getUnderlyingBitmap() {
                        return null;
                    }

                    @Override
                    public int getSizeInBytes() {
                        return 0;
                    }

                    @Override
                    public void close() {
                        mClosed = true;
                    }

                    @Override
                    public boolean isClosed() {
                        return mClosed;
                    }

                    @Override
                    public int getWidth() {
                        return 0;
                    }

                    @Override
                    public int getHeight() {
                        return 0;
                    }
                };
            }
            return retVal;
        }
    }

    private static class RoundedCornerPostprocessor extends BasePostprocessor {

        private final Matrix mMatrix = new Matrix();
        private final Matrix mInverse = new Matrix();

        float getRadius(Bitmap source) {

            ScalingUtils.getTransform(mMatrix,
                                      new Rect(0, 0, source.getWidth(), source.getHeight()),
                                      source.getWidth(),
                                      source.getHeight(),
                                      0, 0, // dx and dy are 0 to center
                                      ScalingUtils.ScaleType.CENTER_INSIDE);

            mMatrix.invert(mInverse);
            return mInverse.mapRadius(source.getWidth() / 2f);
        }

        @Override
        public void process(Bitmap output, Bitmap source) {
            output.setHasAlpha(true);
            if (source.getWidth() / 2f < .01f) {
                super.process(output, source);
                return;
            }

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source,
                                             Shader.TileMode.CLAMP,
                                             Shader.TileMode.CLAMP));

            Canvas canvas = new Canvas(output);

            float radius = getRadius(source);
            canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()),
                                 radius,
                                 radius,
                                 paint);
        }
    }
}

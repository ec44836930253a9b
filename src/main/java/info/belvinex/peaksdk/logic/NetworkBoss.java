/*
 * Builds one request queue per instance and starts it at once, and getQueue returns that queue for
 * callers to add requests to. Requests pass through a header-adding HTTP stack and a basic
 * network, with responses cached on disk in a cache folder. Four network threads serve the queue.
 */
package info.belvinex.peaksdk.logic;

import android.content.Context;
import android.os.Environment;

import info.belvinex.peaksdk.R;
import info.belvinex.peaksdk.volley.CustomHeadersHurlStack;
import info.belvinex.volley.Cache;
import info.belvinex.volley.Network;
import info.belvinex.volley.RequestQueue;
import info.belvinex.volley.toolbox.BasicNetwork;
import info.belvinex.volley.toolbox.DiskBasedCache;
import info.belvinex.volley.toolbox.HttpStack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class NetworkBoss {


    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;
    private static final int THREAD_POOL_SIZE = 4;


    private HttpStack mHttpStack;
    private Network mNetwork;
    private Cache mCache;
    private RequestQueue mRequestQueue;

    public NetworkBoss(final Context applicationContext) {
        mHttpStack = new CustomHeadersHurlStack();

        // When this resource flag is true, the stack is given a User-Agent header taken from the
        // app_user_agent string resource.
        boolean overrideUserAgent =
                applicationContext.getResources().getBoolean(R.bool.override_user_agent);
        if (overrideUserAgent) {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent",
                        applicationContext.getResources().getString(R.string.app_user_agent)
                        );
            ((CustomHeadersHurlStack) mHttpStack).setHeaders(headers);
        }
        // Instantiate the cache
        mNetwork = new BasicNetwork(mHttpStack);
        // The cache lives in an nCache subfolder of the chosen cache directory.
        mCache = new DiskBasedCache(getDiskCacheDir(applicationContext, "nCache"), DISK_CACHE_SIZE);
        mRequestQueue = new RequestQueue(mCache, mNetwork, THREAD_POOL_SIZE);
        // Started in the constructor, so the queue's threads run from creation on.
        mRequestQueue.start();
    }

    /**
     * Uses the external cache dir when external storage is mounted or not removable and that dir
     * exists; otherwise uses the internal cache dir. The returned File names a child folder and is
     * not created here.
     */
    private static File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        File externalCacheDir = context.getExternalCacheDir();

        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable() ?
                        externalCacheDir == null ? context.getCacheDir().getPath() : context.getExternalCacheDir().getPath() :
                        context.getCacheDir().getPath();

        return new File(cachePath + File.separator + uniqueName);
    }

    public RequestQueue getQueue() {
        return mRequestQueue;
    }
}

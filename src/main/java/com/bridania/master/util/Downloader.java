package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads URLs into the context cache dir; the cache file name is the URL with '/' replaced by
 * '_'. The in-memory set of cached paths is checked instead of the disk.
 */
public class Downloader
{

    /*-------------------------------------
     * 	CLASS CONSTANTS
     --------------------------------------*/

    private static final String TAG = Downloader.class.getSimpleName();

    /*-------------------------------------
     *	STATIC METHODS
     --------------------------------------*/

    public static InputStream download(String stringUrl)
    {
        try
        {
            final HttpURLConnection connection = (HttpURLConnection) new URL(stringUrl).openConnection();
            // The same limits as the other HTTP calls, so a stalled server fails the download
            // instead of blocking the thread.
            connection.setConnectTimeout(Utils.TIMEOUT_MILLIS);
            connection.setReadTimeout(Utils.TIMEOUT_MILLIS);
            // The stream is fetched before the status is checked, so an HTTP error status normally
            // throws here and lands in the catch instead.
            final InputStream stream = connection.getInputStream();
            // Any status other than 200, including other 2xx codes, returns null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                new StringBuilder("Download did not yield status 200. Status: ").append(connection.getResponseMessage());
                return null;
            }
            return stream;
        }
        catch (Exception e)
        {
            new StringBuilder("Download failed due to exception of type ").append(e.getClass().getSimpleName());
            return null;
        }
    }

    /*-------------------------------------
    * 	PACKAGE CONSTANTS
    --------------------------------------*/

    public interface PersistentDownloadListener
    {
        void downloadFinished(final String url, final Object result);
    }

    public interface Postprocessor
    {
        /**
         * I.e. Downloaded JSON content can be stored in DB
         * @param  url
         * @return an {@link Object} result that will be passed to the listener
         */
        Object processOnWorkerThread(String url);
    }

    /*-------------------------------------
    * 	CLASS PARAMS
    --------------------------------------*/

    private final WeakReference<PersistentDownloadListener> listenerRef;
    /**
     * Listener and postprocessor are held weakly, so the caller must keep its own references or
     * the callbacks silently stop.
     */
    private final WeakReference<Postprocessor> postprocessorRef;
    private final Handler handler;
    private final Set<String> inFlightUrls = new HashSet<String>();
    private final Set<String> cachedFilePaths = new HashSet<String>();

    private final String contextName;
    private ExecutorService executor;
    private final File cacheDir;

    /*-------------------------------------
	 * 	CLASS LIFECYCLE
	--------------------------------------*/

    /**
     * Init a {@link Downloader}.
     * @param context            {@link Context} whose cache dir is used
     * @param listener           will be notified when download is complete
     * @param postprocessorRef   Will be notified to process on worker thread. Can be null.
     */
    @SuppressWarnings("unused")
    public Downloader(Context context, PersistentDownloadListener listener, Postprocessor postprocessorRef)
    {
        contextName = context.getClass().getSimpleName();
        // Up to ten downloads run at once; threads are named after the context class.
        this.executor = Executors.newFixedThreadPool(10, new NamedThreadFactory(contextName));

        this.listenerRef = new WeakReference<PersistentDownloadListener>(listener);
        this.postprocessorRef = new WeakReference<Postprocessor>(postprocessorRef);
        // The Handler binds to the constructing thread's looper, so the listener is called on that
        // thread; no listener means no notifications.
        this.handler = (listener == null) ? null : new Handler();

        cacheDir = context.getCacheDir();

        // The cached set is seeded from the files already present in the cache dir at
        // construction. listFiles returns null if the directory cannot be read.
        for (File cachedFile : cacheDir.listFiles())
        {
            cachedFilePaths.add(cachedFile.getAbsolutePath());
        }
    }

    public void shutdown()
    {
        // Tasks submitted after this point are rejected, and those rejections are caught in
        // requestPersistentDownload.
        executor.shutdownNow();
        listenerRef.clear();
        postprocessorRef.clear();
    }


    /*-------------------------------------
    *	PUBLIC METHODS
   --------------------------------------*/

    /**
     * Whether the file for the given URL is already in the cache.
     * @param  url
     * @return <i>true</i> if the file is cached
     */
    public boolean isCached(String url)
    {
        synchronized (cachedFilePaths)
        {
            if (cachedFilePaths.contains(urlToFile(url).getAbsolutePath()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * This is a blocking method call. Will download image and save it on file system, then return it's path
     * @param  url
     * @return <i>null</i> for failure, the {@link File} cached on file system.
     */
    public File downloadBlockScaleImage(final String url, final int width, final int height)
    {
        synchronized (cachedFilePaths)
        {
            if (cachedFilePaths.contains(urlToFile(url).getAbsolutePath()))
            {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                final String filePath = urlToFilePath(url);
                BitmapFactory.decodeFile(filePath, options);

                new StringBuilder("Returning cached image file. Dims ").append(options.outWidth).append(" x ")
                        .append(options.outHeight);
                return urlToFile(url);
            }
        }

        final InputStream is = download(url);

        if (is == null)
        {
            return null;
        }
        else
        {
            File returnFile;
            // The temp file name includes the thread id, so concurrent calls on one Downloader do
            // not share temp data.
            final File tempFile = new File(cacheDir, "_temp_file__" + Thread.currentThread().getId());
            try
            {
                System.gc();
                final FileOutputStream tempStream = new FileOutputStream(tempFile);
                final byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1)
                {
                    tempStream.write(buffer, 0, byteCount);
                }
                Utils.close(tempStream);

                // Load bitmap options including size without loading it whole into memory
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
                // Sample factor example: 2000x1000 to 300x300 gives min(6,3)=3, raised to the
                // power of two 4. A width or height of 0 divides by zero.
                final int rawSampleByY = Math.min(options.outWidth / width, options.outHeight / height);
                // The max with 1 keeps the factor positive when the source is smaller than the
                // target.
                final int sampleBy = Utils.getNextPowerOf2(Math.max(1, rawSampleByY));
                new StringBuilder("downloadBlockScaleImage(").append(url).append(") downloaded ").append(options.outWidth)
                        .append("x")
                        .append(options.outHeight)
                        .append(" sampling by ")
                        .append(sampleBy)
                        .append(" to fit ")
                        .append(width)
                        .append("x")
                        .append(height);

                // Load bitmap again with sampling and scale back to appropriate size
                options.inJustDecodeBounds = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                final Bitmap sampledBitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
                if (sampledBitmap == null)
                {
                    return null;
                }
                // The result is stretched to exactly width x height, so the aspect ratio is not
                // kept.
                final Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, width, height, true);
                new StringBuilder("    sampled by ").append(sampleBy).append(" down to ").append(sampledBitmap.getWidth()).append("x").append(
                        sampledBitmap.getHeight());
                new StringBuilder("    scaled to ").append(scaledBitmap.getWidth()).append("x").append(scaledBitmap.getHeight());

                // Ouput bitmap to file
                final File destinationFile = urlToFile(url);
                final FileOutputStream fos = new FileOutputStream(destinationFile);
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Utils.close(fos);

                sampledBitmap.recycle();
                scaledBitmap.recycle();
                System.gc();

                // Do this last to avoid premature return result to other thread
                synchronized (cachedFilePaths)
                {
                    cachedFilePaths.add(destinationFile.getAbsolutePath());
                }

                returnFile = destinationFile;
            }
            catch (IOException e)
            {
                returnFile = null;
            }
            finally
            {
                Utils.close(is);
                tempFile.delete();
            }

            return returnFile;
        }
    }

    @SuppressWarnings("unused")
    public void requestPersistentDownload(final String url)
    {
        final File file = urlToFile(url);

        // First check if the image has already been downloaded
        synchronized (cachedFilePaths)
        {
            // A file that is already cached skips the download and goes straight to postprocessing
            // and notification.
            if (cachedFilePaths.contains(file.getAbsolutePath()))
            {
                try
                {
                    executor.execute(new PostprocessTask(url));
                }
                catch (final Exception e)
                {
                    // Expected if executor is shut down
                }
                return;
            }
        }

        // Avoid downloading file in-progress
        synchronized (inFlightUrls)
        {
            if (inFlightUrls.contains(url))
            {
                return;
            }

            inFlightUrls.add(url);
        }

        try
        {
            executor.execute(new DownloadTask(url));
        }
        catch (final Exception e)
        {
            // Expected if executor is shut down
        }
    }

    // Returns the cache file for a URL
    public File urlToFile(final String url)
    {
        return new File(cacheDir, urlToFileName(url));
    }


    /**
     * Use this to convert a unique identifier like a URL to a unique file name
     */
    public String urlToFileName(final String url)
    {
        // Only '/' is replaced, so URLs that differ only in '/' versus '_' map to the same file.
        return url.replace('/', '_');
    }

    public String urlToFilePath(final String url)
    {
        return urlToFile(url).getAbsolutePath();
    }

    /**
     * Removes the file from disk and from cachedFilePaths.
     */
    public void deleteFile(final String url)
    {
        synchronized (cachedFilePaths)
        {
            cachedFilePaths.remove(urlToFile(url).getAbsolutePath());
        }
        urlToFile(url).delete();
    }


    /*-------------------------------------
     *	INNER CLASSES
    --------------------------------------*/

    private final class ListenerNotifier implements Runnable
    {

        private final String url;
        private final Object result;

        public ListenerNotifier(final String url, final Object result)
        {
            this.url = url;
            this.result = result;
        }

        @Override
        public final void run()
        {
            final PersistentDownloadListener listener = listenerRef.get();
            if (listener != null)
            {
                listener.downloadFinished(url, result);
            }
        }

    }

    /**
     * Runs the postprocessor on a worker thread and then posts the result to the handler's thread.
     * The result is null when there is no postprocessor.
     */
    private final class PostprocessTask implements Runnable
    {

        private final String url;

        public PostprocessTask(final String url)
        {
            this.url = url;
        }

        @Override
        public final void run()
        {
            // Process if request for postprocessing
            final Postprocessor postprocessor = postprocessorRef.get();
            final Object result = (postprocessor == null)
                                  ? null
                                  : postprocessor.processOnWorkerThread(url);

            // If request to notify listener, do it (note listener ref can be deallocated in which case nothing happens)
            if (handler != null)
            {
                handler.post(new ListenerNotifier(url, result));
            }
        }

    }

    private final class DownloadTask implements Runnable
    {

        private final String url;

        public DownloadTask(final String url)
        {
            this.url = url;
        }

        @Override
        public final void run()
        {
            final InputStream responseInput = download(url);

            // Return if download failed
            if (responseInput == null)
            {
                // A failed download is removed from the in-flight set so a later request can
                // retry; no listener is called.
                new StringBuilder("Download failed: ").append(url);
                synchronized (inFlightUrls)
                {
                    inFlightUrls.remove(url);
                }
                return;
            }

            // Output stream and post process
            try
            {
                // Download request succeeded, write output - note the result is to a file!
                final File downloadedFile = urlToFile(url);
                final FileOutputStream fileOutputStream = new FileOutputStream(downloadedFile);
                final byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = responseInput.read(buffer)) != -1)
                {
                    fileOutputStream.write(buffer, 0, byteCount);
                }
                Utils.close(fileOutputStream);

                // Update downloaded files map
                synchronized (cachedFilePaths)
                {
                    cachedFilePaths.add(downloadedFile.getAbsolutePath());
                }

                // Remove download completed from in-flight
                synchronized (inFlightUrls)
                {
                    inFlightUrls.remove(url);
                }

                // Start post process if needed, else post the result
                try
                {
                    // Postprocessing is queued as a separate task rather than run inline.
                    executor.execute(new PostprocessTask(url));
                }
                catch (Exception e)
                {
                    // Expected if executor is shut down
                    new StringBuilder("Exception while trying to execute task. Probably because the pool is already shutdown. ")
                            .append(e.getClass()
                                    .getSimpleName());
                }

            }
            catch (IOException e)
            {
                // On a write error the partial file is deleted and never added to the cached
                // set.
                e.printStackTrace();
                urlToFile(url).delete();
                synchronized (inFlightUrls)
                {
                    inFlightUrls.remove(url);
                }
            }
            finally
            {
                Utils.close(responseInput);
            }
        }

    }

    /**
     * Allows worker threads to share name prefix
     */
    private static final class NamedThreadFactory implements ThreadFactory
    {

        private final AtomicInteger threadCounter = new AtomicInteger(0);
        private final String namePrefix;

        public NamedThreadFactory(final String namePrefix)
        {
            this.namePrefix = namePrefix;
        }

        @Override
        public final Thread newThread(final Runnable r)
        {
            // Thread numbers start at 1.
            final int threadNumber = threadCounter.incrementAndGet();
            return new Thread(r, namePrefix + "-" + threadNumber);
        }

    }

}

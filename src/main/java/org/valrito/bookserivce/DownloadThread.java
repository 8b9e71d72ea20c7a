/*
 * Downloads one URL on its own thread and reports each stage through a DownloadListener. The data
 * goes either to a file in the download directory, with a path derived from the URL, or to a
 * stream the caller supplies. run connects, checks free space, and skips the transfer when a
 * matching cached file exists; otherwise it copies in 4 KB chunks and throttles the progress
 * callbacks. cancel only raises a flag that the copy loop polls. A canceled or interrupted file
 * download has its partial file deleted, and each caught exception ends in one onFail with an
 * ErrorType.
 */
package org.valrito.bookserivce;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import unnamed.AppSettings;
import unnamed.ConnectivityHelper;
import unnamed.FileContentReader;

public class DownloadThread extends Thread {

    /** Size of download buffer. */
    private static final int DOWNLOAD_BUFFER_SIZE = 4096;
    private static final int DOWNLOAD_PROGRESS_UPDATE_TIME = 500;

    private DownloadListener mDownloadListener;
    private String mDownloadUrl;
    private OutputStream mOutputStream;
    /**
     * Volatile because cancel is called from other threads while run reads the flag on every loop
     * pass.
     */
    private volatile boolean mCanceled = false;
    private boolean mForceDownload;
    /**
     * A flag indication that the process is not succeeded.
     */
    private boolean mFailed = false;
    private final Object mLockObj = new Object();
    /**
     * Starts at 0, so the first chunk read always triggers a progress callback.
     */
    private long mLastTimeMillis;

    public DownloadThread(String downloadUrl) {
        this(downloadUrl, false);
    }

    public DownloadThread(String downloadUrl, boolean forceDownload) {
        mDownloadUrl = downloadUrl;
        mForceDownload = forceDownload;
    }

    /**
     * With a caller-supplied stream the data is written there instead of to a file; this class
     * flushes that stream but never closes it.
     */
    public DownloadThread(String downloadUrl, OutputStream outputStream) {
        this(downloadUrl);
        mOutputStream = outputStream;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        synchronized (mLockObj) {
            this.mDownloadListener = downloadListener;
        }
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isActive() {
        // A canceled thread still finishing its loop already reports false, which lets
        // DownloadManager.enqueue replace the job.
        return (isAlive() && !mFailed && !mCanceled);
    }

    public static boolean existInCache(String url) {
        File file = new File(getOutputPath(url));
        return file.exists();
    }

    /**
     * Builds the cache path by removing the sequence returned by
     * ConnectivityHelper.getInvalidChars from the URL and turning '?' into '_', then prefixing the
     * configured download directory; paths containing /nbk get a .mbk suffix. Any exception yields
     * an empty string.
     */
    public static String getOutputPath(String url) {
        String output = "";
        String fileName;

        try {
            fileName = url.replace(ConnectivityHelper.getInvalidChars(), "")
                    .replace("?", "_");
            output = AppSettings.getInstance().getDownloadDirectory() + "/" + fileName;
            if (output.contains("/nbk"))
                output = output + ".mbk";

        } catch (Exception ignored) {
        }

        return output;
    }

    @Override
    public void run() {
        BufferedOutputStream outStream = null;
        BufferedInputStream inputStream = null;
        File partialFile = null;

        synchronized (mLockObj) {
            if (mDownloadListener != null)
                mDownloadListener.onConnecting(mDownloadUrl);
        }

        try {
            String outputPath = getOutputPath(mDownloadUrl);
            // Keeps everything up to and including the last slash, so the directory exists before
            // the FileOutputStream is opened.
            String outputFolder = outputPath.substring(0, outputPath.lastIndexOf('/') + 1);
            File outputDirectory = new File(outputFolder);
            if (!outputDirectory.exists())
                //noinspection ResultOfMethodCallIgnored
                outputDirectory.mkdirs();
            URL url = new URL(mDownloadUrl);
            URLConnection connection = url.openConnection();
            // Three-second limits for connecting and for each read; expiry surfaces as
            // SocketTimeoutException and is reported as TIME_OUT.
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            connection.setUseCaches(false);

            int fileSizeInBytes = connection.getContentLength();
            if (FileContentReader.getFreeSpace() <= fileSizeInBytes) {
                disconnect(connection);
                throw new DiskFullException("Disk is full");
            }

            File outputFile = new File(outputPath);
            boolean fileLengthChanged = fileSizeInBytes != outputFile.length();
            // A cached file is reused only when the download is not forced, no caller stream is
            // set, and its size equals the server's content length. In that case no data is
            // transferred and completion is reported with the existing path.
            if (!mForceDownload && mOutputStream == null && outputFile.exists() && !fileLengthChanged) {
                disconnect(connection);
                mDownloadListener.onDownloadCompleted(mDownloadUrl,
                        mOutputStream != null ? null : outputFile.getAbsolutePath());
            } else {
                int downloadedFileSize = 0;
                // Integer division truncates: 5,000,000 bytes report 4882 KB.
                int fileSizeInKB = fileSizeInBytes / 1024;
                if (mDownloadListener != null)
                    mDownloadListener.onDownloadStarted(mDownloadUrl, fileSizeInKB);
                inputStream = new BufferedInputStream(connection.getInputStream());

                if (mOutputStream != null)
                    outStream = new BufferedOutputStream(mOutputStream);
                else {
                    outStream = new BufferedOutputStream(new FileOutputStream(outputFile), DOWNLOAD_BUFFER_SIZE);
                    partialFile = outputFile;
                }
                byte [] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
                int bytesRead;
                // Cancel and interrupt are checked only between reads, so a blocked read can delay
                // stopping by up to the 3-second read timeout.
                while (!mCanceled && !isInterrupted() && (bytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                    outStream.write(buffer, 0, bytesRead);
                    downloadedFileSize += bytesRead;
                    int downloadedSizeInKB = downloadedFileSize / 1024;
                    // With the 500 ms window, a read 300 ms after the last update sends nothing,
                    // while one 600 ms after sends an update and resets the clock.
                    if (System.currentTimeMillis() - mLastTimeMillis > DOWNLOAD_PROGRESS_UPDATE_TIME) {
                        mLastTimeMillis = System.currentTimeMillis();
                        if (mDownloadListener != null)
                            mDownloadListener.onUpdateProgress(mDownloadUrl, downloadedSizeInKB);
                    }
                }

                if (mOutputStream != null) {
                    outStream.flush();
                } else {
                    if (outStream != null)
                        outStream.close();
                    if (inputStream != null)
                        inputStream.close();
                }

                // Clearing partialFile marks the file as complete; if it stays set, the finally
                // block deletes it, and that also covers every exception path.
                if (!mCanceled && !isInterrupted())
                    partialFile = null;

                if (mDownloadListener != null) {
                    if (mCanceled)
                        mDownloadListener.onDownloadCanceled(mDownloadUrl);
                    else
                    if (!isInterrupted()) {
                        // A last update with the full size comes before completion, because the
                        // throttled loop may have skipped the final chunks.
                        mDownloadListener.onUpdateProgress(mDownloadUrl, fileSizeInKB);
                        mDownloadListener.onDownloadCompleted(mDownloadUrl, mOutputStream == null ?
                                outputFile.getAbsolutePath() : null);
                    }
                }
            }
        } catch (MalformedURLException e) {
            notifyError(ErrorType.ILLEGAL_URI);
        } catch (FileNotFoundException e) {
            notifyError(ErrorType.URI_NOT_FOUND);
        } catch (SocketException e) {
            // SocketTimeoutException is not a SocketException subclass, so each needs its own
            // catch; all these specific catches must come before IOException.
            notifyError(ErrorType.TIME_OUT);
        } catch (SocketTimeoutException e) {
            notifyError(ErrorType.TIME_OUT);
        } catch (DiskFullException e) {
            notifyError(ErrorType.FULL_STORAGE);
        } catch (SecurityException e) {
            notifyError(ErrorType.IO_ACCESS_DENIED);
        } catch (IOException e) {
            notifyError(ErrorType.IO_READ_WRITE_ERROR);
        } catch (Exception e) {
            notifyError(ErrorType.UNKNOWN_ERROR);
        } finally {
            try {
                // A caller's stream is only flushed, leaving closing to its owner; a file stream
                // is closed again here in case the try block exited early.
                if (mOutputStream != null) {
                    if (inputStream != null)
                        inputStream.close();
                    if (outStream != null)
                        outStream.flush();
                } else {
                    if (outStream != null)
                        outStream.close();
                    if (inputStream != null)
                        inputStream.close();
                }
            } catch (IOException e) {
                String className = getClass().getSimpleName();
                Log.e(className, className + " Error occurred in downloading.");
            }
            if (partialFile != null)
                //noinspection ResultOfMethodCallIgnored
                partialFile.delete();
        }
    }

    private static void disconnect(URLConnection connection) {
        if (connection instanceof HttpURLConnection)
            ((HttpURLConnection) connection).disconnect();
    }

    private void notifyError(ErrorType error) {
        // Marking failure first makes isActive report false by the time listeners hear onFail.
        mFailed = true;
        if (mDownloadListener != null)
            mDownloadListener.onFail(mDownloadUrl, error);
    }

    /**
     * run invokes every callback directly, so they execute on the download thread, not on the
     * thread that started it.
     */
    public interface DownloadListener {
        void onConnecting(String url);

        void onDownloadStarted(String url, int fileSizeInKB);

        void onUpdateProgress(String url, int currentProgressInKB);

        void onDownloadCompleted(String url, String downloadedFileName);

        void onDownloadCanceled(String url);

        void onFail(String url, ErrorType errorType);
    }
}

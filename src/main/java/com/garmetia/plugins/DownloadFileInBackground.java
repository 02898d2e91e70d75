package com.garmetia.plugins;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads data in the background and saves it to a private cache file.
 */

public class DownloadFileInBackground extends AsyncTask<String, Integer, String>{
	private Context context;
	String url, cachefile;

    /**
     * The constructor starts the task right away, so creating an instance is enough to begin the
     * download. The url is passed as the only doInBackground argument.
     */
    public DownloadFileInBackground(Context context, String url, String cachefile, boolean force) {
        this.context = context;
        this.url     = url;
        this.cachefile = cachefile;
        execute(url);
    }

    @Override
    protected String doInBackground(String... sUrl) {
        // keep the CPU awake while downloading
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off. The finally block
        // releases it on every exit, including cancellation, non-200 replies and exceptions.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wl.acquire();
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(sUrl[0]);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            // download the file
            input = connection.getInputStream();
            // The data goes to a part file, which replaces the cache file only once it is whole, so
            // a failed or cancelled download leaves the last good one.
            output = context.openFileOutput(cachefile + ".part", Context.MODE_PRIVATE);
            

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            // read returns -1 only at end of stream. It may return fewer bytes than the buffer
            // holds, so only count bytes are written.
            while ((count = input.read(data)) != -1) {
                // stop if the task was cancelled
                if (isCancelled()) {
                    // Returning inside try still runs finally, which closes the streams,
                    // disconnects and releases the wake lock.
                    return null;
                }
                // Progress is total*100/fileLength, computed as a long, so large files do not
                // overflow. For example, 2048 of 8192 bytes gives 25. When the length is unknown
                // (-1), no progress is published.
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
            output.close();
            new File(context.getFilesDir(), cachefile + ".part").renameTo(new File(context.getFilesDir(), cachefile));
        } catch (Exception e) {
            System.out.println(e.toString());
            // Errors, cancellation and success all return null. Only a non-200 response returns a
            // message.
            return null;
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
            wl.release();
        }
        return null;
    }
    
    
    public static boolean fileExists(Context context,String filename) {
        File file = new File(context.getFilesDir(), filename);
        return file.exists();
    }
    
    public static boolean fileOlderThan(Context context, String filename, long older) {
  	    File file = new File(context.getFilesDir(), filename);
  	    // True only if the file exists and was last modified more than `older` milliseconds ago. A
  	    // missing file gives false.
  	    return file.exists() && file.lastModified() < System.currentTimeMillis() - older;
  	}
    
    /**
     *   Starts a background download.
     *   @param context the context we work in
     *   @param url The real data source.
     *   @param cachefile The name of the cachefile, it will be stored in the context private dir.
     *   @param force Currently unused.
     */
    public static void download(Context context, String url, String cachefile, boolean force){
        new DownloadFileInBackground(context, url, cachefile, force);
    }
    /**
     * Extracts every entry of the zip at zipname below path. Entry names are appended directly to
     * path, so path needs a trailing separator. Without one, entryFile rejects every entry because
     * the result lies beside path, not inside it.
     */
    public static boolean unpackZip(String path, String zipname) throws IOException {
         InputStream is;
          ZipInputStream zis;
          
              String filename;
              is = new FileInputStream(zipname);
              zis = new ZipInputStream(new BufferedInputStream(is));          
              ZipEntry ze;
              byte[] buffer = new byte[1024];
              int count;

              try {
                  while ((ze = zis.getNextEntry()) != null) 
                  {
                      filename = ze.getName();

                      // Need to create directories if not exists, or
                      // it will generate an Exception...
                      if (ze.isDirectory()) {
                         File fmd = entryFile(path, filename);
                         fmd.mkdirs();
                         continue;
                      }

                      // An existing file is overwritten. Its parent directories are made when no
                      // directory entry came before it.
                      File file = entryFile(path, filename);
                      file.getParentFile().mkdirs();
                      try (FileOutputStream fout = new FileOutputStream(file)) {
                          while ((count = zis.read(buffer)) != -1) 
                          {
                              fout.write(buffer, 0, count);             
                          }
                      }
                      zis.closeEntry();
                  }
              } finally {
                  zis.close();
              }
          
          return true;
    }

    private static File entryFile(String path, String filename) throws IOException {
        // An empty path stands for the current directory.
        String base = new File(path.length() == 0 ? "." : path).getCanonicalPath();
        File target = new File(path + filename);
        String targetPath = target.getCanonicalPath();
        // Canonical paths resolve ".." and symbolic links, so an entry that lands outside base is
        // rejected. Requiring the separator keeps base "/a/b" from matching "/a/bc".
        if (!targetPath.equals(base) && !targetPath.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
            throw new IOException("Zip entry is outside of the target directory: " + filename);
        }
        return target;
    }
}

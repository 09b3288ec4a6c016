/*
 * Fetches a URL, built from a base plus query parameters, either as a text body or as a file saved
 * to internal or external storage. With a CacheHelper enabled, a fresh cached entry is returned
 * without a request and a successful fetch is stored. A failed text fetch falls back to an entry
 * still within its valid date, or to "". The listener variants run the blocking call on a new
 * thread and pass the result back through a Handler made on the calling thread. newData records
 * whether the latest call reached the network.
 */
package util.http;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;

public class Sender
    implements CacheConst {

    /**
     * Base address without parameters; getFile takes the file name from this value, not from the
     * full URL.
     */
    private String url;
    private int identifier = 0;
    /**
     * Set false at the start of each getString or getFile call, and true only after a successful
     * network fetch.
     */
    private boolean newData = false;

    private CacheHelper cache = null;

    private String fileName = "";
    /**
     * Empty means the app's internal files directory; otherwise a path under external storage that
     * should end with a separator, since the file name is appended directly.
     */
    private String filePath = "";
    private String fileForceExt = "";

    /**
     * Kept here as well so enableCache can apply counts set before a cache existed.
     */
    private int freshUntil = 0;
    private boolean haveFreshUntil = false;

    private int validUntil = 0;
    private boolean haveValidUntil = false;

    /**
     * Used as the openFileOutput mode.
     */
    private int fileAccess = Context.MODE_PRIVATE;

    /**
     * Hashtable enumeration order sets the parameter order in the query string; null names or
     * values are rejected.
     */
    private Hashtable<String,String> params = new Hashtable<String, String>();


    public Sender() {
        // An empty url makes getString and getFile return "" at once.
        url = "";
    }

    public Sender(String url) {
        this.url = url;
    }

    public Sender(String url, int identifier) {
        this.url = url;
        this.identifier = identifier;
    }

    public Sender(String url, int identifier, Context context) {
        this.url = url;
        this.identifier = identifier;

        enableCache(context);
    }

    public Sender(String url, Context context) {
        this.url = url;
        enableCache(context);
    }

    public void setFreshDays(int freshUntil) {
        this.freshUntil = freshUntil;
        this.haveFreshUntil = true;

        if (cache != null) {
            cache.setFreshDays(freshUntil);
        }
    }

    public void disableFreshDays() {
        this.freshUntil = 0;
        this.haveFreshUntil = false;

        if (cache != null) {
            cache.disableFreshDays();
        }
    }

    public void setValidDays(int validUntil) {
        this.validUntil = validUntil;
        this.haveValidUntil = true;

        if (cache != null) {
            cache.setValidDays(validUntil);
        }
    }

    public void disableValidDays() {
        this.validUntil = 0;
        this.haveValidUntil = false;

        if (cache != null) {
            cache.disableValidDays();
        }
    }

    public void clearExpired() {

        if (cache != null) {
            cache.clearExpired();
        }

    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileLocation(String filePath) {
        this.filePath = filePath;
    }

    public void setFileAccess(int fileAccess) {
        this.fileAccess = fileAccess;
    }

    public boolean isNewData() {
        return newData;
    }

    public int getIdentifier() {
        return identifier;
    }

    public void setIdentifier(int identifier) {
        this.identifier = identifier;
    }

    public String getFileForceExt() {
        return fileForceExt;
    }

    public void setFileForceExt(String fileForceExt) {
        this.fileForceExt = fileForceExt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Builds a new helper each call and replays any day counts already set, so setters may come
     * before or after this call.
     */
    public void enableCache(Context context) {

            cache = new CacheHelper(context);

            if (haveFreshUntil) {
                cache.setFreshDays(freshUntil);
            }

            if (haveValidUntil) {
                cache.setValidDays(validUntil);
            }
    }

    /**
     * Only stops this sender using the cache; stored rows and files remain.
     */
    public void disableCache() {
        cache = null;
    }


    public void addParams(Hashtable<String, String> params) {
        this.params.putAll(params);
    }

    public void addParam(String name, String value) {
        this.params.put(name, value);
    }

    /**
     * Appends name=value pairs joined by &, without URL encoding. With a=1, base list gives
     * list?a=1, list?x=2 gives list?x=2&a=1, and list? gives list?a=1.
     */
    protected String getURL() {

        StringBuffer urlSB = new StringBuffer(this.url);
        Enumeration<String> keys = this.params.keys();

        if (this.params.size() > 0) {
            if (!this.url.contains("?")) {
                urlSB.append("?");
            } else
            if (!this.url.endsWith("?")) {
                urlSB.append("&");
            }
        }

        String key;
        while (keys.hasMoreElements()) {
            key = keys.nextElement();
            urlSB.append(key);
            urlSB.append("=");

            urlSB.append(this.params.get(key));

            if (keys.hasMoreElements()) {
                urlSB.append("&");
            }
        }

        return urlSB.toString();
    }

    /**
     * The Handler is made on the calling thread, so that thread needs a Looper, and onLoad runs
     * there.
     */
    public void getString(final CompleteListener onComplete) {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onComplete.onLoad((String)msg.obj, identifier, newData);
            }
        };

        new Thread(new Runnable() {
            public void run() {

                String content = getString();

                Message msg = new Message();
                msg.obj = content;

                // Runs on the worker thread before the message is posted, so it sees the result
                // before onLoad.
                onComplete.beforeLoad(content, identifier, newData);

                handler.sendMessage(msg);
            }
        }).start();



    }

    /**
     * Uses the same trimmed full URL that getString and getFile store under; returns 0 without a
     * cache.
     */
    public int deleteCache() {

        int r = 0;

        String url = getURL().trim();

        if (cache != null) {

            r = cache.deleteCache(url);

        }

        return r;
    }

    /**
     * Blocks for network access. An empty base url returns ""; a fresh cache hit returns with
     * newData false; otherwise a 200 body is cached and returned, and any failure returns the
     * backup entry or "".
     */
    public String getString() {

        newData = false;
        String url;
        String content;

        if (this.url.equals("")) {
            return "";
        }


        url = getURL().trim();

        if (cache != null) {

            content = cache.getCache(url);

            // Empty means a miss, so a cached empty body is fetched again.
            if (!content.equals("")) {
                return content;
            }

        }

        Log.i("HTTP Request", url);

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Follows the proxy setting (http.proxyHost, http.proxyPort), as Android's own client does.
            httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
            // A malformed URL throws URISyntaxException, handled like a failed request.
            HttpGet request = new HttpGet(new URI(url));

            HttpResponse httpResponse = httpClient.execute(request);
            StatusLine status = httpResponse.getStatusLine();
            // Closing the body of a non-200 response releases the connection before the thrown
            // IOException reaches the backup path.
            if (status.getStatusCode() != HttpStatus.SC_OK) {
                httpResponse.getEntity().getContent().close();
                Log.e("Throwing IOException", status.getReasonPhrase());
                throw new IOException(status.getReasonPhrase());
            }

            ByteArrayOutputStream ostream = new ByteArrayOutputStream();
            httpResponse.getEntity().writeTo(ostream);
            // Decoded with the platform default charset, not one from the response headers.
            content = ostream.toString();

            ostream.close();

            Log.i("HTTP response", content);

            if (cache != null) {
                cache.putCache(url, content, DB_TYPE_STRING);
            }

            newData = true;


        } catch (IOException ioe) {
            // The backup checks only the valid date; newData stays false.
            content = "";
            if (cache != null) {
                content = cache.getBackup(url);
            }

            Log.e("IOException", ioe.getMessage());
            Log.e("url", url);

        } catch (URISyntaxException urise) {
            content = "";
            if (cache != null) {
                content = cache.getBackup(url);
            }

            Log.e("URISyntaxException", urise.getMessage());
            Log.e("url", url);

        }

        return content;

    }

    public void getFile(final Context context, final CompleteListener onComplete) {

        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                onComplete.onLoad((String)msg.obj, identifier, newData);
            }
        };

        new Thread(new Runnable() {
            public void run() {

                String content = getFile(context);

                Message msg = new Message();
                msg.obj = content;

                onComplete.beforeLoad(content, identifier, newData);

                handler.sendMessage(msg);
            }
        }).start();
    }

    // returns the local path of the file, or "" on failure
    public String getFile(Context context) {

        String path;
        // A base ending in img/logo.png saves logo.png; one ending in files/readme, with no dot
        // after the last slash, saves readme with a trailing dot, as the extension is empty.
        newData = false;

        if (this.url.equals("")) {
            return "";
        }


        if (cache != null) {

            // Keyed by the URL with parameters, as the store below is.
            path = cache.getCache(getURL().trim());

            // A cached path is returned without checking that the file still exists.
            if (!path.equals("")) {
                Log.i("Get File from Cache", path);
                return path;
            }

        }

        path = "";

        int slashpos;
        int dotpos;
        String filename;
        String extension = "";


        slashpos = this.url.lastIndexOf('/');
        dotpos = this.url.lastIndexOf('.');

        if (slashpos == -1) {
            return "";
        }

        // A dot before the last slash, as in the host, is no extension.
        if (dotpos < slashpos) {
            filename = this.url.substring(slashpos + 1);
        } else {
            filename = this.url.substring(slashpos + 1, dotpos);
            extension = this.url.substring(dotpos + 1);
        }

        // A base ending in a slash returns "" even when fileName is set, because the override
        // comes after this check.
        if (filename.equals("")) {
            return "";
        }

        if (!this.fileName.equals("")) {
            filename = this.fileName;
        }

        if (!this.fileForceExt.equals("")) {
            extension = this.fileForceExt;
        }

        String renameFile = filename + "." + extension;
        FileOutputStream fileout = null;
        InputStream is = null;
        try
        {
            String urlStr = getURL();
            Log.i("Get File from", urlStr);
            URL externalUrl = new URL(urlStr);

            // For internal storage, fileStorage points into the files directory where
            // openFileOutput writes, so the returned path names the file actually written.
            String strFilePath = this.filePath.equals("") ? context.getFilesDir().getAbsolutePath() + "/" : Environment.getExternalStorageDirectory() + "/" + this.filePath;
            File fileStorage = new File(strFilePath + renameFile);
            if (this.filePath.equals("")) {
                fileout = context.openFileOutput(renameFile, this.fileAccess);
            } else {
                // External files are opened directly and ignore fileAccess.
                fileout = new FileOutputStream(fileStorage);
            }


            long startTime = System.currentTimeMillis();
            Log.i("Sender getFile", "download begining");
            Log.i("Sender getFile", "download url:" + externalUrl);
            Log.i("Sender getFile", "downloaded save path:" + fileStorage);

            is = externalUrl.openStream();
            byte[] buff = new byte[4096];
            int bytesRead;
            // read returns -1 at end of stream, ending the loop; each pass copies up to 4096
            // bytes.
            while ((bytesRead = is.read(buff)) > 0) {
                fileout.write(buff, 0, bytesRead);
            }
            is.close();
            fileout.close();
            long downloadTime = System.currentTimeMillis() - startTime;
            Log.d("Sender getFile", "download ready in" + downloadTime / 1000L + " sec");

            path = fileStorage.getAbsolutePath();

            Log.i("Get File to", path);

            if (cache != null) {
                // Stored as a file-type row so clearExpired deletes the file once its valid date
                // passes.
                cache.putCache(getURL().trim(), path, DB_TYPE_FILE);
            }

            newData = true;

        } catch (IOException ioe) {
            // Nothing is cached. Whatever was already written stays on disk, with both streams
            // closed.
            Log.e("IOException", ioe.getMessage());
            // MalformedURLException is an IOException, so a bad URL also ends here.
            path = "";
            try {
                if (is != null) is.close();
                if (fileout != null) fileout.close();
            } catch (IOException closeError) { }
        }

        return path;

    }
}

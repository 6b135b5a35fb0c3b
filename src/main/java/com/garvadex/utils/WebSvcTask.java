/*
 * Runs one HTTP request on an AsyncTask: the chained setters fix the URL, method, URL-encoded form
 * fields and where the body goes, before execute(). doInBackground sends the fields as the POST
 * body or as the GET query, copies a 200 response into a file or a byte array, and can decode it
 * as UTF-8 text. It returns a short status string that becomes onPostExecute's argument, while
 * hasSucceeded(), getText() and getBytes() carry the result to the subclass.
 */
package com.garvadex.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One call to the web service. The builder calls name the URL, the method and the form fields,
 * and what to do with the body; the subclass reads the outcome in onPostExecute.
 */
public class WebSvcTask extends AsyncTask<Void, Integer, String> {
    Object mTag;
    String mURL, mMethod;
    StringBuilder mParams = new StringBuilder();
    /**
     * mSucceeded becomes true only after a 200 response was read completely; it stays false for
     * other codes and for I/O errors.
     */
    boolean mReadText, mSucceeded;
    String mFile, mText;
    /**
     * Starts empty, so getBytes() and readString() give an empty result rather than null when
     * nothing was read, including file downloads.
     */
    byte[] mBytes = new byte[0];

    public WebSvcTask(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public WebSvcTask setPost(String sURL) {
        mURL = sURL;
        mMethod = "POST";
        return this;
    }

    public WebSvcTask setGet(String sURL) {
        mURL = sURL;
        mMethod = "GET";
        return this;
    }

    public WebSvcTask addParam(String sName, String sValue) {
        // Pairs are joined with &: addParam("Mobile", "98 76") then addParam("Code", null) gives
        // Mobile=98+76&Code=.
        if (mParams.length() != 0)
            mParams.append('&');
        mParams.append(URLEncoder.encode(sName, StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(sValue == null ? "" : sValue, StandardCharsets.UTF_8));
        return this;
    }

    /** The body is read as text in the background; getText() gives it. */
    public WebSvcTask setReadOnEnd() {
        mReadText = true;
        return this;
    }

    /** The body is kept as bytes; getBytes() and getByteCount() give it. */
    public WebSvcTask setReadBytesOnEnd() {
        mReadText = false;
        return this;
    }

    /** The body is saved to the file at sPath instead of being kept. */
    public WebSvcTask downloadAsFile(String sPath) {
        mFile = sPath;
        return this;
    }

    public boolean hasSucceeded() {
        return mSucceeded;
    }

    public String getText() {
        return mText;
    }

    public String readString() {
        return new String(mBytes, StandardCharsets.UTF_8);
    }

    public byte[] getBytes() {
        return mBytes;
    }

    public int getByteCount() {
        return mBytes.length;
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpURLConnection con = null;
        try {
            String sQuery = mParams.toString();
            boolean bPost = "POST".equals(mMethod);
            // A GET with fields, such as URL u and query a=1, requests u?a=1; a POST keeps the URL
            // bare and writes the query as the body.
            String sURL = (bPost || sQuery.isEmpty()) ? mURL : mURL + "?" + sQuery;
            con = (HttpURLConnection) new URL(sURL).openConnection();
            con.setRequestMethod(mMethod);
            if (bPost) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream os = con.getOutputStream()) {
                    os.write(sQuery.getBytes(StandardCharsets.UTF_8));
                }
            }
            int iCode = con.getResponseCode();
            // Any status other than 200, such as 404, returns "HTTP 404" with the task marked
            // failed and no body read.
            if (iCode != HttpURLConnection.HTTP_OK)
                return "HTTP " + iCode;
            try (InputStream is = con.getInputStream();
                 OutputStream os = mFile != null ? new FileOutputStream(mFile) : new ByteArrayOutputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = is.read(buf)) > 0; )
                    os.write(buf, 0, n);
                if (os instanceof ByteArrayOutputStream)
                    mBytes = ((ByteArrayOutputStream) os).toByteArray();
            }
            if (mReadText)
                mText = readString();
            mSucceeded = true;
            return "HTTP " + iCode;
        } catch (IOException e) {
            // A partly written download is deleted, so a later CacheManager check never finds a
            // truncated file and takes it as cached.
            if (mFile != null)
                new File(mFile).delete();
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        } finally {
            if (con != null)
                con.disconnect();
        }
    }
}

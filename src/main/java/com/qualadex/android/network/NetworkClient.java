/*
 * Runs HTTP requests either on a shared fixed-size thread pool or directly on the calling thread,
 * and turns every outcome, including exceptions, into a Response. Builder collects the request
 * settings; buildAndExecute wraps them in a Task whose run calls getResponse, then the
 * worker-thread hook, then posts the main-thread hook. getResponse opens a connection with a fixed
 * header set from createUrlConnection, writes any body, sets success from the status code, and
 * reads the body either as text or as an image that it saves to storage. When interceptors are
 * installed, getResponse skips the network entirely and hands them out in order as canned
 * responses.
 */
package com.qualadex.android.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.google.android.gms.common.util.CollectionUtils;
import com.qualadex.android.Debug;
import com.qualadex.android.R;
import com.qualadex.android.Utils;
import com.qualadex.android.analytics.Analytics;
import com.qualadex.android.model.UserAsset;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class NetworkClient {

    /**
     * Created lazily by getInstance and cleared by destroy, so the next getInstance after destroy
     * builds a fresh client with a new pool.
     */
    private static NetworkClient sInstance;

    /**
     * Only the application context is kept, so this long-lived singleton never holds on to an
     * activity.
     */
    private Context mContext;
    /**
     * Sized to the processor count, so on an 8-core device at most 8 queued Tasks run at once and
     * the rest wait their turn.
     */
    private ExecutorService mExecutor;
    /**
     * Null or empty means requests go to the network; otherwise getResponse consumes the list from
     * the front.
     */
    private List<Interceptor> mInterceptors;

    /**
     * In milliseconds, applied separately to connecting and to reading.
     */
    private static final int NETWORK_TIMEOUT = 30000;


    private NetworkClient(Context context) {
        mContext = context.getApplicationContext();

        int numberOfThreads = Runtime.getRuntime().availableProcessors();
        Debug.v("numberOfThreads: %d", numberOfThreads);
        mExecutor = Executors.newFixedThreadPool(numberOfThreads);
    }

    /**
     * Canned response for tests; a null request URL matches any request, while a set one matches
     * only an exactly equal URL.
     */
    public static class Interceptor {
        private String mMockedResponse;
        private String mRequestUrl;

        public Interceptor() {

        }

        public Interceptor(String mockedResponse) {
            mMockedResponse = mockedResponse;
        }

        public Interceptor(String mockedResponse, String requestUrl) {
            mMockedResponse = mockedResponse;
            mRequestUrl = requestUrl;
        }

        public String getMockedResponse() {
            return mMockedResponse;
        }

        public String getRequestUrl() {
            return mRequestUrl;
        }

        public void setMockedResponse(String mockedResponse) {
            mMockedResponse = mockedResponse;
        }

        public void setRequestUrl(String requestUrl) {
            mRequestUrl = requestUrl;
        }

    }

    /**
     * getResponse passes the constant's name to setRequestMethod, so each name must be spelled
     * exactly like the HTTP verb.
     */
    public enum Method {

        POST, GET, PUT, HEAD, PATCH, DELETE

    }

    /**
     * Chooses how getResponse reads the body: String fills response.content, while Bitmap decodes
     * and saves the image and leaves content unset.
     */
    public enum Type {

        String, Bitmap

    }

    /**
     * Called on the pool thread as soon as the response exists, before the Callback is posted; the
     * response's successful flag picks the method.
     */
    public interface PostExecuteTask {

        @WorkerThread
        void success(Response response);

        @WorkerThread
        void failed(Response response);

    }

    /**
     * Posted to the main looper after the PostExecuteTask has finished, with the same
     * success-or-failure choice.
     */
    public interface Callback {

        @MainThread
        void success(Response response);

        @MainThread
        void failed(Response response);

    }

    /**
     * Both hooks are empty here; Builder.buildAndExecute supplies an anonymous subclass that
     * routes them to its listeners.
     */
    protected static class Task implements Runnable {

        private NetworkClient mNetworkClient;
        private String mUrl;
        private Method mMethod;
        private String mRequestBody;
        private Type mType;
        private UserAsset mUserAsset;
        private Long mLastUpdatedAt;
        private Handler mHandler;

        Task(NetworkClient networkClient, String url, Method method, String requestBody, Type type, UserAsset userAsset, Long lastUpdatedAt) {
            // Bound to the main looper so publishResults runs on the UI thread, whichever thread
            // builds the Task.
            mHandler = new Handler(Looper.getMainLooper());

            mNetworkClient = networkClient;
            mUrl = url;
            mMethod = method;
            mRequestBody = requestBody;
            mType = type;
            mUserAsset = userAsset;
            mLastUpdatedAt = lastUpdatedAt;
        }

        @WorkerThread
        protected void onPostExecute(Response response) {

        }

        @MainThread
        protected void publishResults(Response response) {

        }

        @Override
        public void run() {
            Debug.v();

            final Response response = mNetworkClient.getResponse(mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt);
            onPostExecute(response);

            // Posting happens only after onPostExecute returns, so the main-thread callback sees
            // everything the worker-thread callback did.
            mHandler.post(() -> publishResults(response));
        }

    }

    /**
     * Opens the connection without connecting, so the caller can still set the method and write a
     * body; header names and most values come from string resources.
     */
    private HttpURLConnection createUrlConnection(@NonNull String url, @Nullable UserAsset userAsset, @Nullable Long lastUpdatedAt) throws IOException {
        Debug.v(url);

        URL urlUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection)urlUrl.openConnection();

        connection.setConnectTimeout(NETWORK_TIMEOUT);
        connection.setReadTimeout(NETWORK_TIMEOUT);
        connection.setRequestProperty(mContext.getString(R.string.api_header_connection), mContext.getString(R.string.api_header_connection_keep_alive));
        // setRequestProperty replaces any earlier value for the same name, so the value set on
        // this line is the one sent.
        connection.setRequestProperty(mContext.getString(R.string.api_header_connection), mContext.getString(R.string.api_header_connection_close));
        connection.setRequestProperty(mContext.getString(R.string.api_header_accept), mContext.getString(R.string.api_header_accept_application_json));
        connection.setRequestProperty(mContext.getString(R.string.api_header_accept_encoding), mContext.getString(R.string.api_header_accept_encoding_gzip));
        connection.setRequestProperty(mContext.getString(R.string.api_header_content_type), mContext.getString(R.string.api_header_accept_application_json));
        connection.setRequestProperty(mContext.getString(R.string.api_header_hlt_app_id), String.valueOf(965029848));
        connection.setRequestProperty(mContext.getString(R.string.api_header_platform), mContext.getString(R.string.api_header_platform_android));
        connection.setRequestProperty(mContext.getString(R.string.api_header_build_type), "production");
        connection.setRequestProperty(mContext.getString(R.string.api_header_app_version), "6.30.5598");
        connection.setRequestProperty(mContext.getString(R.string.api_header_hlt_paging), mContext.getString(R.string.api_header_hlt_paging_true));

        // The device identifier header is added only once Analytics has its ad info; until then
        // requests go out without it.
        if (Analytics.getInstance().mAdInfo != null) {
            connection.setRequestProperty(mContext.getString(R.string.api_header_device_identifier), Analytics.getInstance().mAdInfo.id);
        }

        // Email and token headers are sent only for requests built with a UserAsset.
        if (userAsset != null) {
            connection.setRequestProperty(mContext.getString(R.string.api_header_x_user_email), userAsset.getEmail());
            connection.setRequestProperty(mContext.getString(R.string.api_header_x_user_token), userAsset.getAuthenticationToken());
        }

        // Sent as the Long's decimal text, for example 1500 becomes "1500".
        if (lastUpdatedAt != null) {
            connection.setRequestProperty(mContext.getString(R.string.api_header_hlt_last_updated_at), lastUpdatedAt.toString());
        }

        return connection;
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context passed to
     * later calls is ignored.
     */
    public static synchronized NetworkClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkClient(context);
        }
        return sInstance;
    }

    /**
     * Never throws: failures come back as a Response with a status and a message, and successful
     * is set to true only in the branches below.
     */
    @NonNull
    @WorkerThread
    private Response getResponse(@NonNull String url, @NonNull Method method, @NonNull String requestBody, @NonNull Type type, @Nullable UserAsset userAsset, @Nullable Long lastUpdatedAt) {
        Debug.v("url: %s", url);

        Response response = new Response();

        HttpURLConnection connection = null;
        try {
            // Only the first interceptor is checked. With [A for url1, B] and a request for url2,
            // A stays in place, no network call is made, and the response comes back without
            // content or a success flag set here.
            if (!CollectionUtils.isEmpty(mInterceptors)) {
                Interceptor interceptor = mInterceptors.get(0);

                if (interceptor.mRequestUrl == null || interceptor.mRequestUrl.equals(url)) {
                    response.content = interceptor.getMockedResponse();
                    response.successful = true;

                    // Removing the used interceptor makes the next request see the following one.
                    mInterceptors.remove(interceptor);
                }
            } else {
                connection = createUrlConnection(url, userAsset, lastUpdatedAt);
                connection.setRequestMethod(method.toString());

                // Builder's default body is "", so a request with no body set sends none.
                if (!TextUtils.isEmpty(requestBody)) {
                    connection.setDoOutput(true);
                    writeOutputStream(requestBody, connection);
                }

                connection.connect();

                int statusCode = connection.getResponseCode();
                Debug.v("Response Code: %d", statusCode);

                response.status = statusCode;

                // Success comes from 200, 201, 202, 204 and 410; for these, time is the Date
                // header converted from milliseconds to seconds, e.g. 1,500,000 ms becomes 1500,
                // or 0 when the header is missing.
                switch (statusCode) {
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_ACCEPTED:
                    case HttpURLConnection.HTTP_OK:
                        response.time = connection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0l) / 1000;
                        response.successful = true;

                        Debug.v("Success");
                        break;
                    case HttpURLConnection.HTTP_GONE:
                        Debug.v("Object does not exist.");

                        response.time = connection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0l) / 1000;
                        response.successful = true;

                        Debug.v("Success");
                        break;
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        response.time = connection.getHeaderFieldDate(mContext.getString(R.string.api_header_date), 0l) / 1000;
                        response.successful = true;

                        Debug.v("Success");
                        break;
                    // 401 and all other codes keep the status but leave successful untouched, and
                    // the body is still read below.
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        Debug.v("Unauthorized");
                        break;
                    default:
                        Debug.v("Error");
                        break;
                }

                // The body is read whatever the status; a null text body, meaning the read failed,
                // turns an otherwise successful response into a failure.
                switch (type) {
                    case String:
                        response.content = readInputStream(connection);
                        if (response.content == null) {
                            response.successful = false;
                        }
                        break;
                    // For images, saveImage's result alone sets success; if decoding gives null or
                    // there is no directory, the flag stays as the status switch left it.
                    case Bitmap:
                        Bitmap bitmap = readInputStreamAsBitmap(connection);
                        Debug.v("Image downloaded: %s", bitmap == null ? "null" : "w: " + bitmap.getWidth() + ", h: " + bitmap.getHeight());

                        if (bitmap != null) {
                            File directory = Utils.getExternalStorageImageDirectory(mContext);
                            if (directory != null) {
                                // The file name is the SHA1 of the URL, so downloading the same
                                // URL again writes to the same file.
                                response.successful = Utils.saveImage(bitmap, directory.getAbsolutePath() + "/" + Utils.SHA1(url));
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        } catch (UnknownHostException unknownHostException) {
            Debug.v("No internet connection. %s", unknownHostException);

            // Custom status code for a missing network connection
            response.status = 999;
            response.content = mContext.getString(R.string.check_your_internet_connection);
        } catch (Exception exception) {
            Debug.e(exception);

            response.status = HttpURLConnection.HTTP_BAD_REQUEST;
            response.content = mContext.getString(R.string.api_bad_request);
        } finally {
            // Left null on the interceptor path and when opening the connection fails, so
            // disconnect runs only for real connections.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    /**
     * Returns null on any failure; lines are joined with no separator, so a body of "a\nb" comes
     * back as "ab".
     */
    private String readInputStream(HttpURLConnection connection) {
        Debug.v();

        String body = null;

        BufferedReader bufferedReader = null;
        InputStream in = null;
        InputStream rawInputStream = null;
        try {
            String encoding = connection.getHeaderField(mContext.getString(R.string.api_header_content_encoding));

            // HttpURLConnection throws from getInputStream for error statuses, so codes of 300 and
            // up are read from the error stream; if that stream is null, building the reader fails
            // and the method returns null.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE) {
                in = connection.getErrorStream();
            } else {
                in = connection.getInputStream();
            }

            // A missing Content-Encoding header compares as not equal, so the body is read as
            // plain text.
            boolean isZip = mContext.getString(R.string.api_header_accept_encoding_gzip).equalsIgnoreCase(encoding);

            // Checking to see if the response is gzipped.
            if (isZip) {
                // The unwrapped stream is kept so the finally block closes it as well as the gzip
                // wrapper.
                rawInputStream = in;
                in = new GZIPInputStream(rawInputStream);
            }

            bufferedReader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            // readLine strips line terminators, which is why the lines join with no separator.
            for (String line; (line = bufferedReader.readLine()) != null; ) {
                sb.append(line);
            }
            body = sb.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (in != null) {
                    in.close();
                }
                if (rawInputStream != null) {
                    rawInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return body;
    }

    /**
     * Uses only getInputStream, so an error status throws and gives null; BitmapFactory also
     * returns null for data it cannot decode.
     */
    private Bitmap readInputStreamAsBitmap(HttpURLConnection connection) {
        Debug.v();

        Bitmap bitmap = null;

        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(connection.getInputStream());
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Failures are only printed, so getResponse goes on to connect even when the body was not
     * fully sent.
     */
    private void writeOutputStream(String string, HttpURLConnection connection) {
        Debug.v("string: %s, connection: %s", string, connection);

        BufferedWriter writer = null;
        OutputStream os = null;
        try {
            os = connection.getOutputStream();
            writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
            // Bytes go straight to the connection stream as UTF-8; the writer wrapping that stream
            // is flushed and closed in the finally block, which also closes the stream.
            os.write(string.getBytes(StandardCharsets.UTF_8));
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.flush();
                    writer.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tasks already created keep their own reference to this client; the next getInstance call
     * builds a new client with its own pool.
     */
    public void destroy() {
        mInterceptors = null;
        mExecutor = null;
        sInstance = null;
    }

    @VisibleForTesting
    public void setInterceptor(Interceptor... interceptors) {
        // Copied into an ArrayList because the list returned by Arrays.asList has a fixed size and
        // would throw when getResponse removes a used interceptor.
        mInterceptors = new ArrayList<>(Arrays.asList(interceptors));
    }

    /**
     * The defaults are GET, an empty body, a String result and an empty URL, so an unset URL
     * reaches new URL("") and comes back as the 400 response.
     */
    public static class Builder {

        private Method mMethod = Method.GET;
        private String mRequestBody = "";
        private Context mContext;
        private Type mType = Type.String;
        private String mUrl = "";
        private UserAsset mUserAsset;
        private Long mLastUpdatedAt;
        private PostExecuteTask mPostExecuteTask = null;
        private Callback mCallback = null;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setCallback(Callback callback) {
            mCallback = callback;
            return this;
        }

        public Builder setLastUpdatedAt(Long lastUpdatedAt) {
            mLastUpdatedAt = lastUpdatedAt;
            return this;
        }

        public Builder setMethod(Method method) {
            mMethod = method;
            return this;
        }

        public Builder setPostExecuteTask(PostExecuteTask postExecuteTask) {
            mPostExecuteTask = postExecuteTask;
            return this;
        }

        public Builder setRequestBody(String requestBody) {
            mRequestBody = requestBody;
            return this;
        }

        public Builder setType(Type type) {
            mType = type;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setUserAsset(UserAsset userAsset) {
            mUserAsset = userAsset;
            return this;
        }

        public NetworkClient buildAndExecute() {
            final NetworkClient networkClient = NetworkClient.getInstance(mContext.getApplicationContext());
            // The anonymous Task reads mPostExecuteTask and mCallback from this Builder when the
            // request completes, so changing them after this call still affects which listeners
            // run.
            networkClient.mExecutor.execute(new Task(networkClient, mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt) {

                @Override
                protected void onPostExecute(Response response) {
                    if (mPostExecuteTask != null) {
                        if (response.successful) {
                            mPostExecuteTask.success(response);
                        } else {
                            mPostExecuteTask.failed(response);
                        }
                    }
                }

                @Override
                protected void publishResults(Response response) {
                    if (mCallback != null) {
                        if (response.successful) {
                            mCallback.success(response);
                        } else {
                            mCallback.failed(response);
                        }
                    }
                }

            });
            // Returns at once; the result arrives only through the listeners.
            return networkClient;
        }

        /**
         * Runs on the calling thread and calls no listeners. A real request made from the main
         * thread is rejected by Android, and getResponse reports that as the 400 response.
         */
        public Response buildAndRunSynchronously() {
            return NetworkClient.getInstance(mContext.getApplicationContext()).getResponse(mUrl, mMethod, mRequestBody, mType, mUserAsset, mLastUpdatedAt);
        }

    }

}

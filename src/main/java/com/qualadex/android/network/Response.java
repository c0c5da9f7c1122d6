package com.qualadex.android.network;

import androidx.annotation.NonNull;

/**
 * Result of a {@link NetworkClient} request: whether it succeeded, the HTTP status (999 when there is
 * no connection), the body, the server time of the response (seconds, from the Date header) and a
 * message for the user when the request failed.
 */
public class Response {

    public boolean successful;
    public int status;
    public String content;
    public String message;
    public long time;

    public Response() {
    }

    /**
     * Creates a failed response carrying a message for the user.
     */
    public Response(String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        return "Response{successful=" + successful + ", status=" + status + ", time=" + time
                + ", message=" + message + ", content=" + content + "}";
    }
}

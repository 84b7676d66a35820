/*
 * Builds one log entry per HTTP call through the client and keeps the latest ten in a shared
 * queue, which is written to the error log only when a call fails. setupLogging must run first,
 * because it installs the per-thread builder that logRequest and logResponse append to. Each entry
 * holds the user and merchant details, the request's headers and body, then the response's headers
 * and body. Reading the response body consumes it, so the caller gets a rebuilt response that
 * replays the captured bytes.
 */
package com.soltevio.eventapp.utils;

import com.google.common.collect.EvictingQueue;
import com.newrelic.agent.android.instrumentation.okhttp2.OkHttp2Instrumentation;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.service.entity.User;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;

public class EventAppInterceptor implements Interceptor{

    // One client, and so this one interceptor, serves requests on several threads at once: each
    // thread builds its own log entry, and the queue is shared under its lock.
    private final ThreadLocal<StringBuilder> stringBuilders = new ThreadLocal<>();
    /**
     * Holds at most ten entries, and adding to a full queue drops the oldest. This class reads and
     * changes it only while holding its own lock.
     */
    private EvictingQueue<String> evictingQueue = EvictingQueue.create(10);

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            setupLogging(chain);
            Request request = chain.request();
            Response response = chain.proceed(request);
            // logResponse consumes the network body, so editedResponse must be returned, not
            // response.
            Response editedResponse = logResponse(response);
            synchronized (evictingQueue) {
                evictingQueue.add(stringBuilders.get().toString());
                stringBuilders.remove();

                // Any status from 300 up triggers a flush, so redirects count as well as errors.
                // This call's entry is queued first, so it is written last.
                if (response.code() > 299){
                    logQueue();
                }
            }
            return editedResponse;
        }
        catch (IOException exc){
            // The call failed with IOException. The partial entry and the exception text are
            // queued, the queue is flushed regardless of status, and the exception is rethrown so
            // the caller still sees it.
            synchronized (evictingQueue) {
                evictingQueue.add(stringBuilders.get().toString());
                stringBuilders.remove();
                evictingQueue.add(" Exception occurred: " + exc.toString());
                logQueue();
            }
            throw exc;
        }
    }

    /**
     * Callers must hold the queue's lock. Entries are written oldest first, then cleared so the
     * next failure does not repeat them.
     */
    private void logQueue(){
        for (String s : evictingQueue) {
            EventAppApplication.getAndroidLogger().error(s);
        }
        evictingQueue.clear();
    }

    /**
     * Replaces any builder left on this thread, so each call starts a new entry.
     */
    private void setupLogging(Chain chain){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilders.set(stringBuilder);
        stringBuilder.append(" Date: ").append(new Date().toString());
        User user =  EventAppCustomerSharedPreferences.getUser();
        stringBuilder.append(" Firstname: ").append(user.getFirstName());
        stringBuilder.append(" Lastname: ").append(user.getLastName());
        stringBuilder.append(" User mail: ").append(user.getEmail());
        stringBuilder.append(" Merchant ID: ").append(EventAppMerchantSharedPreferences.getMerchantId());
        stringBuilder.append(" Merchant Name: ").append(EventAppMerchantSharedPreferences.getDisplayName());
        logRequest(chain.request());
    }

    /**
     * The body of a rebuilt copy is written into an in-memory buffer and decoded as UTF-8. A write
     * failure is logged as text and does not stop the call.
     */
    private void logRequest(Request request){
        StringBuilder stringBuilder = stringBuilders.get();
        stringBuilder.append(" Request: ").append(request.toString());
        stringBuilder.append(" Headers: ").append(headersToString(request.headers()));
        stringBuilder.append(" Body: ");
        try {
            Request.Builder editedRequestBuilder = request.newBuilder();
            Request editedRequest = !(editedRequestBuilder instanceof Request.Builder)
                    ? editedRequestBuilder.build()
                    : OkHttp2Instrumentation.build(editedRequestBuilder);
            if (editedRequest.body() != null) {
                final Buffer buffer = new Buffer();
                editedRequest.body().writeTo(buffer);
                stringBuilder.append(buffer.readUtf8());
            } else {
                stringBuilder.append("Empty");
            }
        }
        catch (IOException exc){
            stringBuilder.append("Failed parsing body");
        }
    }

    /**
     * Writes one "name: value" line per header. Authorization, Proxy-Authorization, Cookie and
     * Set-Cookie (in any case) get a fixed mask in place of their values, but their names stay
     * visible.
     */
    private static String headersToString(Headers headers) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            String value = isCredentialHeader(name) ? "██" : headers.value(i);
            result.append(name).append(": ").append(value).append("\n");
        }
        return result.toString();
    }

    private static boolean isCredentialHeader(String name) {
        return "Authorization".equalsIgnoreCase(name)
                || "Proxy-Authorization".equalsIgnoreCase(name)
                || "Cookie".equalsIgnoreCase(name)
                || "Set-Cookie".equalsIgnoreCase(name);
    }

    private Response logResponse(Response response) throws IOException {
        StringBuilder stringBuilder = stringBuilders.get();
        stringBuilder.append(" Response: ").append(response.toString());
        stringBuilder.append(" Headers: ").append(headersToString(response.headers()));
        stringBuilder.append(" Body: ");
        ResponseBody repBody = response.body();
        if (repBody != null) {
            try {
                // Reads the whole body into memory. If reading fails, the response is returned
                // unchanged.
                byte[] responseBody = response.body().bytes();
                stringBuilder.append(new String(responseBody, "UTF-8"));

                Response.Builder newResponseBuilder = response.newBuilder();

                // The original body has been consumed, so hand back a copy of its bytes as read
                ForwardingResponseBody forwardingResponseBody = new ForwardingResponseBody(
                        repBody,new ByteArrayInputStream(responseBody));
                response = ((!(newResponseBuilder instanceof Response.Builder))
                        ? newResponseBuilder.body(forwardingResponseBody)
                        : OkHttp2Instrumentation.body(newResponseBuilder, forwardingResponseBody))
                        .build();
            }
            catch (IOException exc){
                stringBuilder.append("Failed parsing body");
            }
        } else {
            stringBuilder.append("Empty");
        }
        return response;
    }

    /**
     * Reports the original body's content type and length but serves the captured bytes.
     */
    private static class ForwardingResponseBody extends ResponseBody {
        private final ResponseBody mBody;
        private final BufferedSource mInterceptedSource;

        public ForwardingResponseBody(ResponseBody body, InputStream interceptedStream) {
            mBody = body;
            mInterceptedSource = Okio.buffer(Okio.source(interceptedStream));
        }

        @Override
        public MediaType contentType() {
            return mBody.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return mBody.contentLength();
        }

        @Override
        public BufferedSource source() {
            return mInterceptedSource;
        }
    }

}

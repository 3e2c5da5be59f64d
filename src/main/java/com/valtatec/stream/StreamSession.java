/*
 * Talks to a stream server through JSON HTTP requests. The constructor opens a peer, start
 * broadcasts or joins a shop, and pause and resume take the peer off the air and back on. A
 * fixed-delay poll fetches the peer's events while it is active. Every request, state change and
 * listener call except onStreamStarted runs on one daemon worker thread, in the order the tasks
 * were queued, so the flags and peerId need no locking. The open task is queued first, so every
 * later task sees the peerId it stored.
 */
package com.valtatec.stream;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;

import com.ss.fashion.utils.network.NetworkConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.MediaStream;
import org.webrtc.VideoTrack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A session with the stream server. Once connected (onStreamStarted) it broadcasts a shop's stream
 * or joins it as a viewer (start), relays messages, and reports the viewers' connection states and
 * the server's rejections. Requests and listener calls run on the session's own thread, except
 * onStreamStarted, which runs on the main thread.
 */
public class StreamSession {

    public interface StreamListener {
        void onRenderUpdate(int renderSurface);

        void onLocalStream(MediaStream mediaStream);

        void onRemoteStream(MediaStream mediaStream, int streamIndex);

        void onStreamStarted(String peerId);

        void onConnectionState(String connectionState);

        void onMessage(String jsonMessage);

        void onRejected(String message);
    }

    /**
     * Used both as the first delay and as the pause between the end of one poll and the start of
     * the next, so polls never overlap.
     */
    private static final long POLL_INTERVAL_MS = 300;

    private final StreamListener listener;
    private final String serverUrl;
    private final StreamConfig config;
    private final ScheduledExecutorService worker;
    private ScheduledFuture<?> polling;

    private String peerId;
    /**
     * broadcaster is fixed by the accepted start call, and started stays true from then on. active
     * tracks whether the peer is on the air, so pause and resume each act only from the opposite
     * state.
     */
    private boolean broadcaster;
    private boolean started;
    private boolean active;

    /**
     * The stream id is the stream server's address, relative to the backend's base address unless
     * it is a full URL. The GL context is the one the video is drawn with.
     */
    public StreamSession(StreamListener listener, String streamId, StreamConfig config, EGLContext eglContext) {
        this.listener = listener;
        this.config = config;
        this.serverUrl = streamId.startsWith("http") ? streamId : NetworkConfig.baseUrl + streamId;
        this.worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "StreamSession");
                thread.setDaemon(true);
                return thread;
            }
        });
        final Handler mainThread = new Handler(Looper.getMainLooper());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = send("open", new JSONObject());
                if (answer != null) {
                    // The peer id comes from contents.peer of the accepted answer; a refused or
                    // failed open leaves it null and is reported through send instead of
                    // onStreamStarted.
                    peerId = answer.optJSONObject("contents").optString("peer");
                    // Reported on the main thread, where the callers make the session: they hold it
                    // by then, and start it from here.
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            StreamSession.this.listener.onStreamStarted(peerId);
                        }
                    });
                }
            }
        });
    }

    /**
     * Broadcasts the shop's stream (broadcast true) or joins it as a viewer. The server rejects a
     * second broadcast of a live shop and a viewer of a shop that is not live.
     */
    public void start(final String storeId, final String storeName, final String title, final boolean broadcast) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                try {
                    // peerId is read here on the worker, after the open task has stored it.
                    body.put("peer", peerId).put("storeId", storeId).put("storeName", storeName)
                            .put("title", title).put("broadcast", broadcast);
                } catch (JSONException e) {
                    return;
                }
                if (send("start", body) != null) {
                    // State changes only after the server accepts, so a rejected start leaves the
                    // session unstarted and pause and resume do nothing.
                    broadcaster = broadcast;
                    started = true;
                    active = true;
                    if (broadcast) {
                        listener.onLocalStream(createStream());
                    } else {
                        listener.onRemoteStream(createStream(), 0);
                    }
                    startPolling();
                }
            }
        });
    }

    /**
     * Sends a message of the given type: from the broadcaster to its viewers (or only to the peer
     * "to" when it is set), from a viewer to the broadcaster.
     */
    public void sendMessage(String message, String type, String to) throws JSONException {
        // The body is built on the caller's thread, so a JSONException from these puts reaches the
        // caller; the peer is added later on the worker, where peerId is set.
        final JSONObject body = new JSONObject();
        body.put("message", message).put("type", type).put("to", to);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    send("message", body.put("peer", peerId));
                } catch (JSONException e) {
                    // a string value is always accepted
                }
            }
        });
    }

    /**
     * A broadcaster's stream goes off the air and its viewers are disconnected; a viewer leaves the
     * stream.
     */
    public void pause() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!started || !active) return;
                // active is cleared before the request so that a poll already queued returns at
                // once, and the session counts as paused even when the pause request fails.
                active = false;
                stopPolling();
                send("pause", peerBody());
            }
        });
    }

    /**
     * A broadcaster goes on the air again; a viewer joins the stream again, if it is still live.
     */
    public void resume() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Only a started, paused session resumes; active is set only after the server
                // accepts, so a refused resume can be tried again.
                if (!started || active) return;
                if (send("resume", peerBody()) != null) {
                    active = true;
                    listener.onRenderUpdate(0);
                    startPolling();
                }
            }
        });
    }

    private MediaStream createStream() {
        // The same helper serves the broadcaster's local stream and a viewer's remote stream 0; a
        // video track is added only when the config enables video.
        MediaStream stream = new MediaStream();
        if (config.videoEnabled) {
            stream.videoTracks.add(new VideoTrack());
        }
        return stream;
    }

    private JSONObject peerBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("peer", peerId);
        } catch (JSONException e) {
            // a string value is always accepted
        }
        return body;
    }

    private void startPolling() {
        // The poll runs on the same worker as every other task, so it never overlaps a request;
        // start and resume call this only after setting active.
        polling = worker.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        }, POLL_INTERVAL_MS, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private void stopPolling() {
        if (polling != null) {
            // cancel(false) lets a poll in progress finish, which is why poll itself checks
            // active; it also lets poll stop its own schedule from inside.
            polling.cancel(false);
            polling = null;
        }
    }

    /**
     * Delivers the events the server holds for this peer: connection states of the viewers (or of
     * the broadcast, for a viewer) and messages. A viewer disconnected by the end of the broadcast
     * stops listening.
     */
    private void poll() {
        // A run that was already queued when the session paused or disconnected ends here without
        // a request.
        if (!active) return;
        JSONObject answer;
        try {
            // A GET, since the body is null, with the peer id URL-encoded into the query; a failed
            // request is dropped and the next poll tries again.
            answer = request("events?peer=" + URLEncoder.encode(peerId, "UTF-8"), null);
        } catch (IOException | JSONException e) {
            return;
        }
        JSONArray events = answer.optJSONArray("contents");
        for (int i = 0; events != null && i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event.has("state")) {
                // Only a viewer stops on DISCONNECTED; a broadcaster keeps polling, since the
                // state then concerns one of its viewers. The state is still reported after
                // polling stops.
                if (!broadcaster && "DISCONNECTED".equals(event.optString("state"))) {
                    active = false;
                    stopPolling();
                }
                listener.onConnectionState(event.optString("state"));
            } else {
                listener.onMessage(event.toString());
            }
        }
    }

    /**
     * Posts to the server. Returns the answer when the server accepts, reports a refusal through
     * onRejected and a failed connection through onConnectionState("FAILED"), then returns null.
     */
    private JSONObject send(String path, JSONObject body) {
        try {
            JSONObject answer = request(path, body);
            // Acceptance is the code field in the JSON body, not the HTTP status, so an
            // error-status answer whose body carries code 200 still counts.
            if (answer.optInt("code") == 200) {
                return answer;
            }
            listener.onRejected(answer.optString("errorMessage"));
        } catch (IOException | JSONException e) {
            listener.onConnectionState("FAILED");
        }
        return null;
    }

    private JSONObject request(String path, JSONObject body) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // For status 400 and above the error stream is read instead, so the server's JSON
            // error body still reaches send with its errorMessage.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            connection.disconnect();
        }
    }
}

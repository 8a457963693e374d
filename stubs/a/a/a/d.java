// A small working replacement for the WebSocket library's connection a.a.a.d (shrunk name),
// built on OkHttp's WebSocket. The handler's calls are delivered on the main thread. One
// connection at a time: connecting again closes the previous one, whose events are then dropped.
package a.a.a;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class d {

    private static final OkHttpClient client = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private WebSocket pending;

    // The open socket, null when not connected.
    protected WebSocket c;

    public void a(String url, f handler, h options) throws e {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException ex) {
            throw new e(ex.getMessage());
        }
        if (pending != null) {
            pending.close(1000, null);
        }
        c = null;
        pending = client.newWebSocket(request, new Listener(handler, options.maxPayload));
    }

    public void a(String payload) {
        if (c != null) {
            c.send(payload);
        }
    }

    public boolean a() {
        return c != null;
    }

    // Closes the connection; its later events, its close among them, are dropped.
    public void b() {
        if (pending != null) {
            pending.close(1000, null);
        }
        pending = null;
        c = null;
    }

    private class Listener extends WebSocketListener {

        private final f handler;
        private final int maxPayload;
        private boolean closed;

        Listener(f handler, int maxPayload) {
            this.handler = handler;
            this.maxPayload = maxPayload;
        }

        @Override
        public void onOpen(final WebSocket socket, Response response) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (socket == pending && !closed) {
                        c = socket;
                        handler.a();
                    }
                }
            });
        }

        @Override
        public void onMessage(final WebSocket socket, final String text) {
            if (maxPayload > 0 && text.getBytes(StandardCharsets.UTF_8).length > maxPayload) {
                socket.close(1009, "message too big");
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (socket == pending && !closed) {
                        handler.a(text);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            closed(socket, code, reason);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            closed(socket, code, reason);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            closed(socket, 1006, String.valueOf(t.getMessage()));
        }

        private void closed(final WebSocket socket, final int code, final String reason) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (socket == pending && !closed) {
                        closed = true;
                        pending = null;
                        c = null;
                        handler.a(code, reason);
                    }
                }
            });
        }
    }
}

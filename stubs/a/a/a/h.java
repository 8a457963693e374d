// A small working replacement for the WebSocket library's options a.a.a.h (shrunk name).
package a.a.a;

public class h {

    int maxPayload;

    // The largest text message, in bytes, that the connection accepts; a larger one closes it
    // with 1009 (message too big). 0 means no limit.
    public void a(int maxPayload) {
        this.maxPayload = maxPayload;
    }
}

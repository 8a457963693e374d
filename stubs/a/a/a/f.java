// A small working replacement for the WebSocket library's handler a.a.a.f (shrunk name):
// a.a.a.d calls it on the main thread.
package a.a.a;

public interface f {

    // The connection is open.
    void a();

    // A text message arrived.
    void a(String payload);

    // The connection is closed or could not be made.
    void a(int code, String reason);
}

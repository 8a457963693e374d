// A small working replacement for the WebSocket library's exception a.a.a.e (shrunk name):
// thrown by a.a.a.d when a connection cannot be started.
package a.a.a;

public class e extends Exception {

    public e(String message) {
        super(message);
    }
}

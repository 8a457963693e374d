/*
 * Builds a Retrofit proxy for any service interface, based at the host WebSocketClient.serverHost
 * returns for the main activity; the trailing slash lets relative paths such as "upload" resolve
 * under the root.
 */
package talbevan.dategram.net.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

import talbevan.dategram.MainActivity;
import talbevan.dategram.net.WebSocketClient;

public class RetrofitFactory {

    public static <T> T create(Class<T> service) {
        // Callbacks run on the main thread, as they touch the screen.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + WebSocketClient.serverHost(MainActivity.getInstance()) + "/")
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        // A new Retrofit is built on every call, so the host is read afresh each time.
        return retrofit.create(service);
    }
}

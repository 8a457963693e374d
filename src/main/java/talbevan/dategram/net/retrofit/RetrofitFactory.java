package talbevan.dategram.net.retrofit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talbevan.lovefeed.R;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;

import talbevan.dategram.MainActivity;

public class RetrofitFactory {

    public static <T> T create(Class<T> service) {
        Context context = MainActivity.getInstance();
        String host = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
                .getString("server_host", context.getString(R.string.server_host));
        // Callbacks run on the main thread, as they touch the screen.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + host + "/")
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        return retrofit.create(service);
    }
}

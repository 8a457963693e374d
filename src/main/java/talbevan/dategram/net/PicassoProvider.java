package talbevan.dategram.net;

import android.content.Context;

import com.a.b.s;
import com.a.b.t;

public class PicassoProvider {

    private static t instance = null;

    private PicassoProvider(Context context){
        s downloader = new s(context, (long) Integer.MAX_VALUE);
        t.a_2 builder = new t.a_2(context);
        builder.a(downloader);
        instance = builder.a();
    }

    public static t getPicasso(Context context) {
        if(instance==null){
            new PicassoProvider(context);
            return instance;
        }
        return instance;
    }
}

/*
 * Holds one app-wide Picasso built on an OkHttp3 downloader with a cache limit of
 * Integer.MAX_VALUE. getPicasso builds it on first use, and the constructor stores it in the
 * static field.
 */
package talbevan.dategram.net;

import android.content.Context;

import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class PicassoProvider {

    private static Picasso instance = null;

    private PicassoProvider(Context context){
        OkHttp3Downloader downloader = new OkHttp3Downloader(context, Integer.MAX_VALUE);
        Picasso.Builder builder = new Picasso.Builder(context);
        builder.downloader(downloader);
        instance = builder.build();
    }

    /**
     * Only the first context passed is used; later contexts are ignored.
     */
    public static Picasso getPicasso(Context context) {
        if(instance==null){
            new PicassoProvider(context);
            return instance;
        }
        return instance;
    }
}

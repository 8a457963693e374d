/*
 * Saves the referrer string from the incoming broadcast intent into the private "preferences"
 * store under key "referrer", writing it synchronously with commit.
 */
package talbevan.dategram.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		context.getSharedPreferences("preferences",
				Context.MODE_PRIVATE).edit().putString("referrer", referrer).commit();
	}
}

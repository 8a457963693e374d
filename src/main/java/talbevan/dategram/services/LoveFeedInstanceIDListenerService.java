/*
 * When the instance ID token is refreshed, starts RegistrationIntentService with a plain intent
 * that carries no extras.
 */
package talbevan.dategram.services;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class LoveFeedInstanceIDListenerService extends InstanceIDListenerService {
	@Override
	public void onTokenRefresh() {
		Intent intent = new Intent(this, RegistrationIntentService.class);
		startService(intent);
	}
}

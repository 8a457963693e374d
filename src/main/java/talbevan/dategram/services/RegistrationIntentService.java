package talbevan.dategram.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Started on each token refresh: fetches the push token and keeps it in the "preferences"
 * SharedPreferences under "gcm_token".
 */
public class RegistrationIntentService extends IntentService {

	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		InstanceID instanceID = InstanceID.getInstance(this);
		String token = instanceID.getToken(getPackageName(), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
		SharedPreferences prefs = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		prefs.edit().putString("gcm_token", token).apply();
	}
}

// A plain stand-in for Google Cloud Messaging (a push service, not served here): the token scope.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}

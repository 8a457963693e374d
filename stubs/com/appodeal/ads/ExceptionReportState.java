// A plain stand-in for the Appodeal ad SDK's crash-report states (an ad service, not served here).
package com.appodeal.ads;

public class ExceptionReportState {

    public static final String DEFAULT = "default";

    public static final String DISABLED = "disabled";
}

// Stand-in for the cloud-gaming SDK (a remote device and its renderer, not to be had here): only
// the members the cloud phone calls. No device runs; what the SDK gets is kept for a run to read.
package com.sq.sdk.cloudgame;

import android.content.Context;
import android.view.View;

public interface ICloudSdkListener {
    boolean onMenuClick(Context context, View v);

    boolean onPayment(Context context, String payment);

    boolean onMessage(int code, String json);
}

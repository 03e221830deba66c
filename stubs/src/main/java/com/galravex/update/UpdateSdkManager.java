// Stand-in for the update SDK (its update service is not here): the check at start finds no newer
// version, so the game goes on; `checks` counts the checks.
package com.galravex.update;

import android.app.Activity;

public final class UpdateSdkManager {
    public static volatile int checks;

    public static void initSdkUpdate(Activity activity) {
        checks++;
    }
}

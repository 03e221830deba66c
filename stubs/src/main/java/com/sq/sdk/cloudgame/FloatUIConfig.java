// Stand-in for the cloud-gaming SDK (a remote device and its renderer, not to be had here): only
// the members the cloud phone calls. No device runs; what the SDK gets is kept for a run to read.
package com.sq.sdk.cloudgame;

import android.graphics.drawable.Drawable;
import android.util.Size;

public class FloatUIConfig {
    public int floatIconResId;
    /** Set instead of floatIconResId when the icon was loaded from a URL. */
    public Drawable floatIconDrawable;
    public int[] floatBtnNetRTTImgResId;
    public boolean isAutoOpenFloatWindow;
    public boolean enableBlurBackground;
    public int floatMenuGravity;
    public int[] floatIconLocation;
    public int floatMenuLayoutResId;
    public String[] menuNetRTTColors;
    public IFloatUIEventListener floatUIEventListener;
    public int[] customizeViewIds;
    public Size floatBtnSize;
}

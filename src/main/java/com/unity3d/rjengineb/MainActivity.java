/*
 * Hosts the game engine's player and forwards each lifecycle, result, permission, key, focus,
 * saved-state and configuration callback to SDKUtil's static methods, almost always after the
 * engine has handled it. It also offers two public helpers: reading the clipboard and getting the
 * app's version name.
 */
package com.unity3d.rjengineb;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerActivity;

/** The launcher activity: the engine's player, with every lifecycle call handed on to SDKUtil. */
public class MainActivity extends UnityPlayerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so SDKUtil.appActivity already refers to this activity while
        // the engine starts and when SDKUtil.onCreate runs.
        SDKUtil.appActivity = this;
        super.onCreate(savedInstanceState);
        SDKUtil.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKUtil.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKUtil.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKUtil.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKUtil.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKUtil.onStop();
    }

    @Override
    protected void onDestroy() {
        // Reverse order here: SDKUtil tears down before super.onDestroy, while the activity is not
        // yet destroyed.
        SDKUtil.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKUtil.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // SDKUtil sees every key event, but its result is ignored; the engine's dispatch alone
        // decides whether the event was consumed.
        SDKUtil.dispatchKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKUtil.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SDKUtil.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKUtil.onConfigurationChanged(newConfig);
    }

    /** Reads the clipboard's text on the UI thread; with toGame, hands it (if any) to SDKUtil.isBoxGame. */
    public void getPastData(boolean toGame) {
        // The clipboard is read inside runOnUiThread, so this may be called from any thread.
        runOnUiThread(() -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // Text is null for an empty clip or an item with no text, and then nothing reaches the
            // game; with toGame false the read has no effect.
            CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).getText();
            if (toGame && text != null) {
                SDKUtil.isBoxGame(text.toString());
            }
        });
    }

    public String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package gives an empty version instead of an
            // exception.
            return "";
        }
    }
}

package com.unity3d.rjengineb;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/** Hands the native layer's answers to the game engine: an NG_ method name and its JSON. */
public class NativeHelper {
    static final String GAME_OBJECT = "NativeHelper";

    public static void sendNGMethod(String name, JSONObject json) {
        Log.d("NativeHelper", "sendNGMethod: " + name + " " + json);
        UnityPlayer.UnitySendMessage(GAME_OBJECT, name, json.toString());
    }
}

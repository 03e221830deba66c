// Stand-in for the game engine (not here): the message sink through which the native layer answers
// the engine. Every message is kept, oldest first, for a run or a test to read.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityPlayer {

    /** Each message as {game object, method, message}. */
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[]{gameObject, method, message});
    }
}

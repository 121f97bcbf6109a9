/*
 * Stand-in for the Unity engine's player view: the engine is not on these machines. A plain View
 * with the members the app calls; UnitySendMessage prints each message the game is sent and keeps
 * it, so a run and a test can see what the game was told.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends View {
    /** Every message sent to the game, as "object.method(argument)". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();
    public boolean quitted;

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
    }

    public static void UnitySendMessage(String object, String method, String argument) {
        String message = object + "." + method + "(" + argument + ")";
        messages.add(message);
        System.out.println("Unity <- " + message);
    }

    public boolean injectEvent(InputEvent event) {
        return true;
    }

    public void configurationChanged(Configuration configuration) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
        quitted = true;
        System.out.println("Unity quit");
    }
}

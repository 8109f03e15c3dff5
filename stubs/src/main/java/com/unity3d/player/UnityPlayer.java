package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's UnityPlayer: there is no game engine here, so each message sent to the game
 * is printed and recorded as {gameObject, method, message}.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    private static final List<String[]> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
        System.out.println("[unity] " + gameObject + "." + method + "(" + message + ")");
    }

    /** The messages sent so far, oldest first, each {gameObject, method, message}. */
    public static List<String[]> getMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }

    public static void clearMessages() {
        synchronized (messages) {
            messages.clear();
        }
    }
}

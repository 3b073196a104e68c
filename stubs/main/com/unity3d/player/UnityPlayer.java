package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Unity's player (not the real one): UnitySendMessage prints "obj.method(arg)" on standard output,
 * where the start command and tests read it, and keeps the last messages in a small list for tests.
 */
public class UnityPlayer {

    private static final int KEPT = 50;
    private static final List<String> sMessages = new ArrayList<>();

    public static void UnitySendMessage(String obj, String method, String arg) {
        String message = obj + "." + method + "(" + arg + ")";
        System.out.println(message);
        synchronized (sMessages) {
            sMessages.add(message);
            if (sMessages.size() > KEPT) {
                sMessages.remove(0);
            }
        }
    }

    /** The last messages, oldest first, each as "obj.method(arg)". */
    public static List<String> lastMessages() {
        synchronized (sMessages) {
            return new ArrayList<>(sMessages);
        }
    }

    public static void clearMessages() {
        synchronized (sMessages) {
            sMessages.clear();
        }
    }
}

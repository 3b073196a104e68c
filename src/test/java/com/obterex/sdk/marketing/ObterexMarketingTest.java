/*
 * Checks that the Adjust integration starts with the game and passes lifecycle and user events on
 * to it. It reads back everything logged under the "Adjust" tag through Robolectric's ShadowLog
 * and compares the whole list, so both the wording and the order of the lines are fixed.
 */
package com.obterex.sdk.marketing;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.obterex.sdk.Game;
import com.obterex.sdk.ObterexSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ObterexMarketingTest {

    /** What the Adjust stand-in recorded. */
    private static List<String> adjust() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Adjust")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void adjustStartsWithTheGameAndTracksTheFirstLaunchAndNewUser() throws Exception {
        Activity activity = Game.start();
        ObterexSdk.onResume(activity);
        ObterexSdk.onPause(activity);
        ObterexSdk.logNewUser("f1");
        ObterexSdk.logUserLogin("f1");

        // The list must have exactly five lines in this order: the logUserLogin call for the same
        // fpid adds only the first1001 event after the newuser1001 event, and no separate login
        // line.
        assertEquals(List.of("start adj1001 production", "resume", "pause", "event newuser1001 {fpid=f1}",
                "event first1001 {fpid=f1}"), adjust());
    }
}

/*
 * Exercises three Dev debugging helpers: the dialog that describes an intent, the Stat counter's
 * summary, and the shortened stack trace.
 */
package com.calravel.commons.android.dev;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import com.calravel.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DevTest {
    static { stationservice.StationServiceStub.start(); }

    @Test
    public void dialogStatAndShortTrace() throws Exception {
        Intent intent = new Intent("a.SHOW", Uri.parse("http://x/1")).addCategory("c").putExtra("k", 7);
        // The dialog is built on an AppCompat-themed context and then read back as Robolectric's
        // latest dialog.
        Dev.dialog(new ContextThemeWrapper(App.ctx(), androidx.appcompat.R.style.Theme_AppCompat), intent);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Each part of the intent is on its own line, with categories in braces and extras as
        // key:value; pairs in parentheses.
        assertEquals("Action: a.SHOW\nCategories: {c}\nData: http://x/1\nExtras: (k:7;)", message.getText().toString());
        Dev.Stat stat = new Dev.Stat();
        stat.pick();
        // The 20 ms pause between the two picks keeps the measured value above zero, which the
        // "=0.0" check relies on.
        Thread.sleep(20);
        stat.pick();
        assertTrue(stat.toString(), stat.toString().startsWith("total=2; avg.v=") && !stat.toString().contains("=0.0"));
        String trace = shortTrace();
        assertTrue(trace, trace.startsWith("T#dialogStatAndShortTrace<"));
        assertEquals(60, trace.length());
    }

    private static String shortTrace() {
        // Renames the class DevTest to the short label T, which produces the "T#" prefix, and cuts
        // the result to exactly 60 characters.
        return Dev.recordStackTraceShortVersion(60, Collections.singletonMap("DevTest", "T"));
    }
}

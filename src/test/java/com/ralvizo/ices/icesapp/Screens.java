/*
 * Static helpers the screen tests import: open signs fields with QrIssuer and starts the screen
 * through ShowScanResult, texts reads views back, and verified reads the digitalvfy checkbox.
 */
package com.ralvizo.ices.icesapp;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import issuer.QrIssuer;

// What the tests share: a screen opened with a value that the stand-in issuer signed, and what it shows.
final class Screens {
    private Screens() {
    }

    static Activity open(Class<? extends Activity> screen, int key, String... fields) throws Exception {
        return ShowScanResult.open(screen, QrIssuer.issue(key, fields));
    }

    // The texts of the views, joined by " | ".
    static String texts(Activity screen, int... ids) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Each id must name a TextView, or a subclass, on the screen; otherwise the cast or
            // getText throws.
            texts.append(i == 0 ? "" : " | ").append(((TextView) screen.findViewById(ids[i])).getText());
        }
        return texts.toString();
    }

    static boolean verified(Activity screen) {
        return ((CheckBox) screen.findViewById(R.id.digitalvfy)).isChecked();
    }
}

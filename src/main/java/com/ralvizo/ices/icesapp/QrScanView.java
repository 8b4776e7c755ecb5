/*
 * A LinearLayout with nothing of its own; its two-argument constructor lets a layout file inflate
 * it.
 */
package com.ralvizo.ices.icesapp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// The layouts' container of a scan's result: hidden until the activity has checked the QR value.
public class QrScanView extends LinearLayout {
    public QrScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

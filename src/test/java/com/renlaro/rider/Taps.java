package com.renlaro.rider;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import harness.Screens;

import org.robolectric.shadows.ShadowLooper;

/** What the rewards tests do as the person at the screen: tap dialog buttons, read a dialog's text. */
final class Taps {
    private Taps() {
    }

    /** Taps a button of the dialog on top. */
    static void inDialog(int viewId) {
        Screens.dialog().findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view of the dialog on top, or null while no dialog, or another one (e.g. the loading one), is on top. */
    static View onTop(int viewId) {
        Dialog d = Screens.dialog();
        return d == null ? null : d.findViewById(viewId);
    }

    static String text(Dialog d, int viewId) {
        return ((TextView) d.findViewById(viewId)).getText().toString();
    }
}

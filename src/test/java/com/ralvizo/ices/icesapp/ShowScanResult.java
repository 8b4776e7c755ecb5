/*
 * Opens a screen under Robolectric the way a scanner would hand the value on, both for the tests
 * and for running one screen by hand. show takes the screen's class name and the value from system
 * properties. It then prints every text view with an id, the checkbox state, the latest toast and
 * whether the screen is closing.
 */
package com.ralvizo.ices.icesapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The start: does Android's part of opening a scanned value, as a scanner would hand it on, and prints the screen.
// mvn -q test -Dtest=ShowScanResult -Dactivity=QrScanResultActivity|ContainerQrScanResultActivity [-Dbarcodeval=...]
@RunWith(RobolectricTestRunner.class)
public class ShowScanResult {

    // Starts the activity with the extra "barcodeval" (none when barcodeval is null), through onResume.
    static Activity open(Class<? extends Activity> activity, String barcodeval) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity);
        if (barcodeval != null) {
            intent.putExtra("barcodeval", barcodeval);
        }
        // setup runs create, start, postCreate, resume and visible, so the screen has handled the
        // value before get returns.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void show() throws Exception {
        String name = System.getProperty("activity", "QrScanResultActivity");
        // The name is joined to this class's package, so -Dactivity takes just the simple class
        // name.
        Activity activity = open(Class.forName(getClass().getPackage().getName() + "." + name)
                .asSubclass(Activity.class), System.getProperty("barcodeval"));
        StringBuilder screen = new StringBuilder("--- screen ---\n");
        print(activity.findViewById(android.R.id.content), screen);
        CheckBox box = activity.findViewById(R.id.digitalvfy);
        // findViewById gives null when the screen has no digitalvfy view, and that prints as
        // false.
        screen.append("digitalvfy checked=").append(box != null && box.isChecked()).append('\n');
        String toast = ShadowToast.getTextOfLatestToast();
        screen.append("toast = ").append(toast == null ? "none" : toast).append('\n');
        screen.append("finishing = ").append(activity.isFinishing());
        System.out.println(screen);
    }

    private static void print(View view, StringBuilder screen) {
        // Checkboxes are text views too, but they are left out here because their state is printed
        // separately. Views without an id are skipped because getResourceEntryName needs one.
        if (view instanceof TextView && !(view instanceof CompoundButton) && view.getId() != View.NO_ID) {
            screen.append(view.getResources().getResourceEntryName(view.getId())).append(" = ")
                    .append(((TextView) view).getText()).append('\n');
        }
        // Walks children depth-first, so the printed lines follow layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}

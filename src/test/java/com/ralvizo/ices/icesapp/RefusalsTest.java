/*
 * Runs each case on both screens by index into SCREENS; the row of FIELDS at the same index
 * verifies with key 1. Values signed by the wrong key, or altered after signing, must show
 * "INVALID QR" with the box unchecked. Values that can't be read at all must toast and close. The
 * Up item must close a screen that shows a good value.
 */
package com.ralvizo.ices.icesapp;

import static com.ralvizo.ices.icesapp.Screens.texts;
import static com.ralvizo.ices.icesapp.Screens.verified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import issuer.QrIssuer;

// What both screens do alike: refuse a value they can't trust or read, and close on the action bar's Up item.
@RunWith(RobolectricTestRunner.class)
public class RefusalsTest {
    /**
     * Indexes 0 and 1 match the rows of FIELDS.
     */
    private static final Class<?>[] SCREENS = {QrScanResultActivity.class, ContainerQrScanResultActivity.class};
    // Fields that each screen shows as a verified document, with key number 1.
    private static final String[][] FIELDS = {
            {"12", "BE", "A", "INMAA1", "1234567", "01/02/2024", "x", "ABCDE1234F", "1000.00", "180.50", "1", "1",
                    "salt"},
            {"21", "BE", "D", "INNSA1", "1111111", "07/08/2025", "SEA", "BOND1", "IGM77", "01/08/2025", "MAWB1", "MX",
                    "HAWB1", "HX", "EQ", "CONT", "P", "CONT1234567", "SEAL9", "30", "reserved", "1"}};

    /**
     * Goes straight through ShowScanResult.open, so raw strings, null and unsigned text can all be
     * tried.
     */
    private static Activity open(int screen, String barcodeval) {
        return ShowScanResult.open(SCREENS[screen].asSubclass(Activity.class), barcodeval);
    }

    /**
     * For every value it opens a fresh screen, then checks the latest toast's text and that the
     * screen is finishing.
     */
    private static void assertToastsAndCloses(String toast, int screen, String... values) {
        for (String value : values) {
            Activity activity = open(screen, value);
            assertEquals(toast, ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aSignatureThatDoesNotMatchShowsInvalidQr() throws Exception {
        for (int screen = 0; screen < SCREENS.length; screen++) {
            String value = QrIssuer.issue(1, FIELDS[screen]);
            char last = value.charAt(value.length() - 1);
            // Raises the last decimal digit by one, wrapping '9' to '0'. This moves the number by
            // +1 or -9, which always changes its lowest byte, the signature's last.
            String tampered = value.substring(0, value.length() - 1) + (char) ('0' + (last - '0' + 1) % 10);
            // Signed with key 2 but carrying key number 1, so the screen checks it against the
            // wrong certificate.
            String otherKey = QrIssuer.issue(2, FIELDS[screen]);
            for (String refused : new String[] {tampered, otherKey}) {
                Activity activity = open(screen, refused);
                // The class name is the message, so a failure shows which screen accepted the
                // value.
                assertEquals(SCREENS[screen].getSimpleName(), "INVALID QR", texts(activity, R.id.director));
                assertFalse(verified(activity));
            }
        }
    }

    @Test
    public void aMissingOrEmptyValueToastsAndCloses() {
        for (int screen = 0; screen < SCREENS.length; screen++) {
            // null opens the screen with no barcodeval extra at all; "" sends the extra empty.
            assertToastsAndCloses("Barcode is empty!", screen, null, "");
        }
    }

    @Test
    public void aValueThatIsNotANumberHasNoNumericHeaderOrTooFewFieldsToastsAndCloses() throws Exception {
        for (int screen = 0; screen < SCREENS.length; screen++) {
            String[] fields = FIELDS[screen].clone();
            // A header that isn't a number, yet properly signed, so the expected toast shows the
            // refusal is about the format.
            fields[0] = "xx";
            // Three cases: text that isn't a decimal number, the bad header, and a signed value
            // holding only the first three fields.
            assertToastsAndCloses("Invalid application format", screen, "not a number", QrIssuer.issue(1, fields),
                    QrIssuer.issue(1, Arrays.copyOf(FIELDS[screen], 3)));
        }
    }

    @Test
    public void theUpItemClosesTheScreen() throws Exception {
        for (int screen = 0; screen < SCREENS.length; screen++) {
            // A verified value, so the screen is open and not finishing before the click.
            Activity activity = open(screen, QrIssuer.issue(1, FIELDS[screen]));
            assertFalse(activity.isFinishing());
            // Simulates choosing android.R.id.home, the action bar's Up item.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }
}

/*
 * Checks what QrScanResultActivity shows for the three value layouts it reads. Header "12" has the
 * status at field 10 and the key number at 11. Header "13", with either "BE" or "SB", has the
 * total packages at field 12 and the key number last. Helpers fill the fields in order,
 * Screens.open signs them with the given key, and the tests read views back by id. Covered: each
 * layout's texts, every status code's label, an empty package count, and both keys.
 */
package com.ralvizo.ices.icesapp;

import static com.ralvizo.ices.icesapp.Screens.open;
import static com.ralvizo.ices.icesapp.Screens.texts;
import static com.ralvizo.ices.icesapp.Screens.verified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrScanResultActivityTest {

    // key is both the signing key and the key number in the value
    private static Activity billOfEntry1(int key, String status) throws Exception {
        // In order: header, type, letter, site, number, date, a field no test compares, entity id,
        // value, duty, status, key number, and one more field no test compares.
        return open(QrScanResultActivity.class, key, "12", "BE", "A", "INMAA1", "1234567", "01/02/2024", "x",
                "ABCDE1234F", "1000.00", "180.50", status, "" + key, "salt");
    }

    private static Activity billOfEntry2(int key, String status) throws Exception {
        // Same as billOfEntry1 up to the status; then a field no test compares, the total
        // packages, and the key number last.
        return open(QrScanResultActivity.class, key, "13", "BE", "B", "INDEL4", "7654321", "03/04/2025", "y",
                "ZZZZZ9999Z", "2500.00", "300.75", status, "salt", "42", "" + key);
    }

    private static Activity shippingBill(int key, String status) throws Exception {
        // Same order as billOfEntry2 but with "SB"; the two amounts show in the fob_value and
        // dbk_val views instead of value and duty.
        return open(QrScanResultActivity.class, key, "13", "SB", "C", "INBOM1", "5555555", "05/06/2025", "s",
                "QQQQQ1111Q", "9000.00", "450.25", status, "salt", "17", "" + key);
    }

    @Test
    public void billOfEntryFormat1ShowsTheVerifiedDocument() throws Exception {
        // Status "0" in the "12" layout shows as "Assd".
        Activity screen = billOfEntry1(1, "0");
        assertTrue(texts(screen, R.id.director).startsWith("VALID QR."));
        // doctype is the type, a space, then type, status and letter: "BE" + " " + "BE" + "0" +
        // "A". The entity id is shown after six asterisks.
        assertEquals("BE BE0A | 1234567 | 01/02/2024 | INMAA1 | 1000.00 | 180.50 | Assd | ******ABCDE1234F",
                texts(screen, R.id.doctype, R.id.beno, R.id.bedt, R.id.site, R.id.value, R.id.duty,
                        R.id.docstatus, R.id.entityid));
        assertTrue(verified(screen));
        // A verified value reveals the result layout and hides the progress bar.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_qrscan).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void billOfEntryFormat2ShowsTheVerifiedDocumentWithItsPackages() throws Exception {
        // Key 2 with number 2; in this layout status "30" reads "Gatepass-OOC", and "42" fills
        // totpkg.
        Activity screen = billOfEntry2(2, "30");
        assertEquals("BE BE30B | 7654321 | 03/04/2025 | INDEL4 | 2500.00 | 300.75 | Gatepass-OOC | 42"
                        + " | ******ZZZZZ9999Z",
                texts(screen, R.id.doctype, R.id.beno, R.id.bedt, R.id.site, R.id.value, R.id.duty,
                        R.id.docstatus, R.id.totpkg, R.id.entityid));
        assertTrue(verified(screen));
    }

    @Test
    public void shippingBillShowsTheVerifiedDocumentWithFobAndDrawback() throws Exception {
        // For "SB", status "21" shows as "Assd", where the "BE" layouts use "0" for that label.
        Activity screen = shippingBill(1, "21");
        assertEquals("SB SB21C | 5555555 | 05/06/2025 | INBOM1 | 9000.00 | 450.25 | Assd | 17 | ******QQQQQ1111Q",
                texts(screen, R.id.doctype, R.id.beno, R.id.bedt, R.id.site, R.id.fob_value, R.id.dbk_val,
                        R.id.docstatus, R.id.totpkg, R.id.entityid));
        assertTrue(verified(screen));
    }

    @Test
    public void anEmptyTotalPackagesFieldIsLeftOut() throws Exception {
        // Field 12 is empty in both "13" layouts; totpkg stays blank and the value still verifies.
        Activity billOfEntry2 = open(QrScanResultActivity.class, 1, "13", "BE", "B", "INDEL4", "7654321", "03/04/2025",
                "y", "ZZZZZ9999Z", "2500.00", "300.75", "30", "salt", "", "1");
        assertEquals("7654321 | ", texts(billOfEntry2, R.id.beno, R.id.totpkg));
        assertTrue(verified(billOfEntry2));
        Activity shippingBill = open(QrScanResultActivity.class, 1, "13", "SB", "C", "INBOM1", "5555555", "05/06/2025",
                "s", "QQQQQ1111Q", "9000.00", "450.25", "21", "salt", "", "1");
        assertEquals("5555555 | ", texts(shippingBill, R.id.beno, R.id.totpkg));
        assertTrue(verified(shippingBill));
    }

    @Test
    public void eachStatusShowsItsText() throws Exception {
        // Status codes map per layout: in "12", "1" is "OOC". In "13" with "BE", codes 0, 1 and 31
        // to 33 are mapped here, with 30 checked above. With "SB", codes 22 and 35 are mapped
        // here.
        assertEquals("OOC", texts(billOfEntry1(1, "1"), R.id.docstatus));
        String[][] billOfEntry2 = {{"0", "Assd"}, {"1", "OOC"}, {"31", "Gatepass-GrantLeave"},
                {"32", "Gatepass-Allowed for Shipment"}, {"33", "Gatepass-Bond Transfer"}};
        for (String[] status : billOfEntry2) {
            // The code is the assertion message, so a failure names the code that showed the wrong
            // text.
            assertEquals(status[0], status[1], texts(billOfEntry2(2, status[0]), R.id.docstatus));
        }
        assertEquals("Leo", texts(shippingBill(1, "22"), R.id.docstatus));
        assertEquals("Gatepass-Allowed for Movement", texts(shippingBill(1, "35"), R.id.docstatus));
    }

    @Test
    public void theOtherKeyNumberPicksTheOtherCertificate() throws Exception {
        // Each call swaps the key its earlier test used, so every layout verifies with both
        // certificates.
        assertTrue(verified(billOfEntry1(2, "0")));
        assertTrue(verified(billOfEntry2(1, "0")));
        assertTrue(verified(shippingBill(2, "21")));
    }
}

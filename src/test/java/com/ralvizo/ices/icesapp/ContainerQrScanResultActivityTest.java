/*
 * Checks what ContainerQrScanResultActivity shows for values signed by QrIssuer. Each helper lists
 * the twenty-two fields in the order the screen reads them, Screens.open signs and opens them, and
 * texts and verified read the screen back. The first field, "21", is the header this screen
 * accepts, and the last is the key number that picks the certificate. The tests cover both kinds
 * of document, every gatepass and equipment code, empty optional fields, and signing with either
 * key.
 */
package com.ralvizo.ices.icesapp;

import static com.ralvizo.ices.icesapp.Screens.open;
import static com.ralvizo.ices.icesapp.Screens.texts;
import static com.ralvizo.ices.icesapp.Screens.verified;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContainerQrScanResultActivityTest {
    /**
     * The views the two document tests read, in this order, so each expected string has twelve
     * parts joined by " | ", from doctype to sealno.
     */
    private static final int[] SHOWN = {R.id.doctype, R.id.beno, R.id.bedt, R.id.site, R.id.igmrtn, R.id.igmdt,
            R.id.mawb_no, R.id.hawb_no, R.id.contno, R.id.mode, R.id.equiptype, R.id.sealno};

    // key is both the signing key and the key number in the value
    private static Activity containerImport(int key, String gatepass, String equipment) throws Exception {
        // Field 16 (from 0) is the equipment code and 19 the gatepass code. With gatepass "30",
        // doctype reads "Gatepass-OOC BE30D": the gatepass text, a space, then type, code and
        // letter.
        return open(ContainerQrScanResultActivity.class, key, "21", "BE", "D", "INNSA1", "1111111", "07/08/2025",
                "SEA", "BOND1", "IGM77", "01/08/2025", "MAWB1", "MX", "HAWB1", "HX", "EQ", "CONT", equipment,
                "CONT1234567", "SEAL9", gatepass, "reserved", "" + key);
    }

    private static Activity containerExport(int key, String equipment) throws Exception {
        // Same layout as containerImport with "SB" and "E"; the gatepass is fixed at "35", which
        // shows as "Gatepass-Allowed for Movement".
        return open(ContainerQrScanResultActivity.class, key, "21", "SB", "E", "INNSA2", "2222222", "09/10/2025",
                "AIR", "BOND2", "IGM88", "02/09/2025", "MAWB2", "MY", "HAWB2", "HY", "EQ", "CONT", equipment,
                "CONT7654321", "SEAL8", "35", "salt", "" + key);
    }

    @Test
    public void containerImportShowsTheVerifiedDocument() throws Exception {
        // Key 1 with key number 1, so the value verifies; mode "SEA" shows as sent, while
        // equipment "P" becomes "Packaged".
        Activity screen = containerImport(1, "30", "P");
        assertTrue(texts(screen, R.id.director).startsWith("VALID QR."));
        // The MAWB and HAWB views each join two fields with a space, e.g. "MAWB1" and "MX" give
        // "MAWB1 MX".
        assertEquals("Gatepass-OOC BE30D | 1111111 | 07/08/2025 | INNSA1 | IGM77 | 01/08/2025 | MAWB1 MX"
                + " | HAWB1 HX | CONT1234567 | SEA | Packaged | SEAL9", texts(screen, SHOWN));
        assertTrue(verified(screen));
    }

    @Test
    public void containerExportShowsTheVerifiedDocument() throws Exception {
        // Key 2 with key number 2 checks the second certificate; equipment "CN" shows as
        // "Containerised".
        Activity screen = containerExport(2, "CN");
        assertEquals("Gatepass-Allowed for Movement SB35E | 2222222 | 09/10/2025 | INNSA2 | IGM88 | 02/09/2025"
                + " | MAWB2 MY | HAWB2 HY | CONT7654321 | AIR | Containerised | SEAL8", texts(screen, SHOWN));
        assertTrue(verified(screen));
    }

    @Test
    public void eachGatepassAndEquipmentTypeShowsItsText() throws Exception {
        // Codes 31 to 33 each put their own text ahead of type, code and letter; code 30 is
        // checked above.
        String[][] gatepasses = {{"31", "Gatepass-GrantLeave BE31D"}, {"32", "Gatepass-Allowed for Shipment BE32D"},
                {"33", "Gatepass-Bond Transfer BE33D"}};
        for (String[] gatepass : gatepasses) {
            assertEquals(gatepass[1], texts(containerImport(1, gatepass[0], "P"), R.id.doctype));
        }
        // The equipment text depends only on the code, not on the kind of document: each code is
        // tried here with the other kind.
        assertEquals("Containerised", texts(containerImport(1, "30", "CN"), R.id.equiptype));
        assertEquals("Packaged", texts(containerExport(2, "P"), R.id.equiptype));
    }

    @Test
    public void emptyOptionalPartsAreLeftOut() throws Exception {
        // Fields 11 to 18 are empty except the equipment code. The MAWB view then drops the space
        // and shows just "MAWB1", and the other views stay blank.
        Activity screen = open(ContainerQrScanResultActivity.class, 1, "21", "BE", "D", "INNSA1", "1111111",
                "07/08/2025", "SEA", "", "IGM77", "01/08/2025", "MAWB1", "", "", "", "", "", "P", "", "", "30", "", "1");
        // texts joins with " | ", so each blank view leaves nothing between separators: "MAWB1 |
        // |  | ".
        assertEquals("MAWB1 |  |  | ", texts(screen, R.id.mawb_no, R.id.hawb_no, R.id.contno, R.id.sealno));
        assertTrue(verified(screen));
        // Every field from mode through seal number is empty except "CN". The IGM, MAWB, HAWB,
        // container, mode and seal views all end up blank.
        screen = open(ContainerQrScanResultActivity.class, 2, "21", "SB", "E", "INNSA2", "2222222", "09/10/2025",
                "", "", "", "", "", "", "", "", "", "", "CN", "", "", "35", "", "2");
        assertEquals(" |  |  |  |  |  | ", texts(screen, R.id.igmrtn, R.id.igmdt, R.id.mawb_no, R.id.hawb_no,
                R.id.contno, R.id.mode, R.id.sealno));
        assertTrue(verified(screen));
    }

    @Test
    public void theOtherKeyNumberPicksTheOtherCertificate() throws Exception {
        // These are the reverse of the key pairs used above, so each certificate verifies each
        // kind of document.
        assertTrue(verified(containerImport(2, "30", "P")));
        assertTrue(verified(containerExport(1, "P")));
    }
}

/*
 * Shows the result of a scanned barcode: a decimal number string arrives in the launching intent,
 * is turned into bytes, and is split on ESC (27) into text fields followed by a trailing RSA
 * signature. onCreate first calls detectVersion to pick one of three layouts, then the matching
 * parser (verifyQr, verifyQrV2 or verifyExportQr). The parser fills the byte-array fields,
 * verifies the signature with a certificate bundled as a raw resource, and reports the outcome
 * through the shared verified flag. The display code reads those fields, so it runs only after its
 * parser has returned true; otherwise an invalid message is shown.
 */
package com.ralvizo.ices.icesapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class QrScanResultActivity extends AppCompatActivity {


    /**
     * Decimal digit string read from the "barcodeval" intent extra in onCreate; it stays null when
     * the extra is absent, and onCreate then skips parsing and finishes.
     */
    String barcodeValue;
    boolean scanComplete=false;
    /**
     * Fields for the two import layouts, written by verifyQr or verifyQrV2 and read by onCreate
     * only after that parser returns true; each holds the raw bytes of one field, without
     * separators.
     */
    byte doctypeCode[],docSuffix[], siteCode[], benoNumber[],bedtDate[], extraData[], entityIdData[], valueText[], dutyText[], docStatusCode[], versionCode[],signatureData[];
    /**
     * Shared by all three parsers: headerData is field 0 in every layout; saltData and
     * totalPackagesData are assigned only when their field is non-empty in the layouts that make
     * them optional, so they can stay null.
     */
    byte headerData[],saltData[],totalPackagesData[];
    //V3
   byte doctypeV3[],docSuffixV3[], siteV3[], benoV3[], bedtV3[],spareDataV3[],entityIdV3[],fobValueData[],dbkValueData[],statusCodeV3[],totalPackagesV3[],versionCodeV3[];
    /**
     * Read-only indicator: onCreate checks or clears it from the verification result and then
     * disables clicking, so the user cannot toggle it.
     */
    CheckBox digitalVerifyCheckBox;
    private QrScanView qrScanView;
    private ProgressBar progressBar;
    /**
     * Bound with findViewById after setContentView in the version branch of onCreate; fobValueView
     * and dbkValueView exist only in the export layout, and totalPackagesView only in the v2 and
     * export layouts.
     */
    private TextView nameView,txtErrorView,directorView,benoView,bedtView,siteView,doctypeView,valueView,dutyView,docStatusView,entityIdView,totalPackagesView,disclaimerView,fobValueView,dbkValueView;
    /**
     * Sets the given window flag bits when on is true and clears them when it is false, leaving
     * all other flags unchanged; the attributes must be written back with setAttributes for the
     * change to apply.
     */
    private void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    /**
     * Result of the last completed signature check; it starts false and only a verifySignature
     * call sets it, so a parser that throws before that point returns false.
     */
    boolean verified = false;

    // The signature covers the SHA-256 digest of the signed bytes
    private static boolean verifySignature(String signedData, PublicKey key, InputStream toCopy) throws IOException,
           InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        // A one-byte buffer, so each read returns 1 until the end of the stream, when it returns
        // -1; the digest is fed one byte per loop pass.
        byte[] bytes = new byte[1], signatureBytes;
        // Callers Base64-encode the raw signature bytes before the call; decoding here gives the
        // same bytes back for verify.
        signatureBytes = Base64.decode(signedData, Base64.DEFAULT);

        System.out.println("Signed Data is:"+signedData);
        System.out.println("InputStream is:"+toCopy);
        System.out.println("key is:"+key);

        // SHA1withRSA hashes whatever is passed to update with SHA-1 before checking the RSA
        // signature, so here the value checked is the SHA-1 hash of the 32-byte SHA-256 digest,
        // not of the payload itself.
        Signature signature = Signature.getInstance("SHA1withRSA");
        MessageDigest digest= MessageDigest.getInstance("SHA-256");
        // initVerify must run before update; a key of the wrong type makes it throw
        // InvalidKeyException, which reaches the caller's catch block.
        signature.initVerify(key);
        while (toCopy.read(bytes) != -1) {
            digest.update(bytes);
        }
        // digest() finishes and resets the SHA-256 computation; only its 32-byte result goes to
        // the Signature object.
        signature.update(digest.digest());
        toCopy.close();

        // Returns false on a mismatch; a malformed signature can instead throw SignatureException,
        // which the caller catches and turns into a false result.
        return signature.verify(signatureBytes);
    }
    /**
     * Lays content out behind the status bar; the calls depend on the API level because
     * translucent status is the only option on KitKat, while Lollipop and later can set a status
     * bar colour.
     */
    private void configureStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Applies only to API 19 and 20, where a translucent status bar is the only way to
            // draw content under it.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Layout-stable plus layout-fullscreen lets the view hierarchy extend under the status
            // bar without jumping when system bars change.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Clears the translucent flag first, because setStatusBarColor has no effect while
            // that flag is set.
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Classifies the payload: returns 1 or 2 for a "BE" document and 3 for an "SB" document; in
     * every other case, and on a parse failure, it shows a toast, calls onBackPressed and returns
     * 0.
     */
    int detectVersion(String encodedString) {
        byte[] packaged_value = "".getBytes();

        try {
            // The barcode carries the payload as one decimal integer; toByteArray gives its
            // big-endian two's-complement bytes, so for example "49" becomes the single byte 0x31,
            // the character '1'. A non-numeric or empty string throws NumberFormatException, which
            // the catch below handles.
            BigInteger big = new BigInteger(encodedString);
            packaged_value = big.toByteArray();
            System.out.println("after converting barcode into bytearray");
            byte[] bResult = new byte[packaged_value.length];
            int i = 0;
            // Copies every byte in order: i starts at 0 and never reaches the length inside the
            // loop, so bResult ends up identical to packaged_value.
            for (byte b : packaged_value) {
                if (i < packaged_value.length) {
                    bResult[i] = b;
                    i++;
                }
            }
            byte bSeparator = 27;
            byte[] listBuffer = bResult;
            String[] separatedValues;
            // Decodes with the platform default charset, so the fields are expected to be
            // single-byte text; the signature bytes after the fields are also decoded, but only
            // the leading pieces are read.
            String stringSeperated = new String(listBuffer);
            // String.split treats the separator as a regex; ESC is not a regex metacharacter, so
            // it matches literally. Trailing empty pieces are dropped, so short payloads can leave
            // too few pieces.
            separatedValues = stringSeperated.split(Character.toString((char) bSeparator));
            // Index 1 holds the document type text; index 0 and the version index are compared as
            // base-10 integers, and a missing index throws ArrayIndexOutOfBoundsException, which
            // is caught below.
            if (separatedValues[1].equals("BE")) {
                // Version 1 needs piece 0 equal to 12 and piece 11 equal to 1 or 2; the layout
                // read by verifyQr has its version field at index 11. Any other "BE" combination
                // whose pieces parse falls to version 2.
                if ((Integer.valueOf(separatedValues[0], 10) == 12 && Integer.valueOf(separatedValues[11], 10) == 1) || (Integer.valueOf(separatedValues[0], 10) == 12 && Integer.valueOf(separatedValues[11], 10) == 2)) {
                    return 1;
                } else {
                    return 2;
                }
            }

            if (separatedValues[1].equals("SB")) {
                // Both branches return 3, so an "SB" document is accepted when piece 0 is 13 and
                // piece 13 is 1 or 2; any other value falls through to the rejection below.
                if ((Integer.valueOf(separatedValues[0], 10) == 13 && Integer.valueOf(separatedValues[13], 10) == 1)) {
                    return 3;

                }
                else if (Integer.valueOf(separatedValues[0], 10) == 13 && Integer.valueOf(separatedValues[13], 10) == 2) {
                    return 3;

                }

            }
           } catch (NumberFormatException | ArrayIndexOutOfBoundsException ex) {
            // Only logs; control continues to the same rejection path as an unrecognised document
            // type.
            System.out.println("NUMBER FORMAT EXCEPTION OCCURED");
        }
        Toast.makeText(this, "Invalid application format", Toast.LENGTH_LONG).show();
        // Leaves the activity; onCreate still runs to completion afterwards, but no version branch
        // matches 0.
        onBackPressed();
               return 0;
    }
    /**
     * Parses the 14-field export layout into the V3 fields, verifies the trailing signature and
     * returns the verified flag; onCreate reads the V3 fields only when this returns true.
     */
    boolean verifyExportQr(String barcodeValue){
        try {
            System.out.println("INSIDE TESTQR EXPORT LATEST");
            // Same decimal-to-bytes conversion as detectVersion, so the byte offsets here match
            // what detectVersion split.
            BigInteger big = new BigInteger(barcodeValue);
            byte[] packaged_value = big.toByteArray();
            byte[] bResult = new byte[packaged_value.length];
            int i = 0;
            for (byte b : packaged_value) {
                if (i < packaged_value.length) {
                    bResult[i] = b;
                    i++;
                }
            }
            byte bSeparator = 27;
            int count = 0;
            byte[] listBuffer = bResult;
            // Scratch buffer as long as the whole payload, so any one field fits; nElementCount is
            // the write position and is reset after each separator.
            byte[] text = new byte[listBuffer.length];
            int separatedValueCount = 0;
            int nElementCount = 0;
            int fieldIndex = 0;
            // Fields are separated by ESC (27); the bytes after the last field are the signature
            for (byte b : listBuffer) {
                // separatedValueCount counts payload bytes consumed, separators included, up to
                // the last field; once the final separator is seen it is frozen into count, and
                // the remaining signature bytes cannot alter any captured field because no
                // fieldIndex case matches beyond 13.
                if (separatedValueCount < listBuffer.length) {
                    if (b != bSeparator) {
                        text[nElementCount] = b;
                        separatedValueCount += 1;
                        nElementCount += 1;

                    }
                    // A separator closes the current field: the first nElementCount bytes of text
                    // are copied into the field chosen by fieldIndex. Two separators in a row give
                    // an empty array for that field.
                    if (b == bSeparator) {
                        if (fieldIndex == 0) {
                            headerData = new byte[nElementCount];
                            System.arraycopy(text, 0, headerData, 0, headerData.length);
                            separatedValueCount += 1;
                            System.out.println("fc1 values , start value" + new String(headerData) + " " + separatedValueCount);
                            nElementCount = 0;
                        }
                        if (fieldIndex == 1) {
                            doctypeV3 = new byte[nElementCount];
                            System.arraycopy(text, 0, doctypeV3, 0, doctypeV3.length);
                            separatedValueCount += 1;
                            System.out.println("fc1 values , start value" + new String(doctypeV3) + " " + separatedValueCount);
                            nElementCount = 0;
                        }
                        if (fieldIndex == 2) {
                            docSuffixV3 = new byte[nElementCount];
                            System.arraycopy(text, 0, docSuffixV3, 0, docSuffixV3.length);
                            separatedValueCount += 1;
                            System.out.println("fc1 values,start value " + new String(docSuffixV3) + " " + separatedValueCount);

                            nElementCount = 0;
                        }

                        if (fieldIndex == 3) {
                            siteV3 = new byte[nElementCount];
                            System.arraycopy(text, 0, siteV3, 0, siteV3.length);
                            separatedValueCount += 1;
                            System.out.println("fc1 values " + new String(siteV3));

                            nElementCount = 0;
                        }

                        if (fieldIndex == 4) {
                            benoV3 = new byte[nElementCount];
                            System.arraycopy(text, 0, benoV3, 0, benoV3.length);
                            separatedValueCount += 1;
                            System.out.println("fc1 values " + new String(benoV3));
                            nElementCount = 0;
                        }
                        //5
                        if (fieldIndex == 5) {
                            bedtV3 = new byte[nElementCount];
                            System.arraycopy(text, 0, bedtV3, 0, bedtV3.length);
                            separatedValueCount += 1;
                            System.out.println("fc1 values " + new String(bedtV3));
                            nElementCount = 0;
                        }

                        //6

                        if (fieldIndex == 6) {
                            spareDataV3 = new byte[nElementCount];
                            System.arraycopy(text, 0, spareDataV3, 0, spareDataV3.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //7
                        if (fieldIndex == 7) {
                            entityIdV3 = new byte[nElementCount];
                            System.arraycopy(text, 0, entityIdV3, 0, entityIdV3.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //8
                        if (fieldIndex == 8) {
                            fobValueData = new byte[nElementCount];
                            System.arraycopy(text, 0, fobValueData, 0, fobValueData.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //9
                        if (fieldIndex == 9) {
                            dbkValueData = new byte[nElementCount];
                            System.arraycopy(text, 0, dbkValueData, 0, dbkValueData.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        if (fieldIndex == 10) {
                            statusCodeV3 = new byte[nElementCount];
                            System.arraycopy(text, 0, statusCodeV3, 0, statusCodeV3.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        // Salt is optional here: an empty field leaves saltData unchanged rather
                        // than allocating a zero-length array.
                        if (fieldIndex == 11) {
                            if (nElementCount > 0) {
                                saltData = new byte[nElementCount];
                                System.arraycopy(text, 0, saltData, 0, saltData.length);

                            }
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        // Total packages is optional too; when empty, totalPackagesV3 keeps its
                        // earlier value, which is null unless a prior parse set it, and onCreate
                        // checks for null before showing it.
                        if (fieldIndex == 12) {
                            if (nElementCount > 0) {
                                totalPackagesV3 = new byte[nElementCount];
                                System.arraycopy(text, 0, totalPackagesV3, 0, totalPackagesV3.length);
                            }
                            separatedValueCount += 1;
                            nElementCount = 0;


                        }
                        // Field 13 is the last one; the separator after it marks where the signed
                        // bytes end and the signature begins.
                        if (fieldIndex == 13) {

                            versionCodeV3 = new byte[nElementCount];
                            System.arraycopy(text, 0, versionCodeV3, 0, versionCodeV3.length);
                            separatedValueCount += 1;
                            // The signature is everything after this separator. For example, if
                            // the 14 fields total 120 bytes, separatedValueCount is 134 here, and
                            // a 390-byte payload leaves a 256-byte signature.
                            signatureData = new byte[(text.length - separatedValueCount)];

                            // The signed region is bytes 0 to count-1, which includes the
                            // separator after the version field.
                            count = separatedValueCount;
                            nElementCount = 0;
                        }
                        fieldIndex += 1;
                    }
                }
            }
            // If the last separator is never reached, count stays 0 and signatureData stays unset,
            // so the copies below throw and the catch returns false.
            byte[] signData = new byte[count];
            System.arraycopy(packaged_value, 0, signData, 0, signData.length);
            // Copies from packaged_value rather than text, because text only holds the most recent
            // field.
            System.arraycopy(packaged_value, count, signatureData, 0, signatureData.length);
            InputStream mInputStream = null;
            // The version field picks which bundled certificate checks the signature; a
            // non-numeric value throws NumberFormatException, which is caught below.
            Integer iVersionNumber = Integer.parseInt(new String(versionCodeV3));
            if (iVersionNumber == 1) {
                // Version 1 reads R.raw.dscer and version 2 reads R.raw.b; any other number leaves
                // mInputStream null, so no certificate is loaded.
                mInputStream = this.getApplicationContext().getResources().openRawResource(R.raw.dscer);
                System.out.println("export document version code"+iVersionNumber);
            }
            if (iVersionNumber == 2) {
                mInputStream = this.getApplicationContext().getResources().openRawResource(R.raw.b);
                System.out.println("export document version code"+iVersionNumber);

            }
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            // Parses one X.509 certificate from the raw resource stream; only its public key is
            // used.
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(mInputStream);
            PublicKey key = certificate.getPublicKey();
            ByteArrayInputStream mByteInputStream = new ByteArrayInputStream(signData);
            // The raw signature bytes are Base64-encoded only because verifySignature takes text
            // and decodes it again.
            verified = verifySignature(Base64.encodeToString(signatureData, Base64.DEFAULT), key, mByteInputStream);
            System.out.println("The result of verification"+verified);

        }
        catch(Exception e){
            // Every failure, whether a parse, certificate or signature error, ends here and the
            // method returns the verified flag unchanged.
            e.printStackTrace();
        }
        return verified;
    }
    /**
     * Parses the 13-field import layout used for detectVersion result 1: version at field 11 and
     * salt at field 12, whose closing separator ends the signed region. It then verifies the
     * signature the same way as verifyExportQr.
     */
    boolean verifyQr(String barcodeValue){
        try {
            System.out.println("INSIDE TESTQR LATEST");
            BigInteger big = new BigInteger(barcodeValue);
            byte[] packaged_value = big.toByteArray();
            byte[] bResult = new byte[packaged_value.length];
            int i = 0;
            for (byte b : packaged_value) {
                if (i < packaged_value.length) {
                    bResult[i] = b;
                    i++;
                }
            }
            byte bSeparator = 27;
            int count = 0;
            byte listBuffer[] = bResult;
            byte[] text = new byte[listBuffer.length];
            int separatedValueCount = 0, nElementCount = 0, fieldIndex = 0;
            // Fields are separated by ESC (27); the bytes after the last field are the signature
            for (byte b : listBuffer) {
                // As in the other parsers, the count of consumed bytes stops growing after the
                // last field, so later signature bytes cannot change count.
                if (separatedValueCount < listBuffer.length) {
                    if (b != bSeparator) {
                        text[nElementCount] = b;
                        separatedValueCount += 1;
                        nElementCount += 1;

                    }
                    if (b == bSeparator) {
                        if (fieldIndex == 0) {
                            headerData = new byte[nElementCount];
                            System.arraycopy(text, 0, headerData, 0, headerData.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        if (fieldIndex == 1) {
                            doctypeCode = new byte[nElementCount];
                            System.arraycopy(text, 0, doctypeCode, 0, doctypeCode.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        if (fieldIndex == 2) {
                            docSuffix = new byte[nElementCount];
                            System.arraycopy(text, 0, docSuffix, 0, docSuffix.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }

                        if (fieldIndex == 3) {
                            siteCode = new byte[nElementCount];
                            System.arraycopy(text, 0, siteCode, 0, siteCode.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }

                        if (fieldIndex == 4) {
                            benoNumber = new byte[nElementCount];
                            System.arraycopy(text, 0, benoNumber, 0, benoNumber.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //5
                        if (fieldIndex == 5) {
                            bedtDate = new byte[nElementCount];
                            System.arraycopy(text, 0, bedtDate, 0, bedtDate.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }

                        //6

                        if (fieldIndex == 6) {
                            extraData = new byte[nElementCount];
                            System.arraycopy(text, 0, extraData, 0, extraData.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //7
                        if (fieldIndex == 7) {
                            entityIdData = new byte[nElementCount];
                            System.arraycopy(text, 0, entityIdData, 0, entityIdData.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //8
                        if (fieldIndex == 8) {
                            valueText = new byte[nElementCount];
                            System.arraycopy(text, 0, valueText, 0, valueText.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //9
                        if (fieldIndex == 9) {
                            dutyText = new byte[nElementCount];
                            System.arraycopy(text, 0, dutyText, 0, dutyText.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        if (fieldIndex == 10) {
                            docStatusCode = new byte[nElementCount];
                            System.arraycopy(text, 0, docStatusCode, 0, docStatusCode.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        // Version sits before the salt in this layout, unlike the 14-field
                        // layouts, where it is the last field.
                        if (fieldIndex == 11) {
                            versionCode = new byte[nElementCount];
                            System.arraycopy(text, 0, versionCode, 0, versionCode.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        // The salt is always allocated here, even when empty, and its closing
                        // separator is the split point between signed bytes and signature.
                        if (fieldIndex == 12) {
                            saltData = new byte[nElementCount];
                            System.arraycopy(text, 0, saltData, 0, saltData.length);
                            nElementCount = 0;
                            separatedValueCount += 1;
                            // Signature length is payload length minus bytes consumed; for
                            // example, a 300-byte payload with 44 consumed bytes leaves a 256-byte
                            // signature.
                            signatureData = new byte[(listBuffer.length - (separatedValueCount))];
                            count = separatedValueCount;
                        }
                        fieldIndex += 1;
                    }
                }
            }

            // The signed region runs from offset 0 up to and including the separator after the
            // salt.
            byte[] signData = new byte[count];
            System.arraycopy(packaged_value, 0, signData, 0, signData.length);
            System.arraycopy(packaged_value, count, signatureData, 0, signatureData.length);
            InputStream mInputStream = null;
            // Only versions 1 and 2 open a certificate stream; the fixed field order means a
            // shifted field would put non-numeric text here and throw.
            Integer iVersionNumber = Integer.parseInt(new String(versionCode));
            if (iVersionNumber == 1)
                mInputStream = this.getApplicationContext().getResources().openRawResource(R.raw.dscer);

            if (iVersionNumber == 2)
                mInputStream = this.getApplicationContext().getResources().openRawResource(R.raw.b);

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(mInputStream);
            PublicKey key = certificate.getPublicKey();
            ByteArrayInputStream mByteInputStream = new ByteArrayInputStream(signData);
            verified = verifySignature(Base64.encodeToString(signatureData, Base64.DEFAULT), key, mByteInputStream);
        }
       catch (Exception e) {
            e.printStackTrace();
        }
// Returns the shared flag, which only verifySignature sets in this method.
return verified;


    }
    /**
     * Parses the 14-field import layout used for detectVersion result 2: fields 0 to 10 match
     * verifyQr, then come an optional salt, optional total packages and finally the version, whose
     * separator ends the signed region.
     */
    boolean verifyQrV2(String barcodeValue){
        try {
            System.out.println("INSIDE TESTQR LATEST");
            BigInteger big = new BigInteger(barcodeValue);
            byte[] packaged_value = big.toByteArray();
            byte[] bResult = new byte[packaged_value.length];
            int i = 0;
            for (byte b : packaged_value) {
                if (i < packaged_value.length) {
                    bResult[i] = b;
                    i++;
                }
            }

            byte bSeparator = 27;
            int count = 0;
            byte listBuffer[] = bResult;
            byte text[] = new byte[listBuffer.length];
            int separatedValueCount = 0, nElementCount = 0, fieldIndex = 0;

            // Fields are separated by ESC (27); the bytes after the last field are the signature
            for (byte b : listBuffer) {
                // The guard compares bytes consumed with payload length; separators after field 13
                // are not counted, so the guard does not end the loop early.
                if (separatedValueCount < listBuffer.length) {
                    if (b != bSeparator) {
                        text[nElementCount] = b;
                        separatedValueCount += 1;
                        nElementCount += 1;
                    }
                    if (b == bSeparator) {

                        if (fieldIndex == 0) {
                            headerData = new byte[nElementCount];
                            System.arraycopy(text, 0, headerData, 0, headerData.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        if (fieldIndex == 1) {
                            doctypeCode = new byte[nElementCount];
                            System.arraycopy(text, 0, doctypeCode, 0, doctypeCode.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        if (fieldIndex == 2) {
                            docSuffix = new byte[nElementCount];
                            System.arraycopy(text, 0, docSuffix, 0, docSuffix.length);
                            separatedValueCount += 1;
                            System.out.println("fc1 values,start value " + new String(docSuffix) + " " + separatedValueCount);
                            nElementCount = 0;
                        }
                        if (fieldIndex == 3) {
                            siteCode = new byte[nElementCount];
                            System.arraycopy(text, 0, siteCode, 0, siteCode.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        if (fieldIndex == 4) {
                            benoNumber = new byte[nElementCount];
                            System.arraycopy(text, 0, benoNumber, 0, benoNumber.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //5
                        if (fieldIndex == 5) {
                            bedtDate = new byte[nElementCount];
                            System.arraycopy(text, 0, bedtDate, 0, bedtDate.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //6
                        if (fieldIndex == 6) {
                            extraData = new byte[nElementCount];
                            System.arraycopy(text, 0, extraData, 0, extraData.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //7
                        if (fieldIndex == 7) {
                            entityIdData = new byte[nElementCount];
                            System.arraycopy(text, 0, entityIdData, 0, entityIdData.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }

                        //8
                        if (fieldIndex == 8) {
                            valueText = new byte[nElementCount];
                            System.arraycopy(text, 0, valueText, 0, valueText.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        //9
                        if (fieldIndex == 9) {
                            dutyText = new byte[nElementCount];
                            System.arraycopy(text, 0, dutyText, 0, dutyText.length);
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        if (fieldIndex == 10) {
                            docStatusCode = new byte[nElementCount];
                            System.arraycopy(text, 0, docStatusCode, 0, docStatusCode.length);
                            separatedValueCount += 1;

                            nElementCount = 0;
                        }
                        // An empty salt field leaves saltData unallocated, so its value here may
                        // be null or left over from an earlier call.
                        if (fieldIndex == 11) {
                            if (nElementCount > 0) {
                                saltData = new byte[nElementCount];
                                System.arraycopy(text, 0, saltData, 0, saltData.length);
                                System.out.println("fc1 values..salt " + new String(saltData));
                            }
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        // An empty total-packages field leaves totalPackagesData unset; onCreate
                        // shows it only when it is not null.
                        if (fieldIndex == 12) {
                            if (nElementCount > 0) {
                                totalPackagesData = new byte[nElementCount];
                                System.arraycopy(text, 0, totalPackagesData, 0, totalPackagesData.length);
                            }
                            separatedValueCount += 1;
                            nElementCount = 0;
                        }
                        // The version is the final field here, so its closing separator defines
                        // count and the signature length.
                        if (fieldIndex == 13) {
                            versionCode = new byte[nElementCount];
                            System.arraycopy(text, 0, versionCode, 0, versionCode.length);
                            separatedValueCount += 1;
                            // text has the same length as the payload, so this is the number of
                            // bytes after the final separator.
                            signatureData = new byte[(text.length - separatedValueCount)];
                            count = separatedValueCount;
                            nElementCount = 0;
                        }
                        fieldIndex += 1;
                    }
                }

            }
            byte[] signData = new byte[count];
            System.arraycopy(packaged_value, 0, signData, 0, signData.length);
            System.arraycopy(packaged_value, count, signatureData, 0, signatureData.length);
            InputStream mInputStream = null;
            // The version is decoded as text and parsed as decimal, so for example the bytes for
            // "2" select R.raw.b.
            String DocumentVersionCode = new String(versionCode);
            System.out.println("The document version code is " + DocumentVersionCode);
            Integer iVersionNumber = Integer.parseInt(DocumentVersionCode);
            if (iVersionNumber == 1)
                mInputStream = this.getApplicationContext().getResources().openRawResource(R.raw.dscer);

            if (iVersionNumber == 2)
                mInputStream = this.getApplicationContext().getResources().openRawResource(R.raw.b);

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) certificateFactory.generateCertificate(mInputStream);
            PublicKey key = certificate.getPublicKey();
            ByteArrayInputStream mByteInputStream = new ByteArrayInputStream(signData);
            verified = verifySignature(Base64.encodeToString(signatureData, Base64.DEFAULT), key, mByteInputStream);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return verified;


    }
    /**
     * Reads the barcode extra, routes by detectVersion, and for each version inflates its own
     * layout, binds views, runs the matching parser and fills in the fields only when verification
     * returns true.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntentObject = getIntent();
        // No null or format check happens here; detectVersion and the empty check at the end
        // handle bad input.
        barcodeValue = mIntentObject.getStringExtra("barcodeval");

        if (barcodeValue != null) {
            // Runs before any setContentView; on a rejected payload it has already toasted and
            // called onBackPressed, and 0 matches none of the branches below.
            int version=detectVersion(barcodeValue);
            if ( version== 1) {
                //Assign the layout here
                setContentView(R.layout.activity_qr_scan_result);
                configureStatusBar();

                // Shows the up arrow; a tap on it reaches onOptionsItemSelected as
                // android.R.id.home and finishes the activity.
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                directorView = findViewById(R.id.director);
                nameView = findViewById(R.id.name);
                benoView = findViewById(R.id.beno);
                bedtView = findViewById(R.id.bedt);
                siteView = findViewById(R.id.site);
                doctypeView = findViewById(R.id.doctype);
                valueView = findViewById(R.id.value);
                dutyView = findViewById(R.id.duty);
                docStatusView = findViewById(R.id.docstatus);
                entityIdView = findViewById(R.id.entityid);
                digitalVerifyCheckBox=findViewById(R.id.digitalvfy);
                disclaimerView=findViewById(R.id.disclaimer);
                qrScanView = findViewById(R.id.layout_qrscan);
                progressBar = findViewById(R.id.progressBar);
                txtErrorView = findViewById(R.id.txt_error);
                System.out.println("ïnside qrcode result version 1....");

                // Must run before the fields are read: verifyQr is what fills benoNumber, bedtDate
                // and the other arrays used below.
                if (verifyQr(barcodeValue)) {
                    // API 24 and later use the flags overload of Html.fromHtml; older releases
                    // only have the single-argument form.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        directorView.setText(Html.fromHtml("<font color=black font-size=20% font-family=courier>VALID QR. </font><font color=red font-size=10% font-family=Helvetica><i>Use ICEGATE Enquiry to confirm if this is the latest one</i></font>", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        directorView.setText(Html.fromHtml("<font color=black font-size=20% font-family=courier>VALID QR. </font><font color=red font-size=10% font-family=verdana><i>Use ICEGATE Enquiry to confirm if this is the latest one</i></font>"));
                    }

                    nameView.setText("ICETRAK QR SCAN");
                    benoView.setText(new String(benoNumber));
                    bedtView.setText(new String(bedtDate));
                    siteView.setText(new String(siteCode));
                    doctypeView.setText(new String(doctypeCode));
                    valueView.setText(new String(valueText));
                    dutyView.setText(new String(dutyText));
                    String statusObtained=new String(docStatusCode);
                    // Status "0" and "1" get short labels; any other value leaves the status view
                    // with its layout text.
                    if(statusObtained.equals("0"))
                    {
                        docStatusView.setText("Assd");
                    }
                    if(statusObtained.equals("1"))
                    {
                        docStatusView.setText("OOC");
                    }
                    // The doctype view shows the doctype, then a space, then doctype, status and
                    // suffix joined after trimming; for example doctype "BE", status "1" and
                    // suffix "X" give "BE BE1X".
                    String doctypeNew = new String(doctypeCode).trim() + statusObtained.trim() + new String(docSuffix).trim();
                    doctypeView.setText(doctypeView.getText()+" "+doctypeNew);
                    // Only the entity id bytes from the payload follow a fixed six-asterisk
                    // prefix.
                    entityIdView.setText("******"+new String(entityIdData));
                    disclaimerView.setText("Disclaimer : The above information is provided \"as-is\" at the time of generation of this document. Check ICEGATE Enquiry for the details of the latest version.");
                    // Checked to show the verified state, then made unclickable so the user cannot
                    // change it.
                    digitalVerifyCheckBox.setChecked(true);
                    digitalVerifyCheckBox.setClickable(false);
                    qrScanView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                }
                else{
                    // The failure path hides nothing else: the layout stays visible with its
                    // default field text and only the progress bar is removed.
                    directorView.setText("INVALID QR");
                    qrScanView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    digitalVerifyCheckBox.setChecked(false);
                    digitalVerifyCheckBox.setClickable(false);
                }

            }
            if(version==2){
                System.out.println("ïnside qrcode result version 2....");
                setContentView(R.layout.activity_qr_scan_result_v2);
                configureStatusBar();
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                directorView = findViewById(R.id.director);
                nameView = findViewById(R.id.name);
                benoView = findViewById(R.id.beno);
                bedtView = findViewById(R.id.bedt);
                siteView = findViewById(R.id.site);
                doctypeView = findViewById(R.id.doctype);
                valueView = findViewById(R.id.value);
                dutyView = findViewById(R.id.duty);
                docStatusView = findViewById(R.id.docstatus);
                entityIdView = findViewById(R.id.entityid);
                digitalVerifyCheckBox=findViewById(R.id.digitalvfy);
                totalPackagesView=findViewById(R.id.totpkg) ;
                disclaimerView=findViewById(R.id.disclaimer);

                qrScanView = findViewById(R.id.layout_qrscan);
                progressBar = findViewById(R.id.progressBar);
                txtErrorView = findViewById(R.id.txt_error);

                // Same order rule as version 1: verifyQrV2 fills the fields, so they are read only
                // inside this branch.
                if(verifyQrV2(barcodeValue)){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        directorView.setText(Html.fromHtml("<font color=black font-size=20% font-family=courier>VALID QR. </font><font color=red font-size=10% font-family=Helvetica><i>Use ICEGATE Enquiry to confirm if this is the latest one</i></font>", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        directorView.setText(Html.fromHtml("<font color=black font-size=20% font-family=courier>VALID QR. </font><font color=red font-size=10% font-family=verdana><i>Use ICEGATE Enquiry to confirm if this is the latest one</i></font>"));
                    }
                    nameView.setText("ICETRAK QR SCAN");
                    benoView.setText(new String(benoNumber));
                    bedtView.setText(new String(bedtDate));
                    siteView.setText(new String(siteCode));
                    doctypeView.setText(new String(doctypeCode));
                    valueView.setText(new String(valueText));
                    dutyView.setText(new String(dutyText));
                    String statusObtained=new String(docStatusCode);
                    if(statusObtained.equals("0"))
                    {
                        docStatusView.setText("Assd");
                    }
                    if(statusObtained.equals("1"))
                    {
                        docStatusView.setText("OOC");
                    }
                    // The status is parsed again as a decimal number so the switch below can
                    // override the short label; for example "31" gives the "Gatepass-GrantLeave"
                    // label.
                    Integer documentStatusCode=Integer.valueOf(statusObtained.trim(), 10);
                    String doctypeNew = new String(doctypeCode).trim() + statusObtained.trim() + new String(docSuffix).trim();
                    doctypeView.setText(doctypeView.getText()+" "+doctypeNew);
                    // Codes 30 to 33 replace whatever label was set above; other codes keep it.
                    switch(documentStatusCode){
                        case 30:
                            docStatusView.setText("Gatepass-OOC");

                            break;
                        case 31:
                            docStatusView.setText("Gatepass-GrantLeave");
                            break;
                        case 32:
                            docStatusView.setText("Gatepass-Allowed for Shipment");
                            break;

                        case 33:
                            docStatusView.setText("Gatepass-Bond Transfer");
                            break;
                        default:
                            break;


                    }

                    // Total packages is optional in this layout, so the view keeps its layout text
                    // when the field was empty.
                    if (totalPackagesData != null) {
                        totalPackagesView.setText(new String(totalPackagesData));
                    }
                    entityIdView.setText("******"+new String(entityIdData));
                    digitalVerifyCheckBox.setChecked(true);
                    digitalVerifyCheckBox.setClickable(false);
                    disclaimerView.setText("Disclaimer : The above information is provided \"as-is\" at the time of generation of this document. Check ICEGATE Enquiry for the details of the latest version.");
                    qrScanView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                else{
                    directorView.setText("INVALID QR");
                    qrScanView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    digitalVerifyCheckBox.setChecked(false);
                    digitalVerifyCheckBox.setClickable(false);

                }

            }
            // Export QR code
            if(version==3){
                System.out.println("ïnside qrcode result version 3....");
                setContentView(R.layout.activity_exportqrscanresultactivity);
                configureStatusBar();
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                directorView = findViewById(R.id.director);
                nameView = findViewById(R.id.name);
                benoView = findViewById(R.id.beno);
                bedtView = findViewById(R.id.bedt);
                siteView = findViewById(R.id.site);
                doctypeView = findViewById(R.id.doctype);
                fobValueView = findViewById(R.id.fob_value);
                dbkValueView=findViewById(R.id.dbk_val);
                docStatusView = findViewById(R.id.docstatus);
                entityIdView = findViewById(R.id.entityid);
                digitalVerifyCheckBox=findViewById(R.id.digitalvfy);
                totalPackagesView=findViewById(R.id.totpkg) ;
                disclaimerView=findViewById(R.id.disclaimer);

                qrScanView = findViewById(R.id.layout_qrscan);
                progressBar = findViewById(R.id.progressBar);
                txtErrorView = findViewById(R.id.txt_error);
                // verifyExportQr fills the V3 fields, which this branch reads instead of the
                // import fields.
                if( verifyExportQr(barcodeValue)){

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        directorView.setText(Html.fromHtml("<font color=black font-size=20% font-family=courier>VALID QR. </font><font color=red font-size=10% font-family=Helvetica><i>Use ICEGATE Enquiry to confirm if this is the latest one</i></font>", Html.FROM_HTML_MODE_LEGACY));
                    } else {
                        directorView.setText(Html.fromHtml("<font color=black font-size=20% font-family=courier>VALID QR. </font><font color=red font-size=10% font-family=verdana><i>Use ICEGATE Enquiry to confirm if this is the latest one</i></font>"));
                    }
                    nameView.setText("ICETRAK QR SCAN");
                    benoView.setText(new String(benoV3));
                    bedtView.setText(new String(bedtV3));
                    siteView.setText(new String(siteV3));
                    doctypeView.setText(new String(doctypeV3));
                    fobValueView.setText(new String (fobValueData));
                   dbkValueView.setText(new String(dbkValueData));
                  String statusObtained=new String(statusCodeV3);
                    // Export status codes are matched only by the switch below: 21, 22 and 35 get
                    // labels and any other code leaves the layout text.
                    Integer documentStatusCode=Integer.valueOf(statusObtained.trim(), 10);
                    String doctypeNew = new String(doctypeV3).trim() + statusObtained.trim() + new String(docSuffixV3).trim();
                    doctypeView.setText(doctypeView.getText()+" "+doctypeNew);
                    switch(documentStatusCode){
                        case 21:
                            docStatusView.setText("Assd");

                            break;
                        case 22:
                            docStatusView.setText("Leo");
                               break;
                        case 35:
                            docStatusView.setText("Gatepass-Allowed for Movement");
                            break;

                     default:
                            break;


                    }
                    // Total packages is optional here too; totalPackagesV3 stays null when its
                    // field was empty.
                    if (totalPackagesV3 != null) {
                        totalPackagesView.setText(new String(totalPackagesV3));
                    }
                    entityIdView.setText("******"+new String(entityIdV3));
                    digitalVerifyCheckBox.setChecked(true);
                    digitalVerifyCheckBox.setClickable(false);
                    disclaimerView.setText("Disclaimer : The above information is provided \"as-is\" at the time of generation of this document. Check ICEGATE Enquiry for the details of the latest version.");
                    qrScanView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);

                }
else{
                    directorView.setText("INVALID QR");
                    qrScanView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    digitalVerifyCheckBox.setChecked(false);
                    digitalVerifyCheckBox.setClickable(false);

                }
            }


        }
        // Runs after the version branches, so a null extra, which skipped parsing, ends the
        // activity here; an empty string has already been rejected by detectVersion and also
        // reaches this toast.
        if (TextUtils.isEmpty(barcodeValue)) {
            Toast.makeText(getApplicationContext(), "Barcode is empty!",
                    Toast.LENGTH_LONG).show();
            finish();
        }

    }
    /**
     * Handles only the up arrow enabled in onCreate; every item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}

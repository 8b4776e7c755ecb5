/*
 * Shows the details carried by a scanned container QR code, but only after checking its digital
 * signature. onCreate takes the decimal barcode string from the launching intent, and detectQrType
 * turns it into bytes and classifies it as import (1) or export (2) from its fields, which are
 * separated by the byte 0x1b. The matching parse method then splits the bytes into fields held in
 * instance arrays. It verifies the signature over the leading part of the payload with a
 * certificate bundled as a raw resource, and returns the shared verified flag. onCreate reads
 * those arrays into the views of the chosen layout only after a true result, so the parse method
 * must always run before any field is displayed.
 */
package com.ralvizo.ices.icesapp;

import android.app.Activity;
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

/**
 * Activity that owns the whole scan-to-display flow. Every parsed field is kept in instance
 * arrays, so the parse methods and the display code in onCreate share results through fields
 * rather than return values.
 */
public class ContainerQrScanResultActivity extends AppCompatActivity
{
    /**
     * The views below are bound with findViewById in onCreate only after a layout has been chosen.
     * They stay null when the QR type is not recognised, so no code may touch them on that path.
     */
    private TextView directorView;
    private TextView nameView;
    private TextView beNoView;
    private TextView beDateView;
    private TextView siteView;
    private TextView docTypeView;
    private TextView igmReturnView;
    private TextView igmDateView;
    private TextView mawbNoView;
    private TextView hawbNoView;
    private TextView contNoView;
    private TextView modeView;
    private TextView equipTypeView;
    private TextView sealNoView;
    private TextView entityIdView;
    private TextView disclaimerView;
    private TextView errorView;
    /**
     * Ticked and made non-clickable when the signature checks out, and unticked and non-clickable
     * otherwise, so the box only reports the outcome and the user cannot change it.
     */
    CheckBox digitalVerifyBox;
    /**
     * Made visible, with the progress bar hidden, in both the valid and the invalid branch, so the
     * result area always replaces the spinner once parsing ends.
     */
    private QrScanView qrScanLayout;
    private ProgressBar progressBar;
    /**
     * Outcome of the last signature check. Both parse methods assign it only when verifySignature
     * returns and then return it, so any exception along the way leaves it at its previous value,
     * which is false for a fresh activity.
     */
    boolean verified=false;
    /**
     * Field 1 of either payload. The export arrays that follow hold fields 2 to 22 of an export
     * payload, in order. Fields 1 to 6 and 22 are always allocated once their separator is
     * reached, even when empty. Fields 7 to 21 are allocated only when non-empty and otherwise
     * stay null, which is why onCreate null-checks them before display.
     */
    byte[] formatCodeBytes;
    byte[] docTypeExportBytes;
    byte[] docTypeSuffixExportBytes;
    byte[] siteExportBytes;
    byte[] beNoExportBytes;
    byte[] beDateExportBytes;
    byte[] modeExportBytes;
    byte[] bondNoExportBytes;
    byte[] igmReturnExportBytes;
    byte[] igmDateExportBytes;
    byte[] mawbExportBytes;
    byte[] mawbExtraExportBytes;
    byte[] hawbExportBytes;
    byte[] hawbExtraExportBytes;
    byte[] equipLabelExportBytes;
    byte[] contLabelExportBytes;
    byte[] equipCodeExportBytes;
    byte[] contNoExportBytes;
    byte[] sealNoExportBytes;
    byte[] gatepassCodeExportBytes;
    /**
     * Field 21 of an export payload. It is stored like the other optional fields, only when
     * non-empty.
     */
    byte[] saltExportBytes;
    /**
     * Field 22 of an export payload. Its text is parsed as an integer that picks the certificate:
     * 1 or 2, and nothing is opened for any other value.
     */
    byte[] keyTypeExportBytes;
    /**
     * Shared by both parse methods. It is sized when the 22nd separator is reached to hold every
     * byte after it, and then filled from the raw payload, not from the stripped buffer, so any
     * 0x1b bytes inside the signature are kept.
     */
    byte[] signatureBytes;
    /**
     * Decimal string from the intent extra "barcodeval". It is null when the extra is absent, and
     * the final check in onCreate then closes the activity.
     */
    String barcodeValue;
    /**
     * Container number text. It is set in either branch only when its field was present.
     */
    String contNoText;
//import-bytes
    byte[] docTypePrefixBytes;
    /**
     * Import-layout fields, filled by parseImportQr for fields 2 to 22, with field 21 going to
     * reservedBytes. Fields 2 to 11 are always allocated when their separator is reached. Fields
     * 12 to 21 are allocated only when non-empty and otherwise stay null.
     */
    byte[] docTypeSuffixBytes;
    byte[] siteBytes;
    byte[] beNoBytes;
    byte[] beDateBytes;
    byte[] modeBytes;
    byte[] bondNoBytes;
    byte[] igmReturnBytes;
    byte[] igmDateBytes;
    byte[] mawbBytes;
    byte[] mawbExtraBytes;
    byte[] hawbBytes;
    byte[] hawbExtraBytes;
    byte[] equipLabelBytes;
    byte[] contLabelBytes;
    byte[] equipCodeBytes;
    byte[] contNoBytes;
    byte[] sealNoBytes;
    byte[] gatepassCodeBytes;
    byte[] reservedBytes;
    byte[] keyTypeBytes;


    /**
     * Checks an RSA signature that covers a SHA-256 digest rather than the raw data. The stream is
     * hashed with SHA-256 and the resulting 32 bytes are what the SHA1withRSA verifier receives,
     * so a valid signature is one made with SHA1withRSA over that digest. The signature arrives as
     * Base64 text produced by encodeToString in the parse methods, so decoding it restores the
     * same bytes. The stream is closed here once hashing completes.
     */
    private static boolean verifySignature(String signedEncodedData, PublicKey key,InputStream  fileInput) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {

        Signature signature = Signature.getInstance("SHA1withRSA");
        // One-byte buffer. For a non-empty array, read returns 1 for each byte and -1 at the end,
        // so the loop hashes exactly one fresh byte per pass and update never sees stale data.
        byte[] buffer = { 0 };

        byte[] signedEncoded1 = Base64.decode(signedEncodedData, Base64.DEFAULT);
        // These prints go to standard output, which Android routes to the system log, including
        // the key and the encoded signature.
        System.out.println("Signed Data is:" + signedEncodedData);
        System.out.println("InputStream is:" + fileInput);
        System.out.println("key is:"+key);
        MessageDigest md1 = MessageDigest.getInstance("SHA-256");
        // initVerify must come before any update. A key that does not fit the algorithm throws
        // InvalidKeyException, which the caller's catch absorbs.
        signature.initVerify(key);

        while (fileInput.read(buffer)!= -1){
            md1.update(buffer);
        }

        // digest() completes and resets md1. Its 32-byte result is the only message passed to the
        // signature engine.
        byte[] digest = md1.digest();
        signature.update(digest);
        fileInput.close();
        // Returns false on a mismatch. A malformed signature can instead throw SignatureException,
        // which reaches the parse method's catch and leaves verified unchanged.
        return signature.verify(signedEncoded1);
    }
    /**
     * Sets or clears the given bits in the window's layout-parameter flags, then writes the
     * parameters back with setAttributes so the window applies the change. For example, on=false
     * clears the translucent-status bit and leaves every other flag as it was.
     */
    private void setWindowFlag(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        }
        else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);

    }
    /**
     * Lets the content draw under the status bar, with steps that depend on the API level. On
     * levels 19 and 20 the status bar is made translucent. From level 19 on, the decor view gets
     * LAYOUT_STABLE and LAYOUT_FULLSCREEN. From level 21 on, the translucent flag is cleared again
     * and the bar is coloured transparent.
     */
    private void applySystemUiFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            this.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
        // The translucent flag must be cleared here, because setStatusBarColor takes no effect
        // while FLAG_TRANSLUCENT_STATUS is set. That method also exists only from this level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setWindowFlag(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }
    /**
     * Classifies a decimal QR string as import (1), export (2) or unrecognised (0) from its first,
     * second and 22nd fields. For 0 it shows a toast and calls onBackPressed itself, so onCreate
     * only has to act on 1 and 2.
     */
    int detectQrType(String barcodeString){
        int applicationType=0;
        String apptype[];
        try
        {
            //converting the string value of the scanned icegate QR in to biginteger format
            BigInteger big = new BigInteger(barcodeString);
            //converting the above big integer value to byte array
            byte[] myData = big.toByteArray();
            System.out.println("after converting barcode into bytearray");
            //copying the above bytes into another byte array of the same length
            byte[] localByteArray = new byte[myData.length];
            int j = 0;
            for (byte b : myData) {
                if (j < myData.length) {
                    localByteArray[j] = b;
                    j++;
                }
            }
            // The bytes are decoded with the platform charset. The bytes after the 22nd field are
            // the binary signature and may decode to anything, but only indexes 0, 1 and 21 are
            // read below.
            String applicationFormatType=new String(localByteArray);
            // Splitting on the 0x1b character gives one string per field. For a payload such as
            // "21", sep, "BE", sep, and so on, apptype[0] is "21", apptype[1] is "BE", and
            // apptype[21] is the 22nd field, the same one the parse methods later read as the key
            // type.
            apptype=applicationFormatType.split(Character.toString ((char) 0x1b));
        }
        catch(NumberFormatException e)
        {
            // A non-numeric barcode leaves the activity straight away. onBackPressed finishes it,
            // and the early return skips the second toast further down.
            Toast.makeText(this, "Invalid application format", Toast.LENGTH_LONG).show();
            System.out.println("NUMBER FORMAT EXCEPTION OCCURED");
            onBackPressed();
            return 0;
        }
        //the first field must be 21 and the 22nd field must be 1 or 2.
        //BE gives type 1, SB gives type 2.
        try {
            // "BE" maps to import and "SB" maps to export. Either one also needs the first field
            // to read 21 and the 22nd to read 1 or 2, the only key types that have a certificate.
            // Both inner branches of each block set the same value.
            if (apptype[1].equals("BE")) {
                if ((Integer.valueOf(apptype[0], 10) == 21) && (Integer.valueOf(apptype[21], 10) == 1)) {
                    applicationType=1;
                } else if ((Integer.valueOf(apptype[0], 10) == 21) && (Integer.valueOf(apptype[21], 10) == 2)) {
                    applicationType=1;
                }
            }
            if (apptype[1].equals("SB")) {
                if ((Integer.valueOf(apptype[0], 10) == 21) && (Integer.valueOf(apptype[21], 10) == 1)) {
                    applicationType=2;
                } else if ((Integer.valueOf(apptype[0], 10) == 21) && (Integer.valueOf(apptype[21], 10) == 2)) {
                    applicationType=2;
                }
            }
        }
        catch(NumberFormatException | ArrayIndexOutOfBoundsException e)
        {
            System.out.println("NUMBER FORMAT EXCEPTION OCCURED");
        }
        // Rejection path for everything that is neither a valid import nor a valid export. The
        // toast and onBackPressed close the activity before onCreate inflates any layout.
        if(applicationType==0){
            Toast.makeText(this, "Invalid application format", Toast.LENGTH_LONG).show();
            onBackPressed();
        }
        return applicationType;
    }
    /**
     * Splits an export payload into its 22 fields and verifies the signature over every byte up to
     * and including the 22nd separator, using the certificate chosen by field 22. Every exception
     * is caught and printed, so a false result covers a bad format, an unknown key type and a bad
     * signature alike.
     */
    boolean parseExportQr(String barcodeString) {
        try {
            System.out.println("INSIDE TESTQR EXPORT CONTAINER LATEST");
            //converting the string value of the scanned icegate QR in to biginteger format
            BigInteger big = new BigInteger(barcodeString);
            System.out.println("the big integer size...2s compliment bit length "+big.bitLength());
            System.out.println("the big integer size .2s compliment bit count"+big.bitCount());
            //converting the above big integer value to byte array
            byte[] myData = big.toByteArray();
            //copying the above bytes into another byte array of the same length
            byte[] localByteArray = new byte[myData.length];
            System.out.println("the length of byte array data is : "+myData.length);
            System.out.println("the byte array data in container"+new String(localByteArray));
            int j = 0;
            for (byte b : myData) {
                if (j < myData.length) {
                    localByteArray[j] = b;
                    j++;
                }

            }
            // Sized to the whole payload, so appending field bytes at n can never overflow, even
            // if no separator appears at all.
            byte[] stripedByteArray = new byte[localByteArray.length];
            // i counts payload bytes consumed, n is the length of the field being built in the
            // stripped buffer, m is the offset just past the last handled separator, and o is the
            // number of the field that the next separator closes.
            int i = 0,n=0,m=0;
            int o=1;
            // i advances at most once per byte, so the guard never fails. The loop always walks
            // the full payload, signature included.
            for (byte b : localByteArray) {
                if (i < localByteArray.length) {
                    // Non-separator bytes are appended to the current field. The stripped buffer
                    // is reused for each field, because n drops back to 0 after every separator.
                    if (b != 0x1b) {
                        stripedByteArray[n] = b;
                        n++;
                        i++;
                    }

                    // A separator closes field o. The first n stripped bytes are copied into that
                    // field's array, i counts the separator itself, m moves just past it, and n
                    // restarts.
                    if (b == 0x1b) {

                        //field no 1
                        if(o==1){
                            formatCodeBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,formatCodeBytes,0,formatCodeBytes.length);
                            i++;
                            m = i;
                            n=0;
                            System.out.println("fc1 values , start value"+new String(formatCodeBytes)+" "+m);

                        }

                        //field no 2
                        if(o==2){
                            docTypeExportBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,docTypeExportBytes,0,docTypeExportBytes.length);
                            i++;
                            m = i;
                            n=0;
                            System.out.println("fc1 values , start value"+new String(docTypeExportBytes)+" "+m);
                        }
                        //field no 3
                        if(o==3){
                            docTypeSuffixExportBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,docTypeSuffixExportBytes,0,docTypeSuffixExportBytes.length);
                            i++;
                            m = i;
                            n=0;
                            System.out.println("fc1 values,start value "+new String(docTypeSuffixExportBytes)+" "+m);

                        }
                        //field no 4
                        if(o==4){
                            siteExportBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,siteExportBytes,0,siteExportBytes.length);
                            i++;
                            m = i;
                            n=0;
                            System.out.println("fc1 values "+new String(siteExportBytes));
                        }
                        //field no 5
                        if(o==5){
                            beNoExportBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,beNoExportBytes,0,beNoExportBytes.length);
                            i++;
                            m = i;
                            n=0;
                            System.out.println("fc1 values "+new String(beNoExportBytes));

                        }
                        //field no 6
                        if(o==6){
                            beDateExportBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,beDateExportBytes,0,beDateExportBytes.length);
                            i++;
                            m = i;
                            n=0;
                            System.out.println("fc1 values "+new String(beDateExportBytes));
                        }
                        // field no 7
                        if(o==7){
                            // Optional fields 7 to 21 keep their array null when empty. Two
                            // adjacent separators give n = 0, so nothing is allocated, and
                            // onCreate's null checks then hide the field.
                            if(n>0){
                                modeExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,modeExportBytes,0,modeExportBytes.length);
                                System.out.println("fc1 values "+new String(modeExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;
                        }
                        // field no 8
                        if(o==8){
                            if(n>0){
                                bondNoExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,bondNoExportBytes,0,bondNoExportBytes.length);
                                System.out.println("fc1 values "+new String(bondNoExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;
                        }
                        //field no 9
                        if(o==9){
                            if(n>0){
                                igmReturnExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,igmReturnExportBytes,0,igmReturnExportBytes.length);
                                System.out.println("fc1 values "+new String(igmReturnExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 10
                        if(o==10){
                            if(n>0){
                                igmDateExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,igmDateExportBytes,0,igmDateExportBytes.length);
                                System.out.println("fc1 values "+new String(igmDateExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 11
                        if(o==11){
                            if(n>0){
                                mawbExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,mawbExportBytes,0,mawbExportBytes.length);
                                System.out.println("fc1 values "+new String(mawbExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 12
                        if(o==12){
                            if(n>0){
                                mawbExtraExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,mawbExtraExportBytes,0,mawbExtraExportBytes.length);
                                System.out.println("fc1 values "+new String(mawbExtraExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 13
                        if(o==13){
                            if(n>0){
                                hawbExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,hawbExportBytes,0,hawbExportBytes.length);
                                System.out.println("fc1 values "+new String(hawbExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 14
                        if(o==14){
                            if(n>0){
                                hawbExtraExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,hawbExtraExportBytes,0,hawbExtraExportBytes.length);
                                System.out.println("fc1 values "+new String(hawbExtraExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 15
                        if(o==15){
                            if(n>0){
                                equipLabelExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,equipLabelExportBytes,0,equipLabelExportBytes.length);
                                System.out.println("fc1 values "+new String(equipLabelExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 16
                        if(o==16){
                            if(n>0){
                                contLabelExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,contLabelExportBytes,0,contLabelExportBytes.length);
                                System.out.println("fc1 values "+new String(contLabelExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 17
                        if(o==17){
                            if(n>0){
                                equipCodeExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,equipCodeExportBytes,0,equipCodeExportBytes.length);
                                System.out.println("fc1 values "+new String(equipCodeExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 18
                        if(o==18){
                            if(n>0){
                                contNoExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,contNoExportBytes,0,contNoExportBytes.length);
                                System.out.println("fc1 values "+new String(contNoExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 19
                        if(o==19){
                            if(n>0){
                                sealNoExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,sealNoExportBytes,0,sealNoExportBytes.length);
                                System.out.println("fc1 values "+new String(sealNoExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 20
                        if(o==20){
                            if(n>0){
                                gatepassCodeExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,gatepassCodeExportBytes,0,gatepassCodeExportBytes.length);
                                System.out.println("fc1 values ..cont hdr2"+new String(gatepassCodeExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 21
                        if(o==21){
                            if(n>0){
                                saltExportBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,saltExportBytes,0,saltExportBytes.length);
                                System.out.println("fc1 values ..cont salt "+new String(saltExportBytes));
                            }
                            i++;
                            m=i;
                            n=0;

                        }
                        //field no 22
                        if(o==22){
                            // The 22nd separator ends the signed part. m now marks where the
                            // signature starts, and its length is the payload length minus m. For
                            // a 300-byte payload whose 22nd separator is at index 99, m is 100 and
                            // the signature is 200 bytes.
                            keyTypeExportBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,keyTypeExportBytes,0,keyTypeExportBytes.length);
                            i++;
                            m = i;
                            n=0;
                            System.out.println("fc1 values "+new String(keyTypeExportBytes));
                            signatureBytes=new byte[stripedByteArray.length-m];
                        }

                        // o advances on every separator. Past field 22, separator bytes inside the
                        // signature match no branch and do not advance i, so m stays fixed at the
                        // end of the signed data.
                        o++;
                    }

                }
            }

            // The signed data is the raw payload prefix, including all 22 separators, not the
            // stripped field text.
            byte[] dataByteArray=new byte[m];
            System.arraycopy(localByteArray,0,dataByteArray,0,dataByteArray.length);
            // With fewer than 22 separators, signatureBytes has not been sized here, so for a
            // fresh activity it is null. The copy then throws, the catch below handles it, and
            // verified stays false.
            System.arraycopy(localByteArray,m,signatureBytes,0,signatureBytes.length);

            // Field 22 is parsed as a decimal key type. Text that is not a number throws and is
            // caught, which leaves verification unperformed.
            Integer keyType=Integer.parseInt(new String(keyTypeExportBytes));
            CertificateFactory cf =null;
            InputStream fileInputDsc=null,fileInputIcetrak=null,fileInputF;
            // Key type 1 opens raw resource dscer and key type 2 opens raw resource b. Any other
            // value opens neither, so fileInputF ends up null and the certificate step fails
            // inside the try.
            if(keyType==1) {
                fileInputDsc = getApplicationContext().getResources().openRawResource(R.raw.dscer);
            }
            if(keyType==2) {
                fileInputIcetrak = getApplicationContext().getResources().openRawResource(R.raw.b);
            }

            fileInputF=(fileInputDsc!=null?fileInputDsc:fileInputIcetrak);
            cf = CertificateFactory.getInstance("X.509");

            // Reads a single X.509 certificate from the chosen resource. Only its public key is
            // used, to check the payload's signature.
            X509Certificate certificate = (X509Certificate) cf.generateCertificate(fileInputF);

            PublicKey publicKey = certificate.getPublicKey();
            InputStream fileInputStr = new ByteArrayInputStream(dataByteArray);
            // The signature bytes are turned into Base64 text only because verifySignature takes a
            // String, and it decodes the text straight back into the same bytes.
            String signature2= Base64.encodeToString(signatureBytes, Base64.DEFAULT);
            verified = verifySignature(signature2, publicKey, fileInputStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return verified;
    }
    /**
     * Import counterpart of parseExportQr, using the same separator walk and signature split. The
     * differences are that field 21 lands in reservedBytes, fields 2 to 11 are always allocated,
     * and only fields 12 to 21 are skipped when empty. After a true result, onCreate relies on
     * fields 2 to 11 being non-null.
     */
    boolean parseImportQr(String barcodeString)
    {
        try
        {
            System.out.println("INSIDE TESTQR CONTAINER LATEST");
            //converting the string value of the scanned qr in to biginteger format
            BigInteger big = new BigInteger(barcodeString);
            //converting the above big integer value to byte array
            byte[] myData = big.toByteArray();
            //copying the above bytes into another byte array of the same length
            byte[] localByteArray=new byte[myData.length];
            int j=0;
            for (byte b : myData)
            {
                if(j<localByteArray.length) {
                    localByteArray[j]=b;
                    j++;
                }
            }
            // Same scheme as the export parser. The buffer is as long as the payload, and i, n, m
            // and o keep the same meaning: bytes consumed, current field length, start of the
            // unread data, and the field number.
            byte[] stripedByteArray = new byte[localByteArray.length];
            int i=0,n=0,m=0;
            int o=1;
            for (byte b : localByteArray)
            {
                if(i<localByteArray.length){
                    if (b != 0x1b) {
                        stripedByteArray[n] = b;
                        n++;
                        i++;
                    }
                    // Each separator with o from 1 to 22 closes one field and moves m just past
                    // itself. Later separators belong to the signature and are ignored.
                    if(b==0x1b){
//field no 1
                        if(o==1)
                        {
                            formatCodeBytes=new byte[n];
                            i++;
                            m=i;
                            n=0;
                        }
//field no 2
                        if(o==2)
                        {
                            docTypePrefixBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,docTypePrefixBytes,0,docTypePrefixBytes.length);
                            i++;
                            m = i;
                            n=0;
                        }
//field no 3
                        if(o==3)
                        {
                            docTypeSuffixBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,docTypeSuffixBytes,0,docTypeSuffixBytes.length);
                            i++;
                            m = i;
                            n=0;
                        }
//field no 4
                        if(o==4)
                        {
                            siteBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,siteBytes,0,siteBytes.length);
                            i++;
                            m = i;
                            n=0;
                        }
//field no 5
                        if(o==5)
                        {
                            beNoBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,beNoBytes,0,beNoBytes.length);
                            i++;
                            m = i;
                            n=0;
                        }
//field no 6
                        if(o==6)
                        {
                            beDateBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,beDateBytes,0,beDateBytes.length);
                            i++;
                            m = i;
                            n=0;
                        }
//field no 7
                        if(o==7)
                        {
                            modeBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,modeBytes,0,modeBytes.length);
                            i++;
                            m = i;
                            n=0;
                        }
//field no 8
                        if(o==8)
                        {
                            bondNoBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,bondNoBytes,0,bondNoBytes.length);
                            i++;
                            m=i;
                            n=0;
                        }
//field no 9
                        if(o==9)
                        {
                            igmReturnBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,igmReturnBytes,0,igmReturnBytes.length);
                            i++;
                            m=i;
                            n=0;
                        }
//field no 10
                        if(o==10)
                        {
                            igmDateBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,igmDateBytes,0,igmDateBytes.length);
                            i++;
                            m=i;
                            n=0;
                        }
//field no 11
                        if(o==11)
                        {
                            mawbBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,mawbBytes,0,mawbBytes.length);
                            i++;
                            m=i;
                            n=0;
                        }
//field no 12
                        if(o==12)
                        {
                            // From field 12 on, an empty field leaves its array null instead of
                            // allocating zero bytes, so display code must null-check these.
                            if(n>0){
                            mawbExtraBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,mawbExtraBytes,0,mawbExtraBytes.length);
                            }
                            i++;
                            m=i;
                            n=0;
                        }
//field no 13
                        if(o==13)
                        {
                            if(n>0) {
                                hawbBytes = new byte[n];
                                System.arraycopy(stripedByteArray, 0, hawbBytes, 0, hawbBytes.length);
                            }
                            i++;
                            m=i;
                            n=0;
                        }
//field no 14
                        if(o==14)
                        {
                            if(n>0) {
                                hawbExtraBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,hawbExtraBytes,0,hawbExtraBytes.length);
                            }

                            i++;
                            m=i;
                            n=0;
                        }
//field no 15
                        if(o==15)
                        {
                            if(n>0) {
                                equipLabelBytes = new byte[n];
                                System.arraycopy(stripedByteArray, 0, equipLabelBytes, 0, equipLabelBytes.length);
                            }

                            i++;
                            m=i;
                            n=0;
                        }
//field no 16
                        if(o==16)
                        {
                            if(n>0) {
                                contLabelBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,contLabelBytes,0,contLabelBytes.length);
                            }

                            i++;
                            m=i;
                            n=0;
                        }

//field no 17
                        if(o==17)
                        {
                            if(n>0){
                                equipCodeBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,equipCodeBytes,0,equipCodeBytes.length);
                            }
                            i++;
                            m=i;
                            n=0;
                        }
//field no 18
                        if(o==18)
                        {
                            if(n>0) {
                                contNoBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,contNoBytes,0,contNoBytes.length);
                            }

                            i++;
                            m=i;
                            n=0;
                        }
//field no 19
                        if(o==19)
                        {
                            if(n>0) {
                                sealNoBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,sealNoBytes,0,sealNoBytes.length);
                            }

                            i++;
                            m=i;
                            n=0;
                        }
//field no 20
                        if(o==20)
                        {
                            if(n>0) {
                                gatepassCodeBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,gatepassCodeBytes,0,gatepassCodeBytes.length);
                            }

                            i++;
                            m=i;
                            n=0;
                        }
//field no 21
                        if(o==21)
                        {
                            if(n>0) {
                                reservedBytes=new byte[n];
                                System.arraycopy(stripedByteArray,0,reservedBytes,0,reservedBytes.length);
                            }

                            i++;
                            m=i;
                            n=0;
                        }
//field no 22
                        if(o==22)
                        {
                            // Closing field 22 fixes m at the start of the signature and sizes
                            // signatureBytes to the remaining payload length.
                            keyTypeBytes=new byte[n];
                            System.arraycopy(stripedByteArray,0,keyTypeBytes,0,keyTypeBytes.length);
                            i++;
                            m = i;
                            n=0;
                            signatureBytes=new byte[stripedByteArray.length-m];
                        }
                        o++;
                    }
                }
            }
            // The signed prefix runs up to and including the 22nd separator. The signature is the
            // rest, copied from the raw payload so that any embedded 0x1b bytes stay intact.
            byte[] dataByteArray=new byte[m];
            System.arraycopy(localByteArray,0,dataByteArray,0,dataByteArray.length);
            System.arraycopy(localByteArray,m,signatureBytes,0,signatureBytes.length);
            // Field 22 chooses the certificate exactly as in the export parser: 1 for dscer, 2 for
            // b, and nothing for anything else.
            Integer keyType=Integer.parseInt(new String(keyTypeBytes));
            CertificateFactory cf =null;
            InputStream fileInputDsc=null,fileInputIcetrak=null,fileInputF=null;
            if(keyType==1) {
                fileInputDsc = getApplicationContext().getResources().openRawResource(R.raw.dscer);
            }
            if(keyType==2) {
                fileInputIcetrak = getApplicationContext().getResources().openRawResource(R.raw.b);
            }
            fileInputF=fileInputDsc!=null?fileInputDsc:fileInputIcetrak;
            cf = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) cf.generateCertificate(fileInputF);
            PublicKey publicKey = certificate.getPublicKey();
            InputStream fileInputStr = new ByteArrayInputStream(dataByteArray);
            String signature2= Base64.encodeToString(signatureBytes, Base64.DEFAULT);
            // verified is assigned only here. Any earlier exception skips this line and the method
            // returns the field's prior value.
            verified = verifySignature(signature2, publicKey, fileInputStr);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return verified;
    }

    /**
     * Reads the barcode, classifies it, inflates the import or export layout, then parses and
     * verifies. Verified payloads fill the views, and failures show INVALID QR with the box
     * unticked. Unrecognised types never inflate a layout, because detectQrType has already begun
     * closing the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        barcodeValue = getIntent().getStringExtra("barcodeval");
        int applicationType=0;
        // A missing extra skips classification altogether. The type stays 0 and the empty-barcode
        // check at the end finishes the activity.
        if(barcodeValue!=null) {
            applicationType=detectQrType(barcodeValue);
        }

        // Import payload. Layout and system bar setup come first, and the views are bound before
        // parseImportQr runs, because both outcomes write to them.
        if(applicationType==1) {
            //qr type - import
            setContentView(R.layout.activity_container_qr_scan_result);
            applySystemUiFlags();
            // Shows the up arrow in the action bar. Tapping it reaches onOptionsItemSelected as
            // android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            directorView=findViewById(R.id.director);
            nameView=findViewById(R.id.name);
            beNoView=findViewById(R.id.beno);
            beDateView=findViewById(R.id.bedt);
            siteView=findViewById(R.id.site);
            docTypeView=findViewById(R.id.doctype);
            igmReturnView=findViewById(R.id.igmrtn);
            igmDateView=findViewById(R.id.igmdt);
            mawbNoView=findViewById(R.id.mawb_no);
            hawbNoView=findViewById(R.id.hawb_no);
            contNoView=findViewById(R.id.contno);
            modeView =findViewById(R.id.mode);
            equipTypeView=findViewById(R.id.equiptype);
            sealNoView=findViewById(R.id.sealno);
            entityIdView=findViewById(R.id.entityid);
            digitalVerifyBox=findViewById(R.id.digitalvfy);
            disclaimerView=findViewById(R.id.disclaimer);
            qrScanLayout=findViewById(R.id.layout_qrscan);
            progressBar=findViewById(R.id.progressBar);
            errorView=findViewById(R.id.txt_error);


            // Field arrays are read only inside this branch, after parsing and verification have
            // both succeeded.
            if(parseImportQr(barcodeValue)){
                // The flagged form of Html.fromHtml exists from API 24 on. Older devices use the
                // one-argument form, with a different font family in the markup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    directorView.setText(Html.fromHtml("<font color=black font-size=20% font-family=courier>VALID QR. </font><font color=red font-size=10% font-family=Helvetica><i>Use ICEGATE Enquiry to confirm if this is the latest one</i></font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    directorView.setText(Html.fromHtml("<font color=black font-size=20% font-family=courier>VALID QR. </font><font color=red font-size=10% font-family=verdana><i>Use ICEGATE Enquiry to confirm if this is the latest one</i></font>"));}
                nameView.setText("ICETRAK QR SCAN");
                beNoView.setText(new String(beNoBytes));
                beDateView.setText(new String(beDateBytes));
                siteView.setText(new String(siteBytes));
                // Shows the plain document-type prefix first. The gatepass switch below replaces
                // it for codes 30 to 33.
                docTypeView.setText(new String(docTypePrefixBytes));
                igmReturnView.setText(new String(igmReturnBytes));
                igmDateView.setText(new String(igmDateBytes));
                mawbNoView.setText(new String(mawbBytes));

                // An optional MAWB suffix is appended after a space. When it is absent, the view
                // keeps the base number alone.
                if(mawbExtraBytes!=null){
                    String mawbExtraString=new String(mawbExtraBytes);
                    mawbNoView.setText(mawbNoView.getText()+ " " +mawbExtraString);
                }
                if(hawbBytes!=null){
                    String hawbString1=new String(hawbBytes);
                    hawbNoView.setText(hawbString1);

                } if(hawbExtraBytes!=null){
                    String hawbString2=new String(hawbExtraBytes);
                    hawbNoView.setText(hawbNoView.getText()+ " " +hawbString2);

                }
                if(contNoBytes!=null){
                    contNoText=new String(contNoBytes);
                    if(contNoText!=null){
                        contNoView.setText(contNoText);
                    }
                }
                // Fields 20 and 17 are stored only when non-empty but are read here without a null
                // check, so a verified import payload is expected to carry both.
                String gatepassCode=new String(gatepassCodeBytes);
                String docType=new String(docTypePrefixBytes).trim();
                String docType2=new String(docTypeSuffixBytes).trim();
                // The gatepass label joins the trimmed prefix, code and suffix. With prefix "A",
                // code " 30" and suffix "B", it reads "A30B".
                String gatepass=docType+gatepassCode.trim()+docType2;

                // The code must be decimal text, because any other text throws here. Codes other
                // than 30 to 33 leave the prefix shown earlier in place.
                switch (Integer.valueOf(gatepassCode.trim(),10))  {
                    case 30 :
                        docTypeView.setText("Gatepass-OOC " +gatepass);
                        break;
                    case 31 :
                        docTypeView.setText("Gatepass-GrantLeave " +gatepass);
                        break;
                    case 32 :
                        docTypeView.setText("Gatepass-Allowed for Shipment " +gatepass);
                        break;
                    case 33 :
                        docTypeView.setText("Gatepass-Bond Transfer " +gatepass);
                        break;
                }


                String equipTypeString=new String(equipCodeBytes);
                // Trimmed equipment code: "P" shows Packaged and "CN" shows Containerised. Any
                // other value leaves the view's layout default.
                switch (equipTypeString.trim()){
                    case "P":
                        equipTypeView.setText("Packaged");
                        break;
                    case "CN":
                        equipTypeView.setText("Containerised");
                        break;
                }
                if(modeBytes!=null){
                    String modeString1=new String(modeBytes);
                    modeView.setText(modeString1);
                }
                if(sealNoBytes!=null){
                    String sealNoText=new String(sealNoBytes);
                    sealNoView.setText(sealNoText);
                }

                // The box confirms the signature result and is locked, so the user cannot toggle
                // it.
                digitalVerifyBox.setChecked(true);
                digitalVerifyBox.setClickable(false);
                disclaimerView.setText("Disclaimer : The above information is provided \"as-is\" at the time of generation of this document. Check ICEGATE Enquiry for the details of the latest version.");

                qrScanLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            else{
                // Invalid signature or format. No field is displayed, only the INVALID QR notice
                // and an unticked, locked box.
                directorView.setText("INVALID QR");
                qrScanLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                digitalVerifyBox.setChecked(false);
                digitalVerifyBox.setClickable(false);
            }
        }
        // Export payload. Same setup as the import branch, but with the export layout and
        // parseExportQr.
        if(applicationType==2) {
//qr type - export
            setContentView(R.layout.activity_container_qr_scan_result_export);
            applySystemUiFlags();
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            directorView=findViewById(R.id.director);
            nameView=findViewById(R.id.name);
            beNoView=findViewById(R.id.beno);
            beDateView=findViewById(R.id.bedt);
            siteView=findViewById(R.id.site);
            docTypeView=findViewById(R.id.doctype);
            igmReturnView=findViewById(R.id.igmrtn);
            igmDateView=findViewById(R.id.igmdt);
            mawbNoView=findViewById(R.id.mawb_no);
            hawbNoView=findViewById(R.id.hawb_no);
            contNoView=findViewById(R.id.contno);
            modeView =findViewById(R.id.mode);
            equipTypeView=findViewById(R.id.equiptype);
            sealNoView=findViewById(R.id.sealno);
            entityIdView=findViewById(R.id.entityid);
            digitalVerifyBox=findViewById(R.id.digitalvfy);
            disclaimerView=findViewById(R.id.disclaimer);
            qrScanLayout=findViewById(R.id.layout_qrscan);
            progressBar=findViewById(R.id.progressBar);
            errorView=findViewById(R.id.txt_error);
            if(parseExportQr(barcodeValue))
            {
                directorView.setText("VALID QR. Use ICEGATE Enquiry to confirm if this is the latest one");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    directorView.setText(Html.fromHtml("<font color=black font-size=20% font-family=courier>VALID QR. </font><font color=red font-size=10% font-family=Helvetica><i>Use ICEGATE Enquiry to confirm if this is the latest one</i></font>", Html.FROM_HTML_MODE_LEGACY));
                } else {
                    directorView.setText(Html.fromHtml("<font color=black font-size=20% font-family=courier>VALID QR. </font><font color=red font-size=10% font-family=verdana><i>Use ICEGATE Enquiry to confirm if this is the latest one</i></font>"));}
                nameView.setText("ICETRAK QR SCAN");
                // Fields 5, 6, 4 and 2 are always allocated in an export payload, so they are
                // shown without null checks.
                beNoView.setText(new String(beNoExportBytes));
                beDateView.setText(new String(beDateExportBytes));
                siteView.setText(new String(siteExportBytes));
                docTypeView.setText(new String(docTypeExportBytes));

                // The IGM return and date are optional in an export payload, so a null array
                // leaves the view unchanged.
                if(igmReturnExportBytes!=null){
                    String igmRtnNo=new String(igmReturnExportBytes);
                    igmReturnView.setText(igmRtnNo);
                }
                if(igmDateExportBytes!=null){
                    String igmDtString=new String(igmDateExportBytes);
                    igmDateView.setText(igmDtString);
                }
                if(mawbExportBytes!=null){
                    String mawbNo=new String(mawbExportBytes);
                    mawbNoView.setText(mawbNo);
                }
                if(mawbExtraExportBytes!=null){
                    String mawbExtraString=new String(mawbExtraExportBytes);
                    mawbNoView.setText(mawbNoView.getText()+ " " +mawbExtraString);
                }
                if(hawbExportBytes!=null){
                    String hawbString=new String(hawbExportBytes);
                    hawbNoView.setText(hawbString);
                }
                if(hawbExtraExportBytes!=null){
                    String hawbExtraString=new String(hawbExtraExportBytes);
                    hawbNoView.setText(hawbNoView.getText()+ " " +hawbExtraString);
                }
                if(contNoExportBytes!=null) {
                    contNoText=new String(contNoExportBytes);
                    if(contNoText!=null){
                        contNoView.setText(contNoText);
                    }
                }
                // Builds the export gatepass label the same way as the import one, from the
                // trimmed prefix, code and suffix.
                String gatepassCode=new String(gatepassCodeExportBytes);
                String docType=new String(docTypeExportBytes).trim();
                String docType2=new String(docTypeSuffixExportBytes).trim();
                String gatepass=docType+gatepassCode.trim()+docType2;

                // Only code 35 relabels the document type. Every other numeric code keeps the
                // plain prefix, and non-numeric text throws.
                switch (Integer.valueOf(gatepassCode.trim(),10))
                {

                    case 35 :
                        docTypeView.setText("Gatepass-Allowed for Movement"+" "+gatepass);
                        break;
                }
                // Same equipment code mapping as the import branch, read from field 17 of the
                // export payload.
                String equipTypeString=new String(equipCodeExportBytes);
                switch (equipTypeString.trim()){
                    case "P":
                        equipTypeView.setText("Packaged");
                        break;
                    case "CN":
                        equipTypeView.setText("Containerised");
                        break;
                }
                if(modeExportBytes!=null){
                    String modeString1=new String(modeExportBytes);
                    modeView.setText(modeString1);
                }
                if(sealNoExportBytes!=null){
                    String sealNoText=new String(sealNoExportBytes);
                    sealNoView.setText(sealNoText);
                }
                digitalVerifyBox.setChecked(true);
                digitalVerifyBox.setClickable(false);
                disclaimerView.setText("Disclaimer : The above information is provided \"as-is\" at the time of generation of this document. Check ICEGATE Enquiry for the details of the latest version.");

                qrScanLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
            else {
                directorView.setText("INVALID QR");
                qrScanLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                digitalVerifyBox.setChecked(false);
                digitalVerifyBox.setClickable(false);
            }
        }
        // Runs after either branch. A null or empty barcode shows a toast and finishes the
        // activity. For an empty string, detectQrType has already hit NumberFormatException, so
        // both its toast and this one appear.
        if (TextUtils.isEmpty(barcodeValue)){
            Toast.makeText(getApplicationContext(),"Barcode is empty!",Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * The action-bar up arrow arrives as android.R.id.home and finishes this activity. The item is
     * still passed to super, whose result is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}

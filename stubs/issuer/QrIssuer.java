// Stand-in for the issuer of real QR values, which can't be had here: it signs with the private keys beside it,
// whose certificates the app ships as res/raw/dscer.cer (key 1) and res/raw/b.cer (key 2).
// Usage, from the project's root: java stubs/issuer/QrIssuer.java KEY FIELD...
package issuer;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class QrIssuer {
    private static final byte ESC = 0x1b;

    // Each field's ASCII bytes followed by ESC, then the SHA1withRSA signature over the SHA-256 digest of those
    // bytes, all read as one positive number and written in decimal.
    public static String issue(int key, String... fields) throws Exception {
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        for (String field : fields) {
            value.write(field.getBytes(StandardCharsets.US_ASCII));
            value.write(ESC);
        }
        byte[] pkcs8 = Files.readAllBytes(Paths.get("stubs", "issuer", "key" + key + ".pk8"));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pkcs8)));
        signature.update(MessageDigest.getInstance("SHA-256").digest(value.toByteArray()));
        value.write(signature.sign());
        return new BigInteger(1, value.toByteArray()).toString();
    }

    public static void main(String[] args) throws Exception {
        String[] fields = new String[args.length - 1];
        System.arraycopy(args, 1, fields, 0, fields.length);
        System.out.println(issue(Integer.parseInt(args[0]), fields));
    }
}

package one.widebox.smartimemo.encoding;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time code (RFC 6238: HMAC-SHA1, 30-second steps, 6 digits) from the user's
 * base32 secret (RFC 4648 alphabet, upper case, no padding), as shown in the user's own QR code.
 */
public class Totp {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    /**
     * The code of the 30-second step that holds the time, zero-padded to 6 digits.
     */
    public static String code(String base32Secret, long timeMillis) {
        // The step number, big-endian in 8 bytes as RFC 6238 asks: for example, 90,000 ms is step
        // 3, and so is 119,999 ms.
        byte[] counter = ByteBuffer.allocate(8).putLong(timeMillis / 30000).array();
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(decodeBase32(base32Secret), "HmacSHA1"));
            hash = mac.doFinal(counter);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        // Dynamic truncation: the low 4 bits of the last byte choose where 31 bits are read.
        int offset = hash[hash.length - 1] & 0xf;
        // The top byte is masked with 0x7f so the value is never negative before the modulo. The
        // offset is at most 15 and a SHA-1 hash is 20 bytes, so offset + 3 stays in range.
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        // %06d keeps leading zeros, so 42 becomes "000042". Locale.ROOT keeps the digits ASCII.
        return String.format(Locale.ROOT, "%06d", binary % 1000000);
    }

    /**
     * Takes 5 bits per character and writes a byte whenever 8 have gathered; fewer than 8 bits
     * left at the end are dropped. For example, 16 characters give 80 bits, which is 10 bytes.
     */
    private static byte[] decodeBase32(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < text.length(); i++) {
            buffer = (buffer << 5) | ALPHABET.indexOf(text.charAt(i));
            bits += 5;
            if (bits >= 8) {
                bits -= 8;
                out.write(buffer >> bits);
                // Keeps only the bits not yet written, so buffer holds at most 12 bits and cannot
                // overflow.
                buffer &= (1 << bits) - 1;
            }
        }
        return out.toByteArray();
    }
}

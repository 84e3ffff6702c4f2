package one.widebox.smartimemo;

import org.junit.Test;

import one.widebox.smartimemo.encoding.Totp;

import static org.junit.Assert.assertEquals;

/** The own QR code's one-time code: RFC 6238's SHA-1 test vectors, cut to 6 digits. */
public class TotpTest {
    /** Base32 of the RFC's ASCII secret "12345678901234567890". */
    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";

    @Test
    public void codesMatchTheRfcVectors() {
        // Times are in milliseconds: 59_000 is 59 s, time step 59 / 30 = 1.
        assertEquals("287082", Totp.code(SECRET, 59_000L));
        assertEquals("081804", Totp.code(SECRET, 1_111_111_109_000L));
        assertEquals("050471", Totp.code(SECRET, 1_111_111_111_000L));
        // Leading zeros stay in the string, so every code has six characters.
        assertEquals("005924", Totp.code(SECRET, 1_234_567_890_000L));
        assertEquals("279037", Totp.code(SECRET, 2_000_000_000_000L));
        assertEquals("353130", Totp.code(SECRET, 20_000_000_000_000L));
    }
}

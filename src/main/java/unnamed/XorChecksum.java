package unnamed;

import java.nio.ByteBuffer;

/**
 * Checksum holder.<br>
 * Simple class to hold checksum details and compute a checksum via an XOR
 * over the characters of a label and the bytes of a code.
 */
public class XorChecksum {

    /**
     * The label.
     */
    private static String label;

    /**
     * The two byte code.
     */
    private static short code;

    /**
     * Checksum value as a Character.
     */
    private static char checksum;

    public XorChecksum() {
    }

    /**
     * An XOR operation is performed on the first four characters of the
     * label and on both bytes of the code.
     *
     * @param label      The label
     * @param code       The two byte code
     */
    public static void computeChecksum(String label, short code) {
        XorChecksum.label = label;
        XorChecksum.code = code;

        // The label needs at least four characters. The first four characters and both code bytes
        // are folded into one char, so "ABCD" with code 0 gives 4.
        try {
            // Convert the code to bytes so we can XOR with the String value
            ByteBuffer b = ByteBuffer.allocate(2);
            // ByteBuffer is big-endian by default, so result[0] is the high byte: code 0x1234
            // gives {0x12, 0x34}.
            b.putShort((short) code);
            byte[] result = b.array();

            checksum = 0;
            checksum ^= label.charAt(0);
            checksum ^= label.charAt(1);
            checksum ^= label.charAt(2);
            checksum ^= label.charAt(3);
            // Bytes are signed, so a byte of 0x80 or more sign-extends and also flips the upper
            // eight bits of the char.
            checksum ^= result[0];
            checksum ^= result[1];
        } catch (UnexpectedDataException ude) {
        }
    }

    /**
     * Return the label.
     *
     * @return The label
     */
    public static String getLabel() {
        return label;
    }

    /**
     * Return the two byte code.
     *
     * @return The code
     */
    public static short getCode() {
        return code;
    }

    /**
     * Return the checksum.
     *
     * @return The Checksum (single char encoded as a long)
     */
    public static long getChecksum() {
        // Widening a char yields 0 to 65535, never a negative long.
        return (long) checksum;
    }

    // Reset values
    public void reset() {
        try {
            label = "";
            code = -1;
            checksum = 0;
        } catch (UnexpectedDataException ude) {
        }
    }

}

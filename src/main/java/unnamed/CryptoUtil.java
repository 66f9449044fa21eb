/*
 * Reads and writes strings in a BudgetFile as a short or byte length followed by bytes, either
 * plain or passed through a running-key XOR cipher, and turns passwords into a printable form and
 * back. String encryption takes its key from XorChecksum.getChecksum(), while decryption takes the
 * checksum as an argument, so a round trip works only when the low byte of the global checksum
 * equals the checksum later passed to the readers. Passwords go through an XOR chain, a byte
 * interleave and an offset-43 nibble encoding, and decoding runs these steps in reverse. Console
 * output is gated by two static flags.
 */
package unnamed;

import java.io.IOException;

/**
 * Helpers for reading and writing encrypted strings and passwords in mmb files
 */
public class CryptoUtil
{
    /** console output switch */
    public static boolean logEnabled = true;
    /** console debug output switch */
    public static boolean debugEnabled = false;

    /**
     * decodePassword returns null, without decoding, when its input equals this string exactly.
     */
    private static final String sentinelKey = "12FED9806874ACE0948763500399883FD09C87D98E4590F9D87D98A765480AF1";
    private static int seedBase = 33;
    /**
     * Shift binds looser than minus, so (33 - 1) << 1 is 64, plus 1 gives 65; decodePassword
     * therefore accepts at most 64 encoded bytes, which hexToBytes turns into 32.
     */
    private static final int maxPasswordLength = (seedBase - 1 << 1) + 1;
    /**
     * Starting key and mask of the password XOR chain; encryptBytes and decryptBytes must use the
     * same pair or decoded passwords come out wrong.
     */
    private static final byte xorKey1 = 39;
    private static final byte xorKey2 = -62;


    /**
     * Read Encrypted value, length is a short
     *
     * @throws IOException
     */
    public static String readSecureString(BudgetFile stream, byte checksum) throws IOException
    {
        // The short read here is the byte count; decodeString then reads and decrypts that many
        // bytes with the given checksum.
        return decodeString(stream, stream.readMmbShort(), checksum, true);
    }

    /**
     * Write Encrypted value, length is a short
     *
     * @throws IOException
     */
    public static void writeSecureString(BudgetFile stream, String str) throws IOException
    {
        //make null string to empty
        if (str == null) str = "";

        // Capped at 0x7FFF, the largest value a signed 16-bit length can hold.
        int len = str.length();
        // 16 bits
        if (len > 0x7FFF) len = 0x7FFF;
        //write length of the string
        stream.writeMmbShort((short) len);

        //write the String into the file
        if (len > 0) stream.writeRaw(encryptStringBytes(len, str));
    }

    /**
     * encrypts the first len bytes of the string, keyed by the current checksum
     */
    private static byte[] encryptStringBytes(int len, String str)
    {
        // The key comes from the global checksum, not a parameter, so XorChecksum must already
        // hold the value the reader will later pass to decodeString; only its low byte matters
        // after the byte casts.
        long buf = XorChecksum.getChecksum();

        // Start key mirrors decodeString: checksum 0x10 and length 3 give 0x10 + 3 + 7 = 0x1A.
        byte currKey = (byte) (buf + len + 7);

        //write the string into an array of bytes
        byte[] byteArray = str.getBytes();

        for (int i = 0; i < len; i++)
        {
            byte tmp = byteArray[i];
            // Each cipher byte feeds back into the key through sum, so one wrong byte garbles
            // every later character.
            byteArray[i] ^= currKey;
            byte sum = (byte) (byteArray[i] + tmp);
            currKey = (byte) (currKey + (sum + i + buf));
            // A key of exactly 0xFF is replaced by buf + sum + i; decodeString applies the same
            // reset, keeping both sides in step.
            if ((currKey & 0xff) == 0xff) currKey = (byte) (buf + sum + i);
        }
        return byteArray;
    }


    /**
     * Short length followed by raw bytes with no decryption; the zero checksum is unused because
     * isEncrypted is false.
     */
    public static String readPlainString(BudgetFile stream) throws IOException
    {
        String str = decodeString(stream, stream.readMmbShort(), (byte) 0, false);
        return str;
    }

    public static void writePlainString(BudgetFile stream, String str) throws IOException
    {
        if (str == null) str = "";

        int len = str.length();
        // 16 bits
        if (len > 0x7FFF) len = 0x7FFF;
        //write length of the string
        stream.writeMmbShort((short) len);

        //write the String into the file
        if (len > 0) stream.writeRaw(str.getBytes());
    }

    /**
     * Read Encrypted value, length is a byte
     *
     * @throws IOException
     */
    public static String readSecureStringByteLen(BudgetFile stream, byte checksum) throws IOException
    {
        // Same as readSecureString but the length is a single byte; the matching writer caps it at
        // 127.
        return decodeString(stream, stream.readByte(), checksum, true);
    }

    /**
     * Write Encrypted value - length is a byte, max 127
     *
     * @throws IOException
     */
    public static void writeSecureStringByteLen(BudgetFile stream, String str) throws IOException
    {
        //make null string to empty
        if (str == null) str = "";

        int len = str.length();
        if (len > 0x7F) len = 0x7F;

        //write length of the string
        char limit = (char) len;
        stream.writeByte(limit);

        // Logs the file pointer after the length byte; this dereferences ExportToMMB.mmbWriter, so
        // it must be set before calling.
        ExportToMMB.mmbWriter.logChar(stream.getFilePointer(), limit, "writeByte");

        //write the String into the file
        if (len > 0) stream.writeRaw(encryptStringBytes(len, str));
    }

    /**
     * Read Encrypted Value, actual length needs to passed
     *
     * @throws IOException
     */
    public static String readSecureStringOfLength(BudgetFile stream, byte checksum, int len) throws IOException
    {
        // No length is read from the stream; the caller must already know how many bytes follow.
        return decodeString(stream, len, checksum, true);
    }


    public static void writeSecureStringMax38(BudgetFile stream, String str) throws IOException
    {
        //make null string to empty
        if (str == null) str = "";

        int len = str.length();
        // The substring below trims the string to this same length, so the count written and the
        // bytes encrypted match for single-byte characters.
        if (len > 38) len = 38;

        char limit = (char) len;

        stream.writeByte(limit);

        ExportToMMB.mmbWriter.logChar(stream.getFilePointer(), limit, "writeByte");

        String val = str.substring(0, len);

        //write the String into the file
        if (len > 0) stream.writeRaw(encryptStringBytes(len, val));
    }


    /**
     * Reads a one-byte length and returns the bytes as they are, with no decryption.
     */
    public static String readSecureStringDefault(BudgetFile stream) throws IOException
    {
        String str = decodeString(stream, stream.readByte(), (byte) 0, false);
        return str;
    }

    public static void writePlainStringByteLen(BudgetFile stream, String str) throws IOException
    {
        // There is no null check here, so a null str throws NullPointerException at length().
        int len = str.length();
        if (len > 0x7F) len = 0x7F;
        //write length of the string
        stream.writeByte((char) len);

        //write the String into the file
        if (len > 0) stream.writeRaw(str.getBytes());
    }

    public static String decodeString(BudgetFile stream, int length, byte checksum, boolean isEncrypted)
            throws IOException
    {
        String result = null;
        int totalSlots = length;

        // A zero length returns the empty string without touching the stream.
        if (totalSlots == 0)
        {
            return "";
        }
        else
        {
            int bytesUsed = totalSlots;
            byte bufferArray[] = new byte[bytesUsed];
            // Each byte is later cast straight to a char, so bytes at or above 0x80 become chars
            // 0xFF80 to 0xFFFF through sign extension rather than a charset decode.
            char resultArray[] = new char[bytesUsed];

            stream.read(bufferArray);

            if (isEncrypted == true)
            {
                // Same start key as encryptStringBytes: checksum + 7 + length, truncated to a
                // byte.
                byte currKey = (byte) ((byte) (checksum + 7) + (byte) bytesUsed);

                for (int i = 0; i < bytesUsed; i++)
                {
                    // The cipher byte is saved before the XOR because the key update needs both
                    // cipher and plain byte, as on the encrypting side.
                    byte currKeyTmp = bufferArray[i];
                    bufferArray[i] = (byte) (bufferArray[i] ^ (currKey));
                    byte sum = (byte) (bufferArray[i] + currKeyTmp);
                    currKey += sum + (byte) i + checksum;
                    if ((currKey & 0xff) == 0xff)
                    {
                        currKey = (byte) ((byte) (checksum + sum) + (byte) i);
                    }
                    resultArray[i] = (char) bufferArray[i];
                }
            }
            else
            {
                for (int i = 0; i < bytesUsed; i++)
                {
                    resultArray[i] = (char) bufferArray[i];
                }
            }

            result = String.valueOf(resultArray);
        }
        return result;
    }

    /**
     * Performs the decryption of password
     */
    public static byte[] decodePassword(byte passwordArray[])
    {
        byte secretArray[] = null;
        Assert.check(passwordArray != null, "passwordStr is invalid");
        Assert.check(passwordArray.length < maxPasswordLength, "passwordStr length have to be smaller than " + maxPasswordLength + ", it is " + passwordArray.length);
        String key = new String(passwordArray);
        // The sentinel check comes before the length check, so only non-sentinel input must be
        // non-empty.
        if (CryptoUtil.sentinelKey.equals(key))
        {
            secretArray = null;
        }
        else
        {
            Assert.check(passwordArray.length > 0, "passwordStr length needs to be greater than 0");
            // Reverses encodePassword: undo the nibble encoding, then deinterleave and unwind the
            // XOR chain inside decryptBytes.
            secretArray = decryptBytes(hexToBytes(passwordArray));
        }
        return secretArray;
    }

    /**
     * performs the encryption of password
     */
    public static byte[] encodePassword(byte secretArray[])
    {
        try
        {
            // encryptBytes rewrites secretArray in place, so the caller's array holds scrambled
            // bytes afterwards; a CryptoException yields null.
            return bytesToHex(encryptBytes(secretArray));
        }
        catch (CryptoException ignored)
        {
        }
        return null;
    }

    /**
     * Convert hex format back to linear bytes
     */
    private static byte[] hexToBytes(byte source[])
    {
        //two hex characters make one password byte
        byte passwordBytes[] = new byte[source.length / 2];

        int i = 0;
        int j = 0;
        do
        {
            if (j >= passwordBytes.length)
            {
                break;
            }
            // Each encoded byte minus 43 is a nibble, e.g. 43 and 53 give (0 << 4) + 10 = 0x0A;
            // with an odd source length the last byte is skipped since the output holds length / 2
            // bytes.
            int hi = ((source[i++] & 0xff) - 43) << 4;
            int lo = (source[i++] & 0xff) - 43;
            passwordBytes[j++] = (byte) ((hi + lo) & 0xff);
        } while (true);

        return passwordBytes;
    }

    /**
     * Convert linear bytes to hex format
     */
    public static byte[] bytesToHex(byte source[])
    {
        byte target[] = new byte[source.length << 1];

        int j = 0;

        for (short i = 0; i < source.length; i = (short) (i + 1))
        {
            // Signed % and / keep negative bytes round-trippable: -62 gives hi -3 and lo -14,
            // written as 40 and 29, and hexToBytes computes (-3 << 4) + (-14) = -62, masked to
            // 0xC2.
            int lo = source[i] % 16;
            int hi = source[i] / 16;
            target[j++] = (byte) (hi + 43);
            target[j++] = (byte) (lo + 43);
        }

        return target;
    }

    /**
     * Performs the decryption of password
     */
    public static byte[] decryptBytes(byte source[])
    {
        byte target[] = null;
        byte tempKey = xorKey1;
        int keyMask = xorKey2;
        // Deinterleave comes first because encryptBytes interleaves last.
        target = deinterleaveBytes(source);
        for (int i = 0; i < target.length; i++)
        {
            byte tmp = target[i];
            target[i] ^= tempKey;
            // The next key comes from the cipher byte tmp, matching encryptBytes, which derives it
            // from the byte it just produced.
            tempKey = (byte) (tmp ^ keyMask);
        }
        return target;
    }

    /**
     * Performs actual encryption step on the password
     */
    public static byte[] encryptBytes(byte source[])
    {
        byte tempKey = xorKey1;
        int keyMask = xorKey2;

        for (short i = 0; i < source.length; i = (short) (i + 1))
        {
            source[i] ^= tempKey;
            tempKey = (byte) (source[i] ^ keyMask);
        }

        return interleaveBytes(source);
    }

    /**
     * Moves odd-index bytes to the front and even-index bytes to the back, in place: [a,b,c,d]
     * becomes [b,d,a,c], and [a,b,c,d,e] becomes [b,d,a,c,e].
     */
    public static byte[] interleaveBytes(byte source[])
    {
        byte temp1[] = new byte[source.length];
        byte temp2[] = new byte[source.length];

        System.arraycopy(source, 0, temp2, 0, source.length);

        short i = 0;
        for (short j = 0; j < source.length; i = (short) (i + 1))
        {
            temp1[i] = temp2[j++];
            if (j < source.length)
            {
                source[i] = temp2[j++];
            }
        }

        // i ends as the number of even-index bytes, ceil(n/2); for odd n the odd-index group is
        // one shorter, so the evens start at i - 1.
        int len = source.length % 2 != 1 ? i : i - 1;
        System.arraycopy(temp1, 0, source, len, i);

        return source;
    }

    /**
     * Inverse of interleaveBytes, in place: with half = n / 2, [b,d,a,c,e] yields a from temp[2],
     * b from temp[0], c from temp[3], d from temp[1], then e from temp[4].
     */
    public static byte[] deinterleaveBytes(byte source[])
    {
        byte temp[] = new byte[source.length];
        System.arraycopy(source, 0, temp, 0, source.length);
        int half = source.length / 2;
        int j = 0;
        int i = 0;
        do
        {
            if (i >= source.length)
            {
                return source;
            }

            source[i++] = temp[half + j];
            if (i < source.length)
            {
                source[i++] = temp[j];
            }
            j++;
        } while (true);
    }

    /**
     * true when the string is null or empty
     */
    public static boolean isNullOrEmpty(String value)
    {
        if (value == null)
        {
            return true;
        }
        if (value.length() == 0)
        {
            return true;
        }
        return false;
    }


    /**
     * show text/etc in console - for debug in testing
     */
    public static void logLine(String text)
    {
        // logEnabled starts true, so log output prints unless switched off; debug output starts
        // off.
        if (logEnabled) System.out.println(text);
    }

    public static void logText(String text)
    {
        if (logEnabled) System.out.print(text);

    }

    public static void debugLine(String text)
    {
        if (debugEnabled) System.out.println(text);
    }

    public static void debugText(String text)
    {
        if (debugEnabled) System.out.print(text);
    }


    /**
     * just for checking
     */
    public static void selfTest(String args[])
    {
        // Round trip of a sample password through encodePassword and decodePassword;
        // encodePassword scrambles passwordArray in place, so it is not reused afterwards.
        String searchText = "sugi";
        byte passwordArray[] = searchText.getBytes();

        String password = null;

        password = new String(encodePassword(passwordArray));
        System.out.println(searchText + " ===> " + password);

        byte encodedArray[] = password.getBytes();
        String decoded = new String(decodePassword(encodedArray));
        System.out.println(password + " ===> " + decoded);
    }
}

package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import java.nio.charset.StandardCharsets;

/**
 * packs 2 bytes of a String and a long value, plus a short
 * byte order depends on the platform (mac or win)
 */
public class PackedValue
{
    /**
     * packed long value
     */
    public long longValue;
    /**
     * low short of the long value
     */
    public short shortValue;
    public byte firstByte;
    public byte secondByte;
    public String packedString;

    public PackedValue(long long_aux, short short_aux)
    {
        longValue = 0;
        shortValue = 0;
        longValue = long_aux;
        shortValue = short_aux;
    }

    public PackedValue()
    {
        longValue = 0;
        shortValue = 0;
    }

    /**
     * splits prefix into the first two bytes, takes the high short of short_word
     * as the other two bytes and packs all four into one long;
     * the low short of short_word becomes the short value
     */
    public final PackedValue encodeWith(short prefix, long short_word, long otherLong, short otherShort)
    {
        setFromShort(prefix);
        short firstShortOftherLong = extractHighShort(short_word);

        //we got two shorts(4 bytes) , rearange them
        byte b3 = highByteOf(firstShortOftherLong);
        byte b4 = lowByteOf(firstShortOftherLong);
        long aux = packLong(firstByte, secondByte, b3, b4);
        short s1 = lowShortOf(short_word);
        return new PackedValue(aux, s1);
    }

    /**
     * set - first byte , second byte and the high short of the long into one string
     * and the low short into the short value
     */
    public void setFromString(String strValue, long secondLongValue)
    {
        firstByte = (byte) strValue.charAt(0);
        secondByte = (byte) strValue.charAt(1);

        //we got two shorts(4 bytes) , rearange them
        short firstShortOftherLong = extractHighShort(secondLongValue);


        byte b3 = highByteOf(firstShortOftherLong);
        byte b4 = lowByteOf(firstShortOftherLong);


        byte buf[] = new byte[]{firstByte, secondByte, b3, b4};
        packedString = new String(buf, StandardCharsets.ISO_8859_1);

        shortValue = lowShortOf(secondLongValue);
    }

    /**
     * sets the first byte and second byte values from short
     */
    public final void setFromShort(short a)
    {
        if (EPBudgeting.isMac()) //mac
        {
            //mac starts from big endian
            firstByte = (byte) ((a >> 8) & 0xff);
            secondByte = (byte) (a & 0xff);
        }
        else //win
        {
            firstByte = (byte) (a & 0xff);
            secondByte = (byte) ((a >> 8) & 0xff);
        }
    }


    /**
     * make both bytes into one short
     */
    public final short packShort(byte byte1, byte byte2)
    {
        short packedReturn;
        if (EPBudgeting.isMac()) //mac
            packedReturn = (short) (((byte1 & 0xff) << 8) | (byte2 & 0xff));
        else //win
            packedReturn = (short) (((byte2 & 0xff) << 8) | (byte1 & 0xff));
        return packedReturn;
    }

    /**
     * make 4 bytes into a long value
     */
    public final long packLong(byte b1, byte b2, byte b3, byte b4)
    {
        long packedReturn;

        if (EPBudgeting.isMac()) //mac
        {
            packedReturn = ((packShort(b1, b2) & 0xffffL) << 16) | (packShort(b3, b4) & 0xffffL);
        }
        else //win
        {
            packedReturn = ((packShort(b3, b4) & 0xffffL) << 16) | (packShort(b1, b2) & 0xffffL);
        }
        return packedReturn;
    }

    /**
     * bits 16-31 of the long value
     */
    public final short extractHighShort(long value)
    {
        return (short) ((value >> 16) & 0xffff);
    }


    /**
     * high byte of the short
     */
    public final byte highByteOf(short value)
    {
        return (byte) ((value >> 8) & 255);
    }


    /**
     * low byte of the short
     */
    public final byte lowByteOf(short value)
    {
        return (byte) (value & 255);
    }


    /**
     * low 16 bits of long value as short
     */
    public final short lowShortOf(long value)
    {
        return (short) value;
    }


    /**
     * testing purpose
     */
    public static void demo(String args[])
    {
        PackedValue value = new PackedValue(100, (short) 5);
        System.out.println("long " + -1000000000 + " become " + value.lowShortOf(-1000000000));
    }
}

package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 *  BudgetFile is a wrapper for RandomAccessFile. There are two
 *  major classes of methods in this class. First, a BudgetFile makes it easier 
 *  to call RandomAccessFile methods in the context of the particular handling 
 *  required for budget files. Secondly, BudgetFile has write() methods that 
 *  also report each write to ExportToMMB.mmbWriter. Methods are either
 *  anciliary read methods, write methods, or access methods: <ul>
 *  <li> <b>Read() methods</b> such as readNumber, and others
 *  <li> <b>write() methods</b> report every value written to the 
 *  MMB (Movie Magic Budgeting) file
 *  <li> <b>Access methods</b> such as {@link #toFile} access some convenient entity
 *       </ul>
 */
public class BudgetFile extends RandomAccessFile {

    public String path = null;

    /**
     *  Default constructor.
     *  @param path  budget path
     *  @param mode Specifies the access mode in which the file is to be opened. 
     *  The legal values List
     *  "r" read mode
     *  "rw" both read and write mode
     */
    public BudgetFile(String path, String mode) throws FileNotFoundException,
    IOException, IOException {
		// In read mode the header is checked before path is assigned, so a failed check leaves no
		// BudgetFile.
		super(path, mode);
    
		// check the header IFF reading
		if ("r".equals(mode)) {		
			checkHeader();
		}
		this.path = path;
    }
    
    /**
     *  Access method. Converts the path to an actual file
     *@return   File corresponding to the path passed to the the constructor
     */
    public File toFile() {
    	try {
    		return new File(path);
    	}
    	catch (FileGuardException pe) 
    {  	
        }
        return null;
    }
    
    /**
     *  Determines whether or not this file looks like a valid MMB budget
     */
    public final void checkHeader() throws IOException {

		try {
	    	// Reads the first 24 bytes one byte per char, and only their leading text is compared.
	    	int len = 24;
	    	char header[] = new char[len];
	    	readChars(header, 0, len);
	    
	    	String s = String.valueOf(header);
	    	if (!(s.startsWith("** PFM binary file"))) {
			    String msg = "this does not look like a budget";
				throw new IOException(msg);
	    	}
	    }
	    catch (FileGuardException pe) 
	    {  	
       }
    }
    
    /**
     *  Read an array of bytes from the file storing them in an array of
     *  characters. No data are converted, just cast.
     *  @param chars  the character buffer
     *  @param off  the start offset of the data.
     *  @param len  the maximum number of bytes read.
     */
    public void readChars(char chars[], int off, int len) throws IOException {
	try {
	    	byte b[] = new byte[len];
		    // If read returns fewer than len bytes, the rest of b stays zero and is copied as char
		    // 0.
		    read(b, off, len);
		    for (int i=0; i<len;i++) 
			  chars[i] = (char)b[i];
		}
	catch (FileGuardException pe) 
	{  	
       }
    }
    
    /**
     *  Reads a predetermined number of bytes and returns this as a raw
     *  unterpreted String. This method assumes each byte corresponds to
     *  an ASCII character.
     *  @param len  length of the string to read
     */
    public final String readString(int len) throws IOException {
		try {
	    	char[] buf = new char[len];
	    	for(int i = 0; i < len; i++) {
		    	// At end of file read returns -1, which becomes char FFFF.
		    	buf[i] = (char)read();
	    	}
	    	return String.valueOf(buf);
		}
		catch (FileGuardException pe) 
		{  	
        }
    	return null;
    }
    
    /**
     *  Reads a chunk count
     */
    public int readCount() throws IOException {
    	// Counts, flags and sizes all share the four-byte readMmbLong encoding.
    	return readMmbLong();
    }
    
    /**
     *  Writes a chunkQty
     *  @param qty   the chunkQty (unboxed java.lang.int)
     */
    public void writeCount(int qty) throws IOException {
	    try {
	    	writeMmbLong(qty);
	    }
	    catch (FileGuardException pe) 
	    {  	
       }
    }
    
    /**
     *  Reads the chunk flags
     */
    public int readFlags() throws IOException {
    	return readMmbLong();
    }
    
    /**
     *  Writes the chunk flags
     *  @param flags   the flags (unboxed java.lang.int)
     */
    public void writeFlags(int flags) throws IOException {
	try {
	    	writeMmbLong(flags);
	    }
	    catch (FileGuardException pe) 
	    {  	
        }
    }

    /**
     *  Write a string known by the reader at read time to be of a length
     *  specified entirely by the given string. There is no check for
     *  nulls.
     *  @param s   the name string
     */
    public void writeString(String s) throws IOException {
		try {
			writeRaw(s.getBytes());
	    }
	    catch (FileGuardException pe) 
	    {  	
       }
    }
    
    /**
     *  Reads a size. At a lower level this is the same as readMmbLong.
     *  @return   size (unboxed java.lang.int)
     */
    public int readSize() throws IOException {
    	return readMmbLong();
    }

    /**
     *  Writes a size
     */
    public void writeSize(int size) throws IOException {
	try {
	    writeMmbLong(size);
	}
	catch (FileGuardException pe) 
	{  	
       }
    }
    
    /**
     *  Reads a "small" value. At a lower level this is the same as readMmbShort.
     *  @return   "small" value (unboxed java.lang.short)
     */
    public int readSmall() throws IOException {
    	return readMmbShort();
    }

    /**
     *  Writes a "small" value
     *  @param  value to write ((unboxed java.lang.short)
     */
    public void writeSmall(short value) throws IOException {
		try {
	    	writeMmbShort(value);
	    }
	    catch (FileGuardException pe) 
	    {  	
       }
    }

    /**
     *@return   short, MMB byte order  (unboxed java.lang.short)
     */
    public int readMmbShort() throws IOException {
    	// RandomAccessFile reads and writes big-endian, so MMB byte order here is big-endian.
    	return readShort();
    }
    
    /**
     *  Writes a short in MMB byte order.
     *  @param value to write 
     */
    public void writeMmbShort(short value) throws IOException {
		try {
	    	writeShort(value);
			// The trace runs after the write, so it logs the pointer just past the value.
			ExportToMMB.mmbWriter.logObject(getFilePointer(), value,"writeMMBShort");
	    }
	    catch (FileGuardException pe) 
	    {  	
       }
    }
    
    /**
     *  Reads an unsigned short in MMB byte order
     *  @return   unsigned short, MMB byte order (unboxed java.lang.int)
     */
    public int readMmbUnsignedShort() throws IOException {
    	return readUnsignedShort();
    }
    
    /**
     *  Reads an long in MMB byte order
     *  @return   long, MMB byte order (unboxed java.lang.int)
     */   
    public int readMmbLong() throws IOException {
        return readInt();
    }
    
    /**
     *  Writes an int corresponding to an MD "long" in MMB byte order. 
     *  @param value  long to write (unboxed java.lang.int)
     */    
    public void writeMmbLong(int value) throws IOException {
		try {
			writeInt(value);
			ExportToMMB.mmbWriter.logObject(getFilePointer(), value,"writeMMBLong");
	    }
	    catch (FileGuardException pe) 
	    {  	
	    }
    }

    /**
     *  @param b  boolean, written as one byte
     */
    public void writeBool(boolean b) throws IOException {
		int value = 0;
		if (b) value = 1;
		// Written as a single byte, 0 or 1; readBool rejects any other value.
		writeByte(value);
		ExportToMMB.mmbWriter.logObject(getFilePointer(), (byte)value,"writeMMBBool");
    }
    
    /** 
     *  Reads a number as a Double
     *  assumes: <b>readOnly</b>
     */
    public Double readNumber() throws IOException {
    	// read a byte
    	byte b = readByte();
    	// put the byte we have smack dab in the front
    	byte[] nib1 = new byte[255];
    	// Byte 0 is the nibble count, and nibbleCount turns it into the total byte length, this
    	// byte included.
    	nib1[0] = b;
    	// the byte as an unsigned value
    	int c = b < 0 ? b + 256 : (int)b; 
    	// get the needed number of bytes, including this one
    	int numNibbles = nibbleCount(c);

		//read the bytes for the number
		byte[] nib2 = readBytes(numNibbles - 1);

		for(int i = 0; i < nib2.length; i++){
	    	nib1[i+1] = nib2[i];
		}
		//return it to the caller - wants something in the form of a double	
		return decodeNumber(nib1);
    }

    /** 
     *  Reads bytes from the file and returns then. No conversion of 
     *  data are done.
     *  @param numToRead  Number of bytes to rad
     */
     private final byte[] readBytes(int numToRead)throws IOException{
     	try {
	     	byte[] bytes = new byte[numToRead];
		
	 		for (int i = 0; i < numToRead; i++) {
	 		    int c = read();   		    
	 		    byte c2 = (byte)(c & 0xFF);        		    
	 		    bytes[i] = c2;
	 		}
	         return bytes;
     	}
	    catch (FileGuardException pe) {  	
        }

     	return null;
    }

    /**
     * write a number to the file
     */
     public void writeNumber(double num) throws IOException{
        try {
		     byte[] bcdNibbles = new byte[255];
		     bcdNibbles = encodeNumber(num, bcdNibbles);
		     // The length byte counts characters, so 12.5 (4 chars) takes 1 + 2 = 3 bytes.
		     int iSize = nibbleCount(bcdNibbles[0]);
		     ExportToMMB.mmbWriter.logObject(getFilePointer(), String.valueOf(num),"writeMMBBCD - writeBlk");
		     writeNibbles(bcdNibbles, iSize);
	    }
	    catch (FileGuardException pe) {  	
       }
    }

     /**
      * Write the sequence of nibbles encoding a number.
      */
	  public final void writeNibbles(byte[] bcdNibbles, int iSize) throws IOException{

	  	try {
	  	 	for (int i = 0; i < iSize; i++){
				write(bcdNibbles[i]);
				ExportToMMB.mmbWriter.logObject(getFilePointer(), bcdNibbles[i],
				"writeBlk(byte[] bcdNibbles, int iSize)");
	  	 	}
	  	}
	  	catch (FileGuardException pe) {  	
        }
     }

	/**
	 * Write the whole byte array into the file at
	 * the current position
	 */
    public final void writeRaw(byte[] bcdNibbles) throws IOException{
		try {
	       	write(bcdNibbles);
			ExportToMMB.mmbWriter.logObject(getFilePointer(), bcdNibbles,"writeBlk");
	    }
	    catch (FileGuardException pe) {  	
       }
	}
    
    /** 
     *  takes a number in byte format and returns a "Number"
     */
    private final Double decodeNumber(byte[] nibDat) throws IOException 
    {
	    Double dread=null;
		try {
		    /* a zero length marks a special value, given by the second byte */
		    if(nibDat[0] == 0){ //is missing
				if(nibDat[1] == (byte)1){ //return null
				    if (EPBudgeting.verbose)
				        System.out.println("\nmissing\n");
				    dread = null;
				}else if(nibDat[1] == 2){ //return Double.NAN
				    if (EPBudgeting.verbose)
				        System.out.println("\nNaN\n");
				    dread = new Double(Double.NaN);
				}else if(nibDat[1] == 3){ //return null
				    if (EPBudgeting.verbose)
				        System.out.println("\n NULL \n");
				    dread = null;
				}else {
				//Appears that the file is a corrupted one.
				//Throwing an exception back to the user
				throw new IOException("\n************************\n"+
						              "Possible Corrupted Movie Magic Budgeting File: \n"+
						              "Please open the file in Movie Magic Application and run Tools-->Recalculate-->Complete\n"+
						              "************************");
				    
				    
				}
			} else {
				String strVal = unpackNumber(nibDat);
				if(strVal != null){
					dread = new Double(strVal);
				}
			}
		}
	    catch (FileGuardException pe) {
        }
		return dread;
    }

     /**
      * method encodeNumber( double,byte [] )
      * returns a byte [] matching the compressed value of the original
      * double.
      */
	 public static byte [] encodeNumber(double d, byte [] nibbles) throws IOException{
	    byte[] tmpNum = null;
	    int maximumDigits=12;

	    String numS = "";
	
	    // US format, whatever the default locale; once commas are removed it must hold only digits,
	    // '-' and '.', or packNibbles throws.
	    NumberFormat nf = NumberFormat.getInstance(Locale.US);
	    // Up to 12 fraction digits; for example, 1234.5 formats as "1,234.5" and is then reduced
	    // to "1234.5".
	    nf.setMaximumFractionDigits(maximumDigits);
	
	    numS = nf.format(d);
	
	    //remove any commas that may be insterted
	    while(numS.indexOf(",") >= 0){
		    int commaPos = numS.indexOf(",");
		    numS = numS.substring(0,commaPos) + numS.substring(commaPos+1);
	    }
	
	    tmpNum = packNibbles(numS, nibbles);
	
	    return tmpNum;
	  }
     
     /**
      * Takes string representation of the number and places
      * its nibbles into the array after the length byte.
      *
      */
     public static byte [] packNibbles(String numS, byte [] nibArr) throws IOException{
		try {
			String num = numS;
	     	boolean hiNib = true;
	     	int strLen = num.length();
	     	int indexing = 0;
	     	// The length byte counts characters, that is nibbles, not bytes.
	     	nibArr[0] = (byte) strLen; //store the length of the number in Bytes
	     	indexing++;
	     	for (int i = 0; i < strLen; i++) {
				char b = nibbleOf(num.charAt(i));
				// nibbleOf returns 0 for anything but a digit, '-' or '.', so 0 marks an illegal
				// character.
				if(b != 0) { //legal nib
					if (hiNib) {
			  			// High nibble first, with digits stored as value+1, so "12" packs as 0x23;
			  			// for an odd length the last byte keeps a zero low nibble.
			  			nibArr[indexing] = (byte)(b << 4);
			  			hiNib = false;
					}
					else {
			  			nibArr[indexing] = (byte)(nibArr[indexing]|b);
			  			hiNib = true;
			  			indexing++;
					}
	       	 	}
	       	 else throw new IOException("Bad Nibble Size");
	     	}
	     
			return nibArr;
		}
	    catch (FileGuardException pe) {  	
        }
		return null;
	 }

    /**
     * the nibble value of an ascii number character, 0 if there is none
     */
  	public static char nibbleOf(char chr) {
		try {
	    	char value = 0;
	    	// Digits map to 1..10, '.' to 11 and '-' to 12, so no character encodes as 0.
	    	if (chr == '-') value = 12;
	    	else if (chr == '.') value = 11;
	    	else if (chr >= '0' && chr <= '9') value = (char)(chr - '0' + 1);
	    	return value;
		}
	    catch (FileGuardException pe) {  	
        }
		return '\0';
  	}

     /**
      * @method returns the number of bytes needed for the given number of nibbles,
      * including the length byte.
      *
      * @param nibbles the number of nibbles in the number
      */
     private final int nibbleCount(int nibbles){
	 	try {
	    	int iSize = 0;
	    	// A zero count still takes two bytes, the length byte and the special-value marker.
	    	if (nibbles == 0) iSize = 2;
	    	else {
				Assert.check(nibbles < 255 && nibbles >= 0, "numNibbles should be less than 255");
				// Bytes = 1 + ceil(nibbles/2); for example, 5 nibbles need 1 + 3 = 4 bytes.
				iSize = 1 + nibbles/2;
				if(nibbles%2 != 0){
					iSize = iSize+1;
				}
	    	}
	    	return iSize;
		}
	    catch (FileGuardException pe) {  	
        }
    	return 0;
     }

    /**
     * @method returns a String corresponding to the byte sequence passed.
     * @param tmpArr array of bytes each containing two hex values.
     */
    public final String unpackNumber(byte[] tmpArr){

		//first entry is a length
		int numNibbles = (int)tmpArr[0];
		// The length byte is unsigned, so a stored -3 means 253.
		if(numNibbles < 0){
	    	numNibbles = (256 + numNibbles);
		}

		boolean hiNib = true;
		int indexing = 1;

		String str = "";
		StringBuffer sBuf = new StringBuffer();
		for (int i = 0; i < numNibbles; i++) {
			int b = tmpArr[indexing];
			if(b < 0){
		    	b = 256 + b;
			}
			int retVal;
			if (hiNib) {
		    	retVal = b >> 4;
				hiNib = false;
			} else {
				retVal = b & 15;
				hiNib = true;
				indexing++;
			}
			// A nibble with no character makes the whole result null, and decodeNumber then
			// returns null.
			char ch = digitOf(retVal);
			if (ch != 0) {
		    	sBuf.append(ch);
			}
			else {
				sBuf = null;
				break;
			}
		}

	    str = (sBuf == null) ? null : sBuf.toString();
	    int maxDigits = 8;
		if (str != null) {
	    	//get the index of decimal point in the str
	    	int inx = str.indexOf(".");
	    	//number of digits after dec point        
	    	int num_dec=  str.length() - inx - 1;
	    
	    	// More than 8 fraction digits are rounded with DecimalSuffixes[8]; with no '.' inx is
	    	// -1, so an integer of 9 or more digits is reformatted as well.
	    	if (num_dec>maxDigits) {
				//format the number
				DecimalFormat fmt = new DecimalFormat(ChunkConstants.DECIMAL_SUFFIXES[maxDigits], new DecimalFormatSymbols(Locale.US));			
				Double dVal = new Double(str);
				//put it back into the str
				str = fmt.format(dVal);
			}
		}
		
		return str;
    }

    /** 
     *  Returns the actual character corresponding to the specified nibble:
     *  a digit, '-' or '.', or 0 if there is none
     */
    public final char digitOf(int b) {
		// Negative byte values are mapped into 0..255 first.
		int b2 = (b < 0) ? 256 + b : b;
		char ch = 0;
		if (b2 == 12) ch = '-';
		else if (b2 == 11) ch = '.';
		else if (b2 >= 1 && b2 <= 10) ch = (char)(b2 - 1 + '0');
		return ch;
	}

    /**
     * Reads a one-byte boolean and converts it to a Java boolean.
     */   
    public boolean readBool()throws IOException{
	try {
	    int value = (int)readByte();
		// Only 0 and 1 are valid values.
		if (value < 0 || value > 1) {
			String msg = "Bad boollean";
			throw new IOException(msg);
		}

		return value == 1;
	}
	catch (FileGuardException pe) {  	
       }
		return false;
    }

    /**
     * Both of these always return null.
     */
    public final ChunkReaderStub peekRecord() {
        return null;
    }

    public final ChunkReaderStub nextRecord() {
        return null;
    }
}

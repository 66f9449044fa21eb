/*
 * Wraps a stream whose first 640 bytes form a 5 by 128 table. The constructor reads that table,
 * and each later byte has one table entry subtracted from it, chosen by a running position offset.
 * The array reads go through the single-byte read, so all reads advance the same offset.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that reads a key table from the first bytes of the stream and
 * subtracts it from every byte read afterwards.
 */


public class KeyedInputStream extends BufferedInputStream
{
 private int		offset;
 private int[][]	keyTable;
 private int[]     	keys;
 
 public KeyedInputStream(InputStream isIn)
 {
 	super(isIn);
 	
 	offset = 0;
 	
 	keys     = new int[5];
 	keyTable = new int[5][128];
 	
  	try 
 	{
	 
	 for (int j = 0; j < keyTable.length; j++)
 	 {
 	  for(int i = 0; i < keyTable[j].length; i++)
 	  {
 	   // At end of stream super.read() returns -1, and that value is stored as the table entry.
 	   keyTable[j][i] = super.read();
 	  }
	 }
 
	} 
	catch (IOException e) {e.printStackTrace();}
 		
 	for(int f = 0, p = 0; f < keyTable[0].length && p < keys.length; f++)
 	{
 	 if(keyTable[0][f] >= 0 && keyTable[0][f] <= 4)
 	 {
 	   keys[p++] = keyTable[0][f];
 	 }
 	}
 }
 
 public synchronized int read()	throws IOException 
 { 
 	int data = super.read();  
 	
 	if(data != -1) 
 	{
 	 // Row offset % 5 and column offset % 128, so offset 130 uses row 0, column 2; offset wraps
 	 // back to 0 once it reaches 65536.
 	 data -= keyTable[offset % 5][offset % 128];
 	 
     offset++;
  
  	 if (offset >= 65536) offset = 0;
 	}
 
 	return data;
 
 }

 public synchronized int read(byte b[], int off, int len) throws IOException
 {
  try 
  {
   int p = 0; 
  
   for (int x = 0; x < len; x++) 	
   {
   	int data = read();
   
   	if(data == -1) break;
   
   	p++;
   
   	b[off + x] = (byte)data;
   
   }
  
   // Returns the number of bytes copied, or -1 when nothing was copied, as at end of stream.
   return (p == 0) ? -1 : p;
  
  } 
  catch(StreamRuntimeException e) { return 0; }   
 }

 public int read(byte b[]) throws IOException
 {
  try 
  {
   return read(b, 0, b.length);
  } 
  catch(StreamRuntimeException e) { return 0;} 
 }
}

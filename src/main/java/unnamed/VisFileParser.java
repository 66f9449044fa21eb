/*
 * Reads a tab-separated file whose records end with a line feed, then groups those records into a
 * report of categories and accounts. parseFile streams the file through a 1024-byte buffer that
 * refillBuffer reloads whenever it runs empty, while a state variable records which field the next
 * tab introduces. buildReport walks the parsed records in order: account records pile up in a
 * running list until a category-with-accounts record takes copies of them. The mode argument picks
 * which of each record's two amounts becomes a total, and main runs both steps on one file and
 * prints the results when verbose.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class VisFileParser {
    /**
     * Parser states, each naming the field that the next tab will introduce; they are only
     * compared with ==, so the values just need to be distinct.
     */
    private static int STATE_START = -2;
    private static int STATE_INDEX = -4;
    private static int STATE_NAME = -5;
    private static int STATE_DESCRIPTION = -6;
    private static int STATE_SKIP_A = -7;
    private static int STATE_SKIP_B = -8;
    private static int STATE_SKIP_C = -9;
    private static int STATE_VALUE1 = -10;
    private static int STATE_SEPARATOR = -11;
    private static int STATE_VALUE2 = -12;
    private static int STATE_END_OF_RECORD = -13;

    /**
     * Record type codes, compared against the number parsed from the three bytes after a record's
     * first tab.
     */
    private static int TYPE_HEADER = 600;
    private static int TYPE_UNUSED = 400;
    private static int TYPE_ACCOUNT = 100;
    private static int TYPE_CATEGORY_WITH_ACCOUNTS = 200;
    private static int TYPE_CATEGORY = 300;

    /**
     * Passed to buildReport: primary uses each record's first amount as the total, and any other
     * value uses the second amount.
     */
    public static final int MODE_PRIMARY = -1000;
    public static final int MODE_SECONDARY = -2000;

    /**
     * ASCII codes, compared directly against raw file bytes, which works because the file is read
     * byte by byte with no charset decoding.
     */
    private static final int CHAR_TAB = 9;
    private static final int CHAR_CARRIAGE_RETURN = 13;
    private static final int CHAR_SPACE = 32;
    private static final int CHAR_COMMA = 44;
    private static final int CHAR_LINE_FEED = 10;

    public VisFileParser() {
    }

    /**
     *
     * @param fileNamePath
     * @return an array list of VisRecord objects
     * @throws FileNotFoundException
     * @throws IOException
     */
    public ArrayList parseFile(String fileNamePath) throws FileNotFoundException, IOException {

        // Raw list of VisRecord, returned to the caller in file order.
        ArrayList records = new ArrayList();

        // create stream and channel
        FileInputStream fis = new FileInputStream(fileNamePath);
        // The try/finally closes the stream even when a parse throws, for example on a type field
        // that is not digits.
        try {
        FileChannel fc = fis.getChannel();

        // allocate a buffer
        ByteBuffer buf = ByteBuffer.allocate(1024);

        // initialize parser
        int state = STATE_START;
        // These values are reset when a record ends. A record whose line stops before a field
        // leaves that field at its initial value.
        int type = -1;
        String name = null;
        String description = null;
        double amount_1 = -1;
        double amount_2 = -1;
        // Never read.
        int pos = 0;
        boolean more = true;
        boolean badBuffer = false;

        // Prime the buffer
        more = refillBuffer(buf, fc);
        while(more) {
           badBuffer = false;
           // Bytes outside any field loop are skipped here unless they are a tab or line feed, so
           // text before a line's first tab is ignored.
           while(buf.remaining() > 0) {
               byte b = buf.get();
              if(b == CHAR_TAB) {  // field separator, we know what the prior field was
                  if( state == STATE_START ) {
                      state = STATE_INDEX;
                      // The type is exactly the three bytes after the first tab, read across a
                      // refill if needed; for example, the bytes "100" give 100.
                      byte[] chars = new byte[3];
                      for( int m = 0; m < chars.length; m++) {
                         if(buf.hasRemaining()) {chars[m] = buf.get();
                         } else {
                            if(!refillBuffer(buf, fc)){
                               badBuffer = true;
                               break;
                            }
                            chars[m] = buf.get();
                         }
                      }
                      // Hitting end of file partway through the type leaves the inner loop, and
                      // the outer refill then also fails, so the partial record is dropped.
                      if(badBuffer) {break;}
                      type = Integer.parseInt(new String(chars));
                  } else if(state == STATE_INDEX) {
                      state = STATE_NAME;
                      StringBuffer aBuf = new StringBuffer();
                      // Field loops may start on an exhausted buffer, so each one refills before
                      // its first read.
                      if(!buf.hasRemaining() && !refillBuffer(buf, fc)){break;}
                      b = buf.get();
                      // Reads to the next tab or carriage return; a line feed does not stop it, so
                      // a field without either would run into the following line.
                      while (isFieldByte(b) && !badBuffer) {
                         aBuf.append((char)b);
                         if(buf.hasRemaining()) {b = buf.get();
                         } else {
                            if(!refillBuffer(buf, fc)){
                               badBuffer = true;
                               break;
                            }
                           b = buf.get();
                         }
                      }
                      if(badBuffer) {break;}
                      name = aBuf.toString().trim();
                      // Only a tab moves on to the description; if the name ends on a carriage
                      // return, the state stays at STATE_NAME, which no branch handles, so the
                      // rest of the line is ignored until the line feed.
                      if(b == CHAR_TAB) { // another field follows
                         state = STATE_DESCRIPTION;
                         // Steps back onto the terminating tab so the outer loop reads it again
                         // and dispatches on the new state; this is safe after a refill because
                         // the byte just read sets position to at least one.
                         buf.position( buf.position() - 1);
                      }
                  } else if(state == STATE_DESCRIPTION) {
                     if(!buf.hasRemaining() && !refillBuffer(buf, fc)){break;}
                     b = buf.get();
                     badBuffer = false;
                      StringBuffer aBuf = new StringBuffer();
                      while (isFieldByte(b) && !badBuffer) {
                         aBuf.append((char)b);
                         if(buf.hasRemaining()) {b = buf.get();
                         } else {
                            if(!refillBuffer(buf, fc)){
                               badBuffer = true;
                               break;
                            }
                           b = buf.get();
                         }
                     }
                     if(badBuffer) {break;}
                      description = aBuf.toString().trim();
                     // Unlike the name, the description always advances the state, whichever byte
                     // ended it.
                     state = STATE_SKIP_A;
                     buf.position( buf.position() - 1);
                  } else if (state == STATE_SKIP_A) {
                     if(!buf.hasRemaining() && !refillBuffer(buf, fc)){break;}
                     b = buf.get();
                     while (isFieldByte(b) && !badBuffer) {
                        if(buf.hasRemaining()) {b = buf.get();
                        } else {
                           if(!refillBuffer(buf, fc)){
                              badBuffer = true;
                              break;
                           }
                           b = buf.get();
                        }                      
                     }
                     if(badBuffer) {break;}
                     state = STATE_SKIP_B;
                     buf.position( buf.position() - 1);
                  } else if(state == STATE_SKIP_B) {
                     if(!buf.hasRemaining() && !refillBuffer(buf, fc)){break;}
                     b = buf.get();
                     while (isFieldByte(b) && !badBuffer) {
                        if(buf.hasRemaining()) {b = buf.get();
                        } else {
                           if(!refillBuffer(buf, fc)){
                              badBuffer = true;
                              break;
                           }
                           b = buf.get();
                        }
                     }
                     if(badBuffer) {break;}
                     state = STATE_SKIP_C;
                     buf.position( buf.position() - 1);
                  } else if(state == STATE_SKIP_C) {
                     if(!buf.hasRemaining() && !refillBuffer(buf, fc)){break;}
                     b = buf.get();
                     while (isFieldByte(b) && !badBuffer) {
                        if(buf.hasRemaining()) {b = buf.get();
                        } else {
                           if(!refillBuffer(buf, fc)){
                              badBuffer = true;
                              break;
                           }
                           b = buf.get();
                        }
                     }
                     if(badBuffer) {break;}
                     state = STATE_VALUE1;
                     buf.position( buf.position() - 1);
                  } else if(state == STATE_VALUE1) {
                      StringBuffer aBuf = new StringBuffer();
                      if(!buf.hasRemaining() && !refillBuffer(buf, fc)){break;}
                      b = buf.get();
                      while (isFieldByte(b) && !badBuffer) {
                         // Spaces and commas are dropped before parsing, so "1, 234.50" becomes
                         // "1234.50" and parses to 1234.5; an empty field throws
                         // NumberFormatException from parseDouble.
                         if(b != CHAR_SPACE  &&  b != CHAR_COMMA) {
                           aBuf.append((char)b);
                         }
                         if(buf.hasRemaining()) {b = buf.get();
                         } else {
                            if(!refillBuffer(buf, fc)){
                               badBuffer = true;
                               break;
                            }
                           b = buf.get();
                         }
                     }
                     if(badBuffer) {break;}
                     state = STATE_SEPARATOR;
                     String s = aBuf.toString();
                     amount_1 = Double.parseDouble(s);
                     buf.position( buf.position() - 1);
                  } else if(state == STATE_SEPARATOR ) {
                     if(!buf.hasRemaining() && !refillBuffer(buf, fc)){break;}
                     b = buf.get();
                     while (isFieldByte(b) && !badBuffer) {
                        if(buf.hasRemaining()) {b = buf.get();
                        } else {
                           if(!refillBuffer(buf, fc)){
                              badBuffer = true;
                              break;
                           }
                           b = buf.get();
                        }
                    }
                    if(badBuffer) {break;}
                    state = STATE_VALUE2;
                    buf.position( buf.position() - 1);
                  } else if (state == STATE_VALUE2) {
                     StringBuffer aBuf = new StringBuffer();
                    if(!buf.hasRemaining() && !refillBuffer(buf, fc)){break;}
                     b = buf.get();
                     while (isFieldByte(b) && !badBuffer) {
                        if(b != CHAR_SPACE  &&  b != CHAR_COMMA) {
                           aBuf.append((char)b);
                        }
                        if(buf.hasRemaining()) {b = buf.get();
                        } else {
                           if(!refillBuffer(buf, fc)){
                              badBuffer = true;
                              break;
                           }
                           b = buf.get();
                        }
                     }
                     if(badBuffer) {break;}
                     String s = aBuf.toString();
                     state = STATE_END_OF_RECORD;
                     amount_2 = Double.parseDouble(s);
                     buf.position( buf.position() - 1);
                  }
              } else if (b == CHAR_LINE_FEED) { // end of record marker, we know when we're on THIS byte; we don't know what came before
                  // A record is built only here, so a final line with no line feed produces no
                  // record.
                  VisRecord r = new VisRecord(type, name);
                  // Header records keep only their type and name; their description and amounts
                  // stay at the VisRecord defaults.
                  if(type != TYPE_HEADER) {
                     r.setDescription(description);
                     r.setAmount(amount_1);
                     r.setSecondAmount(amount_2);
                  }
                  records.add(r);
                  // Resetting to the initial values means a short line leaves its missing fields
                  // as null or -1 and does not inherit them from the previous line.
                  state = STATE_START;
                  type = -1;
                  name = null;
                  description = null;
                  amount_1 = -1;
                  amount_2 = -1;
               } // else continue
            } // end inner loop
            // Once the inner loop has used up the buffer, the next chunk is loaded, and the loop
            // ends when the channel reports end of stream.
            more = refillBuffer(buf, fc);
        } // end outer loop
        } finally {
        fis.close();
        }
      return records;
    }

   /**
    * Returns true if the incoming byte value is neither a tab nor a carriage return character.
    * @param b The byte to consider
    * @return true if this is neither a tab nor a carriage return character
    */
   private final boolean isFieldByte(byte b) {
      return b != CHAR_TAB  &&  b != CHAR_CARRIAGE_RETURN;    
   }
   
   private final boolean refillBuffer(ByteBuffer buf, FileChannel fc) throws IOException{
      // clear resets the buffer so the read fills it from the start, and flip then limits reading
      // to the bytes just read.
      buf.clear();
      if(fc.read(buf) == -1) {
         return false;
      }
      buf.flip();
      return true;
   }

    /**
     * Keys on line item type to build out a report structure. Caller must supply mode: primary/secondary
     * @param records
     * @param mode
     * @return
     */
    public Report buildReport(ArrayList records, int mode) {
        // Holds categories in the order they are met.
        ArrayList results = new ArrayList();
        // Accounts seen since the last category-with-accounts record; they are attached to the
        // next such record, and any left at the end are not added to the report.
        ArrayList runningAccountTotals = new ArrayList();
        for(int i = 0; i < records.size(); i++) {
            VisRecord vr = (VisRecord)records.get(i);
            // type is the distinguisher here, with values of 300 (category), 100 (account), 400 (unused), 200 (category with accounts),
            // and 600, a summary
            if( vr.getType() == TYPE_HEADER) {
                // Header records are skipped entirely, and so is any type that matches none of the
                // branches below, such as TYPE_UNUSED.
                continue;
            }
            if( vr.getType() == TYPE_ACCOUNT) {
                Account a = new Account();
                a.setName(vr.getName());
                a.setDescription(vr.getDescription());
                if( mode == MODE_PRIMARY) {
                    a.setTotal(vr.getAmount());
                } else {
                    a.setTotal(vr.getSecondAmount());
                }
                a.setType(BudgetLine.TYPE_PLAIN);
                runningAccountTotals.add(a);
            } else if ( vr.getType() == TYPE_CATEGORY) {
                BudgetCategory bc = new BudgetCategory();
                bc.setName(vr.getDescription()); // name and description are swapped
                bc.setDescription(vr.getName());
                // Only a plain category that is the very last record gets CODE_TOTAL; one at any
                // other position gets TYPE_PRODUCTION_TOTAL.
                if( i == (records.size() - 1)) { // last in the list
                    bc.setType(BudgetLine.CODE_TOTAL);
                } else {
                    bc.setType(BudgetLine.TYPE_PRODUCTION_TOTAL);
                }
                if(mode == MODE_PRIMARY) {
                    bc.setTotal(vr.getAmount());
                } else {
                    bc.setTotal(vr.getSecondAmount());
                }
                // this is a potential source of nullPointers, be aware
                if(!containsCategory( results, bc)) {results.add(bc); }
            } else if (vr.getType() == TYPE_CATEGORY_WITH_ACCOUNTS) {
                BudgetCategory bc2 = new BudgetCategory();
                bc2.setName(vr.getName());
                bc2.setDescription(vr.getDescription());
                // The category gets clones, so clearing the running list below does not empty its
                // line items.
                bc2.setLineItems( cloneAccounts(runningAccountTotals));
                // Only the clones are pointed at this category; the originals in the running list
                // are then discarded.
                addAccounts( bc2, bc2.getLineItems() );
                if(mode == MODE_PRIMARY) {
                    bc2.setTotal(vr.getAmount());
                } else {
                    bc2.setTotal(vr.getSecondAmount());
                }
                // clear the account array so we can build it up with the new accounts
                runningAccountTotals.clear();
                bc2.setType(BudgetLine.TYPE_PLAIN);
                results.add(bc2);
            }
        }
        Report r = new Report();
        r.setCategories(results);
        return r;
    }

    /**
     * Check if supplied list of budget categories contains a category with this data.
     * @param list
     * @param data
     * @return true if the data match the supplied list.
     */
    private final boolean containsCategory(ArrayList list, BudgetCategory data) {
       boolean returnValue = false;
        // Matches on describe() equality and scans the whole list with no early exit; a later
        // category whose description equals an earlier one's is not added.
        for( BudgetCategory next : (ArrayList<BudgetCategory>)list) {
            if(next.describe().equals(data.describe())) {
               returnValue = true;
            }
        }
        return returnValue;
    }

   /**
    * Add a reference to the supplied category to each account in the supplied list.
    * @param c
    * @param list
    */
   private final void addAccounts(BudgetCategory c, List<Account> list) {
      // Mutates the accounts in place; buildReport passes freshly cloned accounts here.
      for (Account acct : list) {
         acct.setCategory(c);
      }
   }

   /**
    * Clone a list of accounts.
    * @param list
    * @return
    */
    public static ArrayList cloneAccounts(ArrayList list) {
        // A new list of each element's clone(), in the same order; how deep each copy goes depends
        // on Account.clone.
        ArrayList outArray = new ArrayList();
        for( int i = 0; i < list.size(); i++) {
            Account a = (Account)list.get(i);
            outArray.add(a.clone());
        }
        return outArray;
    }

    public static void main(String args[]) {
        try {
            String fName = null;
            // With exactly one argument it is used as the file path; any other count falls back to
            // GMC.VIS in AppDataSetup.budgetsDir.
            if(args.length == 1) {
                fName = args[0];
            } else {
                fName = AppDataSetup.budgetsDir + "/GMC.VIS";
            }
         VisFileParser vp = new VisFileParser();
         ArrayList list = vp.parseFile(fName);
         if(EPBudgeting.verbose) {
            System.out.println("\n\n");
         }
         for(int i = 0; i < list.size(); i++) {
            VisRecord vr = (VisRecord)list.get(i);
            if(EPBudgeting.verbose) {
               System.out.println( vr.getType() + ", " + vr.getName() + ", " + vr.getDescription() + ", " + vr.getAmount() + ", " + vr.getSecondAmount());
            }
         }
         // The report is built with the second amount of each record as its total.
         Report r = vp.buildReport(list, VisFileParser.MODE_SECONDARY);
         ArrayList categories = r.getCategories();
         for(int i = 0; i < categories.size(); i++) {
             BudgetCategory bc = (BudgetCategory)categories.get(i);
             if(EPBudgeting.verbose) {
                System.out.println("category name=" + bc.getName() + ", desc=" + bc.describe() + ", total=" + bc.getTotal());
             }
             ArrayList accounts = bc.getLineItems();
             for(int j = 0; j < accounts.size(); j++) {
                 Account a = (Account)accounts.get(j);
                 if(EPBudgeting.verbose) {
                    System.out.println("\tacct name=" + a.getName() + ", desc=" + a.describe() + ", total=" + a.getTotal());
                 }
             }
         }
        } catch(Exception e) {
         e.printStackTrace();
        }
    }

    /**
     * Inner class to support VIS file records
     */
    class VisRecord {
        /**
         * Holds one parsed line; amount and secondAmount are -1 when the line stopped before those
         * fields and 0 for header records.
         */
        private int type;
        private String name;
        private String description;
        private double amount;
        private double secondAmount;

        public VisRecord(int theType, String theName) {
            this.type = theType;
            this.name = theName;
        }

        public int getType() {
            return this.type;
        }

        public String getName() {
            return this.name;
        }

        public String getDescription() {
            return this.description;
        }

        public double getAmount() {
            return this.amount;
        }

        public double getSecondAmount() {
            return this.secondAmount;
        }

        public void setDescription(String theDescription) {
            this.description = theDescription;
        }

        public void setAmount(double theAmount) {
            this.amount = theAmount;
        }

        public void setSecondAmount(double theSecondAmount) {
            this.secondAmount = theSecondAmount;
        }

        @Override
        public Object clone() {
            // Copies all five fields into a new instance.
            VisRecord v = new VisRecord(type, name);
            v.setDescription(description);
            v.setSecondAmount(secondAmount);
            v.setAmount(amount);
            return v;
        }
    } // end inner class
}

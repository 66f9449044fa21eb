/*
 * Counts how many times the application has started during a trial and keeps that count in several
 * places: the last character of a marker file, a second file in a Cookies folder under the user's
 * home, and the minute and second of two directories' modification times. recordUsage takes the
 * largest count found, adds one and keeps it in memory; persistIfValid writes it back everywhere
 * while it stays within the trial length. The inner TimeGuard reads and writes the timestamp
 * copies through the static accessors. The trial length is a static field shared by all instances
 * and changed by the three-argument constructor.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class TrialTracker {
    /**
     * Constants
     */
    private static short trialDays = 15;

    /**
     * Stored as one char in the files and as equal minute and second in the timestamps, so the
     * timestamp copy can only hold 0 to 59.
     */
    private short usageCount = 0;
    /**
     * Lower-cased code used in the cookie file name and the tamper file names.
     */
    private String hostKey = null;
    private File markerFile = null;
    private File cookieFile = null;
    private File systemDir = null;
    private File cookiesDir = null;
    /**
     * An inner instance, so it reaches this tracker's directories and count.
     */
    private TimeGuard clockGuard = new TimeGuard();


    /**
     * @param hostCode
     * @param markerFile
     */
    public TrialTracker(String hostCode, File markerFile) {

        this.hostKey = hostCode.toLowerCase();
        this.markerFile = markerFile;
        // Unlike the three-argument form, this constructor does not record a use.
        initPaths();
    }

    /**
     * Creates the tracker and records one more use.
     *
     * @param hostCode
     * @param markerFile
     */
    public TrialTracker(String hostCode, File markerFile, short days) {

        this.hostKey = hostCode.toLowerCase();
        this.markerFile = markerFile;
        // Writes the static trial length, so it changes getTrialDays for every tracker.
        this.trialDays = days;

        initPaths();
        recordUsage();
    }

    private final void initPaths() {
        try{
            cookiesDir = new File(System.getProperty("user.home") + "/Cookies");
            cookieFile =  new File(cookiesDir.getPath() + "/" + System.getProperty("user.name")
                                      + "@" + hostKey + ".txt");
            systemDir = new File(System.getProperty("user.dir") + "/system");
        }catch(TrialStateException ex){
            ;
        }
    }

    /**
     * Takes the highest usage count found in the marker files and timestamps
     * and increments it.
     */
    public void recordUsage() {

        // A missing file reads as 0, which updateUsage ignores since the count starts at 0.
        short fileUsage = readUsageFromFile(markerFile);
        updateUsage(fileUsage);

        fileUsage = readUsageFromFile(cookieFile);
        updateUsage(fileUsage);

        // When isTampered reports a reset, the timestamp copies are not consulted and two files
        // are written under a dot-prefixed folder named after the code.
        if(isTampered()){
            try{
                String  licFileHomePath = System.getProperty("user.home") + "/." + hostKey;
                // Runs first so its mkdir creates the folder the .lic file is then written into.
                writeMarkerFile(new File(licFileHomePath + "/epl.ini"));

                File f = new File(licFileHomePath + "/" + hostKey + ".lic");
                FileWriter out = new FileWriter(f);
                out.write("Your attempt to tamper NW Licensing system is futile!");
                out.close();
            }catch(IOException e){
                e.printStackTrace();
            }
        }else{
            short timeUsage = clockGuard.readSystemTime();
            updateUsage(timeUsage);

            timeUsage = clockGuard.readCookieTime();
            updateUsage(timeUsage);
        }

        // A marker character above 32767 turns negative when cast to short; it is clamped to 0, so
        // the result after the increment is 1.
        if(usageCount < 0){
            usageCount = 0;
        }
        usageCount++;
    }

    public static short getTrialDays(){
        return trialDays;
    }

    private final boolean isTampered(){
        try{
            boolean tampered = false; ;
            /*
             * Check to be sure that system folder time has the same [pattern]
             * of modification as cookie or userhome dir.
            */
            Calendar c = Calendar.getInstance();
            // Tampering is reported only when neither directory's timestamp has minute equal to
            // second and neither count file exists.
            c.setTime(new Date(systemDir.lastModified()));

            if(c.get(Calendar.MINUTE) != c.get(Calendar.SECOND)){
                c.setTime(new Date(cookiesDir.lastModified()));
                if(c.get(Calendar.MINUTE) != c.get(Calendar.SECOND)){
                    tampered = !cookieFile.exists() && !markerFile.exists();
                }
            }
            return tampered;
        }catch(TrialStateException ex){
            ; //do nothing
        }
        return false;
    }

    private final void updateUsage(short value){
        // Keeps the maximum over all sources, so deleting one copy does not lower the count.
        if( value > usageCount){
            usageCount = value;
        }
    }

    /**
     * @return the last character of the file as the usage count, or 0 if the file does not exist
     */
    private final short readUsageFromFile(File f){

        try{
            if(f.exists()){
                FileReader in = new FileReader(f);

                StringBuffer sb = new StringBuffer();
                int ch = 0;

                while( (ch = in.read()) != -1){
                    sb.append( (char)ch);
                }
                // Only the last character counts, e.g. a file ending in the character with code 5
                // gives 5.
                char ch2 = sb.toString().charAt(sb.length() - 1);
                in.close();

                return (short)ch2;
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        return 0;
    }


    public short getUsageCount(){
        return usageCount;
    }

    public void setUsageCount(short usageCount){
        try{
            this.usageCount = usageCount;
        }catch(TrialStateException ex){
            ;
        }
    }

    /**
     * The zero reaches all copies because persistIfValid accepts 0.
     */
    public void resetUsage(){
        try{
            usageCount = 0;
            persistIfValid();
        }catch(TrialStateException ex){
            ;
        }
    }

    /**
     * Stores the usage count in the timestamps and marker files while it is within the trial.
     */
    public void persistIfValid(){

        // E.g. with 15 days a count of 16 is never written, so the stored copies stay at 15 and
        // the next start counts 16 again.
        if(usageCount > trialDays || usageCount < 0){
            return; //Trial has expired or the count is invalid
        }

        try{
            // Timestamps first, then both files; an IOException from the first file skips the
            // second.
            clockGuard.syncTimestamps();
            writeMarkerFile(markerFile);
            writeMarkerFile(cookieFile);

        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Writes a fixed prefix followed by the usage count as a single character.
     *
     * @param f
     *
     * @throws FileNotFoundException
     * @throws IOException
     */
    private final void writeMarkerFile(File f) throws FileNotFoundException, IOException{

        if (!f.exists()) {
            // Creates only the immediate parent directory, since mkdir does not create missing
            // ancestors.
            new File(f.getParent()).mkdir();
            f.createNewFile();
        }

        FileWriter out = new FileWriter(f);

        out.write("#[~@`\tcnjdgsfn");
        // The count is written as a single char, e.g. 3 becomes the character with code 3, which
        // readUsageFromFile reads back as the last character.
        out.write( (char) TrialTracker.this.usageCount);
        out.close();
    }

    /**
     * Static accessors that TimeGuard uses to reach the enclosing tracker's fields.
     */
    public static File getSystemDir(TrialTracker tracker){
        return tracker.systemDir;
    }

    public static File getCookiesDir(TrialTracker tracker){
        return tracker.cookiesDir;
    }

    public static short getUsageCountOf(TrialTracker tracker){
        return tracker.usageCount;
    }

    /**
     * Keeps the usage count in the minute and second of directory modification times.
     */
    class TimeGuard {
        private Calendar calendar = null;

        public TimeGuard(){
            calendar = Calendar.getInstance();
        }

        public final Calendar getCalendar(){
            return calendar;
        }

        /**
         * Returns the count kept in the system directory's timestamp, or 0 when its minute and
         * second differ.
         */
        public final short readSystemTime(){
            try{
                return extractMinute(new Date(getSystemDir(TrialTracker.this).lastModified()));
            }catch(TrialStateException ex){
                return 0;
            }
        }

        public final short readCookieTime(){
            try{
                return extractMinute(new Date(getCookiesDir(TrialTracker.this).lastModified()));
            }catch(TrialStateException ex){
                return 0;
            }
        }

        /**
         * Keeps the date and hour of the Cookies directory's time but sets minute and second to
         * the count, e.g. 10:42:17 with count 3 becomes 10:03:03, then stamps the directories with
         * it.
         */
        public final void syncTimestamps(){
            try{
                calendar.setTime(new Date(getCookiesDir(TrialTracker.this).lastModified()));
                calendar.set(Calendar.MINUTE, getUsageCountOf(TrialTracker.this));
                calendar.set(Calendar.SECOND, getUsageCountOf(TrialTracker.this));
                getCookiesDir(TrialTracker.this).setLastModified(calendar.getTime().getTime());
                // The Cookies directory is stamped unconditionally; setLastModified on a missing
                // directory returns false without throwing.
                if (getSystemDir(TrialTracker.this).exists()) {
                    getSystemDir(TrialTracker.this).setLastModified(calendar.getTime().getTime());
                }
            }catch(Exception e){
                ;
            }
        }

        // Returns the minute only when it equals the second, otherwise 0.
        private final short extractMinute(Date date){
            short value = 0;
            try{
                calendar.setTime(date);
                // E.g. 10:07:07 gives 7, while 10:07:08 gives 0.
                if(calendar.get(Calendar.MINUTE) != calendar.get(Calendar.SECOND)){
                    value = 0;
                }else{
                    value = (short) calendar.get(Calendar.MINUTE);
                }
            }catch(Exception e){
                value = 0;
            }
            return value;
        }

    }	// end-of-TimeGuard

}

/*
 * Holds a license date as year, month and day, with all three zero meaning unset. A date can be
 * built from numbers or parsed from the "year month day" text that toString writes, and the "-"
 * written for an unset date parses back to an unset date, so the two forms round-trip.
 * Out-of-range values throw NumberFormatException.
 */
package unnamed;

import java.text.DecimalFormat;
import java.util.StringTokenizer;

public class LicenseDate {
    /**
     * Constants
     */
    public static final int MIN_YEAR = 1999;

    /**
     * Fields
     */
    private int day;
    private int month;
    private int year;

    public LicenseDate(){}

    /**
     * @param year
     * @param month
     * @param day
     *
     * @throws NumberFormatException
     */
    public LicenseDate(int year, int month, int day) throws NumberFormatException {

        this();
        // An all-zero triple is the unset marker and skips validation, which would otherwise
        // reject year 0.
        if(year == 0 && month == 0 && day == 0){
            return;  //done
        }

        setDate(year, month, day);
    }

    /**
     * Parses "year month day" separated by whitespace; "-" leaves the date unset.
     *
     * @param s
     *
     * @throws NumberFormatException
     */
    public LicenseDate(String s) throws NumberFormatException {

        this();
        if(s.equals("-")){
            return;  //done
        }

        // Tokens split on whitespace, so "2005 03 07" gives 2005, 3 and 7; fewer than three tokens
        // throw NoSuchElementException rather than NumberFormatException.
        StringTokenizer st = new StringTokenizer(s);
        setDate(Integer.parseInt(st.nextToken()),
                Integer.parseInt(st.nextToken()),
                Integer.parseInt(st.nextToken()));
    }

    /**
     * @param y
     * @param m
     * @param d
     *
     * @throws NumberFormatException
     */
    private final void setDate(int y, int m, int d) throws NumberFormatException {

        // Only simple ranges are checked: day 31 passes for any month, so 2005 2 31 is accepted.
        if(y < LicenseDate.MIN_YEAR || y > 2030){
            throw new NumberFormatException("illegal year");
        }else if(m < 1 || m > 12){
            throw new NumberFormatException("illegal month");
        }else if(d < 1 || d > 31){
            throw new NumberFormatException("illegal day");
        }

        this.year = y;
        this.month = m;
        this.day = d;
    }


    @Override
    public String toString(){

        try{
            if(isSet()){
                // The year is unpadded while month and day get two digits, e.g. 2005, 3, 7 becomes
                // "2005 03 07".
                DecimalFormat df1 = new DecimalFormat("0");
                DecimalFormat df2 = new DecimalFormat("00");

                return df1.format(year) + " " + df2.format(month) + " " + df2.format(day);
            }else{
                return "-";
            }
        }catch(LicenseDateException ex){
        }
        return null;
    }

    public boolean isSet(){
        try{
            // A date counts as set only when all three parts are non-zero; setDate never stores a
            // zero, so the parts are either all set or all zero.
            return day != 0 && month != 0 && year != 0;
        }catch(LicenseDateException ex){
            ;
        }
        return false;
    }

    public int getYear(){
        return year;
    }

    public int getMonth(){
        return month;
    }

    public int getDay(){
        return day;
    }
}

/*
 * Turns one input record, collected field by field, into rate entries for a RateBook. addField
 * fills the fields in order. parseRecord then checks that field 0 is "1" and field 3 is not blank,
 * and classifies the record through findCodeIndex and four parallel lookup tables. It builds or
 * reuses two rates keyed by local and occupation plus an "S" or "D" suffix, tagged with the
 * "Studio" and "Distant" locales. Each rate gets at most one new RateLine per parse: weekly if a
 * weekly amount is present, hourly otherwise. publishStudio and publishDistant add only the rates
 * this object created that hold lines.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.FieldPosition;

public class ProductionRecord {

    /**
     * Holds at most 33 fields of one record; parseRecord reads positions 0 to 5, 7, 10, 12 and 17.
     */
    public String[] fields = new String[33];
    /**
     * Slot that the next addField call writes; setFieldIndex moves it, for example back to 0
     * before refilling.
     */
    public int fieldIndex = 0;
    public PaymasterRatebook lookups;
    public RateBook registry;
    /**
     * Set when parseRecord had to create the studio rate because the registry had none for its
     * key; publishStudio depends on it.
     */
    public boolean studioCreated = false;
    public Rate studioProduction;
    public boolean distantCreated = false;
    public Rate distantProduction;
    public static int baseLineNo = 1;
    public static int baseRowNo = 1;
    /**
     * Parallel to mediaTypes, cities, unions and departments: the index findCodeIndex returns here
     * selects the entry in each of those tables. One-character entries are compared with the
     * category; entries starting with a space are compared with the occupation and union text.
     */
    public static final String[] codes = { "A", "S", "D", " 13876", " 19600", " 21839",
            " 22892", " 23705", " 35399", " 36399", " 3740", " 41700", " 3767", " 4580",
            " 51724", " 54728", " 57706", " 58790", " 66729", " 68755", " 6978", " 7344",
            " 74818", " 75816", " 76847", " 77871", " 81695", " 83854", " 84884",
            " 0016", " 3585", " 00476", " 35714", " 0052", " 00161",
            " 19N600", " 41N700", " 23764", " 57N798", " 35817", " 00829",
            " 00N829" };

    public static final String[] mediaTypes = { "Video", "Theatrical", "Theatrical", "Theatrical",
            "Theatrical", "Theatrical", "Theatrical", "Theatrical", "Theatrical",
            "Theatrical", "Theatrical", "Theatrical", "Theatrical", "Theatrical",
            "Theatrical", "Theatrical", "Theatrical", "Theatrical", "Theatrical",
            "Theatrical", "Theatrical", "Theatrical", "Theatrical", "Theatrical",
            "Theatrical", "Theatrical", "Theatrical", "Theatrical", "Theatrical",
            "Theatrical", "Theatrical", "Theatrical", "Theatrical", "Theatrical",
            "Theatrical", "Theatrical", "Theatrical", "Theatrical", "Theatrical",
            "Theatrical", "Theatrical", "Theatrical" };

    public static final String[] cities = { "Los Angeles", "Los Angeles", "Los Angeles",
            "Los Angeles", "Los Angeles", "Los Angeles", "Los Angeles", "Los Angeles",
            "Los Angeles", "Los Angeles", "Los Angeles", "Los Angeles", "Los Angeles",
            "Los Angeles", "Los Angeles", "Los Angeles", "Los Angeles", "Los Angeles",
            "Los Angeles", "Los Angeles", "Los Angeles", "Los Angeles", "Los Angeles",
            "Los Angeles", "Los Angeles", "Los Angeles", "Los Angeles", "Los Angeles",
            "Los Angeles", "San Francisco", "San Francisco", "Chicago", "Chicago",
            "New York", "New York", "New York", "New York", "New York", "New York",
            "New York", "New York", "New York" };

    public static final String[] unions = { "AFTRA", "SAG", "DGA", "IATSE", "IATSE", "IATSE",
            "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE",
            "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE",
            "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE",
            "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE", "IATSE",
            "IATSE", "IATSE", "IATSE", "IATSE" };

    public static final String[] departments = { "Cast", "Cast", "Camera", "Art Dept/Set Design",
            "Camera", "Cartoonists", "Wardrobe", "Wardrobe", "Transportation", "Location",
            "Electrical", "Editing", "Misc.", "Camera", "Misc.", "Electrical",
            "Makeup and Hair", "Art Dept/Set Design", "Art Dept/Set Design", "Construction",
            "Construction", "Property", "Publicity", "Art Dept/Set Design",
            "Art Dept/Set Design", "Script", "Sound", "Script", "Misc.", "Misc.",
            "Transportation", "Misc.", "Transportation", "Misc.", "Script", "Camera",
            "Editing", "Costume", "Makeup and Hair", "Transportation", "Art Dept/Set Design",
            "Art Dept/Set Design" };

    /**
     * Two decimal places and no grouping, so 12.5 becomes "12.50" and 1500 becomes "1500.00".
     */
    public static DecimalFormat moneyFormat = new DecimalFormat ("######0.00");
  
    public ProductionRecord(PaymasterRatebook lookup, RateBook book){
        lookups = lookup;
        registry = book;
    }
    
    public final void addField(String f) {

        try{
        // The index advances after the store, so the first call fills fields[0].
        fields[fieldIndex++] = f;
        }catch(RecordParseException er){}
    }
    public final void setFieldIndex(int fi){
        try{
        fieldIndex = fi;
        }catch(RecordParseException er){}
    }

    public final boolean parseRecord(){
        boolean result = false;
        int catIndex = -1;
        Subclass type = null;
        Subclass dept = null;
        Subclass loc = null;
        Subclass un = null;

        // A record whose flag field is not "1", or whose occupation field is blank, is skipped:
        // the method returns false without touching any rate.
        if((fields[3]!= null) && !(fields[3].trim()).
            equals("")&& (fields[0] != null) && "1".
            equals(fields[0].trim())){

                // One index drives all four classifications; -1 makes each lookup return null, so
                // the rate is still created but untagged.
                catIndex = findCodeIndex(fields[1], fields[2], fields[3]);
                type = lookupMedia(catIndex);
                dept = lookupDepartment(catIndex);
                loc = lookupCity(catIndex);
                un = lookupUnion(catIndex);

                // The registry key joins the trimmed local and occupation fields with a suffix:
                // local "80" and occupation "123" give "80123S" here and "80123D" for the distant
                // rate.
                String found = fields[2].trim() + fields[3].
                    trim() + "S";
                studioProduction = registry.findRate(found);

                // An existing rate is reused as it is and only gains a line; a new one is filled
                // from this record and flagged for publishing.
                if(studioProduction == null){
                    
                    studioCreated = true;                    
                    studioProduction = new Rate(found);
                    studioProduction.setLocale(lookups.
                    getLocales().getOrAddSubclass("Studio"));
                    studioProduction.setPosition(fields[17]);
                    studioProduction.setOccupation(fields[3]);
                    studioProduction.setLocal(fields[2]);
                    studioProduction.setType(type);
                    studioProduction.setDept(dept);
                    studioProduction.setLocation(loc);
                    studioProduction.setUnion(un);
                }

                new StringBuffer();
                new FieldPosition(0);
                // fields[5] and fields[7] must parse as numbers, or parseDouble throws out of this
                // method.
                String duration = fields[5];
                String unit;

                // A weekly amount above 0.01 wins over the hourly one. With fields[5] "25" and
                // fields[7] "0", the line is 25.00 per Hour; with fields[7] "1500", it is 1500.00
                // per Week.
                if(Double.parseDouble(fields[7])>0.01){
                    duration = fields[7];
                    unit = "Week";
                }else{
                    unit = "Hour";
                }
                // When the chosen amount is 0.01 or less, no line is added, so a rate can end up
                // with no lines.
                if(Double.parseDouble(duration) > 0.01){

                    String amount = moneyFormat.format(Double.
                        parseDouble(duration));

                    // Rearranges the field's characters, so "12345678" becomes "56/78/1234"; the
                    // field needs at least six characters.
                    String when = fields[4].
                        substring(4,6)+ "/" + fields[4].
                        substring(6) + "/" + fields[4].substring(0,4);

                    studioProduction.addLine(new RateLine(
                        amount, when, lookups.getUnits().
                        getOrAddSubclass(unit)));
                }

                found = fields[2].trim() + fields[3].
                    trim() + "D";
                distantProduction = registry.findRate(
                    found);

                if(distantProduction == null){

                    distantCreated = true;
                    distantProduction = new Rate(found);
                    distantProduction.setLocale(lookups.getLocales().
                        getOrAddSubclass("Distant"));
                    distantProduction.setPosition(fields[17]);
                    distantProduction.setOccupation(fields[3]);
                    distantProduction.setLocal(fields[2]);
                    distantProduction.setType(type);
                    distantProduction.setDept(dept);
                    distantProduction.setLocation(loc);
                    distantProduction.setUnion(un);
                }

                // The distant rate repeats the studio steps, using fields[10] for the hourly
                // amount and fields[12] for the weekly one.
                duration = fields[10];
                if(Double.parseDouble(fields[12])>0.01){

                    duration = fields[12];
                    unit = "Week";

                }else{
                    unit = "Hour";
                }
                if(Double.parseDouble(duration)>0.01){

                    String amount = moneyFormat.format(Double.
                        parseDouble(duration));

                    String when = fields[4].
                        substring(4,6)+"/"+fields[4].
                        substring(6)+"/"+fields[4].substring(0,4);

                    distantProduction.addLine(new RateLine(
                        amount, when, lookups.getUnits().
                        getOrAddSubclass(unit)));
                }
            // true means only that the record passed the initial check, whether or not any line
            // was added.
            result = true;
        }
        return result;
    }
    
    public final void publishStudio(RateBook registry){

        // Only a rate created during parseRecord and holding at least one line is added. The
        // registry passed here is the argument, which may differ from the field searched in
        // parseRecord.
        if ( studioCreated && (studioProduction.getLines().length > 0) )
            registry.addRate(studioProduction);
    }
     public final void publishDistant(RateBook registry){

        if ( distantCreated && (distantProduction.getLines().length > 0) )
            registry.addRate(distantProduction);
    }
    public final Rate getStudioProduction(){ return studioProduction; }
    public final Rate getDistantProduction(){ return distantProduction; }
    /**
     * Each lookup checks the index against its own table and returns null outside it; inside it,
     * getOrAddSubclass supplies the named entry from the matching category list.
     */
    public final Subclass lookupMedia(int catIndex){
        Subclass result = null;
        try{
        if (catIndex > -1 && catIndex < mediaTypes.length){
            result = lookups.getTypes().getOrAddSubclass(mediaTypes[catIndex]);
        }
      }catch(RecordParseException er){}
        return result;
    }
    public final Subclass lookupDepartment(int catIndex){
        Subclass result = null;
        try{
        if (catIndex > -1 && catIndex < departments.length){
            result = lookups.getDepts().getOrAddSubclass(departments[catIndex]);
        }
        }catch(RecordParseException er){}
        return result;
    }
    public final Subclass lookupCity(int catIndex){
        Subclass result = null;
        try{
        if (catIndex > -1 && catIndex < cities.length){
            result = lookups.getLocations().getOrAddSubclass(cities[catIndex]);
        }
      }catch(RecordParseException er){}
        return result;
    }
    public final Subclass lookupUnion(int catIndex){
        Subclass result = null;
        if (catIndex > -1 && catIndex < unions.length){
            result = lookups.getUnions().getOrAddSubclass(unions[catIndex]);
        }
        return result;
    }

    // Index into the code tables for the category, union and occupation code, or -1.
    public final int findCodeIndex(String category, String union, String Ocode){

        int result = -1;
        String category2 = category.trim();

        // A blank category becomes a single space, so charAt(0) and substring(0,1) still work.
        // category must not be null, and Ocode needs at least two characters.
        if(category2.length() == 0) category2 = " ";
        // The key is the category's first character, the first two occupation characters and the
        // union: category "X", Ocode "12ab" and union "345" give "X12345".
        String code = category2.substring(0,1) + Ocode.substring(0,2) + union;

        // The first matching entry wins, so table order decides between entries that would both
        // match.
        for(int v = 0; v < codes.length; v++){

            // A one-character entry matches any record whose category starts with that character,
            // before any occupation code is compared.
            if(codes[v].length() == 1 && category2.charAt(0) == codes[v].charAt(0)){

                result = v;
                break;

            }else if(codes[v].charAt(0) == ' '){

                // Entries whose code starts with "00" ignore the occupation, so " 00abc" matches
                // any record with union "abc".
                if(codes[v].substring(1).startsWith("00") &&
                    codes[v].substring(3).equals(union)){

                    result = v;
                    break;

                }else if(codes[v].substring(1).equals(code.substring(1))){

                    // Otherwise the entry must equal the key without its category character, so "
                    // 12345" matches the key "X12345" from the example above.
                    result = v;
                    break;
                }
            }
        }
        return result;
    }

}

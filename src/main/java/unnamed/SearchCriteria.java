/*
 * Evaluates one search criterion against a Rate. matches reads the named field from the rate
 * through fieldValue and can uppercase both texts. compare then dispatches on the operator label
 * to one of the string tests below. The public label arrays are also lookup tables: each method
 * finds an entry's position by exact string equality and switches on that index, so reordering or
 * renaming an entry changes behavior as well as display. combineLogical folds successive criterion
 * results with "and" or "or", and every test treats a null field value as matching only a null
 * search text.
 */
package unnamed;

public class SearchCriteria
{

                public static String[] criteriaLabels  =
                                new String[] {"Search Criteria 1:", "Search Criteria 2:",
                                                "Search Criteria 3:", "Search Criteria 4:"};
                /**
                 * fieldValue's switch depends on these positions: index 0, the empty string, means
                 * no field and yields an empty value, and indices 1 to 8 map to the rate getters
                 * in this order.
                 */
                public static String[] searchFields = new String[] {"", "position",
                                "occupation code", "local", "type", "dept", "location", "union", "locale"};

                /**
                 * compare's switch depends on these positions, from 0 for "equals" to 9 for "does
                 * not contain"; isTextMatchOperator depends on indices 1 to 3 being the three text
                 * operators.
                 */
                public static String[] comparisonOps = new String[] {"equals",
                                "contains", "starts with", "ends with", "greater than",
                                "greater than or equal to", "less than", "less than or equals to",
                                "not equal to", "does not contain"};

                public static String[] logicalOps = new String[] {"and", "or"};


    
    /**
     * Returns the shared array itself, so a caller that writes into it changes the lookups done by
     * every method here.
     */
    public static String[] getCriteriaLabels() { 
        return criteriaLabels; 
    }
        
    public static String[] getSearchFields() { 
        return searchFields; 
    }
    
    public static String[] getComparisonOps() { 
        return comparisonOps; 
    }
               
    public static String[] getLogicalOps() { 
        return logicalOps; 
    }
        
    /**
     * True only for "contains", "starts with" and "ends with" (indices 1 to 3); "equals", the
     * ordering operators, the negations and an unknown label, which leaves the index at -1, all
     * give false.
     */
    public static boolean isTextMatchOperator(String comparison) {
        try {
             int ixOperator = -1;

        for (int i = 0; i < comparisonOps.length; i++)
        {
                if (comparisonOps[i].equals(comparison))
                {
                                ixOperator = i;
                                break;
                }
        }

        return ((ixOperator > 0) && (ixOperator < 4));
    } catch (SearchException e) {
        
    }
    return false;
  }
  
    /**
     * Folds one criterion's result into the running result: "and" gives the conjunction and "or"
     * the disjunction. An unrecognised label returns false and discards the running result, so a
     * running true, a new true and the label "xor" yield false.
     */
    public static boolean combineLogical(boolean logicalResultSoFar, boolean newLogicalResult, String logicalOp) {
    try {
                int ixOperator = -1;

                for (int i = 0; i < logicalOps.length; i++)
                {
                                if (logicalOps[i].equals(logicalOp))
                                {
                                                ixOperator = i;
                                                break;
                                }
                }
                if (ixOperator == -1) { return false; }

                switch (ixOperator)
                {
                                case 0:
                                                return logicalResultSoFar && newLogicalResult;
                                case 1:
                                                return logicalResultSoFar || newLogicalResult;
                }
                return false;
    } catch (SearchException e) {
        
    }
    return false;
}
        
// Look at rate and see if it satisfies this search criterion.
    public static boolean matches(Rate rate, String searchField,
            String textToSearchFor, String dependantCompare, boolean isCaseSensitive,
            boolean beginningOrEndOfWord) {
        // An unknown field name gives an empty string here rather than null, so it takes part in
        // the comparison as empty text.
        String textFound = fieldValue(rate, searchField);

        // Case-insensitive mode uppercases both sides. A field the rate lacks stays null, which
        // compare matches only to a null search text.
        if (!isCaseSensitive && textFound != null) {
            textFound = textFound.toUpperCase();
            textToSearchFor = textToSearchFor.toUpperCase();
        }

        return compare(textFound, textToSearchFor, dependantCompare, beginningOrEndOfWord);
    }


    /**
     * Position, occupation and local are returned as their getters give them, while type, dept,
     * location, union and locale are turned into text with toString and give an empty string when
     * the getter returns null.
     */
    public static String fieldValue(Rate rate, String searchField) {
        try {
            int ixField = -1;

        for (int i = 0; i < searchFields.length; i++)
        {
                if (searchFields[i].equals(searchField))
                {
                                ixField = i;
                                break;
                }
        }
        if (ixField == -1)
        {
                // the requested field is not in the list
                return "";
        }

        switch (ixField) {
                        case 0:  // no search
                                return "";
                        case 1:
                                return rate.getPosition();
                        case 2:
                                return rate.getOccupation();
                        case 3:
                                return rate.getLocal();
                        case 4:
                                return (rate.getType() == null) ? "" : rate.getType().toString();
                        case 5:
                                return (rate.getDept() == null) ? "" : rate.getDept().toString();
                        case 6:
                                return (rate.getLocation() == null) ? "" : rate.getLocation().toString();
                        case 7:
                                return (rate.getUnion() == null) ? "" : rate.getUnion().toString();
                        case 8:
                                return (rate.getLocale() == null) ? "" : rate.getLocale().toString();
        }

        // the requested search value is not defined
        return "";
  
    } catch (SearchException e) {
        
    }
    return null;
  }

  // apply the comparison operator to the rate field value and the entered value
    public static boolean compare(String value1, String value2, String comparisonOp, boolean matchsBeginningOrEndOfWord)
    {try {
                // is comparison operator in the list
                int ixOperator = -1;

                // The operator is found by exact, case-sensitive label match, so "Equals" is not
                // found and the result is false. Of the tests called below, only containsWord
                // reads the word-boundary flag.
                for (int i = 0; i < comparisonOps.length; i++) {
                    if (comparisonOps[i].equals(comparisonOp)) {
                        ixOperator = i;
                        break;
                    }
                }
                if (ixOperator == -1) {
                    return false;
                }

                // Each test receives the rate value first and the search text second, so the
                // ordering tests ask whether the rate value sorts after or before the entered
                // text.
                switch (ixOperator) {
                    case 0:
                        return isEqual(value1, value2, matchsBeginningOrEndOfWord);
                    case 1:
                        return containsWord(value1, value2, matchsBeginningOrEndOfWord);
                    case 2:
                        return startsWithWord(value1, value2, matchsBeginningOrEndOfWord);
                    case 3:
                        return endsWithWord(value1, value2, matchsBeginningOrEndOfWord);
                    case 4:
                        return isGreaterThan(value1, value2, matchsBeginningOrEndOfWord);
                    case 5:
                        return isGreaterOrEqual(value1, value2, matchsBeginningOrEndOfWord);
                    case 6:
                        return isLessThan(value1, value2, matchsBeginningOrEndOfWord);
                    case 7:
                        return isLessOrEqual(value1, value2, matchsBeginningOrEndOfWord);
                    case 8:
                        return isNotEqual(value1, value2, matchsBeginningOrEndOfWord);
                    case 9:
                        return doesNotContain(value1, value2, matchsBeginningOrEndOfWord);
                }
            } catch (SearchException e) {
            
            }
            return false;
  }

    public static boolean isEqual(String value1, String value2, boolean matchsBeginningOrEndOfWord) {
            try {
                // Exact, case-sensitive equality; a null rate value equals only a null search
                // text.
                if (value1 == null) {
                    return (value2 == null);
                }
                return value1.equals(value2);
            } catch (SearchException e) {
            
            }
            return false;
  }

   // match whole word
    public static boolean containsWord(String value1, String value2, boolean matchsBeginningOrEndOfWord) {
        if (value1 == null) {
                return (value2 == null);
        }

        // With the flag off, any substring occurrence matches. With it on, the first occurrence
        // must fill the whole value, be followed by whitespace, or end the value with whitespace
        // before it. "RATE" in "RATE CARD" is found at 0 and followed by a space at 4, so the
        // result is true. In "RATES RATE" only the first occurrence, at 0, is checked; it is
        // followed by 'S' and does not end the value, so the result is false.
        int startIndex = value1.indexOf(value2);
        return (startIndex > -1) && (!matchsBeginningOrEndOfWord ||
                        value1.length() == value2.length() ||
                        (
                        (startIndex + value2.length()) < value1.length() &&
                        Character.isWhitespace(value1.charAt(startIndex + value2.length()))
                        ) ||
                        (
                        (value2.length() + startIndex) == value1.length() &&
                        Character.isWhitespace(value1.charAt(startIndex - 1))
                ));
  }

  public static boolean startsWithWord(String value1, String value2, boolean matchsBeginningOrEndOfWord) {
        if (value1 == null) {
                return (value2 == null);
        }

        // The word-boundary test applies whatever the flag says: the prefix must be the whole
        // value or be followed by whitespace, so "TYPE A" starts with "TYPE" but "TYPED" does not.
        return value1.startsWith(value2) && (
                (value1.length() == value2.length()) ||
                Character.isWhitespace(value1.charAt(value2.length()))
        );
  }

  public static boolean endsWithWord(String value1, String value2, boolean matchsBeginningOrEndOfWord) {
    try {
        if (value1 == null) {
                return (value2 == null);
        }

        // The character just before the suffix must be whitespace unless the suffix is the whole
        // value. "LOCAL 12" ends with "12" because index 8-2-1=5 is a space, but "LOCAL 112" does
        // not because index 6 is '1'.
        return value1.endsWith(value2) && (
                (value1.length() == value2.length()) ||
                Character.isWhitespace(value1.charAt((value1.length() - value2.length()) - 1))
        );
    } catch (SearchException e) {
    
    }
    return false;
 }

  public static boolean isLessThan(String value1, String value2, boolean matchsBeginningOrEndOfWord) {
        if (value1 == null) {
                return (value2 == null);
        }

       // Ordering uses String.compareTo, which compares characters, not numbers: "10" is less than
       // "9" because '1' comes before '9'.
       return value1.compareTo(value2) < 0;
  }


        public static boolean isLessOrEqual(String value1, String value2, boolean matchsBeginningOrEndOfWord) {
                if (value1 == null) {
                                return (value2 == null);
                }

                return value1.compareTo(value2) <= 0;
  }

  public static boolean isGreaterThan(String value1, String value2, boolean matchsBeginningOrEndOfWord) {
        if (value1 == null) {
                return (value2 == null);
        }

       return value1.compareTo(value2) > 0;
  }


    public static boolean isGreaterOrEqual(String value1, String value2, boolean matchsBeginningOrEndOfWord) {
        // As in the other tests, a null rate value satisfies the ordering only against a null
        // search text.
        if (value1 == null) {
                return (value2 == null);
        }

       return value1.compareTo(value2) >= 0;
  }


  public static boolean isNotEqual(String value1, String value2, boolean matchsBeginningOrEndOfWord) {
    try {
        if (value1 == null) {
                return (value2 == null);
        }

        // Because of the shared null rule, null against null counts as not equal here, while null
        // against "X" does not.
        return !value1.equals(value2);
    } catch (SearchException e) {
    
    }
    return false;
  }


  public static boolean doesNotContain(String value1, String value2, boolean matchsBeginningOrEndOfWord) {
    try {
        if (value1 == null) {
                return (value2 == null);
        }
        // There is no word-boundary check here, so searching "RATE" in "RATES" finds it and gives
        // false.
        return value1.indexOf(value2) == -1;
    } catch (SearchException e) {
    
    }
    return false;
  }

}

/*
 * Shared constants for the budget chunk format: line-item marker strings, justification codes and
 * the letter each one maps to, decimal suffixes, four-character tag names, and the numeric codes,
 * versions, flags and levels that go with each tag. Codes are grouped by tag in blocks of
 * hundreds, for example the Unit codes 0x01f4 to 0x01f6 are 500 to 502. Most members are final; a
 * few counters and modes are plain statics and can be changed at run time. The only behaviour is
 * toJustificationCode, which turns a numeric justification into its letter.
 */
package unnamed;

public class ChunkConstants {
    // markers: line item types found within an acct tag section
    public final  static String MARKER_LESS_THAN = "^<";
    public final static String MARKER_PIPE = "^|";
    public final  static String MARKER_GREATER_THAN = "^>";
    public final  static String MARKER_D = "^D";
    public final  static String MARKER_C = "^C";
    public final  static String MARKER_F = "^F";
    public final  static String MARKER_M = "^M";
    public final static String MARKER_N = "^N";
    public final  static String MARKER_R = "^R";
    public final  static String MARKER_T = "^T";
    public final  static String MARKER_V = "^V";
    public final  static String MARKER_P = "^P";

    /**
     * Holds all twelve markers in declaration order; each is a caret followed by one character, so
     * callers matching line items can loop over this array.
     */
    public final  static String[]MARKERS = {
            MARKER_LESS_THAN,
            MARKER_PIPE,
            MARKER_GREATER_THAN,
            MARKER_D,
            MARKER_C,
            MARKER_F,
            MARKER_M,
            MARKER_N,
            MARKER_R,
            MARKER_T,
            MARKER_V,
            MARKER_P,
    };

    // justification codes accepted by toJustificationCode
    public final static int RIGHT_JUSTIFICATION_CODE = -1;
    public final static int LEFT_JUSTIFICATION_CODE = 0;
    public final static int CENTER_JUSTIFICATION_CODE = 1;

    // justification letters
    public final static String RIGHT_JUSTIFICATION = "R";
    public final static String LEFT_JUSTIFICATION = "L";
    public final static String CENTER_JUSTIFICATION = "C";

    /**
     * Maps -1 to R, 0 to L and 1 to C. Any other value is printed to standard output and treated
     * as left, so toJustificationCode(5) returns L and never throws.
     */
    public static final String toJustificationCode(int gl_justification)
    {
        String justificationCode;
        switch (gl_justification)
        {
            case RIGHT_JUSTIFICATION_CODE:
                justificationCode = RIGHT_JUSTIFICATION;
                break;
            case LEFT_JUSTIFICATION_CODE:
                justificationCode = LEFT_JUSTIFICATION;
                break;
            case CENTER_JUSTIFICATION_CODE:
                justificationCode = CENTER_JUSTIFICATION;
                break;
            default:
                // The fallback keeps output going for unknown input; the console message is the
                // only trace that a value was not recognised.
                System.out.println("Unrecognized Classic MMB GL_Justification symbol="+gl_justification);
                justificationCode = LEFT_JUSTIFICATION;
        }
        return justificationCode;
    }

    /**
     * Digit counts range from 0 to 7 with 1 as default; DECIMAL_SUFFIXES below has entries for 0
     * through 8 digits, so every count in this range has a suffix, for example 2 gives .00 and 0
     * gives an empty string.
     */
    private final static int MIN_DECIMAL_DIGITS = 0;
    private final static int DEFAULT_DECIMAL_DIGITS = 1;
    private final static int MAX_DECIMAL_DIGITS = 7;

    /**
     * Decimal suffixes, indexed by the number of decimal digits.
     */
    public final static String [] DECIMAL_SUFFIXES = {
        "",
        ".0",
        ".00",
        ".000",
        ".0000",
        ".00000",
        ".000000",
        ".0000000",
        ".00000000"
    };

    // variants
    public final static int VARIANT_A = 0;
    /**
     * Variant numbers run 0, 1, 2 from A to C.
     */
    public final static int VARIANT_B = 1;
    public final static int VARIANT_C = 2;

    // block flags
    public final static int BLOCK_FLAGS_0 = 0x0000;
    /**
     * Block flags are bit values: 0x0010 is 16 and 0x0020 is 32.
     */
    public final static int BLOCK_FLAGS_16 = 0x0010;
    public final static int BLOCK_FLAGS_32 = 0x0020;
    /**
     * 0x0030 is 48, which is 0x0010 OR 0x0020, so it is the same as setting both flags above; most
     * tags below use this value for their _FLAGS_48 constant.
     */
    public final static int BLOCK_FLAGS_48 = 0x0030;

    /**
     * 0x0040 is 64, a separate bit that does not overlap the 48 combination.
     */
    public final static int BLOCK_FLAGS_64 = 0x0040;
    /**
     *  constants for ObId tag
     */
    public final static String OBJECT_ID_TAG = "ObId";
    /**
     * Each tag group pairs a plain 0x0000 flags value with the combined 0x0030 variant.
     */
    public final static int OBJECT_ID_FLAGS = 0x0000;
    public final static int OBJECT_ID_FLAGS_48 = 0x0030;
    /**
     * ObId codes are 101 and 102, each at version 1.
     */
    public final static int OBJECT_ID_CODE = 0x0065;
    public final static int OBJECT_ID_VERSION = 1;
    public final static int OBJECT_ID_CODE_2 = 0x0066;
    public final static int OBJECT_ID_VERSION_2 = 1;

    // constants for GlbM tag
    public final static String GLOBAL_M_TAG = "GlbM";
    public final static int GLOBAL_M_FLAGS = 0x0000;
    public final static int GLOBAL_M_FLAGS_48 = 0x0030;
    /**
     * GlbM codes are 200 and 201; GLOBAL_M_COUNT is 2, matching those two codes.
     */
    public final static int GLOBAL_M_CODE = 0x00c8;
    public final static int GLOBAL_M_VERSION = 1;
    public final static int GLOBAL_M_CODE_2 = 0x00c9;
    public final static int GLOBAL_M_VERSION_2 = 1;
    public final static int GLOBAL_M_COUNT = 2;

    // constants for ExpP tag
    public final static String EXPORT_P_TAG = "ExpP";
    public final static int EXPORT_P_FLAGS = 0x0000;
    public final static int EXPORT_P_FLAGS_48 = 0x0030;
    public final static int EXPORT_P_CODE = 0x012c;
    public final static int EXPORT_P_VERSION = 1;
    public final static int EXPORT_P_CODE_2 = 0x012d;
    public final static int EXPORT_P_VERSION_2 = 1;

    // constants for SMGR tag
    public final static String SMGR_TAG = "SMGR";
    public final static int SMGR_FLAGS = 0x0000;
    public final static int SMGR_FLAGS_48 = 0x0030;
    /**
     * SMGR codes run 0x0191 to 0x0195, that is 401 to 405, all at version 1.
     */
    public final static int SMGR_CODE = 0x0191;
    public final static int SMGR_VERSION = 1;
    public final static int SMGR_CODE_2 = 0x0192;
    public final static int SMGR_VERSION_2 = 1;
    public final static int SMGR_CODE_3 = 0x0193;
    public final static int SMGR_VERSION_3 = 1;
    public final static int SMGR_CODE_4 = 0x0194;
    public final static int SMGR_VERSION_4 = 1;
    public final static int SMGR_COUNT = 2;
    public final static int SMGR_CODE_5 = 0x0195;
    public final static int SMGR_VERSION_5 = 1;

    // constants for Unit tag
    public final static String UNIT_TAG = "Unit";
    public final static int UNIT_FLAGS = 0x0000;
    public final static int UNIT_FLAGS_48 = 0x0030;
    /**
     * 0x01f4 (500) is the section header flag value that ConversionUnitManager writes and checks.
     */
    public final static int UNIT_CODE = 0x01f4;
    public final static int UNIT_VERSION = 1;
    /**
     * 0x01f5 (501) is the per-unit record flag value that ConversionUnit writes and checks.
     */
    public final static int UNIT_CODE_2 = 0x01f5;
    public final static int UNIT_VERSION_2 = 1;
    public final static int UNIT_CODE_3 = 0x01f6;
    public final static int UNIT_VERSION_3 = 1;

    // constants for CurX tag
    public final static String CURRENT_X_TAG = "CurX";
    public final static int CURRENT_X_FLAGS = 0x0000;
    public final static int CURRENT_X_FLAGS_48 = 0x0030;
    public final static int CURRENT_X_CODE = 0x0258;
    public final static int CURRENT_X_VERSION = 1;
    public final static int CURRENT_X_CODE_2 = 0x0259;
    public final static int CURRENT_X_VERSION_2 = 1;
    public final static int CURRENT_X_CODE_3 = 0x025a;
    public final static int CURRENT_X_VERSION_3 = 1;
    public final static int CURRENT_X_COUNT = 2;

    // constants for FMGR tag
    public final static String FMGR_TAG = "FMGR";
    public final static int FMGR_FLAGS = 0x0000;
    public final static int FMGR_FLAGS_48 = 0x0030;
    /**
     * FMGR codes run 0x02bd to 0x02c4, that is 701 to 708.
     */
    public final static int FMGR_CODE = 0x02bd;
    public final static int FMGR_VERSION = 1;
    public final static int FMGR_CODE_2 = 0x02be;
    public final static int FMGR_VERSION_2 = 1;
    public final static int FMGR_CODE_3 = 0x02bf;
    public final static int FMGR_VERSION_3 = 1;
    public final static int FMGR_CODE_4 = 0x02c0;
    public final static int FMGR_VERSION_4 = 1;
    public final static int FMGR_CODE_5 = 0x02c1;
    public final static int FMGR_VERSION_5 = 1;
    public final static int FMGR_COUNT = 2;
    public final static int FMGR_CODE_6 = 0x02c2;
    public final static int FMGR_VERSION_6 = 1;
    public final static int FMGR_CODE_7 = 0x02c3;
    public final static int FMGR_VERSION_7 = 1;
    public final static int FMGR_CODE_8 = 0x02c4;
    public final static int FMGR_VERSION_8 = 1;

    // step values
    public final static int STEP_ZERO = 0;
    public final static int STEP_ONE = 1;
    public final static int STEP_TWO = 2;
    /**
     * The _ALT constants hold the same values as STEP_ONE and STEP_TWO.
     */
    public final static int STEP_ONE_ALT = 1;
    public final static int STEP_TWO_ALT = 2;
    public final static int STEP_THREE = 3;
    public final static int STEP_FOUR = 4;

    /**
     * Only steps 1 to 4 are listed; STEP_ZERO is not part of this array.
     */
    public final static int[]STEP_VALUES = {
            STEP_ONE,
            STEP_TWO,
            STEP_THREE,
            STEP_FOUR,
            };

    // constants for MGIK tag
    public final static String MGIK_TAG = "MGik";
    /**
     * The MGik tag uses mixed case, unlike the all-upper-case SMGR and FMGR names, so it must be
     * compared with exact case.
     */
    public final static int MGIK_FLAGS = 0x0000;
    public final static int MGIK_FLAGS_48 = 0x0030;
    public final static int MGIK_CODE = 0x0320;
    public final static int MGIK_VERSION = 1;
    public final static int MGIK_CODE_2 = 0x0321;
    public final static int MGIK_VERSION_2 = 1;

    // constants for ChunkCounter
    public static int CHUNK_COUNTER = 8;

    /**
     * Chunk counter codes run 0x0384 to 0x038c, that is 900 to 908.
     */
    public final static int CHUNK_COUNTER_CODE = 0x0384;
    public final static int CHUNK_COUNTER_VERSION = 1;
    public final static int CHUNK_COUNTER_COUNT = 2;
    public final static int CHUNK_COUNTER_CODE_2 = 0x0385;
    public final static int CHUNK_COUNTER_VERSION_2 = 1;
    public final static int CHUNK_COUNTER_CODE_3 = 0x0386;
    public final static int CHUNK_COUNTER_CODE_4 = 0x0387;
    public final static int CHUNK_COUNTER_CODE_5 = 0x0388;
    public final static int CHUNK_COUNTER_CODE_6 = 0x0389;
    public final static int CHUNK_COUNTER_CODE_7 = 0x038a;
    public final static int CHUNK_COUNTER_CODE_8 = 0x038b;
    public final static int CHUNK_COUNTER_CODE_9 = 0x038c;

    /**
     * Sequence numbers 1 to 4 for the chunk counter.
     */
    public final static int CHUNK_COUNTER_SEQ_1 = 1;
    public final static int CHUNK_COUNTER_SEQ_2 = 2;
    public final static int CHUNK_COUNTER_SEQ_3 = 3;
    public final static int CHUNK_COUNTER_SEQ_4 = 4;


    // constants for Lib Tags
    public final static String LIB_HEADER_TAG = "LIBH";
    /**
     * LI is a two-character tag, unlike the four-character LIBH and LIBE.
     */
    public final static String LIB_TAG = "LI";
    public final static int LIB_HEADER_FLAGS = 0x0000;
    public final static int LIB_HEADER_FLAGS_48 = 0x0030;

    // constants for LibE (LIBRARY_END_TAG)
    public final static String LIB_END_TAG = "LIBE";
    /**
     * LIBE codes are 950 and 951.
     */
    public final static int LIB_END_CODE = 0x03b6;
    public final static int LIB_END_VERSION = 1;
    public final static int LIB_END_CODE_2 = 0x03b7;
    public final static int LIB_END_VERSION_2 = 1;

    // constants for BInf
    public final static String BUDGET_INFO_TAG = "BInf";
    public final static int BUDGET_INFO_FLAGS = 0x0000;
    public final static int BUDGET_INFO_VERSION = 1;
    public final static int BUDGET_INFO_FLAGS_48 = 0x0030;
    public final static int BUDGET_INFO_COUNT = 6;
    public final static int BUDGET_INFO_SIZE = 6;

    /**
     * BInf codes run 0x03c0 to 0x03c6, that is 960 to 966, each with version 1.
     */
    public final static int BUDGET_INFO_CODE = 0x03c0;
    public final static int BUDGET_INFO_VERSION_2 = 1;

    public final static int BUDGET_INFO_CODE_2 = 0x03c1;
    public final static int BUDGET_INFO_VERSION_3 = 1;

    public final static int BUDGET_INFO_CODE_3 = 0x03c2;
    public final static int BUDGET_INFO_VERSION_4 = 1;

    public final static int BUDGET_INFO_CODE_4 = 0x03c3;
    public final static int BUDGET_INFO_VERSION_5 = 1;
    public final static int BUDGET_INFO_COUNT_2 = 2;

    public final static int BUDGET_INFO_COUNT_3 = 3;
    public final static int BUDGET_INFO_CODE_5 = 0x03c4;
    public final static int BUDGET_INFO_VERSION_6 = 1;
    public final static int BUDGET_INFO_COUNT_4 = 2;

    public final static int BUDGET_INFO_CODE_6 = 0x03c5;
    public final static int BUDGET_INFO_VERSION_7 = 1;
    public final static int BUDGET_INFO_CODE_7 = 0x03c6;
    public final static int BUDGET_INFO_VERSION_8 = 1;
    public final static int BUDGET_INFO_COUNT_5 = 2;


    // constants for FInf
    public final static String FILE_INFO_TAG = "FInf";
    public final static int FILE_INFO_FLAGS = 0x0000;
    public final static int FILE_INFO_FLAGS_48 = 0x0030;
    /**
     * 0x03ca is 970.
     */
    public final static int FILE_INFO_CODE = 0x03ca;
    public final static int FILE_INFO_VERSION = 1;

    // constants for GenA
    public final static String GENERAL_A_TAG = "GenA";
    public final static int GENERAL_A_FLAGS = 0x0000;
    /**
     * 0x0010 is the same value as BLOCK_FLAGS_16.
     */
    public final static int GENERAL_A_FLAGS_16 = 0x0010;

    // constants for CapS
    public final static String CAPITAL_S_TAG = "CapS";
    public final static int CAPITAL_S_FLAGS = 0x0000;
    public final static int CAPITAL_S_FLAGS_48 = 0x0030;

    // constants for ILGS
    public final static String ILGS_TAG = "ILGS";
    public final static int ILGS_FLAGS = 0x0000;
    public final static int ILGS_FLAGS_48 = 0x0030;

    // constants for ToPL
    public final static String TOP_L_TAG = "TopL";
    public final static int TOP_L_FLAGS = 0x0000;
    /**
     * Level numbers fall as the tags go TopL 7, L2 6, L3 5; TopL's level equals MAX_LEVEL.
     */
    public final static int TOP_L_LEVEL = 7;
    public final static int TOP_L_FLAGS_48 = 0x0030;

    // constants for L2 (Level 2)
    public final static String L2_TAG = "L2";
    /**
     * One less than TOP_L_LEVEL.
     */
    public final static int L2_LEVEL = 6;
    public final static int L2_FLAGS_48 = 0x0030;

    // constants for L3 (Level 3)
    public final static String L3_TAG = "L3";
    public final static int L3_LEVEL = 5;
    public final static int L3_FLAGS_48 = 0x0030;

    // constants for miscellaneous tags
    public static final int MISC_CODE = 0x03e8;
    public final static int MISC_VERSION = 1;
    public final static int MISC_CODE_2 = 0x03e9;
    public final static int MISC_VERSION_2 = 1;
    public final static int MISC_COUNT = 2;
    public final static int MISC_CODE_3 = 0x03ea;
    public final static int MISC_VERSION_3 = 1;
    /**
     * 0x03eb (1003) is the code ChargeCodec.createChunk passes when it builds a charge block.
     */
    public final static int MISC_CODE_4 = 0x03eb;
    public final static int MISC_VERSION_4 = 1;
    public final static int MISC_CODE_5 = 0x03ec;
    public final static int MISC_VERSION_5 = 1;
    public final static int MISC_CODE_6 = 0x03ed;
    public final static int MISC_VERSION_6 = 1;
    public final static int MISC_CODE_7 = 0x03ee;
    public final static int MISC_VERSION_7 = 1;
    public final static int MISC_CODE_8 = 0x03ef;
    public final static int MISC_VERSION_8 = 1;
    public final static int MISC_CODE_9 = 0x03f0;
    public final static int MISC_VERSION_9 = 1;
    public final static int MISC_CODE_10 = 0x03f1;
    public final static int MISC_VERSION_10 = 1;
    /**
     * 0x4e20 is 20000, well above the 1000 to 1009 range of the other miscellaneous codes.
     */
    public final static int MISC_LARGE_CODE = 0x4e20;
    public final static int MISC_LARGE_VERSION = 1;


    // max data length for strings (not text)
    public final static int MAX_DATA_LENGTH = 128;

    // max data length for text strings
    public final static int MAX_TEXT_LENGTH = 128;

    /**
     * 0x0025 is 37; all five FIELD_WIDTH_37 constants hold this value.
     */
    public final static int FIELD_WIDTH_37 = 0x0025;
    /**
     * The upper-case 0X prefix is valid Java hex, so this is also 37.
     */
    public final static int FIELD_WIDTH_37_2 = 0X0025;
    public final static int FIELD_WIDTH_37_3 = 0x0025;
    public final static int FIELD_WIDTH_37_4 = 0x0025;
    public final static int FIELD_WIDTH_37_5 = 0x0025;

    /**
     * 0x0080 is 128, the same as MAX_DATA_LENGTH, MAX_TEXT_LENGTH and MAX_CHUNK_SIZE.
     */
    public final static int CHUNK_SIZE_128 = 0x0080;
    public final static int CHUNK_SIZE_128_2 = 0x0080;
    public final static int CHUNK_SIZE_128_3 = 0x0080;

    /**
     * 0x0021 is 33.
     */
    public final static int FIELD_WIDTH_33 = 0x0021;

    /**
     * Integer.MAX_VALUE, that is 2147483647.
     */
    public final static int LIMIT_MAX = Integer.MAX_VALUE;
    /**
     * -1 in int form; NONE_VALUE_LONG below is the same value as a long.
     */
    public final static int NONE_VALUE = -1;

    // additional flags constants
    public final static int FLAG_NONE = 0;
    public final static int FLAG_ONE = 1;
    public final static int FLAG_TWO = 2;
    /**
     * FLAG_THREE and FLAG_THREE_ALT are declared together and both equal 3.
     */
    public final static int FLAG_THREE = 3, FLAG_THREE_ALT = 3;
    // min and max limits
    public final static int LIMIT_MAX_2 = Integer.MAX_VALUE;
    /**
     * A long -1, for comparisons where the int NONE_VALUE would otherwise have to be widened.
     */
    public final static long NONE_VALUE_LONG = -1;
    public final static int ZERO_VALUE = 0;

    // error codes
    public final static int ERROR_CODE_MINUS_ONE = -1;
    /**
     * Error codes are negative, from -1 to -3, so they cannot collide with the non-negative counts
     * and ids used elsewhere.
     */
    public final static int ERROR_CODE_MINUS_TWO = -2;
    public final static int ERROR_CODE_MINUS_THREE = -3;

    public final static int STATE_ONE = 1;
    public final static int STATE_TWO = 2;

    /**
     * These modes are not final, so any code can reassign them at run time. B to E are 1, 2, 4 and
     * 8, one bit each, so they combine with OR, for example B OR D is 5; A is 0 and adds no bit.
     */
    public static int DEFAULT_MODE_A = 0;
    public static int DEFAULT_MODE_B = 1;
    public static int DEFAULT_MODE_C = 2;
    public static int DEFAULT_MODE_D = 4;
    public static int DEFAULT_MODE_E = 8;

    /**
     * 1 and 0, the same encoding ChargeCodec uses for its display flags.
     */
    public final static int ENABLED_FLAG = 1;
    public final static int DISABLED_FLAG = 0;
    // maximum level
    public final static int MAX_LEVEL = 7;
    /**
     * 128, equal to CHUNK_SIZE_128.
     */
    public final static int MAX_CHUNK_SIZE = 128;

}

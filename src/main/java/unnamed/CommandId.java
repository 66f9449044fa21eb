/*
 * Defines a closed set of named command identifiers and a lookup from a command's text name to its
 * single shared object. Each command appears twice: once as a String constant whose value is
 * spelled like its field name, and once as a CommandId object built from that string while the
 * class loads. The private constructor records every object in a static map keyed by its name.
 * forName turns a name back into the object, and getCommandName goes the other way. Static
 * initialization order matters here: the map and the null field defaults must be in place before
 * the static block creates the objects.
 */
package unnamed;

import java.util.HashMap;

/**
 * Objects are created only inside this class, one per name, so the set of commands is fixed once
 * the class has loaded. equals is not overridden, so equality is identity, and == is the right
 * test between two CommandId values.
 */
public class CommandId {

    /**
     * Each constant's value is spelled exactly like its field name; for example, FILE_SAVE holds
     * "FILE_SAVE", so the string can be written out and later read back with forName. These fields
     * are static final and set from literals, which makes them compile-time constants. Other
     * classes that use them get the literal copied in. They are also ready before any other static
     * initializer in this class runs.
     */
    public static final String FILE_NEW_BUDGET = "FILE_NEW_BUDGET",
            FILE_CREATE_BLANK_BUDGET = "FILE_CREATE_BLANK_BUDGET",
            FILE_MAKE_TEMPLATE = "FILE_MAKE_TEMPLATE",
            FILE_OPEN_FILE = "FILE_OPEN_FILE",
            FILE_REOPEN = "FILE_REOPEN",
            FILE_SAVE = "FILE_SAVE",
            FILE_SAVE_ALL = "FILE_SAVE_ALL",
            FILE_SAVE_AS = "FILE_SAVE_AS",
            FILE_CLOSE = "FILE_CLOSE",
            FILE_CLOSE_ACTIVE_WINDOW = "FILE_CLOSE_ACTIVE_WINDOW",
            FILE_CLOSE_ALL_BUT_CURRENT = "FILE_CLOSE_ALL_BUT_CURRENT",
            FILE_CLOSE_ALL_WINDOWS = "FILE_CLOSE_ALL_WINDOWS",
            FILE_BUDGET_COMPARISON = "FILE_BUDGET_COMPARISON",
            FILE_MAKE_SUBSET = "FILE_MAKE_SUBSET",
            FILE_BUDGET_INFO = "FILE_BUDGET_INFO",
            FILE_IMPORT = "FILE_IMPORT",
            FILE_PRINT_SETUP = "FILE_PRINT_SETUP",
            FILE_PRINT_PREVIEW = "FILE_PRINT_PREVIEW",
            FILE_PRINT = "FILE_PRINT",
            FILE_PDF = "FILE_PDF",
            FILE_EXIT = "FILE_EXIT",
            EDIT_UNDO = "EDIT_UNDO",
            EDIT_REDO = "EDIT_REDO",
            EDIT_CUT = "EDIT_CUT",
            EDIT_COPY = "EDIT_COPY",
            EDIT_PASTE = "EDIT_PASTE",
            EDIT_INSERT_ROW = "EDIT_INSERT_ROW",
            EDIT_INSERT_PRODUCTION_TOTAL = "EDIT_INSERT_PRODUCTION_TOTAL",
            EDIT_INSERT_CONTRACTUAL_CHARGE = "EDIT_INSERT_CONTRACTUAL_CHARGE",
            EDIT_INSERT_SUBTOTAL_ADJUSTMENT = "EDIT_INSERT_SUBTOTAL_ADJUSTMENT",
            EDIT_INSERT_SUBTOTAL = "EDIT_INSERT_SUBTOTAL",
            EDIT_DELETE_ROW = "EDIT_DELETE_ROW",
            EDIT_CLEAR = "EDIT_CLEAR",
            EDIT_SELECT_ALL_0 = "EDIT_SELECT_ALL_0",
            EDIT_SELECT_ALL_1 = "EDIT_SELECT_ALL_1",
            EDIT_SELECT_ROW = "EDIT_SELECT_ROW",
            EDIT_FIND_0 = "EDIT_FIND_0",
            EDIT_FIND_1 = "EDIT_FIND_1",
            EDIT_FIND_NEXT = "EDIT_FIND_NEXT",
            EDIT_REPLACE = "EDIT_REPLACE",
            OPTIONS_SECURITY = "OPTIONS_SECURITY",
            OPTIONS_SAVE_REMINDER = "OPTIONS_SAVE_REMINDER",
            OPTIONS_PAGINATE = "OPTIONS_PAGINATE",
            OPTIONS_SINGLE_DOCUMENT = "OPTIONS_SINGLE_DOCUMENT",
            OPTIONS_TAB_NAVIGATOR = "OPTIONS_TAB_NAVIGATOR",
            OPTIONS_BUDGET_STATUSBAR = "OPTIONS_BUDGET_STATUSBAR",
            OPTIONS_SCROLL_WRAP = "OPTIONS_SCROLL_WRAP",
            OPTIONS_LARGE_TOOLBAR_ICONS = "OPTIONS_LARGE_TOOLBAR_ICONS",
            FORMAT_FONT = "FORMAT_FONT",
            FORMAT_CELL_COLOR = "FORMAT_CELL_COLOR",
            FORMAT_TEXT_COLOR = "FORMAT_TEXT_COLOR",
            FORMAT_LEFT_JUSTIFY = "FORMAT_LEFT_JUSTIFY",
            FORMAT_CENTER_JUSTIFY = "FORMAT_CENTER_JUSTIFY",
            FORMAT_RIGHT_JUSTIFY = "FORMAT_RIGHT_JUSTIFY",
            FORMAT_NUMBER_FORMAT = "FORMAT_NUMBER_FORMAT",
            TOOLS_CALCULATOR = "TOOLS_CALCULATOR",
            TOOLS_CALENDAR = "TOOLS_CALENDAR",
            TOOLS_FORMULA_MAKER = "TOOLS_FORMULA_MAKER",
            TOOLS_VIEW_APPLY_FRINGES_0 = "TOOLS_VIEW_APPLY_FRINGES_0",
            TOOLS_VIEW_APPLY_FRINGES_1 = "TOOLS_VIEW_APPLY_FRINGES_1",
            TOOLS_VIEW_APPLY_FRINGES_2 = "TOOLS_VIEW_APPLY_FRINGES_2",
            TOOLS_VIEW_APPLY_GROUPS_0 = "TOOLS_VIEW_APPLY_GROUPS_0",
            TOOLS_VIEW_APPLY_GROUPS_1 = "TOOLS_VIEW_APPLY_GROUPS_1",
            TOOLS_VIEW_APPLY_GROUPS_2 = "TOOLS_VIEW_APPLY_GROUPS_2",
            TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_0 = "TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_0",
            TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_1 = "TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_1",
            TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_0 = "TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_0",
            TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_1 = "TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_1",
            SETUP_BUDGET_PREFERENCES = "SETUP_BUDGET_PREFERENCES",
            SETUP_CAPTIONS = "SETUP_CAPTIONS",
            SETUP_GLOBALS = "SETUP_GLOBALS",
            SETUP_FRINGES = "SETUP_FRINGES",
            SETUP_GROUPS = "SETUP_GROUPS",
            SETUP_LOCATIONS = "SETUP_LOCATIONS",
            SETUP_CURRENCIES = "SETUP_CURRENCIES",
            SETUP_UNITS = "SETUP_UNITS",
            SETUP_SETS = "SETUP_SETS",
            DATA_RECALCULATE = "DATA_RECALCULATE",
            DATA_RESET_SESSION_CHANGE_TOTALS = "DATA_RESET_SESSION_CHANGE_TOTALS",
            DATA_SHOW_HIDE_ORIGINAL_VARIANCE_COLUMNS = "DATA_SHOW_HIDE_ORIGINAL_VARIANCE_COLUMNS",
            DATA_UPDATE_ORIGINAL_COLUMN_TOTALS = "DATA_UPDATE_ORIGINAL_COLUMN_TOTALS",
            DATA_SHOW_FRINGE_TOTAL_COLUMN = "DATA_SHOW_FRINGE_TOTAL_COLUMN",
            DATA_MAKE_FRINGE_RANGE = "DATA_MAKE_FRINGE_RANGE",
            DATA_REMOVE_FRINGE_RANGE = "DATA_REMOVE_FRINGE_RANGE",
            DATA_NOTE = "DATA_NOTE",
            SHORTCUTS_CREATE = "SHORTCUTS_CREATE",
            SHORTCUTS_APPLY = "SHORTCUTS_APPLY",
            WORKSHEET_NEW_4TH_LEVEL = "WORKSHEET_NEW_4TH_LEVEL",
            WORKSHEET_UNHIDE_4TH_LEVEL = "WORKSHEET_UNHIDE_4TH_LEVEL",
            WORKSHEET_DELETE_4TH_LEVEL = "WORKSHEET_DELETE_4TH_LEVEL",
            WORKSHEET_HIDE_ACTIVE_SHEET = "WORKSHEET_HIDE_ACTIVE_SHEET",
            WORKSHEET_HIDE_ALL_BUT_CURRENT = "WORKSHEET_HIDE_ALL_BUT_CURRENT",
            WORKSHEET_HIDE_ALL = "WORKSHEET_HIDE_ALL",
            LIBRARY_LIBRARY_MANAGER = "LIBRARY_LIBRARY_MANAGER",
            LIBRARY_RETRIEVE_1 = "LIBRARY_RETRIEVE_1",
            LIBRARY_STORE_0 = "LIBRARY_STORE_0",
            LIBRARY_STORE_1 = "LIBRARY_STORE_1",
            GOTO_TOPSHEET_0 = "GOTO_TOPSHEET_0",
            GOTO_TOPSHEET_1 = "GOTO_TOPSHEET_1",
            GOTO_ACCOUNTS_0 = "GOTO_ACCOUNTS_0",
            GOTO_ACCOUNTS_1 = "GOTO_ACCOUNTS_1",
            GOTO_DETAILS_0 = "GOTO_DETAILS_0",
            GOTO_DETAILS_1 = "GOTO_DETAILS_1",
            GOTO_4TH_LEVEL = "GOTO_4TH_LEVEL",
            GOTO_UP_FROM_SELECTION_0 = "GOTO_UP_FROM_SELECTION_0",
            GOTO_UP_FROM_SELECTION_1 = "GOTO_UP_FROM_SELECTION_1",
            GOTO_UP_FROM_SELECTION_2 = "GOTO_UP_FROM_SELECTION_2",
            GOTO_DOWN_INTO_SELECTION_0 = "GOTO_DOWN_INTO_SELECTION_0",
            GOTO_DOWN_INTO_SELECTION_1 = "GOTO_DOWN_INTO_SELECTION_1",
            GOTO_DOWN_INTO_SELECTION_2 = "GOTO_DOWN_INTO_SELECTION_2",
            GOTO_FIRST = "GOTO_FIRST",
            GOTO_PREVIOUS_0 = "GOTO_PREVIOUS_0",
            GOTO_PREVIOUS_1 = "GOTO_PREVIOUS_1",
            GOTO_PREVIOUS_2 = "GOTO_PREVIOUS_2",
            GOTO_NEXT_0 = "GOTO_NEXT_0",
            GOTO_NEXT_1 = "GOTO_NEXT_1",
            GOTO_NEXT_2 = "GOTO_NEXT_2",
            GOTO_LAST = "GOTO_LAST",
            GOTO_ACCOUNT = "GOTO_ACCOUNT",
            WINDOW_ARRANGE = "WINDOW_ARRANGE",
            WINDOW_FREEZE_PANE = "WINDOW_FREEZE_PANE",
            HELP_CONTENTS = "HELP_CONTENTS",
            HELP_ABOUT = "HELP_ABOUT",
            HELP_LICENSE = "HELP_LICENSE",
            FINDER_MENU_HIDE_EP_BUDGETING = "FINDER_MENU_HIDE_EP_BUDGETING",
            FINDER_MENU_HIDE_OTHERS = "FINDER_MENU_HIDE_OTHERS",
            CHANGE_ACTIVE_CELL_TO_EDIT_MODE = "CHANGE_ACTIVE_CELL_TO_EDIT_MODE",
            ACTIVATE_MENUS = "ACTIVATE_MENUS",
            SHOW_UNHIDE_SHEET_SCREEN = "SHOW_UNHIDE_SHEET_SCREEN",
            MOVE_WINDOW_UP = "MOVE_WINDOW_UP",
            MOVE_WINDOW_DOWN = "MOVE_WINDOW_DOWN",
            MOVE_WINDOW_RIGHT = "MOVE_WINDOW_RIGHT",
            MOVE_WINDOW_LEFT = "MOVE_WINDOW_LEFT",
            WINDOW_MAXIMIZE = "WINDOW_MAXIMIZE",
            WINDOW_MINIMIZE = "WINDOW_MINIMIZE",
            FIND_GOTO_ACCOUNT = "FIND_GOTO_ACCOUNT",
            FIND_GOTO_FOURTH_LEVEL = "FIND_GOTO_FOURTH_LEVEL",
            SHOW_MEMORY_USAGE = "SHOW_MEMORY_USAGE",
            GLOBAL_DISPLAY = "GLOBAL_DISPLAY",
            CLEAR_APPLIED_FRINGES = "CLEAR_APPLIED_FRINGES",
            GOTO_LAST_ACTIVE_WORKSHEET = "GOTO_LAST_ACTIVE_WORKSHEET";

    /**
     * Each field pairs with the string constant that has the same name without the _COMMAND
     * suffix. The explicit null starts do no harm only because they sit above the static block:
     * static initializers run in source order, so if this declaration moved below the block, these
     * assignments would run afterwards and wipe out the objects. The fields are not final, so code
     * elsewhere can reassign them, but that does not touch REGISTRY, and forName keeps returning
     * the object made in the static block.
     */
    public static CommandId
            FILE_NEW_BUDGET_COMMAND = null,
            FILE_CREATE_BLANK_BUDGET_COMMAND = null,
            FILE_MAKE_TEMPLATE_COMMAND = null,
            FILE_OPEN_FILE_COMMAND = null,
            FILE_REOPEN_COMMAND = null,
            FILE_SAVE_COMMAND = null,
            FILE_SAVE_ALL_COMMAND = null,
            FILE_SAVE_AS_COMMAND = null,
            FILE_CLOSE_COMMAND = null,
            FILE_CLOSE_ACTIVE_WINDOW_COMMAND = null,
            FILE_CLOSE_ALL_BUT_CURRENT_COMMAND = null,
            FILE_CLOSE_ALL_WINDOWS_COMMAND = null,
            FILE_BUDGET_COMPARISON_COMMAND = null,
            FILE_MAKE_SUBSET_COMMAND = null,
            FILE_BUDGET_INFO_COMMAND = null,
            FILE_IMPORT_COMMAND = null,
            FILE_PRINT_SETUP_COMMAND = null,
            FILE_PRINT_PREVIEW_COMMAND = null,
            FILE_PRINT_COMMAND = null,
            FILE_PDF_COMMAND = null,
            FILE_EXIT_COMMAND = null,
            EDIT_UNDO_COMMAND = null,
            EDIT_REDO_COMMAND = null,
            EDIT_CUT_COMMAND = null,
            EDIT_COPY_COMMAND = null,
            EDIT_PASTE_COMMAND = null,
            EDIT_INSERT_ROW_COMMAND = null,
            EDIT_INSERT_PRODUCTION_TOTAL_COMMAND = null,
            EDIT_INSERT_CONTRACTUAL_CHARGE_COMMAND = null,
            EDIT_INSERT_SUBTOTAL_ADJUSTMENT_COMMAND = null,
            EDIT_INSERT_SUBTOTAL_COMMAND = null,
            EDIT_DELETE_ROW_COMMAND = null,
            EDIT_CLEAR_COMMAND = null,
            EDIT_SELECT_ALL_0_COMMAND = null,
            EDIT_SELECT_ALL_1_COMMAND = null,
            EDIT_SELECT_ROW_COMMAND = null,
            EDIT_FIND_0_COMMAND = null,
            EDIT_FIND_1_COMMAND = null,
            EDIT_FIND_NEXT_COMMAND = null,
            EDIT_REPLACE_COMMAND = null,
            OPTIONS_SECURITY_COMMAND = null,
            OPTIONS_SAVE_REMINDER_COMMAND = null,
            OPTIONS_PAGINATE_COMMAND = null,
            OPTIONS_SINGLE_DOCUMENT_COMMAND = null,
            OPTIONS_TAB_NAVIGATOR_COMMAND = null,
            OPTIONS_BUDGET_STATUSBAR_COMMAND = null,
            OPTIONS_SCROLL_WRAP_COMMAND = null,
            OPTIONS_LARGE_TOOLBAR_ICONS_COMMAND = null,
            FORMAT_FONT_COMMAND = null,
            FORMAT_CELL_COLOR_COMMAND = null,
            FORMAT_TEXT_COLOR_COMMAND = null,
            FORMAT_LEFT_JUSTIFY_COMMAND = null,
            FORMAT_CENTER_JUSTIFY_COMMAND = null,
            FORMAT_RIGHT_JUSTIFY_COMMAND = null,
            FORMAT_NUMBER_FORMAT_COMMAND = null,
            TOOLS_CALCULATOR_COMMAND = null,
            TOOLS_CALENDAR_COMMAND = null,
            TOOLS_FORMULA_MAKER_COMMAND = null,
            TOOLS_VIEW_APPLY_FRINGES_0_COMMAND = null,
            TOOLS_VIEW_APPLY_FRINGES_1_COMMAND = null,
            TOOLS_VIEW_APPLY_FRINGES_2_COMMAND = null,
            TOOLS_VIEW_APPLY_GROUPS_0_COMMAND = null,
            TOOLS_VIEW_APPLY_GROUPS_1_COMMAND = null,
            TOOLS_VIEW_APPLY_GROUPS_2_COMMAND = null,
            TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_0_COMMAND = null,
            TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_1_COMMAND = null,
            TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_0_COMMAND = null,
            TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_1_COMMAND = null,
            SETUP_BUDGET_PREFERENCES_COMMAND = null,
            SETUP_CAPTIONS_COMMAND = null,
            SETUP_GLOBALS_COMMAND = null,
            SETUP_FRINGES_COMMAND = null,
            SETUP_GROUPS_COMMAND = null,
            SETUP_LOCATIONS_COMMAND = null,
            SETUP_CURRENCIES_COMMAND = null,
            SETUP_UNITS_COMMAND = null,
            SETUP_SETS_COMMAND = null,
            DATA_RECALCULATE_COMMAND = null,
            DATA_RESET_SESSION_CHANGE_TOTALS_COMMAND = null,
            DATA_SHOW_HIDE_ORIGINAL_VARIANCE_COLUMNS_COMMAND = null,
            DATA_UPDATE_ORIGINAL_COLUMN_TOTALS_COMMAND = null,
            DATA_SHOW_FRINGE_TOTAL_COLUMN_COMMAND = null,
            DATA_MAKE_FRINGE_RANGE_COMMAND = null,
            DATA_REMOVE_FRINGE_RANGE_COMMAND = null,
            DATA_NOTE_COMMAND = null,
            SHORTCUTS_CREATE_COMMAND = null,
            SHORTCUTS_APPLY_COMMAND = null,
            WORKSHEET_NEW_4TH_LEVEL_COMMAND = null,
            WORKSHEET_UNHIDE_4TH_LEVEL_COMMAND = null,
            WORKSHEET_DELETE_4TH_LEVEL_COMMAND = null,
            WORKSHEET_HIDE_ACTIVE_SHEET_COMMAND = null,
            WORKSHEET_HIDE_ALL_BUT_CURRENT_COMMAND = null,
            WORKSHEET_HIDE_ALL_COMMAND = null,
            LIBRARY_LIBRARY_MANAGER_COMMAND = null,
            LIBRARY_RETRIEVE_1_COMMAND = null,
            LIBRARY_STORE_0_COMMAND = null,
            LIBRARY_STORE_1_COMMAND = null,
            GOTO_TOPSHEET_0_COMMAND = null,
            GOTO_TOPSHEET_1_COMMAND = null,
            GOTO_ACCOUNTS_0_COMMAND = null,
            GOTO_ACCOUNTS_1_COMMAND = null,
            GOTO_DETAILS_0_COMMAND = null,
            GOTO_DETAILS_1_COMMAND = null,
            GOTO_4TH_LEVEL_COMMAND = null,
            GOTO_UP_FROM_SELECTION_0_COMMAND = null,
            GOTO_UP_FROM_SELECTION_1_COMMAND = null,
            GOTO_UP_FROM_SELECTION_2_COMMAND = null,
            GOTO_DOWN_INTO_SELECTION_0_COMMAND = null,
            GOTO_DOWN_INTO_SELECTION_1_COMMAND = null,
            GOTO_DOWN_INTO_SELECTION_2_COMMAND = null,
            GOTO_FIRST_COMMAND = null,
            GOTO_PREVIOUS_0_COMMAND = null,
            GOTO_PREVIOUS_1_COMMAND = null,
            GOTO_PREVIOUS_2_COMMAND = null,
            GOTO_NEXT_0_COMMAND = null,
            GOTO_NEXT_1_COMMAND = null,
            GOTO_NEXT_2_COMMAND = null,
            GOTO_LAST_COMMAND = null,
            GOTO_ACCOUNT_COMMAND = null,
            WINDOW_ARRANGE_COMMAND = null,
            WINDOW_FREEZE_PANE_COMMAND = null,
            HELP_CONTENTS_COMMAND = null,
            HELP_ABOUT_COMMAND = null,
            HELP_LICENSE_COMMAND = null,
            FINDER_MENU_HIDE_EP_BUDGETING_COMMAND = null,
            FINDER_MENU_HIDE_OTHERS_COMMAND = null,
            CHANGE_ACTIVE_CELL_TO_EDIT_MODE_COMMAND = null,
            ACTIVATE_MENUS_COMMAND = null,
            SHOW_UNHIDE_SHEET_SCREEN_COMMAND = null,
            MOVE_WINDOW_UP_COMMAND = null,
            MOVE_WINDOW_DOWN_COMMAND = null,
            MOVE_WINDOW_RIGHT_COMMAND = null,
            MOVE_WINDOW_LEFT_COMMAND = null,
            WINDOW_MAXIMIZE_COMMAND = null,
            WINDOW_MINIMIZE_COMMAND = null,
            FIND_GOTO_ACCOUNT_COMMAND = null,
            FIND_GOTO_FOURTH_LEVEL_COMMAND = null,
            SHOW_MEMORY_USAGE_COMMAND = null,
            GLOBAL_DISPLAY_COMMAND = null,
            CLEAR_APPLIED_FRINGES_COMMAND = null,
            GOTO_LAST_ACTIVE_WORKSHEET_COMMAND = null;

    /**
     * Maps each command name to the one object built for it. The map is raw, so get returns Object
     * and forName must cast. It starts at capacity 0 and grows as the static block adds entries.
     * It must be declared and initialized above the static block, because the constructor writes
     * into it; placed below, it would still be null when the first constructor ran, and that first
     * put would throw a NullPointerException. Only the private constructor adds entries, so after
     * class initialization the map is only read.
     */
    private static HashMap REGISTRY = new HashMap(0);

    /**
     * The "" start never reaches a caller, because field initializers run before the constructor
     * body and the constructor then overwrites it. The name is set only in the constructor, so
     * each object keeps the name it was registered under for its whole life.
     */
    private String commandName = "";

    static {
        // Creates one object per constant in declaration order, and each constructor call also
        // registers its object, so forName finds a name only after its line here has run. If a
        // ShortcutLoadException escapes any call, the empty catch below ends the block silently.
        // Every field from that line on then stays null and its name is absent from REGISTRY, so
        // forName returns null for those names.
        try {
            // This is the first object created; REGISTRY already exists at this point because its
            // initializer sits above this block.
            FILE_NEW_BUDGET_COMMAND = new CommandId(FILE_NEW_BUDGET);
            FILE_CREATE_BLANK_BUDGET_COMMAND = new CommandId(FILE_CREATE_BLANK_BUDGET);
            FILE_MAKE_TEMPLATE_COMMAND = new CommandId(FILE_MAKE_TEMPLATE);
            FILE_OPEN_FILE_COMMAND = new CommandId(FILE_OPEN_FILE);
            FILE_REOPEN_COMMAND = new CommandId(FILE_REOPEN);
            FILE_SAVE_COMMAND = new CommandId(FILE_SAVE);
            FILE_SAVE_ALL_COMMAND = new CommandId(FILE_SAVE_ALL);
            FILE_SAVE_AS_COMMAND = new CommandId(FILE_SAVE_AS);
            FILE_CLOSE_COMMAND = new CommandId(FILE_CLOSE);
            FILE_CLOSE_ACTIVE_WINDOW_COMMAND = new CommandId(FILE_CLOSE_ACTIVE_WINDOW);
            FILE_CLOSE_ALL_BUT_CURRENT_COMMAND = new CommandId(FILE_CLOSE_ALL_BUT_CURRENT);
            FILE_CLOSE_ALL_WINDOWS_COMMAND = new CommandId(FILE_CLOSE_ALL_WINDOWS);
            FILE_BUDGET_COMPARISON_COMMAND = new CommandId(FILE_BUDGET_COMPARISON);
            FILE_MAKE_SUBSET_COMMAND = new CommandId(FILE_MAKE_SUBSET);
            FILE_BUDGET_INFO_COMMAND = new CommandId(FILE_BUDGET_INFO);
            FILE_IMPORT_COMMAND = new CommandId(FILE_IMPORT);
            FILE_PRINT_SETUP_COMMAND = new CommandId(FILE_PRINT_SETUP);
            FILE_PRINT_PREVIEW_COMMAND = new CommandId(FILE_PRINT_PREVIEW);
            FILE_PRINT_COMMAND = new CommandId(FILE_PRINT);
            FILE_PDF_COMMAND = new CommandId(FILE_PDF);
            FILE_EXIT_COMMAND = new CommandId(FILE_EXIT);
            // The order of these groups follows the string constants but has no effect on lookup,
            // because REGISTRY is keyed by name and not by position.
            EDIT_UNDO_COMMAND = new CommandId(EDIT_UNDO);
            EDIT_REDO_COMMAND = new CommandId(EDIT_REDO);
            EDIT_CUT_COMMAND = new CommandId(EDIT_CUT);
            EDIT_COPY_COMMAND = new CommandId(EDIT_COPY);
            EDIT_PASTE_COMMAND = new CommandId(EDIT_PASTE);
            EDIT_INSERT_ROW_COMMAND = new CommandId(EDIT_INSERT_ROW);
            EDIT_INSERT_PRODUCTION_TOTAL_COMMAND = new CommandId(EDIT_INSERT_PRODUCTION_TOTAL);
            EDIT_INSERT_CONTRACTUAL_CHARGE_COMMAND = new CommandId(EDIT_INSERT_CONTRACTUAL_CHARGE);
            EDIT_INSERT_SUBTOTAL_ADJUSTMENT_COMMAND = new CommandId(EDIT_INSERT_SUBTOTAL_ADJUSTMENT);
            EDIT_INSERT_SUBTOTAL_COMMAND = new CommandId(EDIT_INSERT_SUBTOTAL);
            EDIT_DELETE_ROW_COMMAND = new CommandId(EDIT_DELETE_ROW);
            EDIT_CLEAR_COMMAND = new CommandId(EDIT_CLEAR);
            EDIT_SELECT_ALL_0_COMMAND = new CommandId(EDIT_SELECT_ALL_0);
            EDIT_SELECT_ALL_1_COMMAND = new CommandId(EDIT_SELECT_ALL_1);
            EDIT_SELECT_ROW_COMMAND = new CommandId(EDIT_SELECT_ROW);
            EDIT_FIND_0_COMMAND = new CommandId(EDIT_FIND_0);
            EDIT_FIND_1_COMMAND = new CommandId(EDIT_FIND_1);
            EDIT_FIND_NEXT_COMMAND = new CommandId(EDIT_FIND_NEXT);
            EDIT_REPLACE_COMMAND = new CommandId(EDIT_REPLACE);
            OPTIONS_SECURITY_COMMAND = new CommandId(OPTIONS_SECURITY);
            OPTIONS_SAVE_REMINDER_COMMAND = new CommandId(OPTIONS_SAVE_REMINDER);
            OPTIONS_PAGINATE_COMMAND = new CommandId(OPTIONS_PAGINATE);
            OPTIONS_SINGLE_DOCUMENT_COMMAND = new CommandId(OPTIONS_SINGLE_DOCUMENT);
            OPTIONS_TAB_NAVIGATOR_COMMAND = new CommandId(OPTIONS_TAB_NAVIGATOR);
            OPTIONS_BUDGET_STATUSBAR_COMMAND = new CommandId(OPTIONS_BUDGET_STATUSBAR);
            OPTIONS_SCROLL_WRAP_COMMAND = new CommandId(OPTIONS_SCROLL_WRAP);
            OPTIONS_LARGE_TOOLBAR_ICONS_COMMAND = new CommandId(OPTIONS_LARGE_TOOLBAR_ICONS);
            FORMAT_FONT_COMMAND = new CommandId(FORMAT_FONT);
            FORMAT_CELL_COLOR_COMMAND = new CommandId(FORMAT_CELL_COLOR);
            FORMAT_TEXT_COLOR_COMMAND = new CommandId(FORMAT_TEXT_COLOR);
            FORMAT_LEFT_JUSTIFY_COMMAND = new CommandId(FORMAT_LEFT_JUSTIFY);
            FORMAT_CENTER_JUSTIFY_COMMAND = new CommandId(FORMAT_CENTER_JUSTIFY);
            FORMAT_RIGHT_JUSTIFY_COMMAND = new CommandId(FORMAT_RIGHT_JUSTIFY);
            FORMAT_NUMBER_FORMAT_COMMAND = new CommandId(FORMAT_NUMBER_FORMAT);
            TOOLS_CALCULATOR_COMMAND = new CommandId(TOOLS_CALCULATOR);
            TOOLS_CALENDAR_COMMAND = new CommandId(TOOLS_CALENDAR);
            TOOLS_FORMULA_MAKER_COMMAND = new CommandId(TOOLS_FORMULA_MAKER);
            // Names with _0, _1 and _2 suffixes are separate objects under separate keys. For
            // example, forName("TOOLS_VIEW_APPLY_FRINGES_1") and
            // forName("TOOLS_VIEW_APPLY_FRINGES_2") return different objects, and neither is == to
            // the other.
            TOOLS_VIEW_APPLY_FRINGES_0_COMMAND = new CommandId(TOOLS_VIEW_APPLY_FRINGES_0);
            TOOLS_VIEW_APPLY_FRINGES_1_COMMAND = new CommandId(TOOLS_VIEW_APPLY_FRINGES_1);
            TOOLS_VIEW_APPLY_FRINGES_2_COMMAND = new CommandId(TOOLS_VIEW_APPLY_FRINGES_2);
            TOOLS_VIEW_APPLY_GROUPS_0_COMMAND = new CommandId(TOOLS_VIEW_APPLY_GROUPS_0);
            TOOLS_VIEW_APPLY_GROUPS_1_COMMAND = new CommandId(TOOLS_VIEW_APPLY_GROUPS_1);
            TOOLS_VIEW_APPLY_GROUPS_2_COMMAND = new CommandId(TOOLS_VIEW_APPLY_GROUPS_2);
            TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_0_COMMAND = new CommandId(TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_0);
            TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_1_COMMAND = new CommandId(TOOLS_VIEW_EXCLUDE_CONTRACTUAL_CHARGES_1);
            TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_0_COMMAND = new CommandId(TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_0);
            TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_1_COMMAND = new CommandId(TOOLS_VIEW_EXCLUDE_CREDIT_ADJUSTMENTS_1);
            SETUP_BUDGET_PREFERENCES_COMMAND = new CommandId(SETUP_BUDGET_PREFERENCES);
            SETUP_CAPTIONS_COMMAND = new CommandId(SETUP_CAPTIONS);
            SETUP_GLOBALS_COMMAND = new CommandId(SETUP_GLOBALS);
            SETUP_FRINGES_COMMAND = new CommandId(SETUP_FRINGES);
            SETUP_GROUPS_COMMAND = new CommandId(SETUP_GROUPS);
            SETUP_LOCATIONS_COMMAND = new CommandId(SETUP_LOCATIONS);
            SETUP_CURRENCIES_COMMAND = new CommandId(SETUP_CURRENCIES);
            SETUP_UNITS_COMMAND = new CommandId(SETUP_UNITS);
            SETUP_SETS_COMMAND = new CommandId(SETUP_SETS);
            DATA_RECALCULATE_COMMAND = new CommandId(DATA_RECALCULATE);
            DATA_RESET_SESSION_CHANGE_TOTALS_COMMAND = new CommandId(DATA_RESET_SESSION_CHANGE_TOTALS);
            DATA_SHOW_HIDE_ORIGINAL_VARIANCE_COLUMNS_COMMAND = new CommandId(DATA_SHOW_HIDE_ORIGINAL_VARIANCE_COLUMNS);
            DATA_UPDATE_ORIGINAL_COLUMN_TOTALS_COMMAND = new CommandId(DATA_UPDATE_ORIGINAL_COLUMN_TOTALS);
            DATA_SHOW_FRINGE_TOTAL_COLUMN_COMMAND = new CommandId(DATA_SHOW_FRINGE_TOTAL_COLUMN);
            DATA_MAKE_FRINGE_RANGE_COMMAND = new CommandId(DATA_MAKE_FRINGE_RANGE);
            DATA_REMOVE_FRINGE_RANGE_COMMAND = new CommandId(DATA_REMOVE_FRINGE_RANGE);
            DATA_NOTE_COMMAND = new CommandId(DATA_NOTE);
            SHORTCUTS_CREATE_COMMAND = new CommandId(SHORTCUTS_CREATE);
            SHORTCUTS_APPLY_COMMAND = new CommandId(SHORTCUTS_APPLY);
            WORKSHEET_NEW_4TH_LEVEL_COMMAND = new CommandId(WORKSHEET_NEW_4TH_LEVEL);
            WORKSHEET_UNHIDE_4TH_LEVEL_COMMAND = new CommandId(WORKSHEET_UNHIDE_4TH_LEVEL);
            WORKSHEET_DELETE_4TH_LEVEL_COMMAND = new CommandId(WORKSHEET_DELETE_4TH_LEVEL);
            WORKSHEET_HIDE_ACTIVE_SHEET_COMMAND = new CommandId(WORKSHEET_HIDE_ACTIVE_SHEET);
            WORKSHEET_HIDE_ALL_BUT_CURRENT_COMMAND = new CommandId(WORKSHEET_HIDE_ALL_BUT_CURRENT);
            WORKSHEET_HIDE_ALL_COMMAND = new CommandId(WORKSHEET_HIDE_ALL);
            LIBRARY_LIBRARY_MANAGER_COMMAND = new CommandId(LIBRARY_LIBRARY_MANAGER);
            // Only the _1 form of this name is registered, so forName("LIBRARY_RETRIEVE_1") finds
            // this object, while forName("LIBRARY_RETRIEVE_0") returns null.
            LIBRARY_RETRIEVE_1_COMMAND = new CommandId(LIBRARY_RETRIEVE_1);
            LIBRARY_STORE_0_COMMAND = new CommandId(LIBRARY_STORE_0);
            LIBRARY_STORE_1_COMMAND = new CommandId(LIBRARY_STORE_1);
            GOTO_TOPSHEET_0_COMMAND = new CommandId(GOTO_TOPSHEET_0);
            GOTO_TOPSHEET_1_COMMAND = new CommandId(GOTO_TOPSHEET_1);
            GOTO_ACCOUNTS_0_COMMAND = new CommandId(GOTO_ACCOUNTS_0);
            GOTO_ACCOUNTS_1_COMMAND = new CommandId(GOTO_ACCOUNTS_1);
            GOTO_DETAILS_0_COMMAND = new CommandId(GOTO_DETAILS_0);
            GOTO_DETAILS_1_COMMAND = new CommandId(GOTO_DETAILS_1);
            GOTO_4TH_LEVEL_COMMAND = new CommandId(GOTO_4TH_LEVEL);
            GOTO_UP_FROM_SELECTION_0_COMMAND = new CommandId(GOTO_UP_FROM_SELECTION_0);
            GOTO_UP_FROM_SELECTION_1_COMMAND = new CommandId(GOTO_UP_FROM_SELECTION_1);
            GOTO_UP_FROM_SELECTION_2_COMMAND = new CommandId(GOTO_UP_FROM_SELECTION_2);
            GOTO_DOWN_INTO_SELECTION_0_COMMAND = new CommandId(GOTO_DOWN_INTO_SELECTION_0);
            GOTO_DOWN_INTO_SELECTION_1_COMMAND = new CommandId(GOTO_DOWN_INTO_SELECTION_1);
            GOTO_DOWN_INTO_SELECTION_2_COMMAND = new CommandId(GOTO_DOWN_INTO_SELECTION_2);
            // GOTO_FIRST and GOTO_LAST carry no suffix while GOTO_PREVIOUS and GOTO_NEXT come in
            // three numbered forms each, so a lookup such as forName("GOTO_FIRST_0") returns null.
            GOTO_FIRST_COMMAND = new CommandId(GOTO_FIRST);
            GOTO_PREVIOUS_0_COMMAND = new CommandId(GOTO_PREVIOUS_0);
            GOTO_PREVIOUS_1_COMMAND = new CommandId(GOTO_PREVIOUS_1);
            GOTO_PREVIOUS_2_COMMAND = new CommandId(GOTO_PREVIOUS_2);
            GOTO_NEXT_0_COMMAND = new CommandId(GOTO_NEXT_0);
            GOTO_NEXT_1_COMMAND = new CommandId(GOTO_NEXT_1);
            GOTO_NEXT_2_COMMAND = new CommandId(GOTO_NEXT_2);
            GOTO_LAST_COMMAND = new CommandId(GOTO_LAST);
            // GOTO_ACCOUNT, GOTO_ACCOUNTS_0 and FIND_GOTO_ACCOUNT are three distinct keys. Lookup
            // is an exact string match, so names that share a prefix never resolve to one another.
            GOTO_ACCOUNT_COMMAND = new CommandId(GOTO_ACCOUNT);
            WINDOW_ARRANGE_COMMAND = new CommandId(WINDOW_ARRANGE);
            WINDOW_FREEZE_PANE_COMMAND = new CommandId(WINDOW_FREEZE_PANE);
            HELP_CONTENTS_COMMAND = new CommandId(HELP_CONTENTS);
            HELP_ABOUT_COMMAND = new CommandId(HELP_ABOUT);
            HELP_LICENSE_COMMAND = new CommandId(HELP_LICENSE);
            FINDER_MENU_HIDE_EP_BUDGETING_COMMAND = new CommandId(FINDER_MENU_HIDE_EP_BUDGETING);
            FINDER_MENU_HIDE_OTHERS_COMMAND = new CommandId(FINDER_MENU_HIDE_OTHERS);
            CHANGE_ACTIVE_CELL_TO_EDIT_MODE_COMMAND = new CommandId(CHANGE_ACTIVE_CELL_TO_EDIT_MODE);
            ACTIVATE_MENUS_COMMAND = new CommandId(ACTIVATE_MENUS);
            SHOW_UNHIDE_SHEET_SCREEN_COMMAND = new CommandId(SHOW_UNHIDE_SHEET_SCREEN);
            MOVE_WINDOW_UP_COMMAND = new CommandId(MOVE_WINDOW_UP);
            MOVE_WINDOW_DOWN_COMMAND = new CommandId(MOVE_WINDOW_DOWN);
            MOVE_WINDOW_RIGHT_COMMAND = new CommandId(MOVE_WINDOW_RIGHT);
            MOVE_WINDOW_LEFT_COMMAND = new CommandId(MOVE_WINDOW_LEFT);
            WINDOW_MAXIMIZE_COMMAND = new CommandId(WINDOW_MAXIMIZE);
            WINDOW_MINIMIZE_COMMAND = new CommandId(WINDOW_MINIMIZE);
            FIND_GOTO_ACCOUNT_COMMAND = new CommandId(FIND_GOTO_ACCOUNT);
            FIND_GOTO_FOURTH_LEVEL_COMMAND = new CommandId(FIND_GOTO_FOURTH_LEVEL);
            SHOW_MEMORY_USAGE_COMMAND = new CommandId(SHOW_MEMORY_USAGE);
            GLOBAL_DISPLAY_COMMAND = new CommandId(GLOBAL_DISPLAY);
            CLEAR_APPLIED_FRINGES_COMMAND = new CommandId(CLEAR_APPLIED_FRINGES);
            // This is the last registration. Once it has run without an exception, each field
            // assigned in this block holds a non-null object whose name is a key in REGISTRY.
            GOTO_LAST_ACTIVE_WORKSHEET_COMMAND = new CommandId(GOTO_LAST_ACTIVE_WORKSHEET);
        } catch (ShortcutLoadException e) {
        }
    }

    /**
     * The constructor is private, so new objects come only from the static block above. If it were
     * called a second time with a name already present, put would replace the map entry: forName
     * would then return the newer object while the field set earlier still held the first one.
     */
    private CommandId(String commandName) {
        // The name is stored before the put on the next line so that the registry key is the real
        // name and not the "" default.
        this.commandName = commandName;
        // Registering inside the constructor ties creation and lookup together, so no object
        // exists without a map entry. The object enters the shared map before the constructor
        // returns. This happens only during class initialization, which the JVM runs once and
        // finishes before other threads can use the class.
        REGISTRY.put(this.commandName, this);
    }

    /**
     * Returns the exact string used as the registry key, so for any object made in the static
     * block, forName(x.getCommandName()) gives back x. For example,
     * FILE_SAVE_COMMAND.getCommandName() is "FILE_SAVE", and forName("FILE_SAVE") returns
     * FILE_SAVE_COMMAND.
     */
    public String getCommandName() {
        return commandName;
    }

    /**
     * Looks up the object registered under name using String equals and hashCode, so the match is
     * exact and case-sensitive. "FILE_SAVE" finds FILE_SAVE_COMMAND, while "file_save", "FILE_SAVE
     * " and "FILE_SAVE_COMMAND" all return null. A null name also returns null, since HashMap
     * accepts a null key and none was stored. Callers must check the result for null before using
     * it.
     */
    public static CommandId forName(String name) {
        try {
            // The cast is needed because the raw map returns Object, and it cannot fail because
            // the constructor only ever puts CommandId values in. A missing key returns null
            // straight from get, without going through the catch.
            return (CommandId) REGISTRY.get(name);
        } catch (ShortcutLoadException e) {
            // A ShortcutLoadException raised during the lookup turns into the same null result as
            // an unknown name, so callers cannot tell the two cases apart.
            return null;
        }
    }
}

package unnamed;

/**
 * Represents a scope of items of interest.
 */
public class CalcScope {

    /**
     * Represents the entire scope.
     */
    public final static CalcScope ALL;

    /**
     * Represents calculator line items only.
     */
    public final static CalcScope CALC;

    static {
        CalcScope all = null;
        CalcScope calc = null;
        try {
            all = new CalcScope("ALL");
            calc = new CalcScope("CALC");
        } catch (ScopeInitException x) {
        }
        // These are assigned after the try so each blank static final is definitely assigned
        // exactly once.
        ALL = all;
        CALC = calc;
    }

    /**
     * The label for this scope.
     */
    private String label;

    /**
     * Creates a new scope with the specified label.
     *
     * @param label The label text.
     */
    private CalcScope(String label) {
        // The constructor is private, so ALL and CALC are the only instances, and identity
        // distinguishes them.
        super();
        this.label = label;
    }

}

/*
 * Holds a cell's formula text, upper-cased on construction, and the TokenList compiled from the
 * DefinedName's value. parseFormula compiles that value with the workbook's FormulaParser.
 * recalculate offsets CellReference tokens by the cell's row and column and registers this cell as
 * a dependent of each token's owner. getValue evaluates the tokens. recompile runs parse and
 * recalculate in that order; before a successful parse, tokens is null and getValue returns null.
 * collectReferences, detectCircular and markCircular walk the tokens to gather referenced names or
 * to throw CircularReferenceException2 on a cycle.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An evaluated cell value produced from a cell's formula.
 *
 * <p>A {@code FormulaCell} owns the {@link TokenList} compiled from a formula, evaluates it to
 * obtain the cell's value (inheriting the value behaviour of {@link DateValue}), and tracks
 * dependencies between cells so that the sheet can recalculate values and detect circular
 * references.</p>
 *
 * @see TokenList
 * @see SpreadsheetCell
 */
public class FormulaCell extends DateValue {
    /**
     * Source of the formula text parsed here, of the row and column used to offset references, and
     * of the names returned by getFormulaText and describe.
     */
    public DefinedName cell;
    public SpreadsheetCell context;
    /**
     * Null until parseFormula compiles a non-empty value; each method that walks the tokens
     * returns early on null.
     */
    public TokenList tokens;
    /**
     * Set to a new TokenList on each parse and handed to the parser along with the text.
     */
    public TokenList parsedTokens;

    /**
     * Creates a formula cell from a formula string.
     *
     * @param references not used by this constructor
     * @param cell       defined name of the cell holding the formula
     * @param value      raw formula text
     * @param context    spreadsheet cell this formula belongs to
     */
    public FormulaCell(Vector references, DefinedName cell, String value, SpreadsheetCell context) throws InvalidException {
        super();

        this.context = context;

        // The value starts as non-numeric text with number 0.
        this.numValue = 0.0;
        this.strValue = value;
        // A null formula leaves strValue and displayValue null; otherwise the text is upper-cased,
        // e.g. "=sum(a1)" becomes "=SUM(A1)", and the display text is the same string.
        if (this.strValue == null) {
            this.displayValue = null;
        } else {
            this.strValue = value.toUpperCase();
        }
        this.displayValue = this.strValue;
        this.numericFlag = false;
        this.formatFlag = false;
        this.cell = cell;
    }

    /**
     * The owner is registered with the DefinedName and not stored in this object.
     */
    @Override
    public void setOwner(SpreadsheetCell owner) {
        try {
            cell.addCell(owner);
        } catch (FormulaAbortException e) {
            return;
        }
    }

    /**
     * Parsing must come first, since recalculate works on the tokens that parseFormula produces.
     */
    public final void recompile(Vector references) throws InvalidException {
        try {
            parseFormula(references);
            recalculate();
        } catch (FormulaAbortException e) {
            return;
        }
    }

    /**
     * Clearing tokens first means an empty or null value leaves the cell with no tokens.
     */
    public final void parseFormula(Vector references) throws InvalidException {
        tokens = null;
        if ((cell.getValue() == null) || (cell.getValue().length() <= 0))
            return;

        parsedTokens = new TokenList();

        // Text starting with '=' is parsed as a formula without the sign, e.g. "=A1*2" is parsed
        // as "A1*2"; any other text is parsed as a literal.
        if (startsWithEquals()) {
            FormulaParser parser = context.getSheet().getWorkBook().getFormulaParser();

            tokens = parser.parseTokens(references, context, context.getSheet(), cell.getValue().substring(1), parsedTokens);
        } else {
            FormulaParser parser = context.getSheet().getWorkBook().getFormulaParser();

            tokens = parser.parseLiteral(cell.getValue(), false, parsedTokens);
        }
    }

    /**
     * Requires a non-empty value; parseFormula calls it only after its length check.
     */
    public final boolean startsWithEquals() {
        return (cell.getValue().charAt(0) == '=');
    }

    /**
     * Returns the DefinedName's name, not its formula text, or null if a FormulaAbortException is
     * raised.
     */
    public final String getFormulaText() {
        try {
            return cell.getName();
        } catch (FormulaAbortException e) {
            return null;
        }
    }

    /**
     * Walks the tokens depth first and adds each referenced formula cell's name once. It descends
     * only into names not already in the list, which also stops the walk from looping on cells
     * that refer to each other.
     */
    public final void collectReferences(ArrayList references) {
        if ((tokens == null) || (tokens.size() <= 0))
            return;

        for (int idx = 0; idx < tokens.size(); ++idx) {
            if (tokens.get(idx) instanceof FormulaCell) {
                String name = ((FormulaCell) tokens.get(idx)).getCell().getFormulaText();
                boolean found = false;

                for (Object objectAtPortion : references)
                    if (name.equals(objectAtPortion))
                        found = true;
                if (!found) {
                    references.add(name);
                    ((FormulaCell) tokens.get(idx)).collectReferences(references);
                }
            }
        }
    }

    /**
     * Returns null when nothing is compiled; parser errors reach the caller as InvalidException.
     */
    public final ValueBase getValue(SpreadsheetModel sheet) throws InvalidException {
        try {
            if (tokens == null)
                return null;

            return sheet.getWorkBook().getFormulaParser().evaluate(sheet, context, tokens);
        } catch (InvalidException e) {
            throw e;
        }
    }

    /**
     * Replaces the tokens without recalculating and without registering dependents.
     */
    public final void setTokens(TokenList tokens) {
        try {
            this.tokens = tokens;
        } catch (FormulaAbortException e) {
            return;
        }
    }

    /**
     * Builds a new list of the same length. Each CellReference is replaced by its reference offset
     * by this cell's row and column; if resolving it throws InvalidException, it is replaced by a
     * DateValue holding the error text. The new list then replaces tokens, and dependents are
     * registered for it.
     */
    public final void recalculate() {
        TokenList newTokens = new TokenList();
        AbstractValue thisValue = null;

        if (tokens == null)
            return;

        for (int idx = 0; idx < tokens.size(); idx++) {
            AbstractValue token = tokens.get(idx);

            if (token instanceof CellReference) {
                try {
                    ((CellReference) token).getReference();
                    thisValue = ((CellReference) token).offsetReference(cell.getRow(), cell.getCol(), context, (CellReference) token);
                } catch (InvalidException e) {
                    thisValue = new DateValue(e.getText());
                }
            } else {
                thisValue = token;
            }
            newTokens.add(thisValue);
        }
        tokens = newTokens;
        notifyDependents();
    }

    /**
     * Each token with an owning cell gets this formula's context cell added as a dependent; tokens
     * without an owner are skipped.
     */
    public final void notifyDependents() {
        if (tokens == null)
            return;

        for (int t = 0; t < tokens.size(); ++t) {
            SpreadsheetCell thisCell = tokens.get(t).getOwner();

            if (thisCell != null) {
                thisCell.addDependent(context);
            }
        }
    }

    /**
     * parents is the chain of formula cells walked so far; a cell with the same DefinedName
     * already in it means a cycle. For each token, this cell is pushed, the walk descends through
     * the owner's checkCycleInVector, a nested FormulaCell or a CellRange, and the list is then
     * cut back to its size just after the push, so one token's branch does not affect the next.
     */
    public final void detectCircular(boolean xObject, Vector parents, SpreadsheetCell parent) throws CircularReferenceException2 {
        try {
            for (int i = 0; i < parents.size(); ++i) {
                if (((FormulaCell) parents.get(i)).getCell() == getCell())
                    throw new CircularReferenceException2();
            }

            if (tokens == null)
                return;

            for (int t = 0; t < tokens.size(); ++t) {
                parents.add(this);
                int count = parents.size();

                SpreadsheetCell thisCell = tokens.get(t).getOwner();

                if (thisCell != null) {
                    thisCell.checkCycleInVector(parents, parent);
                } else {
                    if (tokens.get(t) instanceof FormulaCell) {
                        ((FormulaCell) tokens.get(t)).detectCircular(false, parents, parent);
                    } else if (tokens.get(t) instanceof CellRange) {
                        ((CellRange) tokens.get(t)).applyStyles(parents, parent);
                    }
                }
                while (count < parents.size()) {
                    parents.remove(parents.size() - 1);
                }
            }
        } catch (FormulaAbortException e) {
            return;
        }
    }

    /**
     * Starts an empty chain for each token, with yThis passed as the parent, and checks owned
     * tokens through checkCircular.
     */
    public final void markCircular(SpreadsheetCell yThis) throws CircularReferenceException2 {
        try {
            if (tokens == null)
                return;

            for (int t = 0; t < tokens.size(); ++t) {
                SpreadsheetCell thisCell = tokens.get(t).getOwner();

                if (thisCell != null) {
                    thisCell.checkCircular(false, yThis);
                } else {
                    if (tokens.get(t) instanceof FormulaCell)
                        ((FormulaCell) tokens.get(t)).detectCircular(true, new Vector(), yThis);
                    else if (tokens.get(t) instanceof CellRange)
                        ((CellRange) tokens.get(t)).applyStyles(new Vector(), yThis);
                }
            }
        } catch (FormulaAbortException e) {
            return;
        }
    }

    public final DefinedName getCell() {
        return cell;
    }

    public final SpreadsheetCell getContext() {
        return context;
    }

    /**
     * Unlike getFormulaText, this returns the DefinedName's formula text.
     */
    @Override
    public String describe() {
        try {
            return cell.getFormulaText();
        } catch (FormulaAbortException e) {
            return null;
        }
    }

    /**
     * Returns the string representation of this cell/token.
     *
     * @return this cell's text representation
     */
    @Override
    public String toString() {
        return super.toString();
    }

}

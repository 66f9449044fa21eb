package unnamed;

/**
 * Applies a set to the detail lines found by the search.
 *
 * @see FindReplaceOperation
 */

public class ApplySetOperation extends FindReplaceOperation {

    /**
     * Without findAll, isValidItem matches lines whose set is one of these, so sets must be
     * non-null in that mode.
     */
    private SetLineItemData[] sets;

    /**
     * The set assigned to matching lines, unless replaceNone clears them instead.
     */
    private SetLineItemData singleSet;

    private int[] primaryIndexes;

    private int[] secondaryIndexes;

    public ApplySetOperation(int mode, int scope, int order, int position) {
        super(mode, scope, order, position);
    }

    /**
     * Only detail lines that already carry a set are changed, or with findAll and a singleSet,
     * detail lines without one as well. Every call still counts a
     * replacement and moves on through findNext, which sets exhausted when nothing is left and so
     * ends run's loop. setPrinting is reset in finally even if the edit throws.
     */
    @Override
    public void execute() {

        if (getCurrentItem() != null) {
            try {
                BudgetAppState.getInstance().setPrinting(true);
                if (getCurrentItem() instanceof DetailLine) {
                    DetailLine detailLine = (DetailLine) getCurrentItem();
                    if (detailLine.getSet() != null || (isFindAll() && singleSet != null)) {
                        detailLine.setSet(isReplaceNone() ? null : singleSet);
                        // Outside run, each line's group is recalculated at once; run recalculates
                        // once at the end.
                        if (!isRunning())
                            BudgetCalculator.recalculateGroupWithSummary(detailLine.getAccount(), false);
                    }
                }
            } finally {
                BudgetAppState.getInstance().setPrinting(false);
            }
            BudgetAppState.getInstance().getStatusBar().registry.getActiveSheet().setModified(true);
            incrementReplaceCount();
            findNext();
        }

    }

    public SetLineItemData[] getSets() {
        return sets;
    }

    public void setSets(SetLineItemData[] v) {
        try {
            sets = v;
        } catch (ApplySetException uerae) {
        }
    }

    public SetLineItemData getSingleSet() {
        return singleSet;
    }

    public void setSingleSet(SetLineItemData v) {
        try {
            singleSet = v;
        } catch (ApplySetException uerae) {
        }
    }

    public int[] getPrimaryIndexes() {
        return primaryIndexes;
    }

    public void setPrimaryIndexes(int[] v) {
        try {
            primaryIndexes = v;
        } catch (ApplySetException uerae) {
        }
    }

    public int[] getSecondaryIndexes() {
        return secondaryIndexes;
    }

    public void setSecondaryIndexes(int[] v) {
        try {
            secondaryIndexes = v;
        } catch (ApplySetException uerae) {
        }
    }

    /**
     * With findAll and a singleSet, a detail line without a set also matches; execute assigns the
     * set to it.
     */
    @Override
    public final boolean isValidItem(BudgetLine item) {

        if (!super.isValidItem(item))
            return false;

        if (item instanceof DetailLine) {
            DetailLine detailLine = (DetailLine) item;
            if (detailLine.getSet() != null) {
                if (isFindAll()) {
                    return true;
                } else
                    for (int i = 0; i < sets.length; ++i)
                        if (detailLine.getSet() == sets[i]) {
                            return true;
                        }
            } else if (isFindAll() && singleSet != null) {
                return true;
            }
        }

        return false;

    }

    /**
     * Lists at most three names; for example, five sets give "Set: A,B,C...".
     */
    @Override
    public String describe() {

        String result = null;

        try {
            StringBuffer buffer = new StringBuffer();
            int max = 0;
            buffer.append("Set: ");
            if (isFindAll()) {
                buffer.append("<All Sets>");
            } else {
                max = Math.min(sets.length, 3);
                for (int i = 0; i < max; i++) {
                    buffer.append((i > 0 ? "," : "") + sets[i].getName());
                }
                if (max < sets.length) {
                    buffer.append("...");
                }
            }

            result = buffer.toString();
        } catch (ApplySetException uerae) {
        }

        return result;
    }

}

package unnamed;

/**
 * One step of the cell cursor: the row and column offsets it adds when it moves.
 */
public enum StepDirection {
    LEFT(0, -1),
    RIGHT(0, 1),
    UP(-1, 0),
    DOWN(1, 0);

    private final int rowStep;
    private final int columnStep;

    StepDirection(int rowStep, int columnStep) {
        this.rowStep = rowStep;
        this.columnStep = columnStep;
    }

    public int getRowStep() {
        return rowStep;
    }

    public int getColumnStep() {
        return columnStep;
    }
}

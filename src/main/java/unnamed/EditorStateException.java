package unnamed;

/**
 * Thrown when invalid states are encountered within a <code>Spreadsheet</code>
 * control's cell editors
 */
public class EditorStateException extends RuntimeException{
}

package unnamed;

public class LibraryManagerDialog {
}

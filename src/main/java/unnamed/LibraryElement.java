package unnamed;

public class LibraryElement {
}

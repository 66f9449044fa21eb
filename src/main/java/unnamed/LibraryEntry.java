package unnamed;

public class LibraryEntry extends ChangeNotifier {
}

package unnamed;

public abstract class ChangeNotifier {
}

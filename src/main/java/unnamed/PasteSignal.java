package unnamed;

public class PasteSignal extends RuntimeException {
}

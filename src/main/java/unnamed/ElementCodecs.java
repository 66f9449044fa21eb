package unnamed;

public class ElementCodecs {
}

package unnamed;

public class ObjectGroupCodec {
}

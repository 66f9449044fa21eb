package unnamed;

public class LocationSetup {
}

// Stand-in for CameraOverhaul's Configuration: just the general enabled switch, which the host may turn off.
package mirsario.cameraoverhaul.configuration;

public final class Configuration {
    private static final Configuration INSTANCE = new Configuration();
    public final General general = new General();

    public static Configuration get() {
        return INSTANCE;
    }

    public static final class General {
        public boolean enabled = true;
    }
}

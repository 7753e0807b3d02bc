package app.net.probe;

/**
 * Facts about the platform the probes read.
 */
final class Platform {

    private Platform() {
    }

    /**
     * The CPU ABIs the device runs, most preferred first.
     */
    interface CpuAbiSource {
        String[] getSupportedAbis();
    }
}

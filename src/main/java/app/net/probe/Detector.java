package app.net.probe;

/**
 * Home of the probes: each answers one question about the device or the app.
 */
final class Detector {

    private Detector() {
    }

    /**
     * One probe. The id, name and argument are the asker's; a probe may ignore them.
     */
    abstract static class Probe {
        protected abstract Object probe(long id, String name, Object argument) throws Throwable;
    }
}

package matrix.db;

/**
 * The trace types enabled on the kernel, as last fetched, and when they were fetched.
 */
class TraceTypes {

    private String _traceTypes;
    private long _lastCheckTime;

    TraceTypes(String traceTypes, long lastCheckTime) {
        _traceTypes = traceTypes;
        _lastCheckTime = lastCheckTime;
    }

    String getTraceTypes() {
        return _traceTypes;
    }

    void setTraceTypes(String traceTypes) {
        _traceTypes = traceTypes;
    }

    long getLastCheckTime() {
        return _lastCheckTime;
    }

    void setLastCheckTime(long lastCheckTime) {
        _lastCheckTime = lastCheckTime;
    }
}

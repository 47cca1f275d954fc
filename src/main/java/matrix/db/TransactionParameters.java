package matrix.db;

import com.calnera.jdl.bosNameValueSt;
import com.calnera.jdl.bosTransactionInfoSt;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The options of a transaction: read or update, history and triggers off, the ceStamp and
 * named data. By default a read transaction with history and triggers on, an empty ceStamp and
 * no data.
 */
public class TransactionParameters {

    private boolean _update = false;
    private boolean _historyOff = false;
    private boolean _triggerOff = false;
    private String _ceStamp = "";
    private Map<String, String> _data = new LinkedHashMap<>();

    /**
     * @return new default parameters
     */
    public static TransactionParameters getParams() {
        return new TransactionParameters();
    }

    public TransactionParameters setUpdate(boolean update) {
        _update = update;
        return this;
    }

    public TransactionParameters setHistoryOff(boolean historyOff) {
        _historyOff = historyOff;
        return this;
    }

    public TransactionParameters setTriggerOff(boolean triggerOff) {
        _triggerOff = triggerOff;
        return this;
    }

    public TransactionParameters setCeStamp(String ceStamp) {
        _ceStamp = ceStamp;
        return this;
    }

    /**
     * Replaces the named data with the entries of the map, keys and values as text.
     */
    public TransactionParameters setData(Map<?, ?> data) {
        _data = new LinkedHashMap<>();
        data.forEach((k, v) -> _data.put(String.valueOf(k), String.valueOf(v)));
        return this;
    }

    /**
     * @return the kernel structure for these parameters; the data as name/value pairs
     */
    public bosTransactionInfoSt getBosTransactionInfoSt() {
        bosNameValueSt[] data = _data.entrySet().stream()
                .map(e -> new bosNameValueSt(e.getKey(), e.getValue()))
                .toArray(bosNameValueSt[]::new);
        return new bosTransactionInfoSt(_update, _historyOff, _triggerOff, _ceStamp, data, false, false);
    }
}

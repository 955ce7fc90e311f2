package unnamed;

/**
 * One row read by SignalBatch: row id, payload text and timestamp.
 */
public class StoredRecord {
    public String payload;
    public Long timestamp;
    public Integer rowId;

    public StoredRecord(Integer rowId, String payload, Long timestamp, Long requestId) {
        this.rowId = rowId;
        this.payload = payload;
        this.timestamp = timestamp;
    }
}

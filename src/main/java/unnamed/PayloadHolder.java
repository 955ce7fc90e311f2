package unnamed;

/**
 * kind is 0 when built from text and 1 when built from bytes; only the matching field is set.
 */
public class PayloadHolder {
    public final int kind;
    public String text;
    public byte[] bytes;


    public PayloadHolder(String text) {
        this.kind = 0;
        this.text = text;
    }

    public PayloadHolder(byte[] bytes) {
        this.kind = 1;
        this.bytes = bytes;
    }

}

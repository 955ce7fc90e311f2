package unnamed;

public enum AlertType {

    KEEP_ALIVE("keep_alive", 0),
    PANIC("panic", 1),
    LOW_BATTERY("low_battery", 2),
    PANIC_LOW_BATTERY("panic_low_battery", 3),
    INVALID("invalid", -1);


    /**
     * Recover the alert type from its code
     *
     * @param code the code to search for
     * @return the respective alert type, or invalid if not found
     */
    public static AlertType fromCode(int code) {
        for (AlertType at: AlertType.values()) {
            if (at.code == code) {
                return at;
            }
        }

        return AlertType.INVALID;
    }

    public final String key;
    public final int code;

    AlertType(String key, int code) {
        this.key = key;
        this.code = code;
    }

    /**
     * Obtains a string representation of this object
     *
     * @return the key in string
     */
    @Override
    public String toString() {
        return this.key;
    }
}

/*
 * Adds one integer constant, STATE_IDLE, to what BeaconJsonBuilder provides.
 */
package unnamed;

public class DefaultResultCode extends BeaconJsonBuilder{

    public static final int STATE_IDLE = 0;
}

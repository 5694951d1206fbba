package constants;

/**
 * Keys of values stored in the "CropImage" preferences.
 */
public class Keys {

    /**
     * Expiry of a timed PRO unlock, in epoch milliseconds. Timed access lasts while it is later
     * than now.
     */
    public static final String TIMED_PRO_EXPIRY = "TimedProExpiry";
}

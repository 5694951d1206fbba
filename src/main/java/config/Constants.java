/*
 * Gives the timed PRO expiry key a second name in the config package.
 */
package config;

import constants.Keys;

public class Constants {

    /**
     * The same stored value as Keys.TIMED_PRO_EXPIRY.
     */
    public static final String PRO_EXPIRY_KEY = Keys.TIMED_PRO_EXPIRY;
}

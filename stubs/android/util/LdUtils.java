/*
 * Stand-in for the emulator's own framework class android.util.LdUtils, which the stock SDK lacks.
 * get_valid_config_path(name) gives the path of the config file of that name in the folder named by
 * the system property "ldutils.config.dir" (the working folder when it is unset).
 */
package android.util;

import java.io.File;

public class LdUtils {

    public static String get_valid_config_path(String name) {
        return new File(System.getProperty("ldutils.config.dir", "."), name).getPath();
    }
}

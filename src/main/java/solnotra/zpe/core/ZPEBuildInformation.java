package solnotra.zpe.core;

/**
 * Contains information on the build number and the time it was created.
 *
 */
class ZPEBuildInformation {
    /**
     * The date of the build.
     */
    static String date = "19-04-2025";
    
    /**
     * The time of the build.
     */
    static String time = "07:06:59";
    
    /**
     * The build version.
     */
    static String build = "132";
}

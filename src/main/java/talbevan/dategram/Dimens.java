/*
 * Shared mutable image sizes; each stays 0 until some code assigns it.
 */
package talbevan.dategram;

public class Dimens {

    public static int IMAGE_SIZE;
    public static int THUMBNAIL_SIZE;
    public static int MAX_SIZE;
    public static int PREVIEW_SIZE;
}

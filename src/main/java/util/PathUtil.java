package util;

import java.io.File;

/** Paths of downloaded files. */
public final class PathUtil {

    public static String join(String dir, String name) {
        return new File(dir, name).getPath();
    }
}

// A stand-in for the outside download engine: the small replacement this project builds with (see DESIGN.md).
package download;

import java.util.ArrayList;
import java.util.List;

/** The engine's shared defaults; keeps the items it started so that they can be stopped. */
public final class Defaults {

    final List<DownloadItem> started = new ArrayList<>();

    /** Stops every download that is still running. */
    public synchronized void stopAll() {
        for (DownloadItem item : started) {
            item.stop();
        }
        started.clear();
    }
}

// A stand-in for the outside download engine: the small replacement this project builds with (see DESIGN.md).
// It does a plain HTTP GET on a worker thread into the Download folder of the external storage and reports
// to the listener on the main thread.
package download;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import app.transfer.TransferListener;

public final class DownloadItem {

    public static final class Options {
        public int bufferSize = 8192;
    }

    public static final class Config {
        public final Options options = new Options();
    }

    public static final class Info {
        /** The size announced by the server, in KiB. */
        public long size;
    }

    public static final class Task {
        public final Info info = new Info();
    }

    public final String url;
    public String fileName;
    public boolean autoStart;
    public Map<String, String> headers;
    public int timeoutSeconds;
    public final Config config = new Config();
    public TransferListener listener;
    public boolean paused;
    public String dir;
    public boolean hasName;
    public String name;
    public final Task task = new Task();

    private volatile boolean stopped;
    private volatile HttpURLConnection connection;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DownloadItem(String url) {
        this.url = url;
    }

    /** Starts the download on a worker thread into the external storage's Download folder, under fileName. */
    public void start() {
        dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).getPath();
        name = fileName;
        hasName = true;
        synchronized (DefaultsHolder.instance) {
            DefaultsHolder.instance.started.add(this);
        }
        listener.onStart();
        new Thread(this::run).start();
    }

    void stop() {
        stopped = true;
        HttpURLConnection open = connection;
        if (open != null) {
            open.disconnect();
        }
    }

    private void run() {
        File file = new File(dir, name);
        try {
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            int total = connection.getContentLength();
            task.info.size = total / 1024;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[config.options.bufferSize];
                int done = 0;
                int count;
                while (!stopped && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    int current = done;
                    post(() -> listener.onProgress(this, current, total));
                }
            }
            if (stopped) {
                post(() -> listener.onCancel());
            } else {
                post(() -> listener.onComplete(this));
            }
        } catch (Exception e) {
            post(stopped ? () -> listener.onCancel() : () -> listener.onError());
        }
        post(() -> listener.onFinish());
        synchronized (DefaultsHolder.instance) {
            DefaultsHolder.instance.started.remove(this);
        }
    }

    private void post(Runnable callback) {
        mainHandler.post(callback);
    }
}

package app.ui;

import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import androidx.activity.ResultTask;

import app.R;
import app.tasks.ActionClickListener;
import app.webview3.Base64StringDecoder;
import app.webview3.BrowserActivity;
import app.storage.ConfigHolder;
import download.DownloadItem;
import app.util.ToastUtil;
import app.transfer.TransferListener;
import app.config.BrowserConfig;
import util.PathUtil;

public final class DownloadListener extends TransferListener {
    public final ActionClickListener holder;

    public DownloadListener(ActionClickListener holder) {
        this.holder = holder;
        getTag();
    }

    public static void ignore(String first, String second) {

    }

    /**
     * Base64-decodes the text, keeps the segment after the separator and unescapes it.
     * Returns the input unchanged if decoding fails.
     */
    public static String decodeText(String text) {
        String segment;
        try {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(text, 0);
            Collections.emptyList();
            String decoded = new String(bytes);
            getTag();
            SystemClock.elapsedRealtime();
            String[] parts = decoded.split("c\u01d6\u0107");
            Calendar.getInstance();
            segment = parts[1];
        } catch (Exception e) {
            getTag();
            return text;
        }

        Runtime.getRuntime();

        getTag();
        ignore("\\'", "\\'");

        getTag();
        ignore("'", "'");
        segment = segment.replace("\\'", "'");
        Thread.yield();
        getTag();
        ignore("\\n", "\\n");

        getTag();
        ignore("\n", "\n");
        segment = segment.replace("\\n", "\n");
        Locale.getDefault();

        getTag();
        ignore("\\r", "\\r");

        getTag();
        ignore("", "");
        segment = segment.replace("\\r", "");
        getTag();

        return segment;
    }

    public static String getTag() {
        return "wlbyoeph0anvfm";
    }

    @Override
    public final void onStart() {
        getTag();
    }

    @Override
    public final void onComplete(DownloadItem item) {
        ((BrowserActivity) this.holder.holder).runOnUiThread(new ResultTask(7, this));
        BrowserActivity activity = (BrowserActivity) this.holder.holder;
        BrowserActivity context = activity.context;
        String dir = item.dir;
        boolean hasName = item.hasName;
        String name = item.name;
        String filePath = null;
        if (dir != null) {
            if (hasName) {
                if (name != null) {
                    filePath = PathUtil.join(dir, name);
                }
            } else {
                filePath = dir;
            }
        }

        ConfigHolder.openFile(context, new File(filePath));
        String message = activity.getString(R.string.download_complete);
        String shownDir = item.dir;
        boolean shownHasName = item.hasName;
        String shownName = item.name;
        String shownPath = null;
        if (shownDir != null) {
            if (shownHasName) {
                if (shownName != null) {
                    shownPath = PathUtil.join(shownDir, shownName);
                }
            } else {
                shownPath = shownDir;
            }
        }

        ToastUtil.show(activity, String.format(message, shownPath));
        getTag();
    }

    @Override
    public final void onPause() {
        getTag();
    }

    @Override
    public final void onResume() {
        getTag();
    }

    @Override
    public final void onCancel() {
        getTag();
    }

    @Override
    public final void onError() {
        getTag();
    }

    @Override
    public final void onProgress(DownloadItem item, int current, int total) {
        long done = current;
        String doneText = BrowserConfig.formatSize(done);
        getTag();
        SystemClock.uptimeMillis();
        long totalSize = total;
        String sizeText = doneText + "/" + BrowserConfig.formatSize(totalSize);
        String percentText;
        if (total > 0) {
            getTag();
            String pattern = Base64StringDecoder.decodeBase64Segment(decodeText("x5rHlsSJY8eWxIdac1dyeElQSG1NTzZ4SU1qTGpBd3g1akR1c1NEWnNlVXhJVT1jx5bEh8eUY8SJ"));
            String percent = new DecimalFormat(pattern).format(done * 100L / totalSize);
            getTag();
            ignore("%", "%");
            percentText = percent + "%";
        } else {
            getTag();
            ignore("xavFq8SLY8eWxId4NXpIbE1TRng1akR1c1NETUM0d01DWEhtTU82eElQdW40akR2TVNIY8eWxIfHlGPEiw==", "xavFq8SLY8eWxId4NXpIbE1TRng1akR1c1NETUM0d01DWEhtTU82eElQdW40akR2TVNIY8eWxIfHlGPEiw==");
            percentText = Base64StringDecoder.decodeBase64Segment(decodeText("xavFq8SLY8eWxId4NXpIbE1TRng1akR1c1NETUM0d01DWEhtTU82eElQdW40akR2TVNIY8eWxIfHlGPEiw=="));
        }

        TextView titleText = ((BrowserActivity) holder.holder).titleText;
        String name = item.name;
        getTag();
        String format = ((BrowserActivity) holder.holder).getString(R.string.download_progress);
        titleText.setText(name + "\n" + String.format(format, sizeText, percentText, BrowserConfig.formatSize(item.task.info.size * 1024L)));
        getTag();
    }

    @Override
    public final void onFinish() {
        getTag();
    }
}

/*
 * Robolectric tests for small click, focus, touch and queued-task handlers used by
 * BrowserActivity, and for the LegacyHelper statics. Most tests launch a full BrowserActivity;
 * others build one handler alone with plain views or a proxy. resetStatics clears
 * LegacyHelper.screenWidth and params after every test because they are static and would carry
 * into the next one. The clear-task test walks the main looper's message queue by reflection to
 * find the queued task.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import action.ActionHandle;
import app.ui.ClipboardClearTask;
import app.webview.paged.PagedWebView;
import app.webview2.LegacyHelper;
import app.webview3.BrowserActivity;
import app.webview3.core.widget.EncodedTextView;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

    @After
    public void resetStatics() {
        LegacyHelper.screenWidth = 0;
        LegacyHelper.params = null;
    }

    /**
     * setup drives the activity through create, start and resume, so its views, clients and
     * handlers exist before a test runs.
     */
    private static BrowserActivity launch() {
        return Robolectric.buildActivity(BrowserActivity.class).setup().get();
    }

    private static ClipboardManager clipboard(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void copyGetsNoClipboardUnderTheHiddenServiceNameAndFailsBeforeTheToast() {
        BrowserActivity activity = launch();
        activity.urlInput.setText("https://example.com/");
        ActionClickListener copy = new ActionClickListener(activity, activity.urlInput);
        // The exception is asserted as the current outcome; the two checks after it show that
        // nothing reached the toast or the clipboard.
        assertThrows(NullPointerException.class, () -> copy.onClick(activity.urlInput));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(clipboard(activity).hasPrimaryClip());
    }

    @Test
    public void code0PerformsTheHandle() {
        // A one-element array lets the lambda count calls, since a captured local must be
        // effectively final.
        int[] performed = {0};
        ActionHandle handle = () -> performed[0]++;
        // With code 0 the listener just runs the handle; the null activity and null view are not
        // dereferenced on this path.
        new ActionClickListener(null, handle, 0).onClick(null);
        assertEquals(1, performed[0]);
    }

    @Test
    public void homeClickReachesTheWindowCallbackOnlyOnceSetAndMenuReady() {
        List<Object[]> selected = new ArrayList<>();
        // A dynamic proxy stands for the whole Window.Callback interface: it records the arguments
        // of onMenuItemSelected and answers false for boolean methods and null for all others.
        Window.Callback callback = (Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMenuItemSelected")) selected.add(args);
                    return method.getReturnType() == boolean.class ? false : null;
                });
        NavigationHost host = new NavigationHost();
        host.anchorView = new View(RuntimeEnvironment.getApplication());
        host.title = "Home";
        ActionClickListener home = new ActionClickListener(host);
        // First click: no window callback is set yet, so nothing can be recorded.
        home.onClick(null);
        host.windowCallback = callback;
        // Second click: the callback is set but menuReady is still false, so the selection is
        // still held back.
        home.onClick(null);
        assertTrue(selected.isEmpty());
        host.menuReady = true;
        // Third click with both conditions met reaches the callback once, with feature id 0 and a
        // menu item whose id is android.R.id.home.
        home.onClick(null);
        assertEquals(1, selected.size());
        assertEquals(0, selected.get(0)[0]);
        assertEquals(android.R.id.home, ((MenuItem) selected.get(0)[1]).getItemId());
    }

    @Test
    public void mode0ForwardsFocusToTheSearchViewsQueryListener() throws Exception {
        // AppCompat's resources are not in this app, so SearchView's constructor cannot run
        java.lang.reflect.Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance builds the SearchView without running any constructor, so only what the
        // test sets afterwards is in place.
        SearchView search = (SearchView) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(SearchView.class);
        List<Object> seen = new ArrayList<>();
        search.setOnQueryTextFocusChangeListener((view, focused) -> { seen.add(view); seen.add(focused); });
        // Mode 0 forwards the change to the search view's query focus listener and passes the
        // search view itself, not the view that gained focus, as the expected list shows.
        new TitleFocusListener(search, 0).onFocusChange(new View(RuntimeEnvironment.getApplication()), true);
        assertEquals(List.of(search, true), seen);
    }

    private static List<Message> clearTasks() {
        List<Message> found = new ArrayList<>();
        // Reads MessageQueue.mMessages and each Message.next by reflection to walk every queued
        // message, keeping those whose callback is a ClipboardClearTask.
        for (Message m = (Message) ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            if (m.getCallback() instanceof ClipboardClearTask) found.add(m);
        }
        return found;
    }

    @Test
    public void clipboardClearTaskRepeatsEveryTwoSecondsAndLeavesTheClip() {
        BrowserActivity activity = launch();
        // A clip is put on the clipboard first so the final check can show the repeating task
        // leaves it in place.
        clipboard(activity).setPrimaryClip(ClipData.newPlainText("l", "kept"));
        // Two rounds: after each two-second idle exactly one task is queued again, on
        // delayHandler, so the task reschedules itself instead of piling up.
        for (int round = 0; round < 2; round++) {
            List<Message> queued = clearTasks();
            assertEquals(1, queued.size());
            assertSame(activity.delayHandler, queued.get(0).getTarget());
            // Robolectric's paused looper keeps the clock still between calls, so the due time is
            // exactly now plus 2000 ms.
            assertEquals(SystemClock.uptimeMillis() + 2000, queued.get(0).getWhen());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertEquals("kept", clipboard(activity).getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void putParamKeepsTheFirstValueTheQuotedPartAndNulls() {
        // From k="v"] only v, the text between the quotes, is stored; the second put for k leaves
        // that first value unchanged.
        LegacyHelper.putParam("k", "k=\"v\"]");
        LegacyHelper.putParam("k", "other");
        // A null value is kept as a key mapped to null.
        LegacyHelper.putParam("n", null);
        // A value with nothing after k= adds no entry at all.
        LegacyHelper.putParam("empty", "k=");
        assertEquals("v", LegacyHelper.params.get("k"));
        assertTrue(LegacyHelper.params.containsKey("n"));
        assertNull(LegacyHelper.params.get("n"));
        assertFalse(LegacyHelper.params.containsKey("empty"));
    }

    @Test
    public void showMessageToastsOnTheUiThreadForAnActivityElseDirectly() throws Exception {
        BrowserActivity activity = launch();
        // Called from another thread with an activity, the toast is posted to the main looper and
        // appears only after the looper runs.
        Thread worker = new Thread(() -> LegacyHelper.showMessage(activity, "from worker"));
        worker.start();
        worker.join();
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("from worker"));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // With a plain application Context the toast is shown at once, also with the long
        // duration.
        LegacyHelper.showMessage(RuntimeEnvironment.getApplication(), "direct");
        assertEquals("direct", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void titleTextIsTheEncodedTextViewFromTheLayout() {
        assertTrue(launch().titleText instanceof EncodedTextView);
    }

    /**
     * Records the last value passed to requestDisallowInterceptTouchEvent, so a test can see
     * whether a child asked the parent not to intercept.
     */
    static class Parent extends FrameLayout {
        boolean disallow;

        Parent(Context context) {
            super(context);
        }

        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            this.disallow = disallow;
            super.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private static boolean parentMayIntercept(View web, Parent parent, float x) {
        // A down at x followed by a move 40 px to the right; the helper answers true when the
        // child left the parent free to intercept.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 40, 10, 0));
        return !parent.disallow;
    }

    @Test
    public void aMoveFromTheLeftEdgeLetsTheParentInterceptElseTheViewKeepsIt() {
        BrowserActivity activity = launch();
        // With screenWidth 500, a gesture starting at x 50 counts as the left edge and leaves
        // interception to the parent, while one starting at x 300 is kept by the web view.
        LegacyHelper.screenWidth = 500;
        for (ViewGroup web : new ViewGroup[]{activity.systemWebView, activity.x5WebView}) {
            Parent parent = new Parent(activity);
            ((ViewGroup) web.getParent()).removeView(web);
            parent.addView(web);
            assertTrue(parentMayIntercept(web, parent, 50));
            assertFalse(parentMayIntercept(web, parent, 300));
        }
    }

    // Robolectric's WebView hands requestFocus to a stub that refuses it: count the asks
    static class FocusCounter extends PagedWebView {
        int asked;

        FocusCounter(Context context) {
            super(context, null);
        }

        @Override
        public boolean requestFocus(int direction, Rect rect) {
            // Counts before delegating, so the ask is seen even though the stub refuses focus.
            asked++;
            return super.requestFocus(direction, rect);
        }
    }

    @Test
    public void aTouchAsksFocusForTheWebViewAndGoesOn() {
        FocusCounter web = new FocusCounter(RuntimeEnvironment.getApplication());
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        // The touch listener returns false, so the touch goes on to the view, after asking for
        // focus exactly once.
        assertFalse(shadowOf(web).getOnTouchListener().onTouch(web, down));
        assertEquals(1, web.asked);
    }
}

/*
 * Acts on the screen the way a user does. Every tap first goes through shown, which asserts the
 * view is visible with a size inside its window. A down/up pair is then dispatched to the root
 * view at that window point, and settle processes posted work and server replies. Text search
 * walks visible views depth first, and tapText tries the window roots newest first. Scrolling,
 * screenshots and frame drawing all idle or settle the main looper around their work.
 */
package com.tormelin.reader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.commonlib.storage.StoragePaths;

import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * What a user does and sees on the screen: taps on views shown with a size, list rows as the list lays
 * them out, a PNG of the windows shown. The host's part of the start (free storage) is here too.
 */
public final class Sight {
    private Sight() {
    }

    /** Free space on both stores, as a phone has (Robolectric's StatFs reports none). */
    public static void giveStorage() {
        // Total, free and available block counts per storage root, so free-space checks see half
        // the blocks available instead of none.
        ShadowStatFs.registerStats(StoragePaths.externalRoot, 100000, 50000, 50000);
        ShadowStatFs.registerStats(StoragePaths.internalRoot, 100000, 50000, 50000);
    }

    /** Runs the main looper for a while, letting the server's answers arrive. */
    public static void settle() throws InterruptedException {
        // Real sleep lets replies from the server thread arrive; looper time lets delayed posted
        // work fall due. Both are needed each pass.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Checks that the view is shown with a width and a height inside its window, then taps its centre there. */
    public static void tap(View view) throws InterruptedException {
        Rect shown = shown(view);
        // the shown part's centre in the window (a scaled view's local rectangle is not its window's)
        touch(view.getRootView(), shown.exactCenterX(), shown.exactCenterY());
    }

    /** The part of the view shown in its window, checked to be there with a width and a height. */
    private static Rect shown(View view) {
        // Runs pending layout and posted work first, so the size and visibility checks see the
        // current state.
        shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        assertTrue(view + " is not shown", view.isShown());
        assertTrue(view + " has no size: " + view.getWidth() + "x" + view.getHeight(),
                view.getWidth() > 0 && view.getHeight() > 0);
        // getGlobalVisibleRect returns false for a view clipped wholly out of its window. The
        // rectangle it fills is the visible part tap aims at: a view half off the bottom is tapped
        // at its visible half's centre.
        assertTrue(view + " lies outside its window", view.getGlobalVisibleRect(shown) && !shown.isEmpty());
        return shown;
    }

    /** A finger put down at (x, y) of the window and lifted. */
    private static void touch(View root, float x, float y) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // One down time for both events, with the up 50 ms later, so the pair reads as a single
        // short press.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    /** The row at position as the list lays it out, scrolled into sight. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        // scrollToPosition only requests the scroll; settle lets layout run so a holder exists,
        // else findViewHolderForAdapterPosition gives null and the assertion fails.
        list.scrollToPosition(position);
        settle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertTrue("row " + position + " is not laid out", holder != null);
        return holder.itemView;
    }

    /** The first view shown under root whose text holds text, or null. */
    public static TextView findText(View root, String text) {
        return findText(root, text, false);
    }

    private static TextView findText(View root, String text, boolean whole) {
        // isShown is false under any hidden ancestor, so a hidden subtree is skipped whole.
        if (!root.isShown()) {
            return null;
        }
        String shown = root instanceof TextView ? ((TextView) root).getText().toString() : null;
        // whole demands equal text; otherwise a substring matches, so "Watch a video" also finds
        // "Watch a video (0/3)".
        if (shown != null && (whole ? shown.equals(text) : shown.contains(text))) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text, whole);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view shown with just this text in any window, the newest window first. */
    public static void tapText(String text) throws InterruptedException {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // Walks the window list from its end, so a dialog or popup added last is searched before
        // the activity under it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            TextView found = findText(roots.get(i), text, true);
            if (found != null) {
                tap(found);
                return;
            }
        }
        throw new AssertionError("no view shows \"" + text + "\"");
    }

    /** Writes target/screenshots/name.png: every window shown, the newest on top, where it lies on the screen. */
    public static File shot(String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        // Starting at 1 keeps createBitmap from a zero size when no window is shown.
        int width = 1;
        int height = 1;
        for (View root : roots) {
            width = Math.max(width, root.getRootView().getResources().getDisplayMetrics().widthPixels);
            height = Math.max(height, root.getRootView().getResources().getDisplayMetrics().heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            if (root.getVisibility() != View.VISIBLE || root.getWidth() == 0) {
                continue;
            }
            int[] at = new int[2];
            root.getLocationOnScreen(at);
            canvas.save();
            // Each window is drawn at its screen position in list order, so later windows paint
            // over earlier ones.
            canvas.translate(at[0], at[1]);
            root.draw(canvas);
            canvas.restore();
        }
        // The screenshotDir system property overrides the folder; mkdirs creates it on first use.
        File png = new File(System.getProperty("screenshotDir", "target/screenshots"), name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }

    /**
     * Scrolls the view's scrolling parents until the view is in sight, as a user's swipe would: towards the
     * middle of its scroll view, clear of what floats at the screen's edges.
     */
    public static void scrollTo(View view) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Parents that honour requestRectangleOnScreen bring the view in first; the loop then
        // centres it in the nearest ScrollView or NestedScrollView.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof ScrollView || parent instanceof NestedScrollView) {
                // The scroll amount is the view's top minus the frame's top, plus half the view's
                // height, minus half the frame's height. Example: view at y 900 and 100 high,
                // frame at y 100 and 800 high, gives 900-100+50-400 = 450. That puts both middles
                // at 500.
                int[] at = new int[2];
                int[] frame = new int[2];
                view.getLocationInWindow(at);
                ((View) parent).getLocationInWindow(frame);
                ((View) parent).scrollBy(0, at[1] - frame[1] + view.getHeight() / 2 - ((View) parent).getHeight() / 2);
                break;
            }
        }
        settle();
    }

    /** Taps the words inside a text (a link in it), where the text's layout draws them. */
    public static void tapWords(TextView text, String words) throws InterruptedException {
        shown(text);
        int[] at = new int[2];
        text.getLocationInWindow(at);
        // Aims at the middle character of the words; indexOf's -1 for absent words drops the
        // offset below words.length()/2, failing the assertion. Example: "Privacy Policy" in "Read
        // the Privacy Policy" gives 9 + 7 = 16.
        int offset = text.getText().toString().indexOf(words) + words.length() / 2;
        assertTrue("\"" + words + "\" is not in " + text.getText(), offset >= words.length() / 2);
        android.text.Layout layout = text.getLayout();
        int line = layout.getLineForOffset(offset);
        // Window x is the text's window x plus its left padding plus the character's position in
        // the layout, minus horizontal scroll; y uses the middle of the character's line the same
        // way.
        float x = at[0] + text.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) - text.getScrollX();
        float y = at[1] + text.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f - text.getScrollY();
        touch(text.getRootView(), x, y);
    }

    /**
     * Draws every window once, as the screen's next frame does (Robolectric draws none), then settles: what
     * moves as it is drawn (a drawer sliding open) moves on.
     */
    public static void drawFrame() throws InterruptedException {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            // createBitmap rejects a zero width or height, so windows without a size are skipped.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
        settle();
    }
}

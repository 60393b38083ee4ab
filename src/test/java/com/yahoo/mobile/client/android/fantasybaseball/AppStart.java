/*
 * Drives the app as a phone and its user would, inside Robolectric, and prints what each screen
 * shows. run() reads the steps, launches the launcher activity, then for each step calls step(),
 * settle() and show() in that order. The stack list plays the back stack: launch() pushes, moved()
 * pops finished activities and delivers results, and only the last entry is ever stepped, drawn or
 * printed. The pages map is shared by renderWebViews(), go(), links() and texts() and holds what
 * each web view shows. The ownThreads snapshot, taken before launch, lets busy() and
 * letSleepersRun() tell the app's threads from the runner's.
 */
package com.yahoo.mobile.client.android.fantasybaseball;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The phone and its user for stubs/start (not a test: its name does not end in Test, so the normal
 * test run skips it). It launches the manifest's launcher activity through the real Application,
 * then takes the steps listed one a line in the file named by -Dstart.steps:
 * {@code type <id name> <text>} (key presses, after the delete key clears the old text),
 * {@code click <id name or text>} (a touch at the view's middle), {@code pull <id name or text>}
 * (a finger dragged down from near the view's top),
 * {@code menu <item title or id name>}, {@code back}, {@code row <N>} (position N, from 0, of the
 * shown list), {@code web <link text or address>} (the shown web page goes there) and {@code launch}
 * (the launcher activity starts again over the same app data). It prints each step's header, then,
 * once the screen has settled, the activity's name and the text of every shown view (for a web
 * view: its address, page text and links; the runner stands in for its renderer) and saves the
 * screen to target/stubs/screens/stepN.png. After the last step it lets the
 * app's sleeping background threads run once (the analytics flush). -Dstart.log=true also prints
 * the app's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** One activity on the back stack, with the request code its starter gave (-1 for none). */
    private static class Entry {
        /**
         * Drives the activity's lifecycle; every pause, stop, restart and destroy goes through it,
         * and activity() reads the instance from it.
         */
        final ActivityController<? extends Activity> controller;
        /**
         * Only a value of 0 or more makes moved() call onActivityResult on the activity below when
         * this one finishes.
         */
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** What a web view shows: the address it went to (null for data it was given) and the page. */
    private static class Page {
        /** The web view's last loadUrl, loadData and loadDataWithBaseURL when this page came. */
        Object[] loaded;
        /**
         * Base for resolving relative links in links() and in the web step; null leaves hrefs as
         * written.
         */
        String address;
        /**
         * Starts empty so links() and texts() find nothing on a page that never came.
         */
        String html = "";
    }

    /**
     * Group 1 is the href inside single or double quotes, group 2 the inner HTML up to the first
     * closing tag; e.g. <a href="/x">Go <b>on</b></a> gives "/x" and "Go <b>on</b>", which links()
     * turns into "Go on".
     */
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*href\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * The last element is the top; an empty list means the app has closed.
     */
    private final List<Entry> stack = new ArrayList<Entry>();
    /**
     * Weak keys let an entry go once its web view is no longer referenced elsewhere, as after its
     * activity is destroyed.
     */
    private final Map<WebView, Page> pages = new WeakHashMap<WebView, Page>();
    /**
     * Filled before the launch, so any thread not in it was started by the app or the framework
     * under it.
     */
    private final Set<Thread> ownThreads = new HashSet<Thread>();
    private File screens;
    /** The window last drawn by {@link #drawIfChanged()}. */
    private View drawn;

    /**
     * Runs under the Robolectric runner with native graphics, so drawing and PNG output work.
     */
    @Test
    public void run() throws Exception {
        // Set before anything else so the app's log from its first start is printed.
        if (Boolean.getBoolean("start.log")) {
            ShadowLog.stream = System.out;
        }
        StandIn.ensureStarted();
        // Blank lines are skipped and others trimmed; with no property or no such file the list
        // stays empty and only step 0 runs.
        List<String> steps = new ArrayList<String>();
        String stepsFile = System.getProperty("start.steps");
        if (stepsFile != null && new File(stepsFile).isFile()) {
            for (String line : Files.readAllLines(new File(stepsFile).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    steps.add(line.trim());
                }
            }
        }
        // Old screens are removed so a shorter run leaves no stale stepN.png behind.
        screens = new File(StandIn.root(), "target/stubs/screens");
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        // Taken before the launch so every thread the app starts is left out of this set.
        ownThreads.addAll(Thread.getAllStackTraces().keySet());

        // The launcher is the first activity in the app's own package that answers MAIN with the
        // LAUNCHER category.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        // Naming the class makes the intent explicit, so launch() skips resolving it.
        main.setClassName(RuntimeEnvironment.getApplication(), launcher);
        System.out.println("== step 0: launch " + launcher);
        launch(main, -1);
        settle();
        show(0);

        // Stops once the app has closed unless the next step is launch, which can reopen it; e.g.
        // with steps back and click X where back closes the app, click X never runs.
        for (int i = 0; i < steps.size() && (!stack.isEmpty() || steps.get(i).equals("launch")); i++) {
            System.out.println("== step " + (i + 1) + ": " + steps.get(i));
            try {
                if (steps.get(i).equals("launch")) {
                    // Every activity is torn down, top first, through pause, stop and destroy,
                    // before the fresh launch; the Application object stays.
                    while (!stack.isEmpty()) {
                        stack.remove(stack.size() - 1).controller.pause().stop().destroy();
                    }
                    launch(main, -1);
                } else {
                    step(steps.get(i));
                }
            } catch (IllegalArgumentException e) {
                System.out.println("cannot: " + e.getMessage());
                return;
            }
            // Settling first means the printed screen shows the step's finished work, not a
            // half-done one; screens are numbered from 1 because step 0 is the launch.
            settle();
            show(i + 1);
        }
        // Only when the app is still open, since the sleepers are the app's own.
        if (!stack.isEmpty()) {
            letSleepersRun();
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).activity();
    }

    private void step(String step) throws Exception {
        // The limit of 2 keeps the argument whole with its spaces; e.g. "click Sign In" gives the
        // verb click and the argument "Sign In".
        String[] words = step.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        if (words[0].equals("type")) {
            // "type user bob smith" gives the field user and the text "bob smith"; "type user"
            // gives empty text, which only clears the field.
            String[] idAndText = arg.split("\\s+", 2);
            View view = byId(idAndText[0]);
            // A null from byId, for an unknown id name, fails this check too.
            if (!(view instanceof TextView)) {
                throw new IllegalArgumentException("no text field " + idAndText[0]);
            }
            type((TextView) view, idAndText.length > 1 ? idAndText[1] : "");
        } else if (words[0].equals("click") || words[0].equals("pull")) {
            // An id name is tried first, then shown text; "Sign In" is no id name, so
            // getIdentifier gives 0 and the text search runs.
            View view = byId(arg);
            if (view == null) {
                view = byText(arg);
            }
            if (view == null) {
                throw new IllegalArgumentException("nothing shown to " + words[0] + ": " + arg);
            }
            if (words[0].equals("click")) {
                tap(view);
            } else {
                pull(view);
            }
        } else if (words[0].equals("menu")) {
            Activity activity = top();
            // The menu is built afresh for each step and filled by the activity's own callbacks,
            // in the order the framework calls them before showing it.
            Menu menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            activity.onPrepareOptionsMenu(menu);
            // getIdentifier gives 0 for a name that is no id in the app's package.
            int id = activity.getResources().getIdentifier(arg, "id", activity.getPackageName());
            List<MenuItem> items = new ArrayList<MenuItem>();
            // Submenus are flattened one level deep so their items can be chosen directly by this
            // step.
            for (int i = 0; i < menu.size(); i++) {
                items.add(menu.getItem(i));
                if (menu.getItem(i).hasSubMenu()) {
                    for (int j = 0; j < menu.getItem(i).getSubMenu().size(); j++) {
                        items.add(menu.getItem(i).getSubMenu().getItem(j));
                    }
                }
            }
            StringBuilder titles = new StringBuilder();
            for (MenuItem item : items) {
                // The first visible item, in menu order, whose id or title (case ignored) matches
                // is selected through the activity as if picked from the options panel.
                if (item.isVisible() && (item.getItemId() == id || arg.equalsIgnoreCase(String.valueOf(item.getTitle())))) {
                    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
                    return;
                }
                // Only visible titles are gathered, for the error message below.
                titles.append(item.isVisible() ? " [" + item.getTitle() + "]" : "");
            }
            throw new IllegalArgumentException("no menu item " + arg + "; the menu has" + titles);
        } else if (words[0].equals("back")) {
            // A showing dialog takes the key before the activity, as on a phone; if the press
            // finishes the activity, moved() handles it while settling.
            Dialog dialog = shownDialog();
            Window window = dialog != null ? dialog.getWindow() : top().getWindow();
            // Both the down and the up are sent, since back handling commonly acts on the up.
            window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (words[0].equals("row")) {
            // The first shown list found in a depth-first walk of the top window.
            ListView list = firstShown(top().getWindow().getDecorView(), ListView.class);
            if (list == null) {
                throw new IllegalArgumentException("no list shown");
            }
            int position = Integer.parseInt(arg.trim());
            // Children only exist for rows on screen and are indexed from the first visible one;
            // e.g. with row 3 first on screen, position 5 is child 2, and an off-screen position
            // gives null.
            View row = list.getChildAt(position - list.getFirstVisiblePosition());
            if (row == null) {
                // The list is scrolled so the row is laid out, the looper run so the layout
                // happens, then the child is looked up again.
                list.setSelection(position);
                shadowOf(Looper.getMainLooper()).idle();
                row = list.getChildAt(position - list.getFirstVisiblePosition());
            }
            // A row that handles its own clicks gets them; otherwise the list's item click runs,
            // which also covers a row still null.
            if (row != null && row.isClickable()) {
                row.performClick();
            } else {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else if (words[0].equals("web")) {
            // Web views are searched in the order they appear in the window; the first with a
            // matching link wins.
            List<WebView> shown = webViews(top().getWindow().getDecorView(), new ArrayList<WebView>());
            for (WebView web : shown) {
                Page page = pages.get(web);
                // A web view never rendered has no page and so no links.
                for (String[] link : page == null ? new ArrayList<String[]>() : links(page)) {
                    // A link matches by its text, case ignored, or by its resolved address
                    // exactly.
                    if (arg.equalsIgnoreCase(link[0]) || arg.equals(link[1])) {
                        // Marked as followed so the app's client may take the link over, as a tap
                        // in a web view lets it.
                        go(web, page, link[1], true);
                        return;
                    }
                }
            }
            // Without a matching link the argument must look like an address, judged only by
            // containing a slash.
            if (shown.isEmpty() || !arg.contains("/")) {
                throw new IllegalArgumentException(shown.isEmpty() ? "no web page shown" : "no link " + arg);
            }
            Page page = pages.get(shown.get(0));
            go(shown.get(0), page, page == null || page.address == null ? arg : new URL(new URL(page.address), arg).toString(), true);
        } else {
            throw new IllegalArgumentException("unknown step: " + step);
        }
    }

    /** A finger on the middle of the view, once it is scrolled into sight: the touch goes through the window as on a phone. */
    private void tap(View view) {
        // Asking for the whole view's rectangle, at once, makes scrolling parents bring it into
        // sight; the looper then runs so the scroll is applied before the location is read.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // E.g. a 200 by 50 view at (0, 100) in the window is touched at (100, 125).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        View decor = view.getRootView();
        // Both events go to the root and share one down time, so parents can intercept and the
        // view's own click logic sees a real press and release 50 ms apart.
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * A finger goes down near the top of the view, drags down through the window in ten moves over
     * half the view's height, and lifts.
     */
    private void pull(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        // The finger starts at the smaller of a tenth of the height and 20 dp; e.g. a 1000 px view
        // at density 2 starts 40 px below its top.
        float y = at[1] + Math.min(view.getHeight() / 10f, 20 * view.getResources().getDisplayMetrics().density);
        // Half the height; e.g. 400 px, moved in ten 40 px steps.
        float drag = view.getHeight() / 2f;
        View decor = view.getRootView();
        long down = android.os.SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // The looper clock moves 30 ms before each move, so handlers that measure speed or
            // time see a real drag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            decor.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x, y + drag * i / 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        // The lift is at the full drag distance, the same point as the last move.
        decor.dispatchTouchEvent(MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y + drag, 0));
    }

    /**
     * Typing as on a phone's keyboard: the field takes focus, its old text goes with the delete
     * key pressed from its end, and each character comes as the key presses that make it, through
     * the window, so the app's key listeners, text watchers and input filters see them all.
     */
    private void type(TextView field, String text) {
        field.requestFocus();
        // The cursor goes to the end so each delete removes one character from the end.
        if (field.getText() instanceof Spannable) {
            Selection.setSelection((Spannable) field.getText(), field.length());
        }
        List<KeyEvent> keys = new ArrayList<KeyEvent>();
        // One delete press and release per existing character; e.g. "abc" needs three pairs.
        for (int i = field.length(); i > 0; i--) {
            keys.add(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            keys.add(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        // The virtual keyboard map gives the presses that make a character, such as shift with a
        // letter for a capital.
        KeyCharacterMap keyboard = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
        for (char c : text.toCharArray()) {
            // getEvents gives null for a character the map cannot make; that character is then
            // sent as one event carrying it as text.
            KeyEvent[] presses = keyboard.getEvents(new char[] {c});
            keys.addAll(presses != null ? Arrays.asList(presses) : Arrays.asList(
                    new KeyEvent(android.os.SystemClock.uptimeMillis(), String.valueOf(c), KeyCharacterMap.VIRTUAL_KEYBOARD, 0)));
        }
        // Each event goes to the root and so to the focused field; the looper runs after each so
        // work posted by watchers or filters happens in typing order.
        for (KeyEvent key : keys) {
            field.getRootView().dispatchKeyEvent(key);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Stands in for the renderer of each shown web view: what the app had it load since last time
     * is fetched (an address) or taken as the page (data).
     */
    private void renderWebViews() throws Exception {
        // Only the top activity's shown web views are looked at.
        for (WebView web : webViews(top().getWindow().getDecorView(), new ArrayList<WebView>())) {
            ShadowWebView shadow = shadowOf(web);
            // What the app last asked the view to load, by each of the three ways; it is compared
            // with the stored snapshot to find new loads.
            Object[] loaded = {shadow.getLastLoadedUrl(), shadow.getLastLoadData(), shadow.getLastLoadDataWithBaseURL()};
            Page was = pages.get(web);
            // Nothing new since last time: the page stays as it is.
            if (was != null && Arrays.equals(was.loaded, loaded)) {
                continue;
            }
            // A new page replaces the old entry whichever way the load came.
            Page page = new Page();
            page.loaded = loaded;
            pages.put(web, page);
            // A new address is fetched; loadData objects are compared by reference, so a different
            // object counts as a new load even with the same data.
            if (loaded[0] != null && (was == null || !loaded[0].equals(was.loaded[0]))) {
                // go() does nothing for a javascript: address, so the copied address and text are
                // what the page keeps.
                if (was != null && ((String) loaded[0]).startsWith("javascript:")) {
                    page.address = was.address; // no script runs here
                    page.html = was.html;
                }
                go(web, page, (String) loaded[0], false);
            } else if (loaded[1] != null && (was == null || loaded[1] != was.loaded[1])) {
                page.html = shadow.getLastLoadData().data;
            } else if (loaded[2] != null) {
                page.address = shadow.getLastLoadDataWithBaseURL().baseUrl;
                page.html = shadow.getLastLoadDataWithBaseURL().data;
            }
        }
    }

    /**
     * Goes to the address as a web view does: the app's client may take over a followed link or a
     * redirect, is told when each address starts and when the page has come; the request goes
     * through the hosts file with CookieManager's cookies, and each Set-Cookie goes to CookieManager.
     */
    private void go(WebView web, Page page, String url, boolean followed) throws Exception {
        // With no client set, a plain WebViewClient is used; it takes over no link and its
        // callbacks do nothing.
        WebViewClient client = shadowOf(web).getWebViewClient() == null ? new WebViewClient() : shadowOf(web).getWebViewClient();
        // Read before any callback, so the check below looks at the activity that showed the page.
        Activity activity = top();
        // At most ten requests, redirects included; if the limit is hit the page keeps the last
        // address with the text it had.
        for (int hops = 0; hops < 10 && !url.startsWith("javascript:"); hops++) {
            // Only a followed link is offered on the first request; followed is then set, so each
            // redirect is offered too.
            if (followed && client.shouldOverrideUrlLoading(web, url)) {
                return;
            }
            followed = true;
            client.onPageStarted(web, url, null);
            // The client may close the activity when a page starts; nothing more is loaded then.
            if (activity.isFinishing()) {
                return;
            }
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by this loop instead, so the client is asked about each hop.
            http.setInstanceFollowRedirects(false);
            String cookies = CookieManager.getInstance().getCookie(url);
            if (cookies != null) {
                http.setRequestProperty("Cookie", cookies);
            }
            // This sends the request; headers and body are read after it.
            int status = http.getResponseCode();
            // Index 0 is the status line, which has no key, so the loop starts at 1 and ends at
            // the first missing key; each Set-Cookie is stored separately.
            for (int i = 1; http.getHeaderFieldKey(i) != null; i++) {
                if (http.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                    CookieManager.getInstance().setCookie(url, http.getHeaderField(i));
                }
            }
            // Only the web step can pass a null page; the new page copies any stored snapshot so
            // renderWebViews compares against it.
            if (page == null) {
                page = new Page();
                page.loaded = pages.containsKey(web) ? pages.get(web).loaded : null;
                pages.put(web, page);
            }
            page.address = url;
            if (status / 100 == 3 && http.getHeaderField("Location") != null) {
                url = new URL(new URL(url), http.getHeaderField("Location")).toString();
                continue;
            }
            // Error statuses read the error stream, which may be null; the page text is then
            // empty.
            try (InputStream in = status >= 400 ? http.getErrorStream() : http.getInputStream()) {
                page.html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Told with the final address after any redirects.
            client.onPageFinished(web, url);
            return;
        }
    }

    /** The page's links: text (tags left out) and address (made whole against the page's address). */
    private static List<String[]> links(Page page) throws Exception {
        List<String[]> links = new ArrayList<String[]>();
        Matcher m = LINK.matcher(page.html);
        while (m.find()) {
            // Html.fromHtml decodes entities in the href, e.g. &amp; to &, and strips tags from
            // the link text.
            String href = Html.fromHtml(m.group(1)).toString();
            links.add(new String[] {Html.fromHtml(m.group(2)).toString().trim(),
                    page.address == null ? href : new URL(new URL(page.address), href).toString()});
        }
        return links;
    }

    /**
     * Depth-first; a hidden view's children are not visited, since they cannot be shown either.
     */
    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView && view.isShown()) {
            found.add((WebView) view);
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            webViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** Starts the activity that the intent names, on top of the stack. */
    private void launch(Intent intent, int requestCode) {
        // An implicit intent is resolved; one that leads outside the app's package, or nowhere, is
        // printed and dropped.
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                System.out.println("  (opens outside the app: " + intent + ")");
                return;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("  (no such activity: " + component.getClassName() + ")");
            return;
        }
        // Looks from the bottom for an activity of the same class; only the two flags below change
        // what happens to it.
        for (int i = 0; i < stack.size(); i++) {
            Entry entry = stack.get(i);
            if (entry.activity().getClass() != type) {
                continue;
            }
            // Reorder: a top activity only gets the new intent; a lower one is moved to the top
            // over the stopped current top and restarted.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                if (i == stack.size() - 1) {
                    entry.controller.newIntent(intent);
                    return;
                }
                hideTop();
                stack.remove(i);
                stack.add(entry);
                entry.controller.newIntent(intent).restart().resume().visible();
                return;
            }
            // Clear top removes the match and everything above it, then a fresh instance is built
            // below; e.g. [A, B, C] starting A this way leaves a new A alone.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.size() > i) {
                    Entry gone = stack.remove(stack.size() - 1);
                    gone.controller.pause().stop().destroy();
                }
                break;
            }
        }
        // Without a handled flag a new instance goes on top even if the class is already in the
        // stack.
        if (!stack.isEmpty()) {
            hideTop();
        }
        // setup() takes the new activity through create, start, resume and shows it.
        stack.add(new Entry(Robolectric.buildActivity(type, intent).setup(), requestCode));
    }

    /** The activity under a new one stops. */
    private void hideTop() {
        // Only paused and stopped, not destroyed: moved() restarts it when the activity over it
        // finishes.
        stack.get(stack.size() - 1).controller.pause().stop();
    }

    /** Runs the main looper and waits for background work until the screen has settled. */
    private void settle() throws Exception {
        // Each round waits for quiet, then moved() follows one activity change and another round
        // runs; e.g. a click that starts B, which finishes at once, takes three rounds, and 20
        // rounds is the limit.
        for (int round = 0; round < 20; round++) {
            int quiet = 0;
            long end = System.currentTimeMillis() + 30000;
            // Six quiet passes in a row end the wait, each 100 ms of looper time and 50 ms of real
            // time; any busy pass starts the count again, and 30 s of real time ends it anyway.
            while (quiet < 6 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (!stack.isEmpty()) {
                    // Pages are fetched here so client callbacks they cause, and the work those
                    // start, are waited for too.
                    renderWebViews();
                }
                drawIfChanged();
                // Real time passes so background threads can make progress between passes.
                Thread.sleep(50);
                quiet = busy() == null ? quiet + 1 : 0;
            }
            if (quiet < 6) {
                System.out.println("  (still busy after 30 s: " + busy() + ")");
            }
            if (!moved()) {
                return;
            }
        }
    }

    /**
     * As a phone's display does on each frame, draws the top window when something in it has
     * changed (Robolectric draws nothing by itself; some views, such as the ad view, act when drawn).
     */
    private void drawIfChanged() {
        View decor = stack.isEmpty() ? null : top().getWindow().getDecorView();
        // Draws when the top window is another than last time or has changed, and only once it has
        // been laid out with a size.
        if (decor != null && (decor != drawn || decor.isDirty()) && decor.getWidth() > 0 && decor.getHeight() > 0) {
            // The bitmap is thrown away; the drawing is for the views' side effects.
            decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
            drawn = decor;
        }
    }

    /**
     * After the last step the phone stays on: each thread that the app started and that sleeps
     * (a periodic job, such as the analytics flush) is let wake and run once, for at most 60 s.
     */
    private void letSleepersRun() throws Exception {
        // A thread is a sleeper when it is the app's and its top frame is a Thread sleep method;
        // its CPU time now is kept to tell when it has run.
        ThreadMXBean cpu = ManagementFactory.getThreadMXBean();
        Map<Thread, Long> sleepers = new HashMap<Thread, Long>();
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            if (!ownThreads.contains(thread.getKey()) && stack.length > 0 && stack[0].getClassName().equals("java.lang.Thread")
                    && stack[0].getMethodName().startsWith("sleep")) {
                sleepers.put(thread.getKey(), cpu.getThreadCpuTime(thread.getKey().getId()));
            }
        }
        // No sleepers: nothing to wait for, and no settle.
        if (sleepers.isEmpty()) {
            return;
        }
        System.out.println("  (letting " + sleepers.size() + " sleeping background thread(s) run once, at most 60 s)");
        long end = System.currentTimeMillis() + 60000;
        while (!sleepers.isEmpty() && System.currentTimeMillis() < end) {
            // The main looper keeps running so work the threads post to it is handled while
            // waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            for (Iterator<Map.Entry<Thread, Long>> it = sleepers.entrySet().iterator(); it.hasNext();) {
                Map.Entry<Thread, Long> sleeper = it.next();
                Thread.State state = sleeper.getKey().getState();
                // Done once ended, or sleeping again with a changed CPU time, meaning it woke and
                // ran one round.
                if (state == Thread.State.TERMINATED || (state == Thread.State.TIMED_WAITING
                        && cpu.getThreadCpuTime(sleeper.getKey().getId()) != sleeper.getValue())) {
                    it.remove();
                }
            }
        }
        // Lets the main thread take up what the sleepers posted; no screen is printed afterwards.
        settle();
    }

    /** A Java thread that the app started and that is running (waiting on the network counts), or null. */
    private String busy() {
        // The first app thread, other than this one, that is running or blocked; network reads
        // count as running, and a thread with no stack frames is left out.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            if (!ownThreads.contains(thread.getKey()) && thread.getKey() != Thread.currentThread()
                    && thread.getValue().length > 0
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return thread.getKey().getName() + " at " + thread.getValue()[0];
            }
        }
        // With no busy thread, a main looper with queued work still counts as busy.
        return shadowOf(Looper.getMainLooper()).isIdle() ? null : "main looper";
    }

    /** Follows a started or finished activity, as Android would; false when nothing changed. */
    private boolean moved() {
        ShadowActivity shadow = shadowOf(top());
        // Starts are read from the for-result queue so the request code is kept.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        if (started != null) {
            // The plain started-activity queue is read too and its value dropped, so the two
            // queues advance together.
            shadow.getNextStartedActivity();
            launch(started.intent, started.requestCode);
            return true;
        }
        if (top().isFinishing()) {
            // The result is read before the activity is destroyed.
            Entry gone = stack.remove(stack.size() - 1);
            int resultCode = shadowOf(gone.activity()).getResultCode();
            Intent result = shadowOf(gone.activity()).getResultIntent();
            gone.controller.pause().stop().destroy();
            // The last activity has gone: the app is closed and show() says so.
            if (stack.isEmpty()) {
                return false;
            }
            Entry back = stack.get(stack.size() - 1);
            // The activity below is restarted, gets any result while not yet resumed, then
            // resumes, the order a phone uses.
            back.controller.restart();
            if (gone.requestCode >= 0) {
                shadowOf(back.activity()).callOnActivityResult(gone.requestCode, resultCode, result);
            }
            back.controller.resume().visible();
            return true;
        }
        return false;
    }

    /**
     * The last showing dialog in shown order is taken as the one on top; null when none shows.
     */
    private Dialog shownDialog() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                shown = dialog;
            }
        }
        return shown;
    }

    /**
     * An id name is looked up in a showing dialog first, then in the top activity; an unknown name
     * gives null.
     */
    private View byId(String name) {
        Activity activity = top();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        if (id == 0) {
            return null;
        }
        Dialog dialog = shownDialog();
        View view = dialog == null ? null : dialog.getWindow().getDecorView().findViewById(id);
        return view != null ? view : activity.getWindow().getDecorView().findViewById(id);
    }

    private View byText(String text) {
        Dialog dialog = shownDialog();
        View view = dialog == null ? null : byText(dialog.getWindow().getDecorView(), text);
        return view != null ? view : byText(top().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first over shown views only; the first text view whose trimmed text matches, case
     * ignored, wins.
     */
    private static View byText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The same walk as byText, matching by class; the first shown view of the type wins.
     */
    private static <T extends View> T firstShown(View view, Class<T> type) {
        if (!view.isShown()) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = firstShown(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Prints the screen and saves it as stepN.png. */
    private void show(int n) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("(the app closed)");
            return;
        }
        Activity activity = top();
        System.out.println("activity: " + activity.getClass().getName());
        texts(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = shownDialog();
        if (dialog != null) {
            System.out.println("dialog:");
            texts(dialog.getWindow().getDecorView(), "  ");
        }
        // The toast is printed once and cleared so the next step shows only new ones.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        View decor = activity.getWindow().getDecorView();
        // A window never laid out is measured and laid out at the display size, since a bitmap
        // needs a size above zero.
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            decor.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White under the window so transparent parts do not come out clear in the PNG.
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (dialog != null) {
            View dialogDecor = dialog.getWindow().getDecorView();
            // The dialog is drawn centred over the activity; e.g. an 800 by 600 dialog on 1080 by
            // 1920 goes at (140, 660).
            canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
            dialogDecor.draw(canvas);
        }
        File png = new File(screens, "step" + n + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
    }

    /** Prints the text of every shown text view; each row of a list on one line; each web view's address, page text and links. */
    private void texts(View view, String indent) throws Exception {
        if (!view.isShown()) {
            return;
        }
        // A web view prints from its stored page, not from its children: script and style blocks
        // are removed, then the text is printed a line at a time and its links after.
        if (view instanceof WebView) {
            Page page = pages.get(view);
            System.out.println(indent + "web view: " + (page == null ? "(blank)" : page.address == null ? "(loaded data)" : page.address));
            String text = page == null ? "" : Html.fromHtml(page.html.replaceAll("(?is)<(script|style)\\b.*?</\\1>", "")).toString();
            for (String line : text.split("\\s*\n\\s*")) {
                if (!line.trim().isEmpty()) {
                    System.out.println(indent + "  " + line.trim());
                }
            }
            for (String[] link : page == null ? new ArrayList<String[]>() : links(page)) {
                System.out.println(indent + "  link: " + link[0] + " -> " + link[1]);
            }
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Multi-line text is joined with " / " so each view stays on one printed line.
            String value = text.getText().toString().trim().replaceAll("\\s*\n\\s*", " / ");
            if (text.getTransformationMethod() instanceof PasswordTransformationMethod) {
                // A password field is masked a character for each character; newlines were already
                // replaced, so "." matches them all.
                value = value.replaceAll(".", "*");
            }
            // Only ids with a nonzero top byte are named; e.g. 0x7f0a0012 is looked up, while a
            // small generated id prints unnamed.
            String name = view.getId() > 0 && view.getId() >>> 24 != 0 ? idName(view) : null;
            // An edit field is always printed, even empty, with its name in brackets and any hint;
            // other text views print only when they hold text.
            if (view instanceof EditText) {
                CharSequence hint = text.getHint();
                System.out.println(indent + "[" + (name == null ? "" : name) + "] \"" + value + "\""
                        + (hint == null || hint.length() == 0 ? "" : "  (hint: " + hint + ")"));
            } else if (!value.isEmpty()) {
                System.out.println(indent + (name == null ? "" : "#" + name + "  ") + value);
            }
        }
        // A list's rows are printed one per line by their position in the whole list, the number
        // the row step takes, and are not walked again below.
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                rowText(list.getChildAt(i), row);
                System.out.println(indent + "row " + (list.getFirstVisiblePosition() + i) + ":" + row);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    /**
     * Shown text in a row is trimmed, multi-line text joined with " / ", and parts joined with " |
     * ".
     */
    private static void rowText(View view, StringBuilder row) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            row.append(row.length() == 0 ? " " : " | ").append(((TextView) view).getText().toString().trim().replaceAll("\\s*\n\\s*", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rowText(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }

    /**
     * getResourceEntryName throws for an id with no resource entry; the view is then printed
     * unnamed.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }
}

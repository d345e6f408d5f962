/*
 * Drives the app under Robolectric as an interactive session: start() builds a launch intent from
 * START_* environment variables, registers an outside share target, launches the activity, then
 * reads actions and passes each to act(), settling and printing the screen after each one. The
 * activity stack and the list of for-result intents are shared state: launch() pushes, finishTop()
 * pops and hands back results, and settle() moves between them by draining the looper and the
 * started-activity queues. Views are looked up in an open dialog ahead of the top activity. The
 * loop ends when the actions run out or the stack empties.
 */
package com.sec.android.app.voicerecorder.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): launches an activity of the app through the host glue, as the launcher would, then takes
 * user actions, one a line, from START_DO ("a;b;c") or standard input, and prints the screen after each.
 * It plays the system's part: it starts the activities the app starts, hands results back, and shows menus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen, one of the sizes the app lays out for
public class Start {
    /**
     * Launched activities, oldest first; the last one is on screen. Empty means the app has
     * closed, which stops both the action loop and settle().
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Intents the app started with a request code, waiting for their activity to finish;
     * finishTop() matches one by component and removes it when the result is delivered.
     */
    private final List<Intent> forResult = new ArrayList<>();
    /**
     * Context menu built by the last 'longclick row', or null; while set, a 'menu' action selects
     * from it instead of the options menu and clears it.
     */
    private ContextMenuBuilder contextMenu;
    /**
     * Latest toast text already printed, so the same toast is not printed again after every
     * action.
     */
    private String lastToast;

    /**
     * Runs the single test outside a JUnit harness, printing each failure's trace and exiting with
     * 0 on success, 1 otherwise.
     */
    public static void main(String[] args) {
        org.junit.runner.Result r = new JUnitCore().run(Start.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * Unset variables read as empty, so callers only test isEmpty().
     */
    private static String env(String name) {
        String v = System.getenv(name);
        return v == null ? "" : v.trim();
    }

    @Test
    public void start() throws Exception {
        Host.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // an outside app that takes shared recordings, as a phone's messaging app does
        ActivityInfo messages = new ActivityInfo();
        messages.packageName = "com.example.messages";
        messages.name = "com.example.messages.Compose";
        messages.nonLocalizedLabel = "Messages";
        messages.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(messages);
        IntentFilter shares = new IntentFilter(Intent.ACTION_SEND);
        shares.addAction(Intent.ACTION_SEND_MULTIPLE);
        shares.addCategory(Intent.CATEGORY_DEFAULT);
        shares.addDataType("audio/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(messages.getComponentName(), shares);
        // START_ACTION picks the intent action, defaulting to MAIN as a launcher sends.
        Intent intent = new Intent(env("START_ACTION").isEmpty() ? Intent.ACTION_MAIN : env("START_ACTION"));
        if (!env("START_DATA").isEmpty()) intent.setData(Uri.parse(env("START_DATA")));
        // START_EXTRAS is comma-separated key=value pairs typed by how the value looks:
        // "a=true,b=12,c=5L,d=hi" gives a boolean, int 12, long 5 and a string. Pairs without '='
        // (including the lone empty string when unset) are ignored; the key ends at the first '=',
        // so a value may contain '='.
        for (String kv : env("START_EXTRAS").split(",")) {
            if (kv.contains("=")) {
                String k = kv.substring(0, kv.indexOf('=')), v = kv.substring(kv.indexOf('=') + 1);
                if (v.equals("true") || v.equals("false")) intent.putExtra(k, Boolean.parseBoolean(v));
                else if (v.matches("-?\\d+")) intent.putExtra(k, Integer.parseInt(v));
                else if (v.matches("-?\\d+L")) intent.putExtra(k, Long.parseLong(v.substring(0, v.length() - 1)));
                else intent.putExtra(k, v);
            }
        }
        // START_ACTIVITY names the activity outright; a leading dot makes it relative to the app's
        // package.
        String name = env("START_ACTIVITY");
        if (!name.isEmpty()) {
            intent.setComponent(new ComponentName(app, name.startsWith(".") ? app.getPackageName() + name : name));
        } else {
            // Without a named activity the package manager picks one: a MAIN intent needs the
            // LAUNCHER category, any other action the DEFAULT category, as implicit starts
            // require.
            if (intent.getAction().equals(Intent.ACTION_MAIN)) intent.addCategory(Intent.CATEGORY_LAUNCHER);
            else intent.addCategory(Intent.CATEGORY_DEFAULT);
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            intent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
        }
        // The short class name drops the package prefix for classes in the app's package, so these
        // tests match the app's own activities; for them the older service is started before the
        // activity comes up.
        String cls = intent.getComponent().getShortClassName();
        if (cls.startsWith(".Activity") || cls.equals(".VoiceRecorder") || cls.equals(".SendAppListDialogActivity")) {
            Host.start(com.sec.android.app.voicerecorder.VRRecorderService.class); // the older version's service
        }
        launch(intent);
        settle();
        print();
        List<String> actions = new ArrayList<>();
        if (!env("START_DO").isEmpty()) {
            actions.addAll(Arrays.asList(env("START_DO").split(";")));
        }
        // Standard input is read only when START_DO gave no actions; otherwise actions are
        // replayed by index and the loop ends after the last.
        BufferedReader in = actions.isEmpty() ? new BufferedReader(new InputStreamReader(System.in)) : null;
        for (int i = 0; ; i++) {
            // An empty stack ends the session even with input left, as there is no screen to act
            // on.
            String line = stack.isEmpty() ? null : in != null ? in.readLine() : i < actions.size() ? actions.get(i) : null;
            if (line == null) break;
            line = line.trim();
            if (line.isEmpty()) continue;
            System.out.println("\n> " + line);
            // A failing action is reported on a '!' line and the session goes on; checked
            // exceptions still end the test.
            try {
                act(line);
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle();
            print();
        }
        Host.tearDown();
    }

    /**
     * Starts the intent's activity as the system would. With FLAG_ACTIVITY_CLEAR_TOP and an
     * instance of the same class already on the stack, everything above it is finished and that
     * instance gets the new intent and is resumed; otherwise the current top is paused and
     * stopped, and a new controller is pushed and set up. The class is loaded by name from the
     * intent's component.
     */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.size() > i + 1) finishTop(false);
                ActivityController<? extends Activity> c = stack.get(i);
                c.newIntent(intent).resume();
                return;
            }
        }
        if (!stack.isEmpty()) top().pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /**
     * Pops and destroys the top activity, printing its result code and data. If an activity
     * remains, the first pending for-result intent naming the closed activity's component is
     * delivered to the new top with that code and data. With resumeBelow the new top is restarted
     * and resumed, unless it is itself finishing, which settle() then handles.
     */
    private void finishTop(boolean resumeBelow) {
        ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
        ShadowActivity sa = shadowOf(c.get());
        int code = sa.getResultCode(); // a phone takes the result when finish() is called
        Intent data = sa.getResultIntent();
        System.out.println("(" + c.get().getClass().getSimpleName() + " closed, result " + code
                + (data != null ? " " + data : "") + ")");
        c.pause().stop().destroy();
        if (!stack.isEmpty()) {
            Activity below = top().get();
            for (Intent req : forResult) {
                if (req.getComponent() != null && req.getComponent().equals(c.get().getComponentName())) {
                    // Removing while iterating is tolerated only because the loop breaks straight
                    // after.
                    forResult.remove(req);
                    shadowOf(below).receiveResult(req, code, data);
                    break;
                }
            }
            if (resumeBelow && !below.isFinishing()) top().restart().resume();
        }
    }

    /** Runs the main looper and plays the system: started activities come up, finished ones go away. */
    private void settle() throws Exception {
        // Each round handles at most one event: one started activity, or one finishing top
        // activity. A round finding neither ends settling; after 20 rounds anything left waits for
        // the next call.
        for (int round = 0; round < 20 && !stack.isEmpty(); round++) {
            Thread.sleep(10); // the app's own threads get their turn
            shadowOf(Looper.getMainLooper()).idle();
            // an activity's start is listed twice, once with its request code: take both
            ShadowActivity.IntentForResult r = shadowOf(top().get()).getNextStartedActivityForResult();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // A request code of 0 or more marks startActivityForResult; a plain startActivity is
            // recorded with -1, so it is not queued for a result.
            boolean forRes = r != null && r.requestCode >= 0;
            if (next != null) {
                // An implicit intent is resolved to a component through the package manager; one
                // resolving nowhere, or to another package such as the registered share target, is
                // only printed, never launched.
                ResolveInfo ri = next.getComponent() == null
                        ? RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) : null;
                if (ri != null) next.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                if (next.getComponent() == null
                        || !next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("(started outside the app: " + next + (next.getExtras() != null ? " " + next.getExtras() : "") + ")");
                } else {
                    if (forRes) forResult.add(next);
                    launch(next);
                }
                // Another round follows, since the new activity may start or finish something at
                // once.
                continue;
            }
            if (top().get().isFinishing()) {
                finishTop(true);
                continue;
            }
            // Nothing started and the top is not finishing: the app is idle.
            break;
        }
    }

    /**
     * Carries out one action line: the first word is the verb, the rest (possibly empty) its
     * argument. Missing, hidden or disabled targets throw, and start() reports them.
     */
    private void act(String line) throws Exception {
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        Activity a = top().get();
        switch (w[0]) {
            case "click":
                usable(find(arg)).performClick();
                break;
            case "longclick":
                // 'longclick row N' builds the list's context menu for adapter position N
                // directly, as the framework does on a long press; the child is found relative to
                // the first visible position, so row N must be on screen. An empty menu is dropped
                // so the next 'menu' goes to the options menu.
                if (arg.startsWith("row ")) {
                    int n = Integer.parseInt(arg.substring(4).trim());
                    AbsListView list = list();
                    View child = list.getChildAt(n - list.getFirstVisiblePosition());
                    AdapterView.AdapterContextMenuInfo info =
                            new AdapterView.AdapterContextMenuInfo(child, n, list.getItemIdAtPosition(n));
                    contextMenu = new ContextMenuBuilder(a);
                    contextMenu.setCurrentMenuInfo(info);
                    a.onCreateContextMenu(contextMenu, list, info);
                    if (contextMenu.size() == 0) contextMenu = null;
                } else {
                    View v = usable(find(arg));
                    // Held 100 ms past the long-press timeout, so the view's long click fires
                    // rather than a plain click.
                    touch(v, v.getWidth() / 2, v.getHeight() / 2, ViewConfiguration.getLongPressTimeout() + 100);
                }
                break;
            case "row": {
                int n = Integer.parseInt(arg);
                AbsListView list = list();
                list.setSelection(n); // scrolled to, as a finger would
                shadowOf(Looper.getMainLooper()).idle();
                // After scrolling, the row's child is tapped at its centre in list coordinates for
                // 50 ms, so the list's own item-click handling runs as for a finger.
                View child = list.getChildAt(n - list.getFirstVisiblePosition());
                touch(list, child.getLeft() + child.getWidth() / 2, child.getTop() + child.getHeight() / 2, 50);
                break;
            }
            case "menu": {
                // 'menu NAME' looks the id up by resource name in the app's package; '#123' gives
                // a raw id, matching how print() shows ids without a resource name.
                int id = arg.startsWith("#") ? Integer.parseInt(arg.substring(1))
                        : a.getResources().getIdentifier(arg, "id", a.getPackageName());
                if (contextMenu != null) {
                    MenuItem item = contextMenu.findItem(id);
                    contextMenu = null;
                    a.onContextItemSelected(item);
                } else {
                    // Options items must be visible and enabled; the context-menu path checks
                    // neither.
                    MenuItem item = optionsMenu(a).findItem(id);
                    if (item == null || !item.isVisible() || !item.isEnabled()) throw new IllegalStateException("no menu item " + arg);
                    a.onOptionsItemSelected(item);
                }
                break;
            }
            case "type": {
                View f = root().findFocus();
                // Text goes to the focused EditText, or else to the first shown one in the dialog
                // or screen; setText replaces any text already there.
                EditText e = f instanceof EditText ? (EditText) f : (EditText) first(root(), EditText.class);
                e.setText(arg);
                break;
            }
            case "key": {
                // Accepts 'BACK' or 'KEYCODE_BACK'. Down and up each go to the open dialog if
                // there is one, otherwise to the activity.
                int code = KeyEvent.keyCodeFromString(arg.startsWith("KEYCODE_") ? arg : "KEYCODE_" + arg);
                Dialog d = dialog();
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent ev = new KeyEvent(action, code);
                    if (!(d != null ? d.dispatchKeyEvent(ev) : a.dispatchKeyEvent(ev)) && KeyEvent.isMediaSessionKey(code)) {
                        // a media key the screen leaves goes to the app's media button receiver
                        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(a.getPackageName())
                                .putExtra(Intent.EXTRA_KEY_EVENT, ev));
                    }
                }
                break;
            }
            case "back":
                act("key BACK");
                break;
            case "wait":
                // Advances the main looper's clock by the given milliseconds, running whatever
                // falls due on the way.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(arg)));
                break;
            case "dialog": {
                // button1 is positive, button2 negative; any other argument means the neutral
                // button.
                int which = arg.equals("button1") ? AlertDialog.BUTTON_POSITIVE
                        : arg.equals("button2") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                usable(((AlertDialog) dialog()).getButton(which)).performClick();
                break;
            }
            // Does nothing, so the loop only settles and prints the screen again.
            case "show":
                break;
            default:
                throw new IllegalArgumentException("unknown action " + w[0]);
        }
    }

    /** The activity's options menu, opened if need be and prepared as for showing. */
    static Menu optionsMenu(Activity a) {
        Menu optionsMenu = shadowOf(a).getOptionsMenu();
        if (optionsMenu == null) {
            a.openOptionsMenu();
            optionsMenu = shadowOf(a).getOptionsMenu();
        }
        // Prepared on every call, so visibility and enabled state follow the activity's current
        // state; print() calls this after each action.
        if (optionsMenu != null) a.onPrepareOptionsMenu(optionsMenu);
        return optionsMenu;
    }

    /** The dialog on top: the newest one showing over the top activity. */
    private Dialog dialog() {
        // Scans newest first. Each dialog's context is unwrapped through ContextWrappers to an
        // activity; a dialog counts if that is the top activity or if it is tied to no activity,
        // so dialogs of activities further down are ignored.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            if (shown.get(i).isShowing() && (c == top().get() || !(c instanceof Activity))) return shown.get(i);
        }
        return null;
    }

    /**
     * An open dialog's window hides the activity's views, so all lookups start there when one is
     * showing.
     */
    private View root() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : top().get().getWindow().getDecorView();
    }

    private View find(String idName) {
        Activity a = top().get();
        // Tries the app's ids first, then the framework's, so system names such as button1 also
        // resolve.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        if (id == 0) id = a.getResources().getIdentifier(idName, "id", "android");
        View v = root().findViewById(id); // an open dialog keeps the screen below it from the finger
        if (v == null) throw new IllegalArgumentException("no view " + idName + (dialog() != null ? " in the open dialog" : " on the screen"));
        return v;
    }

    /** A finger on the view at (x, y) for the given time, then lifted. */
    private static void touch(View v, int x, int y, long ms) {
        // Down and up share one down time, as one gesture must, and the looper clock advances
        // between them so timeouts like long press can fire; idling for the pressed-state duration
        // afterwards runs work posted on release.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /**
     * Rejects views a user could not press: not shown (itself or an ancestor hidden) or disabled.
     */
    private static View usable(View v) {
        if (!v.isShown() || !v.isEnabled()) throw new IllegalStateException("not shown or not enabled: " + v);
        return v;
    }

    private AbsListView list() {
        // The first shown AbsListView, depth-first, in the dialog or screen.
        AbsListView l = (AbsListView) first(root(), AbsListView.class);
        if (l == null) throw new IllegalStateException("no list on the screen");
        return l;
    }

    /**
     * Depth-first, parent before children, returning only a view that is shown.
     */
    private static View first(View v, Class<?> cls) {
        if (cls.isInstance(v) && v.isShown()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = first(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void print() {
        // Prints only when the text changes, so two toasts in a row with the same text are shown
        // once.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) System.out.println("toast: \"" + toast + "\"");
        lastToast = toast;
        if (stack.isEmpty()) {
            System.out.println("=== no activity left (the app closed)");
            return;
        }
        Activity a = top().get();
        System.out.println("=== " + a.getClass().getSimpleName() + "  title: " + a.getTitle());
        tree(a.getWindow().getDecorView(), "  ");
        // Only visible items are listed, each by id name and title.
        Menu m = optionsMenu(a);
        if (m != null && m.size() > 0) {
            StringBuilder sb = new StringBuilder("options menu:");
            for (int i = 0; i < m.size(); i++) {
                MenuItem it = m.getItem(i);
                if (it.isVisible()) sb.append(" [").append(name(it.getItemId())).append(" \"").append(it.getTitle()).append("\"]");
            }
            System.out.println(sb);
        }
        if (contextMenu != null) {
            StringBuilder sb = new StringBuilder("context menu:");
            for (int i = 0; i < contextMenu.size(); i++) {
                sb.append(" [").append(name(contextMenu.getItem(i).getItemId())).append(" \"").append(contextMenu.getItem(i).getTitle()).append("\"]");
            }
            System.out.println(sb);
        }
        Dialog d = dialog();
        if (d != null) {
            System.out.println("dialog:");
            tree(d.getWindow().getDecorView(), "  ");
        }
    }

    /**
     * Entry name for an id, "" for ids of 0 or less, and '#id' when the id has no resource entry
     * and the lookup throws.
     */
    private static String name(int id) {
        try {
            return id > 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id) : "";
        } catch (RuntimeException e) {
            return "#" + id;
        }
    }

    /**
     * Prints one line per visible view with something to show: id name, text, check state,
     * progress as value/max, content description for non-text views, drawable resource name and
     * disabled state. Views with nothing to show are not printed and add no indent for their
     * children, so layout-only containers collapse; invisible or gone views are skipped with their
     * whole subtree.
     */
    private static void tree(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder sb = new StringBuilder();
        if (v.getId() > 0) sb.append('#').append(name(v.getId()));
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" \"").append(((TextView) v).getText()).append('"');
        if (v instanceof CompoundButton) sb.append(((CompoundButton) v).isChecked() ? " [x]" : " [ ]");
        if (v instanceof ProgressBar) sb.append(" ").append(((ProgressBar) v).getProgress()).append('/').append(((ProgressBar) v).getMax());
        if (v.getContentDescription() != null && !(v instanceof TextView)) sb.append(" (").append(v.getContentDescription()).append(')');
        // An ImageView is named by its image or, failing that, its background; only drawables
        // Robolectric recorded as loaded from a resource get a name.
        android.graphics.drawable.Drawable image = v instanceof ImageView
                ? (((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground()) : null;
        if (image != null && shadowOf(image).getCreatedFromResId() > 0) {
            sb.append(" <").append(name(shadowOf(image).getCreatedFromResId())).append('>');
        }
        if (!v.isEnabled()) sb.append(" disabled");
        if (sb.length() > 0) System.out.println(indent + v.getClass().getSimpleName() + sb);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) tree(((ViewGroup) v).getChildAt(i), indent + (sb.length() > 0 ? "  " : ""));
        }
    }
}

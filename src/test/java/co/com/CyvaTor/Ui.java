package co.com.CyvaTor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Test helper: waiting on the main looper, finding and pressing views, and reading dialogs. */
final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    static void until(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The latest alert dialog shown, or null. */
    static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the latest alert dialog. */
    static void pressDialog(int button) {
        latest().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the latest alert dialog, or "" when none was shown. */
    static String latestMessage() {
        AlertDialog dialog = latest();
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /** Whether any alert dialog shown so far had this message. */
    static boolean shown(String message) {
        for (Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.contentEquals(shadowOf((AlertDialog) dialog).getMessage())) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the button that shows this text on the activity's screen. */
    static void press(Activity activity, String text) {
        Button button = find(activity.getWindow().getDecorView(), Button.class, text);
        assertTrue("no button " + text, button != null && button.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view of this type under root, with this text when text is not null. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Declares UI helpers for toasts, empty-text checks that show a toast, alert dialogs and layout
 * inflation, all bound to a context set by applyContext.
 */
package dordalio.bases;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

public interface BaseUI {
    void applyContext(Context context);
    Toast toast(String msg);
    boolean checkNullandToast(String text, String msg);

    boolean checkNullandToast(String text, int strId);
    AlertDialog createAlertDialog(Context context);
    View inflate(Context context, int layoutId, ViewGroup view);
    boolean isNull(String text);
}

/*
 * Implements BaseUI on a context stored by applyContext; toast and the string-id check use that
 * context, while createAlertDialog and inflate take their own.
 */
package dordalio.bases;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dordalio.questiondiary.bases.BaseActivity;

public class BaseUIImpl implements BaseUI {
    protected BaseUI baseUI;
    /**
     * Stays null until applyContext is called, so toast and both checkNullandToast methods need
     * that call first.
     */
    protected Context context = null;

    public BaseUIImpl(BaseUI baseUI) {
        this.baseUI = baseUI;
    }

    @Override
    public void applyContext(Context context) {
        this.context = context;
    }

    @Override
    public Toast toast(String msg) {
        return Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean checkNullandToast(String text, String msg) {
        boolean result = this.isNull(text);
        if (result) {
            this.toast(msg).show();
        }
        return result;
    }

    @Override
    public boolean checkNullandToast(String text, int strId) {
        return this.checkNullandToast(text, this.context.getString(strId));
    }

    @Override
    public boolean isNull(String text) {
        // The literal text "null" counts as empty, as does an empty string; whitespace alone does
        // not.
        return text == null || "null".equals(text) || "".equals(text);
    }

    @Override
    public AlertDialog createAlertDialog(Context context) {
        return BaseActivity.alertDialogBuilder(context).create();
    }

    @Override
    public View inflate(Context context, int layoutId, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A non-null viewGroup gets the new view attached, and inflate then returns that parent
        // rather than the inflated view.
        return inflater.inflate(layoutId, viewGroup);
    }
}

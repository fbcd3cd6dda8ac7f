package kr.co.callalin.toy.android.ui.util;

import android.app.Dialog;
import android.view.View;
import android.widget.Checkable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what the user sees in a dialog's views (text, check state, visibility, enabled) across a
 * rebuild of its content, e.g. after a rotation.
 */
public class NXPUIBackupUtil {

    /**
     * checked stays null for views that are not Checkable, so restore can tell "not saved" from
     * false.
     */
    public static class ViewData {
        int id;
        int visibility;
        boolean enabled;
        CharSequence text;
        Boolean checked;
    }

    /**
     * Ids with no view in the dialog are skipped, so the list can be shorter than ids.
     */
    public static List<ViewData> backupViewDataFromDialog(Dialog dialog, List<Integer> ids) {
        List<ViewData> list = new ArrayList<>();
        for (int id : ids) {
            View view = dialog.findViewById(id);
            if (view == null) {
                continue;
            }
            ViewData data = new ViewData();
            data.id = id;
            data.visibility = view.getVisibility();
            data.enabled = view.isEnabled();
            // Checkable is tested first: a CheckBox is also a TextView, so its check state is kept
            // but not its label.
            if (view instanceof Checkable) {
                data.checked = ((Checkable) view).isChecked();
            } else if (view instanceof TextView) {
                data.text = ((TextView) view).getText();
            }
            list.add(data);
        }
        return list;
    }

    /**
     * Ids missing from the rebuilt content are skipped; visibility and enabled are always
     * restored.
     */
    public static void restoreViewDataToDialog(Dialog dialog, List<ViewData> list) {
        for (ViewData data : list) {
            View view = dialog.findViewById(data.id);
            if (view == null) {
                continue;
            }
            view.setVisibility(data.visibility);
            view.setEnabled(data.enabled);
            // Only what was saved is put back: the check state for Checkables, the text for other
            // TextViews.
            if (data.checked != null && view instanceof Checkable) {
                ((Checkable) view).setChecked(data.checked);
            } else if (data.text != null && view instanceof TextView) {
                ((TextView) view).setText(data.text);
            }
        }
    }
}

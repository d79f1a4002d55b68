/* Stand-in for androidx AppCompat's AlertDialog (androidx is not served): the framework AlertDialog, filled by its Builder. */
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private final int theme;
        private final List<java.util.function.Consumer<AlertDialog>> steps = new ArrayList<>();
        private boolean cancelable = true;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.theme = themeResId;
        }

        public Context getContext() {
            return context;
        }

        private Builder step(java.util.function.Consumer<AlertDialog> step) {
            steps.add(step);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            return step(d -> d.setTitle(title));
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getText(titleId));
        }

        public Builder setCustomTitle(View view) {
            return step(d -> d.setCustomTitle(view));
        }

        public Builder setMessage(CharSequence message) {
            return step(d -> d.setMessage(message));
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        public Builder setIcon(int iconId) {
            return step(d -> d.setIcon(iconId));
        }

        public Builder setIcon(Drawable icon) {
            return step(d -> d.setIcon(icon));
        }

        public Builder setView(View view) {
            return step(d -> d.setView(view));
        }

        public Builder setView(int layoutResId) {
            return step(d -> d.setView(LayoutInflater.from(context).inflate(layoutResId, null)));
        }

        private Builder button(int which, CharSequence text, DialogInterface.OnClickListener listener) {
            return step(d -> d.setButton(which, text, listener));
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_POSITIVE, text, listener);
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return button(BUTTON_POSITIVE, context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_NEGATIVE, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return button(BUTTON_NEGATIVE, context.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(BUTTON_NEUTRAL, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return button(BUTTON_NEUTRAL, context.getText(textId), listener);
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            return step(d -> d.setOnCancelListener(listener));
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            return step(d -> d.setOnDismissListener(listener));
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            return setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items), listener);
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(context.getResources().getTextArray(itemsId), listener);
        }

        /* The items as a list in the dialog; a tap calls the listener with its position and closes it. */
        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            return step(d -> {
                ListView list = new ListView(context);
                list.setAdapter(adapter);
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (listener != null) listener.onClick(d, position);
                    d.dismiss();
                });
                d.setView(list);
            });
        }

        /* The items as a list of check boxes; each change calls the listener with its position and state. */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            return step(d -> {
                ListView list = new ListView(context);
                list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_multiple_choice, items));
                for (int i = 0; checkedItems != null && i < checkedItems.length; i++) list.setItemChecked(i, checkedItems[i]);
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (listener != null) listener.onClick(d, position, list.isItemChecked(position));
                });
                d.setView(list);
            });
        }

        /* The items as a list of radio buttons, one checked; a tap checks it and calls the listener with its position. */
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            return step(d -> {
                ListView list = new ListView(context);
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, items));
                list.setItemChecked(checkedItem, true);
                list.setOnItemClickListener((parent, view, position, id) -> {
                    if (listener != null) listener.onClick(d, position);
                });
                d.setView(list);
            });
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context, theme);
            for (java.util.function.Consumer<AlertDialog> s : steps) s.accept(dialog);
            dialog.setCancelable(cancelable);
            if (cancelable) dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}

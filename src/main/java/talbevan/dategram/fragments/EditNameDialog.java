/*
 * Shows a one-field dialog for entering a name, prefilled from the "last_name" argument with the
 * cursor at the end. OK passes the trimmed text to the NameListener set through setListener, which
 * must happen before OK is tapped. A TextWatcher debounces edits through a Handler. 100 ms after
 * the last change, it enables OK only when the trimmed text has at least three characters.
 */
package talbevan.dategram.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talbevan.lovefeed.R;

public class EditNameDialog extends DialogFragment {

    public static final String TAG = EditNameDialog.class.getSimpleName();

    /**
     * Receives the trimmed name on OK and is called without a null check.
     */
    private NameListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.edit_name_dialog_fragment_layout, null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.text_edit_title);


        String lastName = getArguments().getString("last_name");
        if (lastName != null) {
            editText.setText(lastName);
            // Puts the cursor after the prefilled text so typing appends to it.
            editText.setSelection(editText.getText().length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.dialog_edit_title)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = editText.getText().toString().trim();
                        listener.onNameEntered(name);
                    }
                });

        // The dialog is built before the watcher is attached so that the handler can capture it
        // and reach its OK button.
        final AlertDialog dialog = builder.create();
        editText.addTextChangedListener(new TextWatcher() {

            // Re-checks the entered name shortly after typing stops
            private Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        updateOkButtonState(dialog, editText);
                    }
                }
            };


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each new post first drops the pending message, so a burst of keystrokes causes
                // one check, run 100 ms after the last of them.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 100);
            }
        });
        return dialog;
    }

    private void updateOkButtonState(AlertDialog dialog,
                                     EditText editText) {
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // Trimming comes first, so surrounding spaces don't count: "ab " trims to length 2 and
        // disables OK, while "abc" enables it.
        boolean enabled = editText != null && editText.getText().toString().trim().length() > 2;

        okButton.setEnabled(enabled);
    }

    /**
     * Any fragment already shown under this tag is removed in the same transaction, and the back
     * stack entry lets Back pop the dialog.
     */
    public void showEditNameDialog(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("edit_name_dialog_fragment");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        show(ft, "edit_name_dialog_fragment");
    }

    public void setListener(NameListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for the confirmed name, which the variants dialog also uses.
     */
    public interface NameListener {
        void onNameEntered(String name);
    }

}

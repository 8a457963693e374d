/*
 * Works like the plain name dialog, but adds three tappable rows holding suggested names. Like
 * that dialog, it prefills from "last_name", reports the trimmed text through a NameListener, and
 * enables OK 100 ms after the last edit only for three or more trimmed characters. Tapping a row
 * copies its suggestion into the field, and that edit goes through the same debounced check.
 * setVariants must supply at least three names before the dialog is created. setListener must
 * supply a listener before OK is tapped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevan.lovefeed.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class EditNameVariantsDialog extends DialogFragment implements View.OnClickListener {

    public static final String TAG = EditNameVariantsDialog.class.getSimpleName();

    /**
     * Copied from a Set, so which name lands in which row follows the set's iteration order.
     */
    private List<String> variants;
    private EditNameDialog.NameListener listener;
    /**
     * Kept as a field rather than a local because onClick also writes into it.
     */
    private EditText nameField;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final View dialogView = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.edit_name_with_variants_dialog_fragment_layout, null);
        nameField = (EditText) dialogView.findViewById(R.id.text_edit_title);
        RelativeLayout firstVariant = (RelativeLayout)dialogView.findViewById(R.id.first_variant);
        RelativeLayout secondVariant = (RelativeLayout)dialogView.findViewById(R.id.second_variant);
        RelativeLayout thirdVariant = (RelativeLayout)dialogView.findViewById(R.id.third_variant);
        TextView firstVariantTextView = (TextView)dialogView.findViewById(R.id.first_variant_text_view);
        TextView secondVariantTextView = (TextView)dialogView.findViewById(R.id.second_variant_text_view);
        TextView thirdVariantTextView = (TextView)dialogView.findViewById(R.id.third_variant_text_view);
        // Indexes 0 to 2 need a list of at least three names; a shorter list throws
        // IndexOutOfBoundsException here, and names past the third are never shown.
        firstVariantTextView.setText(variants.get(0));
        secondVariantTextView.setText(variants.get(1));
        thirdVariantTextView.setText(variants.get(2));
        // The fragment itself handles all three rows and tells them apart by view id in onClick.
        firstVariant.setOnClickListener(this);
        secondVariant.setOnClickListener(this);
        thirdVariant.setOnClickListener(this);


        String lastName = getArguments().getString("last_name");
        if (lastName != null) {
            nameField.setText(lastName);
            nameField.setSelection(nameField.getText().length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(R.string.dialog_edit_title)
                .setView(dialogView)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String name = nameField.getText().toString().trim();
                        listener.onNameEntered(name);
                    }
                });

        // Created first so that the debounce handler below can capture it.
        final AlertDialog dialog = builder.create();
        nameField.addTextChangedListener(new TextWatcher() {

            // Re-checks the entered name shortly after typing stops
            private Handler handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        updateOkButtonState(dialog, nameField);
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
                // Each edit cancels the pending check and schedules a new one, so typing or a
                // tapped variant leads to a single check 100 ms later.
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, 100);
            }
        });
        return dialog;
    }

    private void updateOkButtonState(AlertDialog dialog,
                                     EditText editText) {
        Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // A copied variant such as "Al" (length 2) still leaves OK disabled; three or more trimmed
        // characters enable it.
        boolean enabled = editText != null && editText.getText().toString().trim().length() > 2;

        okButton.setEnabled(enabled);
    }

    /**
     * Uses the same tag as the plain name dialog, so showing this one also removes an instance of
     * that dialog still shown under the tag.
     */
    public void showEditNameDialog(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("edit_name_dialog_fragment");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        show(ft, "edit_name_dialog_fragment");
    }

    public void setVariants(Set<String> variants) {
        // Each call builds a new list that replaces the previous variants.
        this.variants = new ArrayList<>(variants);
    }

    public void setListener(EditNameDialog.NameListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The checks are separate ifs, but a view has one id, so at most one branch runs.
        if (v.getId() == R.id.first_variant) {
            nameField.setText(variants.get(0));
        }
        if (v.getId() == R.id.second_variant) {
            nameField.setText(variants.get(1));
        }
        if (v.getId() == R.id.third_variant) {
            nameField.setText(variants.get(2));
        }
        // Places the cursor after the copied name so further typing appends to it.
        nameField.setSelection(nameField.getText().length());
    }

}

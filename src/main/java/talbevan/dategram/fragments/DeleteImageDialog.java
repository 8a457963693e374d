/*
 * Asks the user to confirm deleting an image whose id comes from the "deleted_id" argument. On OK
 * it builds a LongCount message from that id and sends it over the main activity's WebSocket
 * connection. Without a connection nothing is sent and a toast says so, and Cancel just closes the
 * dialog. showDeleteImage removes any dialog already shown under the same tag before showing this
 * one, and it puts the transaction on the back stack.
 */
package talbevan.dategram.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.b.values.LongCount;
import com.talbevan.lovefeed.R;

import talbevan.dategram.MainActivity;
import talbevan.dategram.net.WebSocketClient;

public class DeleteImageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(getActivity());

        // The id is read once and captured by the click listener; a missing key yields 0.
        final long deletedId = getArguments().getLong("deleted_id");

        builder.setMessage(R.string.delete_image)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        MainActivity mainActivity = MainActivity.getInstance();
                        WebSocketClient client = mainActivity.getWebSocketClient();
                        if (client.isConnected()) {
                            client.send(LongCount.create(
                                    1,
                                    deletedId).build());
                        } else {
                            Toast.makeText(mainActivity, "No connection", Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * The removal and the show happen in one transaction, so the earlier copy under this tag is
     * gone before the new one appears.
     */
    public void showDeleteImage(FragmentManager fragmentManager) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag("delete_image_dialog_fragment");
        if (prev != null) ft.remove(prev);
        ft.addToBackStack(null);
        show(ft, "delete_image_dialog_fragment");
    }
}

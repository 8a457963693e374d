/*
 * Post screen for one picked photo: it shows the image from the "image_uri" argument resized to
 * the width and height given in the arguments, and lets the user type a description. On post, it
 * hands the same argument Bundle, with the description added, to the next screen. The description
 * is also kept in a field, which other screens can clear through setDescription and which onResume
 * writes back into the edit text.
 */
package talbevan.dategram.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talbevan.lovefeed.R;

import talbevan.dategram.MainActivity;
import talbevan.dategram.net.PicassoProvider;

public class PhotoPostFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = PhotoPostFragment.class.getSimpleName();

    private ImageView photoView;
    private ImageButton closeButton;
    private ImageButton postButton;
    private ProgressBar progressBar;
    private EditText descriptionEditText;

    /**
     * Kept between visits: onResume copies it into the edit text, setDescription and the close
     * button reset it, and a post saves the typed text into it.
     */
    private String description = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photo_post_fragment_layout, container, false);

        photoView = (ImageView) rootView.findViewById(R.id.photo_view);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        closeButton = (ImageButton) rootView.findViewById(R.id.close_btn);
        postButton = (ImageButton) rootView.findViewById(R.id.post_btn);
        descriptionEditText = (EditText) rootView.findViewById(R.id.description_edit_text);
        MainActivity activity = (MainActivity) getActivity();
        activity.resetActionBar();

        closeButton.setOnClickListener(this);
        postButton.setOnClickListener(this);

        Bundle arguments = getArguments();
        if (arguments != null) {
            Uri photoPath = arguments.getParcelable("image_uri");

            // getInt yields 0 for a missing key, so callers are expected to supply both sizes.
            int width = arguments.getInt("resize_width");
            int height = arguments.getInt("resize_height");

            // The spinner shows while Picasso loads, and both callbacks hide it.
            progressBar.setVisibility(View.VISIBLE);

            PicassoProvider.getPicasso(getContext())
                    .load(photoPath)
                    .resize(width, height)
                    .into(photoView, new com.squareup.picasso.Callback(){
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
        }

        return rootView;
    }

    public void setDescription(String descr) {
        description = descr;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so text typed but not posted is replaced by the last saved
        // description.
        descriptionEditText.setText(description);
    }

    @Override
    public void onClick(View view) {
        MainActivity activity = MainActivity.getInstance();
        // Close returns home with no arguments and clears the saved description through the
        // activity's instance of this fragment.
        if (view.getId() == R.id.close_btn) {
            activity.showFragment(activity.getHomeFragment(null) );
            MainActivity.getInstance().peekPhotoPostFragment().setDescription("");
        }

        if (view.getId() == R.id.post_btn) {
            // getArguments is used without a null check, so posting needs the screen to have been
            // opened with arguments.
            Bundle arguments = getArguments();
            description = descriptionEditText.getText().toString();
            // The text goes into the arguments under "image_description" and also into
            // description, so the field shows it again if the user comes back.
            arguments.putString("image_description", descriptionEditText.getText().toString());

            // With a profile, the arguments go to the home screen if connected, or a sync is tried
            // if offline. Without a profile they go to the profile screen instead.
            if (activity.hasUserProfile()) {
                if (MainActivity.getInstance().getWebSocketClient().isConnected()) {
                    activity.showFragment(activity.getHomeFragment(arguments));
                } else if (!MainActivity.getInstance().syncLocation()) {
                    Toast.makeText(getActivity(), getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                activity.showFragment(activity.getUserInfoFragment(4, arguments));
            }
        }
    }
}

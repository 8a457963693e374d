/*
 * Lets the user take a photo or pick one from the gallery, then hands it on to the photo-post
 * screen. When attached, it creates the Pictures/<app name>/Photos directory and a timestamped
 * file URI inside it. The camera writes straight into that file, and a gallery pick is copied into
 * it. onActivityResult then reads the image's bounds and EXIF orientation, rejects aspect ratios
 * outside the accepted range and works out target dimensions. It passes these, with the URI, in a
 * Bundle to MainActivity's photo-post fragment. Showing and dismissing go through the dialog
 * returned by MainActivity.getPhotoActions.
 */
package talbevan.dategram.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talbevan.lovefeed.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import talbevan.dategram.Dimens;
import talbevan.dategram.MainActivity;

public class AddPhotoDialogFragment extends android.support.v4.app.DialogFragment implements View.OnClickListener{
    public final static String TAG = AddPhotoDialogFragment.class.getSimpleName();

    private RelativeLayout cameraButton;
    private RelativeLayout galleryButton;
    /**
     * Set by initPhotoDirectory, which onAttach calls; createImageUri dereferences it, so it must
     * be set first.
     */
    private File photoDirectory;
    /**
     * Also the destination of gallery copies. It changes only when initPhotoDirectory runs, so all
     * picks in between overwrite the same file.
     */
    private Uri imageUri; //uri of camera image

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public AddPhotoDialogFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_photo_dialog_fragment_layout, container, false);
        cameraButton = (RelativeLayout) view.findViewById(R.id.camera);
        galleryButton = (RelativeLayout) view.findViewById(R.id.gallery);

        // Both rows send their clicks to onClick, which tells them apart by view id.
        cameraButton.setOnClickListener(this);
        galleryButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // onAttach runs before onCreateView, so imageUri exists before either button can start an
        // intent.
        initPhotoDirectory(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The photo-actions dialog is dismissed for every result, cancelled ones included.
        MainActivity mainActivity = MainActivity.getInstance();
        mainActivity.getPhotoActions().dismiss();
        Activity activity = getActivity();
        // A cancelled capture or pick stops here, after the dismiss.
        if(resultCode == Activity.RESULT_OK){
            // 222 is launchGallery's request code. The camera (111) has already written to
            // imageUri through EXTRA_OUTPUT, so only a gallery pick is copied. A gallery result
            // with null data goes straight to processImage.
            if(requestCode == 222 && data != null){ //choosing from gallery
                try {
                    copyFile(data.getData(), imageUri);
                } catch (Exception e){
                    Toast.makeText(getActivity(), "Wrong format image", Toast.LENGTH_LONG).show();
                    return;
                }
            }
            processImage(imageUri);
        }
    }

    private void processImage(Uri imageUri){
        String picturePath = imageUri.getPath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, to fill outWidth and outHeight; no pixels are allocated and
        // decodeFile returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picturePath, options);
        float photoWidth = options.outWidth;
        float photoHeight = options.outHeight;
        // Uses the stored sizes before EXIF rotation. For example, 3000 wide by 4000 high gives
        // 1.333 and passes; 4000 by 2000 gives 0.5 and is rejected.
        float aspectRatio = photoHeight / photoWidth;

        // only ratios from 9:16 up to (not including) 16:9 are accepted
        if(!(aspectRatio >= 0.5625F && aspectRatio < 1.7778F)){
            Toast.makeText(getActivity(), "Wrong aspect ratio", Toast.LENGTH_LONG).show();
            return;
        }

        // One of 0, 90, 180 or 270.
        float exifRotation = getExifRotation(picturePath);
        float resizeHeight;
        float resizeWidth;

        // The fixed side is IMAGE_SIZE and the other side keeps the photo's ratio. For example,
        // 3000x4000 with IMAGE_SIZE 1080 gives 1080x1440. The product is computed in float, so it
        // cannot overflow int. An upright or upside-down photo fixes the width, a sideways one the
        // height.
        if(exifRotation == 0 || exifRotation == 180) {
             resizeWidth = Dimens.IMAGE_SIZE;
             resizeHeight = options.outHeight * resizeWidth / options.outWidth;
        } else {
             // For example, a 4000x3000 file tagged 90 with IMAGE_SIZE 1080 gets height 1080 and
             // width 4000 * 1080 / 3000 = 1440.
             resizeHeight = Dimens.IMAGE_SIZE;
             resizeWidth = options.outWidth * resizeHeight / options.outHeight;
        }

        // Arguments for the fragment built by getPhotoPostFragment. The int casts truncate, so
        // 1440.9 becomes 1440.
        Bundle args = new Bundle();
        args.putParcelable("image_uri", imageUri);
        args.putInt("resize_width", (int) resizeWidth);
        args.putInt("resize_height", (int) resizeHeight);
        args.putFloat("image_exif_orientation", exifRotation);

        MainActivity mainActivity = MainActivity.getInstance();
        mainActivity.showFragment(mainActivity.getPhotoPostFragment(args));
    }

    /**
     * Converts the EXIF orientation tag to degrees. An unreadable file, a missing tag and the
     * mirrored or transposed orientations all give 0.
     */
    private float getExifRotation(String picturePath){
        int orientation = 0;
        try {
            ExifInterface ei = new ExifInterface(picturePath);
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException e) {
            e.printStackTrace();
        }
        float rotation;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        return rotation;
    }

    /**
     * The whole source is written from position 0 and replaces whatever is at the destination. A
     * failed copy throws, so the caller does not go on with the destination file.
     */
    private void copyFile(Uri source, Uri destination) throws IOException {
        // The source URI is first resolved to a file path through MediaStore's DATA column.
        File sourceFile = new File(getRealPathFromUri(source));
        File dest = new File(destination.getPath());
        // try-with-resources closes both channels, and their streams with them, even when the
        // transfer throws.
        try (FileChannel inChannel = new FileInputStream(sourceFile).getChannel();
             FileChannel outChannel = new FileOutputStream(dest).getChannel()) {
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        }
    }

    /**
     * Any dialog already under the tag is removed in the same transaction that shows the new one.
     * Adding the transaction to the back stack lets Back undo it.
     */
    public void showDialog(FragmentManager fragmentManager){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment previousFragment = fragmentManager.findFragmentByTag("add_photo_dialog_fragment");
        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }
        fragmentTransaction.addToBackStack(null);
        MainActivity.getInstance().getPhotoActions().show(fragmentTransaction, "add_photo_dialog_fragment");
    }

    public void launchCamera(){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app save the full picture into imageUri, which
        // onActivityResult then reads.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // startActivityForResult needs this fragment attached; when it is not, the dialog is shown
        // again and nothing is launched.
        if(isAdded()){
            // onActivityResult does not check 111: any successful result other than 222 is
            // processed from imageUri.
            startActivityForResult(cameraIntent, 111);
        } else {
            showDialog(MainActivity.getInstance().getSupportFragmentManager());
        }
    }

    public void launchGallery(){
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if(isAdded()){
            startActivityForResult(galleryIntent, 222);
        } else {
            showDialog(MainActivity.getInstance().getSupportFragmentManager());
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = MainActivity.getInstance();
        if(v.getId() == R.id.camera){
            // Without the permission, MainActivity's permission check runs in place of the launch.
            if(mainActivity.isCameraGranted()){
                launchCamera();
            } else {
                mainActivity.checkCameraPermission();
            }
        }
        if(v.getId() == R.id.gallery){
            if(mainActivity.isStorageGranted()){
                launchGallery();
            } else {
                mainActivity.checkStoragePermission();
            }
        }
    }

    /**
     * Returns null when the query gives no cursor. With an empty cursor, moveToFirst returns false
     * and getString throws, which reaches onActivityResult through copyFile. The cursor is closed
     * once obtained.
     */
    private String getRealPathFromUri(Uri contentUri){
        String result = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = MainActivity.getInstance().getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor != null) {
            try {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                result = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    private Uri createImageUri(){
        // The millisecond timestamp gives a new name on each call; the file itself is not created
        // here.
        String filename = "photo_" + System.currentTimeMillis() + ".jpg";

        File file = new File(photoDirectory.getPath() + "/" + filename);
        imageUri = Uri.fromFile(file);
        return imageUri;
    }

    public void initPhotoDirectory(Context context){
        photoDirectory = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name) + "/Photos");
        // mkdirs also creates the app-name folder above Photos when it is missing.
        if (!photoDirectory.exists()) {
            photoDirectory.mkdirs();
        }
        // Each call picks a fresh imageUri.
        createImageUri();
    }

    /**
     * Deletes the photo directory together with everything in it.
     */
    public void deletePhotoDirectory(Context context){
        // Rebuilds the same path as initPhotoDirectory when this fragment was never attached.
        if(photoDirectory == null) {
            photoDirectory = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    context.getString(R.string.app_name) + "/Photos");
        }
        deleteRecursively(photoDirectory);
    }

    /**
     * Depth-first, because File.delete fails on a non-empty directory. The first failure stops the
     * walk and returns false, leaving the rest in place. A null list() moves straight on to
     * deleting the directory itself.
     */
    private boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            if(children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteRecursively(new File(file, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        return file.delete();
    }
}

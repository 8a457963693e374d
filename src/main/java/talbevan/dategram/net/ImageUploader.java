/*
 * Uploads a photo and its metadata in one multipart request and reports the outcome through
 * UploadCallback. uploadImage does the image work on a new thread: it decodes the file named in
 * the bundle, rotates it and re-encodes it as JPEG. It pairs that with a JSON part built from the
 * activity's session key, the description and the last location. The shared Retrofit service sends
 * the request and parseResponse reads the reply. An exception before sending reports onError,
 * posted to the main thread.
 */
package talbevan.dategram.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.sdk.data.model.JsonUtils;
import com.sdk.data.model.Typed;
import com.b.a.a.transit.BaseContainer;
import com.b.a.a.transit.EmptyRecord;
import com.b.a.a.transit.StatusRecord;
import com.b.values.LabeledRange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import talbevan.dategram.MainActivity;
import talbevan.dategram.net.retrofit.RetrofitFactory;
import talbevan.dategram.net.retrofit.UploadService;

public class ImageUploader {

    /**
     * At most one of the two methods runs per upload. Neither runs when the reply parses to
     * something other than a BaseContainer or an EmptyRecord, or when no request is built.
     */
    public interface UploadCallback {
        void onSuccess();
        void onError();
    }

    /**
     * Created once when the class loads and shared by every upload.
     */
    private static UploadService uploadService = RetrofitFactory.create(UploadService.class);

    public static void uploadImage(final Bundle bundle, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing "image_uri" throws and ends in onError. An absent orientation
                    // reads as 0 degrees, and an absent description as an empty string.
                    Uri imageUri = bundle.getParcelable("image_uri");
                    float rotationDegree = bundle.getFloat("image_exif_orientation");
                    String imageDescription = bundle.getString("image_description", "");
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize 2 halves each side while decoding: a 4000x3000 photo becomes
                    // 2000x1500, a quarter of the pixels.
                    options.inSampleSize = 2;
                    // decodeFile returns null for an unreadable file. The getWidth call below then
                    // throws, and the outer catch reports onError.
                    Bitmap scaledBitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(rotationDegree);
                    // Copies the pixels into a new bitmap turned by the stored angle. Passing
                    // false means no bilinear filtering during the turn.
                    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                            scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                            matrix, false);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // toByteArray copies the bytes into the request body before the stream is
                    // closed and the bitmap recycled, so recycling comes after the bitmap's last
                    // use.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    RequestBody requestBody = RequestBody.create(
                            MediaType.parse("multipart/form-data"), byteArrayOutputStream.toByteArray());
                    byteArrayOutputStream.flush();
                    byteArrayOutputStream.close();
                    scaledBitmap.recycle();
                    // The part is named "file" and has an empty filename. The service call pairs
                    // it with the JSON body built below.
                    MultipartBody.Part file = MultipartBody.Part.createFormData("file", "", requestBody);
                    RequestBody body = null;
                    // Reads the session key and last location from MainActivity on this background
                    // thread. A null last location throws and ends in onError.
                    LabeledRange upload = LabeledRange.create(1,
                            MainActivity.getInstance().getSessionKey(),
                            imageDescription,
                            MainActivity.getInstance().getLastLocation().getLatitude(),
                            MainActivity.getInstance().getLastLocation().getLongitude());
                    // If create returns null, no request is made and no callback runs.
                    if (upload != null) {
                        body = RequestBody.create(MediaType.parse("multipart/form-data"), upload.toJson());
                        Call<ResponseBody> call = uploadService.upload(body, file);
                        call.enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                try {
                                    // An error status has no body to read.
                                    if (!response.isSuccessful()) {
                                        callback.onError();
                                        return;
                                    }
                                    // string() reads the whole body. If the read fails, the
                                    // IOException is reported as onError.
                                    Typed result = parseResponse(response.body().string());
                                    // A BaseContainer reply is reported as onError and an
                                    // EmptyRecord as onSuccess. Any other parsed type calls
                                    // neither.
                                    if (result instanceof BaseContainer) {
                                        callback.onError();
                                    } else if (result instanceof EmptyRecord) {
                                        callback.onSuccess();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    callback.onError();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                callback.onError();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // No request went out; the callback touches the screen, so it runs on the main
                    // thread, as the request's own callbacks do.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Parses the text twice: first as a StatusRecord to read its flag and type, then as a concrete
     * class. When isActive is true the reply is read as a BaseContainer; otherwise JsonUtils picks
     * the class from the type.
     */
    private static Typed parseResponse(String message) {
        StatusRecord statusRecord = JsonUtils.fromJsonAs(message, StatusRecord.class);
        return statusRecord.isActive() ?
                JsonUtils.fromJsonAs(message, BaseContainer.class) :
                JsonUtils.parseByType(statusRecord.getType(), message);
    }
}

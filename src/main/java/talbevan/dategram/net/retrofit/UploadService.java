package talbevan.dategram.net.retrofit;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface UploadService {

    // "data" is the LabeledRange JSON, the file part (named "file") the JPEG.
    @Multipart
    @POST("upload")
    Call<ResponseBody> upload(@Part("data") RequestBody data, @Part MultipartBody.Part file);
}

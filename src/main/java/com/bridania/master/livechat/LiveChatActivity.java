package com.bridania.master.livechat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.citizen.CitizenManager;
import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.livechat.model.LiveChatUrlResponse;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.Utils;

import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Response;

/**
 * The live chat: its page (livechat/index.html as StartupTasks keeps it, else the LiveChat URL)
 * in a web view, with the user's Citizen token. A photo the page asks for is picked from the
 * gallery and uploaded natively: the upload-request URL returns where to PUT it, and the
 * upload-photo URL is then told the photo's address.
 */
public class LiveChatActivity extends BaseActivity {

    static final int REQUEST_PICK_PHOTO = 4101;

    private WebView webView;
    private ValueCallback<Uri[]> fileChooserCallback;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.live_chat_title);

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                if (fileChooserCallback != null) {
                    fileChooserCallback.onReceiveValue(null);
                }
                fileChooserCallback = callback;
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(pick, REQUEST_PICK_PHOTO);
                return true;
            }
        });
        setContentView(webView);

        loadChat();
    }

    private void loadChat() {
        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        String url = Uri.parse(appPreferences.getLiveChatUrl()).buildUpon()
                .appendQueryParameter("device_id", CitizenManager.getDeviceId())
                .appendQueryParameter("fest_token", CitizenManager.getUserToken())
                .appendQueryParameter("is_native", "true")
                .build().toString();

        AssetFile assetFile = new AssetFile();
        assetFile.setAppId(appPreferences.getAppId());
        assetFile.setFileName("index.html");
        assetFile.setS3FolderName("livechat");
        assetFile.setLanguageCode(LanguageUtils.getBestMatchLanguage());
        String page = FileFetcher.getCachedJsonFile(this, assetFile);

        if (page != null) {
            webView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_PHOTO) {
            return;
        }
        // The page gets no file: the photo goes up natively and the chat shows it from its URL.
        if (fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(null);
            fileChooserCallback = null;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadPhoto(data.getData());
        }
    }

    void uploadPhoto(Uri photo) {
        AppPreferences appPreferences = PreferencesFactory.getActiveAppPreferences();
        String contentType = getContentResolver().getType(photo);
        final String mimeType = contentType != null ? contentType : "image/jpeg";

        final Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("citizen-token", String.valueOf(CitizenManager.getUserToken()));

        final String requestUrl = appPreferences.getLiveChatRequestUrl();
        final String uploadPhotoUrl = appPreferences.getLiveChatUploadUrl();
        disposables.add(Single.fromCallable(() -> {
                    JSONObject request = new JSONObject();
                    request.put("file_name", UUID.randomUUID() + "." + mimeType.substring(mimeType.indexOf('/') + 1));
                    request.put("content_type", mimeType);
                    return request.toString();
                })
                .flatMap(body -> FestApiClient.getInstance().getService().postGetUrl(requestUrl, body, headers))
                .flatMap((Response<LiveChatUrlResponse> response) -> {
                    final LiveChatUrlResponse urls = checked(response);
                    byte[] bytes;
                    try (InputStream in = getContentResolver().openInputStream(photo)) {
                        bytes = Utils.streamToArray(in);
                    }
                    Map<String, String> putHeaders = new HashMap<>();
                    putHeaders.put("Content-Type", mimeType);
                    return FestApiClient.getInstance().getService()
                            .putImageData(urls.getUploadUrl(), RequestBody.create(MediaType.parse(mimeType), bytes), putHeaders)
                            .map((Response<String> putResponse) -> {
                                checked(putResponse);
                                return new JSONObject().put("image_url", urls.getFileUrl()).toString();
                            });
                })
                .flatMap(body -> FestApiClient.getInstance().getService().postImageData(uploadPhotoUrl, body, headers))
                .map((Response<String> response) -> checked(response))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((String sent) -> {
                    Toast.makeText(this, R.string.live_chat_photo_sent, Toast.LENGTH_SHORT).show();
                }, error -> Toast.makeText(this, R.string.live_chat_photo_failed, Toast.LENGTH_LONG).show()));
    }

    private static <T> T checked(Response<T> response) throws Exception {
        if (!response.isSuccessful() || response.body() == null) {
            throw new Exception("Live chat upload failed: HTTP " + response.code());
        }
        return response.body();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        webView.destroy();
        super.onDestroy();
    }
}

/*
 * Hosts a loan web page in a WebView and answers its JavaScript through a bridge named
 * FundAndroid, covering login state, account screens, closing and navigation. Photos reach the
 * page in two ways. The page can call jsCallPhotoSelector with an apply id, image type and upload
 * tag; the user picks camera or gallery, and onActivityResult shrinks the image, posts it as
 * multipart data and returns a Base64 thumbnail through osPhotoSelectorCallback. An HTML file
 * input can trigger onShowFileChooser instead, and the chosen file URI goes back to the stored
 * ValueCallback. Request codes tie the steps together: 10 and 11 for uploads, 12 to 15 for file
 * inputs, 100 and 101 for camera and storage permissions.
 */
package com.lormevio.funds;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.otto.Subscribe;
import com.lormevio.busevents.AccountUpdateEvent;
import com.lormevio.busevents.CodeEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.logger.Logger;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.PhotoChooseDialog;
import com.lormevio.util.AppUtils;
import com.lormevio.util.DateFormatUtils;
import com.lormevio.util.FileUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.LoginDialogs;
import com.lormevio.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Implements ChooseListener so the dialog created in onCreate can report the camera or gallery
 * choice for the page-driven upload flow; the file-input flow uses a separate listener built in
 * showPhotoChooser.
 */
public class LoanWebActivity extends WebActivity implements PhotoChooseDialog.ChooseListener {

    private final String TAG = "LoanWebActivity";

    /**
     * Bound to the main looper so bridge methods, which WebView calls off the UI thread, can post
     * finish() and WebView calls back onto it.
     */
    static private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * imageType, applyId, callbackId and uploadTag are written together by jsCallPhotoSelector and
     * read later by uploadPhoto and by the thumbnail file names in onActivityResult, so a new
     * selector call replaces the values of an earlier one.
     */
    private String imageType;
    private String applyId;
    private String callbackId;
    private String uploadTag;
    private PhotoChooseDialog photoChooser;
    /**
     * Prepended to raw file-system paths when onActivityResult answers the file chooser callbacks.
     */
    private final String fileUriPrefix = "file:///";
    /**
     * Set while an upload request is in flight; jsCallPhotoSelector refuses new requests until the
     * upload callback clears it.
     */
    private boolean uploading = false;
    /**
     * Pending answer for a page file input: this one holds the single-URI form and the next field
     * holds the array form passed to onShowFileChooser. Each must get exactly one onReceiveValue
     * and is then set to null, so the page can open its file input again.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    /**
     * Created on first use in osCanGoBackResult and reused afterwards.
     */
    private AlertDialog goBackDialog;
    /**
     * Absolute path that captureImage asks the camera to write to; onActivityResult reads it in
     * cases 10, 12 and 13 when the camera returns no data.
     */
    private String cameraImagePath;
    /**
     * Remembers which gallery request code to use. A storage permission prompt interrupts the
     * choice, and onRequestPermissionsResult must resume with the same code: 11 for uploads, 14 or
     * 15 for file inputs.
     */
    private int galleryRequestCode = 11;

    @Override
    @SuppressLint("setJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One shared dialog for the upload flow; its choices arrive in onChoose below.
        photoChooser = new PhotoChooseDialog(this);
        photoChooser.setChooseListener(this);

        //修改网络默认超时
        HttpClientUtils.getClient().setConnectTimeout(50000, TimeUnit.MILLISECONDS);
        // The 50-second limits stay on this client until onDestroy sets both back to 30 seconds,
        // so other requests made through it while this screen is open also get the longer limits.
        HttpClientUtils.getClient().setReadTimeout(50000, TimeUnit.MILLISECONDS);

        //修改webView设置
        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // Geolocation is enabled, and its database is kept in the app's private files directory.
        webSettings.setGeolocationEnabled(true);
        String appCachePath = getFilesDir().getPath();
        webSettings.setGeolocationDatabasePath(appCachePath);
        // Replaces the chrome client so that file inputs, geolocation prompts, titles, progress
        // and new windows all go through LoanWebChromeClient.
        webView.setWebChromeClient(new LoanWebChromeClient());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Puts both limits back from the 50 seconds set in onCreate to 30 seconds.
        HttpClientUtils.getClient().setConnectTimeout(30000, TimeUnit.MILLISECONDS);
        HttpClientUtils.getClient().setReadTimeout(30000, TimeUnit.MILLISECONDS);
    }

    /**
     * Starts this screen for a title and URL. FLAG_ACTIVITY_NEW_TASK lets callers pass a
     * non-activity context. The bridge also uses this method to open linked pages in a new
     * instance.
     */
    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, LoanWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("WEBPAGE_TITLE", title);
        intent.putExtra("WEBPAGE_URL", url);
        context.startActivity(intent);
    }

    @Override
    public void initSwipeBack() {
        super.initSwipeBack();
        // The script injected in onOptionsItemSelected calls window.FundAndroid.osCanGoBackResult,
        // so the name registered here must match it.
        webView.addJavascriptInterface(new LoanWebActivity.JsBridge(), "FundAndroid");
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        Logger.log(Log.INFO, TAG, "receive login success event.");
        // Reloads so the page runs again and can read the new login state through the bridge.
        webView.reload();
    }

    /**
     * Account changes reach the page by calling its global functions, so the page must define
     * osAccountListCallback and osUpdateAccountCallback.
     */
    @Subscribe
    public void onChangeAccountEvent(CodeEvent event) {
        Logger.log(Log.INFO, TAG, "onChangeAccountEvent");
        evaluateJs("osAccountListCallback();");
    }

    @Subscribe
    public void onAccountUpdateSuccessEvent(AccountUpdateEvent event) {
        Logger.log(Log.INFO, TAG, "onAccountUpdateSuccessEvent");
        evaluateJs("osUpdateAccountCallback();");
    }

    /**
     * Posts imagePath as a multipart form, together with applyId and itype, to the URL built from
     * uploadTag. On code 1 it sends the smaller thumbnailPath back to the page as Base64. The
     * progress indicator and the uploading flag bracket the request and are cleared on every
     * result, so the page can start another selection afterwards.
     */
    private void uploadPhoto(final String thumbnailPath, final String imagePath) {
        showProgress();
        uploading = true;

        MultipartBuilder builder = new MultipartBuilder();
        builder.addFormDataPart("applyId", applyId);
        builder.addFormDataPart("itype", imageType);
        final File file = new File(imagePath);
        // The full path doubles as the file name of the form part, and the content is labelled
        // image/jpeg whatever the picked file's format.
        builder.addFormDataPart("file", imagePath, RequestBody.create(MediaType.parse("image/jpeg"), file));

        HttpClientUtils.postFile(getApplicationContext(), AppUtils.withBaseUrl(uploadTag), builder, new ResultCallback() {
            @Override
            public void onResult(RequestMsg result) {
                hideProgress();
                uploading = false;
                if (result.getCode() == 1) {
                    showToast("图片上传成功!");
                    String base64Image = encodeImageToBase64(thumbnailPath);

                    if (!TextUtils.isEmpty(base64Image)) {
                        // The Base64 text is percent-encoded twice before it goes inside a
                        // single-quoted JavaScript string, so line breaks from Base64.DEFAULT and
                        // characters such as +, / and = cannot break the script. The page has to
                        // undo the encoding; callbackId is echoed back as jsCallPhotoSelector
                        // received it.
                        evaluateJs("osPhotoSelectorCallback('" + callbackId + "', '" + Uri.encode(Uri.encode(base64Image)) + "');");
                    } else {
                        showToast("读取缩略图错误");
                    }
                } else {
                    showToastResFallback(result.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Runs a script in the current page by loading it as a javascript: URL; the script's result is
     * not returned.
     */
    public void evaluateJs(String param) {
        String js = "javascript:" + param;
        webView.loadUrl(js);
    }

    /**
     * Returns true only when the camera permission is already granted. Otherwise it shows the
     * rationale dialog or requests the permission with code 100, and returns false. The capture is
     * not retried after a grant, so the user has to choose the camera again.
     */
    private boolean navigateHome() {
        boolean passed = false;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

                showCameraPermissionRationale();

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
            }
        } else {
            passed = true;
        }

        return passed;
    }

    /**
     * Only the write permission is checked, but read and write are requested together under code
     * 101. On a full grant, onRequestPermissionsResult opens the gallery with galleryRequestCode,
     * which callers set before calling this method.
     */
    private boolean checkStoragePermission() {
        boolean passed = false;
        String[] permissions = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        if ((ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, permissions,
                    101);
        } else {
            passed = true;
        }

        return passed;
    }

    /**
     * Opens a picker limited to images; the result comes back in onActivityResult under
     * requestCode. resolveActivity guards against devices with no app for ACTION_PICK, where
     * starting it would throw ActivityNotFoundException.
     */
    private void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            showToast("手机中未安装相册应用");
        }
    }

    /**
     * Asks a camera app to write a full-size photo to a new timestamped file under DCIM/Camera on
     * external storage, and keeps its path in cameraImagePath for onActivityResult.
     */
    private void captureImage(int requestCode) {
        if (InputUtils.isSdCardAvailable()) {
            cameraImagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + DateFormatUtils.format(new Date(), "yyyyMMdd_HHmmss") + ".jpg";
            File file = FileUtils.prepareFile(cameraImagePath);

            Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri uriForFile = Uri.fromFile(file);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
            } else {
                intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri uriForFile = FileProvider.getUriForFile(this, AppUtils.getFileProviderAuthority(this), file);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                // 5 * 1024 * 1024 = 5,242,880 bytes; this size hint is only added on the
                // FileProvider path.
                intentCamera.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5 * 1024 * 1024L);
            }

            if (intentCamera.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intentCamera, requestCode);
            } else {
                showToast("手机中未安装拍照应用.");
            }
        } else {
            showToast("无法访问SD卡");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the camera permission code from navigateHome, and 101 is the storage code from
        // checkStoragePermission.
        switch (requestCode) {
            // 相机权限
            case 100: {
                // An empty result array, as from an interrupted request, is handled like a grant.
                // In both cases pending file-chooser callbacks are answered with null, because no
                // capture is started from here.
                if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    resetFilePathCallbacks();
                } else {
                    // shouldShowRequestPermissionRationale is false after a denial with "don't ask
                    // again", so that case shows the dialog that points to app settings. After an
                    // ordinary denial the callbacks are simply released.
                    boolean isDenied = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA);
                    if (!isDenied) {
                        showCameraPermissionRationale();
                    } else {
                        resetFilePathCallbacks();
                    }
                }
                break;
            }
            // 存储权限
            case 101: {
                // Starts false for an empty array, so an interrupted request opens nothing; any
                // single denial also keeps the gallery closed.
                boolean allAllowed = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allAllowed = false;
                        break;
                    }
                }
                if (allAllowed) {
                    // Resumes the gallery pick that checkStoragePermission deferred, using the
                    // code stored before the prompt.
                    pickImageFromGallery(galleryRequestCode);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Handles the shared dialog from onCreate. Choice 1 is the camera and choice 2 the gallery;
     * they start with upload request codes 10 and 11, which onActivityResult turns into an upload.
     */
    @Override
    public void onChoose(int which) {
        switch (which) {
            // 拍照
            case 1: {
                if (navigateHome()) {
                    captureImage(10);
                }
                break;
            }
            // 相册
            case 2: {
                // Stored before the permission check, so a later grant resumes with the upload
                // code rather than a file-input code left over from showPhotoChooser.
                galleryRequestCode = 11;
                if (checkStoragePermission()) {
                    pickImageFromGallery(galleryRequestCode);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270 for the three rotate
     * values. Everything else gives 0, including mirrored orientations, a missing tag and a file
     * that cannot be read.
     */
    public static int readExifRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Returns a new bitmap turned by angle degrees with filtering, and gives null for a null
     * input. For 90 or 270 the width and height swap, e.g. 500x375 becomes 375x500.
     */
    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Makes a smaller copy when the file is over 500 * 1024 = 512,000 bytes, writes it into the
     * cache directory under the name thumbnailPath and returns its absolute path. It returns path
     * unchanged when the file is small enough, when the cache file cannot be opened, or when the
     * bounds cannot be read.
     */
    private String createThumbnail(String path, String thumbnailPath, boolean compress) {
        final long MAX_THUMBNAI_LENGTH = 500 * 1024;    /*缩略图大小限制在500K*/
        final int MAX_PIXEL_LENGTH = 500;

        File file = new File(path);
        long fileLength = file.length();
        if (fileLength > MAX_THUMBNAI_LENGTH) {
            if (fileLength != 0) {
                File targetFile = new File(getCacheDir(), thumbnailPath);

                OutputStream os;
                try {
                    os = new FileOutputStream(targetFile);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "createThumbnail FileOutputStream failed!");
                    return path;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int inSample;
                int pixelWidth;
                int pixelHeight;

                BitmapFactory.Options options = new BitmapFactory.Options();

                // The first decode only reads the dimensions, so the image is never loaded at its
                // original size.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                if (options.outWidth == 0 || options.outHeight == 0) {
                    return path;
                }

                pixelWidth = options.outWidth;
                pixelHeight = options.outHeight;


                // The sample factor is the larger of the two ceiling ratios to 500 pixels:
                // 4000x3000 gives max(8, 6) = 8 and decodes to about 500x375. BitmapFactory rounds
                // factors that are not powers of two down, so 3000x2000 gives max(6, 4) = 6,
                // decodes at 4 and comes out at about 750x500.
                inSample = (int) Math.max(Math.ceil(pixelWidth * 1.0f / MAX_PIXEL_LENGTH), Math.ceil((pixelHeight * 1.0f / MAX_PIXEL_LENGTH)));

                options.inSampleSize = inSample;
                options.inJustDecodeBounds = false;

                Bitmap scaledBitmap = BitmapFactory.decodeFile(path, options);

                // The limits above are measured before rotation, so a rotated image keeps them
                // with width and height swapped.
                if (compress) {
                    int angle = readExifRotation(path);
                    scaledBitmap = rotateBitmap(angle, scaledBitmap);
                }

                // Starts at JPEG quality 100 and lowers it by 2 on each pass, re-encoding the
                // whole bitmap each time, until the output fits within 512,000 bytes.
                int quality = 100;
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                byte[] bytes = baos.toByteArray();
                int length = bytes.length;
                while (length > MAX_THUMBNAI_LENGTH) {
                    quality -= 2;
                    baos.reset();
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    bytes = baos.toByteArray();
                    length = bytes.length;
                }

                try {
                    os.write(bytes);
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                scaledBitmap.recycle();
                // From here the returned path points at the cache copy, which callers use in place
                // of the original.
                path = targetFile.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * Same steps as createThumbnail with wider limits. Only files over 2048 * 1024 = 2,097,152
     * bytes are touched, the sample factor is measured against 4000 pixels, and quality drops
     * until the JPEG fits in 2,097,152 bytes. For example, 6000x4000 gives max(2, 1) = 2 and
     * decodes to 3000x2000.
     */
    private String createLargeThumbnail(String path, String thumbnailPath, boolean compress) {
        final long MAX_THUMBNAI_LENGTH = 2048 * 1024;//缩略图大小限制2M
        final int MAX_PIXEL_LENGTH = 4000;

        File file = new File(path);
        long fileLength = file.length();
        if (fileLength > MAX_THUMBNAI_LENGTH) {
            if (fileLength != 0) {
                File targetFile = new File(getCacheDir(), thumbnailPath);

                OutputStream os;
                try {
                    os = new FileOutputStream(targetFile);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "createThumbnail FileOutputStream failed!");
                    return path;
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int inSample;
                int pixelWidth;
                int pixelHeight;

                BitmapFactory.Options options = new BitmapFactory.Options();

                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);

                if (options.outWidth == 0 || options.outHeight == 0) {
                    return path;
                }

                pixelWidth = options.outWidth;
                pixelHeight = options.outHeight;


                // With 4000 pixels as the bound, most camera photos get a factor of 1 or 2, so the
                // size goal is reached mainly through the quality loop.
                inSample = (int) Math.max(Math.ceil(pixelWidth * 1.0f / MAX_PIXEL_LENGTH), Math.ceil((pixelHeight * 1.0f / MAX_PIXEL_LENGTH)));

                options.inSampleSize = inSample;
                options.inJustDecodeBounds = false;

                Bitmap scaledBitmap = BitmapFactory.decodeFile(path, options);

                if (compress) {
                    int angle = readExifRotation(path);
                    scaledBitmap = rotateBitmap(angle, scaledBitmap);
                }

                int quality = 100;

                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);

                byte[] bytes = baos.toByteArray();
                int length = bytes.length;
                while (length > MAX_THUMBNAI_LENGTH) {
                    quality -= 2;
                    baos.reset();
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
                    bytes = baos.toByteArray();
                    length = bytes.length;
                }

                try {
                    os.write(bytes);
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                scaledBitmap.recycle();
                path = targetFile.getAbsolutePath();
            }
        }
        return path;
    }

    /**
     * 图片base64编码
     */
    public static String encodeImageToBase64(String path) {
        // Decodes the whole file, re-encodes it as JPEG at quality 100 and returns it as Base64
        // text using Base64.DEFAULT, which wraps lines. Returns null for a null or empty path, an
        // image that cannot be decoded, or any exception while encoding; uploadPhoto shows an
        // error toast in that case.
        String result = null;
        Bitmap bitmap = null;
        if (path != null && path.length() > 0) {
            bitmap = decodeBitmap(path);
        }
        if (bitmap != null) {
            ByteArrayOutputStream output = null;
            try {

                output = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.flush();
                output.close();
                byte[] bytes = output.toByteArray();
                result = Base64.encodeToString(bytes, Base64.DEFAULT);

            } catch (Exception e) {
            } finally {
                try {
                    output.flush();
                    output.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or undecodable file, and any exception
     * it throws also gives null here.
     */
    private static Bitmap decodeBitmap(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(path);
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Dispatches on the request codes set up by onChoose (10 and 11) and showPhotoChooser (12 to
     * 15). Each file-input case clears its callback after answering it, whatever the result, so
     * the WebView can show a chooser again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 5.0+ 网页选择文件: 拍照
            case 12: {
                Logger.printFormat("REQUEST_CODE_CAMERA_LOLLIPOP");
                // A cancelled capture answers null. With no returned data, the camera is taken to
                // have written to cameraImagePath, which is turned into a file URI; otherwise the
                // returned data string is used as the URI.
                if (filePathCallbackLollipop != null) {
                    Uri[] result = null;
                    if (resultCode != RESULT_OK) {
                        result = null;
                    } else if (data == null) {
                        result = new Uri[]{Uri.parse(fileUriPrefix + cameraImagePath)};
                    } else {
                        String dataString = data.getDataString();
                        if (dataString != null) {
                            result = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                    filePathCallbackLollipop.onReceiveValue(result);
                    filePathCallbackLollipop = null;
                }
                break;
            }
            // 5.0+ 网页选择文件: 相册
            case 15: {
                Logger.printFormat("REQUEST_CODE_ALBUM_LOLLIPOP");
                if (filePathCallbackLollipop != null) {
                    if (data != null) {
                        String path = FileUtils.getFilePathFromUri(this, data.getData());
                        filePathCallbackLollipop.onReceiveValue(new Uri[]{Uri.parse(fileUriPrefix + path)});
                    } else {
                        filePathCallbackLollipop.onReceiveValue(null);
                    }
                    filePathCallbackLollipop = null;
                }
                break;
            }
            // 5.0以下 网页选择文件: 拍照
            case 13: {
                if (filePathCallback != null) {
                    // Older single-URI callback: success sends the camera file, and anything else
                    // sends null.
                    filePathCallback.onReceiveValue(resultCode == RESULT_OK ? Uri.parse(fileUriPrefix + cameraImagePath) : null);
                    filePathCallback = null;
                }
                break;
            }
            // 5.0以下 网页选择文件: 相册
            case 14: {
                if (filePathCallback != null) {
                    // With no data the path is empty, so the callback gets a URI made of the
                    // prefix alone.
                    String path = data != null ? FileUtils.getFilePathFromUri(this, data.getData()) : "";
                    filePathCallback.onReceiveValue(Uri.parse(fileUriPrefix + path));
                    filePathCallback = null;
                }
                break;
            }
            // 相册选择照片上传
            case 11: {
                // Page upload from the gallery: cancelled picks and empty results end without
                // calling back to the page.
                if (resultCode != RESULT_OK) {
                    return;
                }

                if (null == data || null == data.getData()) {
                    return;
                }
                Uri selectedImageUri = data.getData();
                // The content URI is resolved to a real file path because the size checks, EXIF
                // reading and decoding below all work on files.
                String selectedImagePath = FileUtils.getFilePathFromUri(this, selectedImageUri);

                if (StringUtils.isBlank(selectedImagePath)) {
                    showToastRes(R.string.get_picture_failed);
                    return;
                }
                File file = new File(selectedImagePath);
                // Over 2,097,152 bytes, the upload copy is first shrunk into a temp cache file,
                // and the small thumbnail is made from whichever file will be uploaded. A 3 MB
                // pick therefore yields one file under 2 MB to post and one under 512,000 bytes to
                // send back. Both names include callbackId, so repeating an id overwrites its
                // earlier cache files.
                if (file.length() > 2048 * 1024) {
                    selectedImagePath = createLargeThumbnail(selectedImagePath, "photo367_thumbnail_temp_" + callbackId + ".jpg", true);
                }

                String thumbnail = createThumbnail(selectedImagePath, "photo367_thumbnail_" + callbackId + ".jpg", true);

                uploadPhoto(thumbnail, selectedImagePath);

                break;
            }
            // 拍照上传
            case 10:
                // Page upload from the camera: a cancelled capture ends without calling back to
                // the page.
                if (RESULT_OK != resultCode) {
                    return;
                }

                // No data intent means the camera wrote to EXTRA_OUTPUT, so the stored
                // cameraImagePath is used. This branch uploads that file as captured, without the
                // 2 MB shrinking step used below.
                if (null == data) {
                    uploadPhoto(createThumbnail(cameraImagePath, "photo367_thumbnail_" + callbackId + ".jpg", true), cameraImagePath);
                    return;
                }

                Uri cameraImageUri = data.getData();
                if (null != cameraImageUri) {
                    // This local cameraImagePath shadows the field, so the field keeps the path
                    // set by captureImage.
                    String cameraImagePath = FileUtils.getFilePathFromUri(this, cameraImageUri);

                    if (StringUtils.isBlank(cameraImagePath)) {
                        showToastRes(R.string.get_picture_failed);
                        return;
                    }
                    File cameraFile = new File(cameraImagePath);
                    if (cameraFile.length() > 2048 * 1024) {
                        cameraImagePath = createLargeThumbnail(cameraImagePath, "photo367_thumbnail_temp_" + callbackId + ".jpg", true);
                    }

                    String thumbnail = createThumbnail(cameraImagePath, "photo367_thumbnail_" + callbackId + ".jpg", true);

                    uploadPhoto(thumbnail, cameraImagePath);
                } else {
                    showToastRes(R.string.get_picture_failed);
                    return;
                }
                break;
        }
    }

    /**
     * The toolbar home button does not close the screen directly. It injects a script that looks
     * for the text oscangoback in the page body and reports "1" or "-1" through the bridge, and
     * osCanGoBackResult then decides whether to ask before finishing. Other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        boolean handled = false;
        if (id == android.R.id.home) {
            evaluateJs("var canClose = \"-1\"; " +
                    "try { " +
                        "var bodyHtml = document.getElementsByTagName('body')[0].innerHTML; " +
                        "if (bodyHtml && /oscangoback/g.test(bodyHtml)) { " +
                            "canClose = \"1\"; " +
                        "} else { " +
                            "canClose = \"-1\"; " +
                        "} " +
                    "} catch(ex) { } " +
                    "if(canClose && canClose == \"1\") { " +
                        "window.FundAndroid.osCanGoBackResult(\"1\"); " +
                    "} else { " +
                        "window.FundAndroid.osCanGoBackResult(\"-1\"); " +
                    "}");
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Routes page file inputs into the photo chooser and handles geolocation, progress, titles and
     * popup windows.
     */
    private class LoanWebChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsHidePrompt() {
            super.onGeolocationPermissionsHidePrompt();
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // Grants geolocation to every origin that asks; with retain set to true the grant is
            // remembered, so later requests skip the prompt.
            callback.invoke(origin, true, true);
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {

            Logger.printFormat("onShowFileChooser 5.0+");
            // The callback is stored for onActivityResult or resetFilePathCallbacks to answer, and
            // returning true tells WebView the app owns it. Only the array-form mode is used here,
            // so the requests go out as codes 12 and 15.
            filePathCallbackLollipop = filePathCallback;
            showPhotoChooser(true);
            return true;
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            Logger.printObject("processs:" + newProgress);
            // The bar is hidden once loading reaches 100 percent.
            if (newProgress == 100) {
                progressBar.hide();
            }
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            super.onReceivedTitle(webView, s);
            // The page title is used only while the title field is still empty, so a non-empty
            // title already set is kept.
            if (TextUtils.isEmpty(title)) {
                title = s;
                setTitle(s);
            }
        }

        /**
         * Opens a window request as a child WebView of the requesting view and hands it back
         * through the WebViewTransport in resultMsg. Its client sends every URL it is asked to
         * load to an ACTION_VIEW intent, so popup links leave the app; failures to start one are
         * ignored.
         */
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                                      boolean isUserGesture, Message resultMsg) {
            WebView newWebView = new WebView(LoanWebActivity.this);
            view.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        LoanWebActivity.this.startActivity(i);
                    } catch (Exception e) {

                    }
                    return true;
                }
            });
            return true;
        }
    }


    /**
     * Methods exposed to page JavaScript as window.FundAndroid. WebView calls them on its own
     * background thread, so finish() and WebView calls are posted to mainHandler.
     */
    final class JsBridge {

        /**
         * 获取用户token
         */
        @JavascriptInterface
        public String jsGetToken() {
            // Returns the value stored under accessToken for the current user.
            return AppUtils.getUserString(
                    getApplicationContext(), "accessToken");

        }

        /**
         * @return the appId
         */
        @JavascriptInterface
        public String jsGetAppID() {
            return AppUtils.getUserString(
                    getApplicationContext(), "appId");
        }


        @JavascriptInterface
        public String jsGetSource() {
            return AppUtils.getSource(LoanWebActivity.this);
        }

        @JavascriptInterface
        public String jsGetAppVersion() {
            // A fixed string, not read from the package.
            return "2.2.0";
        }

        @JavascriptInterface
        public void jsCallClose() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void jsCallGoBack() {
            // Steps back in page history when there is any, otherwise closes the screen.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void jsCallLogin() {
            LoginDialogs.show(getSupportFragmentManager(), LoginDialogs.LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
        }

        @JavascriptInterface
        public String jsCheckAppLogin() {
            // Returns "1" when logged in, otherwise "0".
            return AppUtils.isLoggedIn(LoanWebActivity.this) ? "1" : "0";
        }

        @JavascriptInterface
        public void callAndroidWithEnvent(String envent, String jumpType, String texttitle, String url, String account) {
            // Only jumpType "0" is acted on, opening the URL in a new instance of this screen; the
            // event and account arguments are not used.
            if ("0".equals(jumpType)) {
                LoanWebActivity.launch(LoanWebActivity.this, texttitle, url);
            }
        }

        @JavascriptInterface
        public String jsGetAdcode() {
            return AppUtils.getCityCode(LoanWebActivity.this);
        }

        @JavascriptInterface
        public String jsGetAdname() {
            return AppUtils.getCityName(LoanWebActivity.this);
        }

        @JavascriptInterface
        public void jsCallAccountList(int type) {
            // Type 0 opens the add-account screen and type 1 the account list, both with request
            // code 0; other values do nothing.
            if (type == 0) {
                Intent intent = AddAccountActivity.newIntentForResult(LoanWebActivity.this, 0, true, 0);
                startActivity(intent);
            } else if (type == 1) {
                AccountListActivity.startAccountListForResult(LoanWebActivity.this, 0);
            }
        }

        @JavascriptInterface
        public void jsCallPhotoSelector(String callbackId, String applyId, String itype, String uploadTag) {
            // While an upload is in flight the request is refused with a toast, so the stored ids
            // of the running upload are not replaced.
            if (uploading) {
                showToast("正在上传照片，请稍后再试");
                return;
            }

            LoanWebActivity.this.callbackId = callbackId;
            LoanWebActivity.this.applyId = applyId;
            LoanWebActivity.this.imageType = itype;
            LoanWebActivity.this.uploadTag = uploadTag;
            // Updates the shared dialog on the UI thread, because this method runs on the bridge
            // thread; its choices go to onChoose.
            LoanWebActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    photoChooser.setTitle("选择照片");
                }
            });
        }

        @JavascriptInterface
        public void jsCallUpdateAccount() {
            Intent intent = GjjQueryActivity.createIntent(LoanWebActivity.this, true, 0);
            startActivity(intent);
        }

        @JavascriptInterface
        public void osCanGoBackResult(String canClose) {
            // "1" means the page wants confirmation, so a dialog asks before finishing; any other
            // value finishes at once.
            if ("1".equals(canClose)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                // Built once and reused; the title and message are set on every show.
                if (goBackDialog == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoanWebActivity.this).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goBackDialog.cancel();
                        }
                    });
                    builder.setCancelable(true);
                    goBackDialog = builder.create();
                }
                goBackDialog.setTitle("");
                goBackDialog.setMessage("确定要关闭贷款页面吗?");
                goBackDialog.show();
                    }
                });
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Explains that the camera permission is needed, and confirm opens the app's settings page.
     * Confirming, cancelling and dismissing all answer pending file-chooser callbacks with null,
     * so the page is not left waiting.
     */
    private void showCameraPermissionRationale() {
        new AlertDialog.Builder(LoanWebActivity.this)
                .setTitle(getString(R.string.dialog_title_tip))
                .setMessage(getString(R.string.camera_permission_tip))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetFilePathCallbacks();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openAppSettings(LoanWebActivity.this);
                        resetFilePathCallbacks();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        resetFilePathCallbacks();
                    }
                })
                .show();
    }

    /**
     * Builds a separate dialog for page file inputs with its own listener, leaving the shared one
     * from onCreate to the upload flow. minVersionLollipop picks codes 12 and 15 for the array
     * callback, or 13 and 14 for the single one; the code handled in onActivityResult must match
     * the callback that is pending.
     */
    private void showPhotoChooser(final boolean minVersionLollipop) {
        PhotoChooseDialog photoChooser = new PhotoChooseDialog(this);
        photoChooser.setChooseListener(new PhotoChooseDialog.ChooseListener() {
            @Override
            public void onChoose(int which) {
                switch (which) {
                    // 拍照
                    case 1: {
                        if (navigateHome()) {
                            captureImage(minVersionLollipop ? 12 : 13);
                        }
                        break;
                    }
                    // 相册
                    case 2: {
                        // Stored before the permission check, so a grant in
                        // onRequestPermissionsResult resumes with the file-input code.
                        galleryRequestCode = minVersionLollipop ? 15 : 14;
                        if (checkStoragePermission()) {
                            pickImageFromGallery(galleryRequestCode);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });
        // Cancelling the dialog answers the pending callback with null, which releases the file
        // input.
        photoChooser.setCancelListener(new PhotoChooseDialog.CancelListener() {
            @Override
            public void onCancel() {
                resetFilePathCallbacks();
            }
        });
        photoChooser.setTitle(getString(R.string.dialog_title_choose_photo));
    }

    /**
     * Answers any pending file-chooser callback with null, meaning no file, and clears it; a
     * callback left unanswered would keep the page's file input from opening again.
     */
    private void resetFilePathCallbacks() {
        if (filePathCallbackLollipop != null) {
            filePathCallbackLollipop.onReceiveValue(null);
            filePathCallbackLollipop = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }
}

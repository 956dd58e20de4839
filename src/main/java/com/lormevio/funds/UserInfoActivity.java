/*
 * Shows and edits the user's profile: avatar, mobile number and nickname. On create it fills the
 * screen from values cached in user preferences and, if logged in, starts a pull-to-refresh that
 * posts to the user-info endpoint and then overwrites both the views and that cache. A new avatar
 * goes through a chain: onChoose asks for permissions (request codes 123 camera, 124 album), the
 * granted callback opens the camera or gallery (result codes 10, 11), compressImage squares,
 * rotates and re-encodes the picture, and setPhoto shows it and calls uploadAvatar. The photoPath
 * field carries the chosen file from onActivityResult to uploadAvatar. Static helpers let other
 * screens seed, read or clear the same cached keys.
 */
package com.lormevio.funds;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.squareup.otto.Subscribe;
import com.lormevio.busevents.AvatarChangedEvent;
import com.lormevio.busevents.TextEvent;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.infra.BusProvider;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.PhotoChooseDialog;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.PermissionRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, PermissionRequest.PermissionCallback, PhotoChooseDialog.ChooseListener {
    //用户头像 SimpleDraweeView
    private SimpleDraweeView photoView;
    private TextView mobileText;
    private TextView nicknameText;
    private PhotoChooseDialog imageChooser;
    private RefreshLayout refreshLayout;
    /**
     * Path of the last avatar picked. It is set in onActivityResult just before setPhoto and read
     * by uploadAvatar. It can hold the original picture's path when compressImage skipped
     * compression.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_userinfo);


        initToolbar();
        initViews();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.gjj_user_center_title));
        setSupportActionBar(toolbar);
    }


    private void initViews() {
        imageChooser = new PhotoChooseDialog(this);
        imageChooser.setChooseListener(this);

        photoView = (SimpleDraweeView) findViewById(R.id.usercenter_photo);
        // The value stored under the default-photo key is looked up as a drawable name in this
        // package. The resulting resource id becomes the Fresco placeholder shown until a real
        // image loads.
        int drawid = getResources().getIdentifier(AppUtils.getUserString(this, "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"), "drawable", getPackageName());
        photoView.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(this, drawid));
        mobileText = (TextView) findViewById(R.id.usercenter_mobilenumber);
        nicknameText = (TextView) findViewById(R.id.usercenter_nickname);
        findViewById(R.id.usercenter_changeheadphoto).setOnClickListener(this);
        findViewById(R.id.usercenter_nickname_layout).setOnClickListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.usercenter_refresh_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshUserInfo();
            }
        });

        // Only a logged-in user triggers the network refresh. The local display below runs in
        // every case, so cached values appear at once and a server reply replaces them later.
        if (AppUtils.isLoggedIn(this))
            // 开始刷新
            refreshLayout.triggerRefresh();
        //得到用户信息
        showUserInfo(null, true);
    }


    /**
     * Chooses a default avatar only once. If nothing is stored yet, it picks one of the six
     * bundled drawables (nextInt gives 0 to 5) and saves it. Later calls and showUserInfo then
     * keep the same choice.
     */
    public static void loadDefaultPhoto(Context context) {
        String photo = AppUtils.getUserString(context, "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY", "");
        if (TextUtils.isEmpty(photo)) {
            String[] gjjPhotos = new String[]{InputUtils.getResourceUri(context, R.drawable.gjj_default_photo_1),
                    InputUtils.getResourceUri(context, R.drawable.gjj_default_photo_2),
                    InputUtils.getResourceUri(context, R.drawable.gjj_default_photo_3),
                    InputUtils.getResourceUri(context, R.drawable.gjj_default_photo_4),
                    InputUtils.getResourceUri(context, R.drawable.gjj_default_photo_5),
                    InputUtils.getResourceUri(context, R.drawable.gjj_default_photo_6)};
            int index = new Random().nextInt(gjjPhotos.length);
            AppUtils.saveUserString(context, "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY", gjjPhotos[index]);
        }
    }

    /**
     * Runs from the swipe listener and from triggerRefresh. When the user is not logged in, it
     * only stops the spinner and sends no request.
     */
    private void refreshUserInfo() {

        //请求用户信息
        if (!AppUtils.isLoggedIn(this)) {
            refreshLayout.finishRefresh(null);
            return;
        }
        FormEncodingBuilder params = new FormEncodingBuilder();
        HttpClientUtils.post(this, ApiConfig.getInstance(this).getUserInfoUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                // The spinner is stopped first, before the reply code is looked at, so it never
                // stays spinning after a reply.
                refreshLayout.finishRefresh(null);

                // Code 1 with a "results" object is parsed and shown. A JSONException is
                // swallowed, which leaves the cached display in place. Any other code shows the
                // server's description, or the friendly error string when there is none.
                if (msg.getCode() == 1) {
                    if (msg.getResult() != null) {
                        JSONObject result;
                        try {
                            result = msg.getResult().getJSONObject("results");
                            GjjUserInfo userInfo = new GjjUserInfo();
                            userInfo.fromJson(result);
                            showUserInfo(userInfo, false);
                        } catch (JSONException e) {
                            //业务错误，应该不会出现
                        }
                    }
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void showUserInfo(GjjUserInfo userInfo, boolean defaulted) {
        if (defaulted) {
            //只用本地信息设置界面
            String photoUrl = AppUtils.getUserString(this, "LOCAL_USER_INFO_PHOTO_KEY", "");
            if (!TextUtils.isEmpty(photoUrl)) {
                setImageFromUri(photoView, AppUtils.withBaseUrl(photoUrl));
            } else {
                //使用默认的头像
                String defPhoto = AppUtils.getUserString(this, "LOCAL_USER_INFO_DEFAULT_PHOTO_KEY");
                int id = getResources().getIdentifier(defPhoto, "drawable", getPackageName());
                photoView.setImageURI(Uri.parse("res://" + getPackageName() + "/" + id));
            }
            //没有登陆直接进入，有可能手机号就是空的
            mobileText.setText(AppUtils.getUserString(this, "LOCAL_USER_INFO_MOBILENO_KEY", ""));
            String nickName = AppUtils.getUserString(this, "LOCAL_USER_NICKNAME", "");
            nicknameText.setText(TextUtils.isEmpty(nickName) ? "-" : nickName);
            return;
        }

        if (userInfo != null) {
            // An empty icon leaves the current image (placeholder or cached) on screen. The empty
            // value is still saved below, however, so the next launch falls back to the default
            // drawable.
            if (!TextUtils.isEmpty(userInfo.getCICON()))
                setImageFromUri(photoView, AppUtils.withBaseUrl(userInfo.getCICON()));
            mobileText.setText(userInfo.getCMOBILENO());
            nicknameText.setText(userInfo.getUserNickName());
            //保存用户信息到本地
            AppUtils.saveUserString(this, "LOCAL_USER_INFO_PHOTO_KEY", userInfo.getCICON());
            AppUtils.saveUserString(this, "LOCAL_USER_INFO_ACTNAME_KEY", userInfo.getCREALNAME());
            AppUtils.saveUserString(this, "LOCAL_USER_INFO_MOBILENO_KEY", userInfo.getCMOBILENO());
            AppUtils.saveUserString(this, "LOCAL_USER_NICKNAME", userInfo.getUserNickName());
        }
    }

    /**
     * 清除用户信息
     */
    public static void clearUserInfo(Context context) {
        // Blanks the four keys that showUserInfo caches. The default-photo key is left alone, so
        // the same default avatar survives a logout.
        AppUtils.saveUserString(context, "LOCAL_USER_INFO_PHOTO_KEY", "");
        AppUtils.saveUserString(context, "LOCAL_USER_INFO_ACTNAME_KEY", "");
        AppUtils.saveUserString(context, "LOCAL_USER_INFO_MOBILENO_KEY", "");
        AppUtils.saveUserString(context, "LOCAL_USER_NICKNAME", "");
    }

    public static String getMobileNumber(Context context) {
        // A cached number is returned only while logged in; otherwise the result is an empty
        // string, even if a number is still stored.
        if (AppUtils.isLoggedIn(context))
            return AppUtils.getUserString(context, "LOCAL_USER_INFO_MOBILENO_KEY", "");
        return "";
    }

    public static String getNickname(Context context) {
        return AppUtils.getUserString(context, "LOCAL_USER_NICKNAME", "");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.usercenter_changeheadphoto:
                imageChooser.setTitle(getString(R.string.gjj_user_center_choose_photo));
                break;
            case R.id.usercenter_nickname_layout:
                // The nickname screen gets the cached nickname. onChangeNickName is where a
                // TextEvent's text is stored as the nickname.
                String nickname = AppUtils.getUserString(this, "LOCAL_USER_NICKNAME", "");
                UserNicknameActivity.launch(this, nickname);
                break;
        }
    }


    @Override
    public void onChoose(int item) {
        // Item 1 (camera) needs storage and camera permission; item 2 (album) needs only storage.
        // Any other item is ignored. The request codes must match the cases in
        // onPermissionsGranted and onPermissionsDenied.
        switch (item) {
            case 1: {
                PermissionRequest.with(this)
                        .rationale("拍照需要相机和访问照片的权限")
                        .requestCode(123)
                        .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA})
                        .request();
                break;
            }
            case 2: {
                PermissionRequest.with(this)
                        .rationale("需要访问照片的权限")
                        .requestCode(124)
                        .permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        .request();
                break;
            }
        }
    }

    protected void openAlbum() {
        //选择相册之后，我们也需要对返回的图片进一步压缩
        Intent album = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        album.setType("image/*");
        // resolveActivity returns null when no app can handle the pick intent. Checking it first
        // avoids starting an intent that nothing can receive, and a toast is shown instead.
        if (album.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(album, 11);
        } else {
            showToast("手机中未安装相册应用");
        }
    }

    /**
     * Requires mounted external storage. The capture always goes to the fixed name photo366.jpg,
     * so onActivityResult can rebuild the same path without saved state, and each capture
     * overwrites the last. The size limit extra asks the camera for at most 5 MB, the same bound
     * the album path enforces.
     */
    protected void openCamera() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            showToast("无法访问SD卡");
            return;
        }
        //启动拍照,并保存到临时文件
        File mPhotoFile = new File(getPhotoDirectory(), "photo366.jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5242880L);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
        else {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(this, AppUtils.getFileProviderAuthority(this), mPhotoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, 10);
        } else {
            showToast("手机中未安装拍照应用.");
        }
    }

    /**
     * On FROYO and later the photo goes to the public DCIM directory. Below that it goes to an app
     * folder under the storage root, created if missing. openCamera and the code-10 result both
     * call this method, so they always agree on where the file is.
     */
    @SuppressLint("NewApi")
    private File getPhotoDirectory() {
        File ret;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
            //我们将图片保存在相册目录
            ret = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        else {
            ret = new File(Environment.getExternalStorageDirectory()
                    + "/data/com.lormevio.funds/");
            if (!ret.exists())
                ret.mkdirs();
        }
        return ret;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed picks are dropped without a message.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            // The camera writes to the agreed file instead of returning data, so success is judged
            // only by that file existing.
            case 10:
                File photof = new File(getPhotoDirectory(), "photo366.jpg");
                if (!photof.exists()) {
                    // 添加提示
                    showToastRes(R.string.get_picture_failed);
                    break;
                }
                photoPath = compressImage(photof.getAbsolutePath(), "photo366_thumbnail.jpg", true);
                setPhoto(photoPath);
                break;
            case 11:
                // A null data URI is ignored silently. A picture over 5 MB (5 × 1024 × 1024 bytes)
                // is refused before any decoding.
                Uri u = data.getData();
                if (u == null) {
                    break;
                }
                String path = getPathFromUri(u);
                if (path == null) {
                    showToastRes(R.string.get_picture_failed);
                    break;
                }
                File ft = new File(path);
                if (ft.length() > 5 * 1024 * 1024) {
                    showToast("图片尺寸不能超过5M");
                    break;
                }
                photoPath = compressImage(path, "photo366_thumbnail.jpg", true);
                setPhoto(photoPath);
                break;
        }
    }

    /**
     * The compressed file always has the same name. Without this eviction, Fresco could show an
     * older bitmap cached under the same file URI.
     */
    private void setPhoto(String path) {
        //删除缓存
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromCache(Uri.fromFile(new File(path)));
        photoView.setImageURI(Uri.fromFile(new File(path)));
        //进行上传头像
        uploadAvatar();
    }

    private String getPathFromUri(Uri u) {
        String ret = null;
        if (u.toString().startsWith("file:///")) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(u.getPath(), options);
                ret = u.getPath();
            } catch (Exception e) {
                showToast("无法读取该文件夹图片，请选择其他图片");
            }
        } else {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(u, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getString(cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * 裁剪并压缩图片
     */
    private String compressImage(String path, String name, boolean crop) {

        //1K=1024byte, 1M=1024*1024byte
        File f = new File(path);
        // A file of at most 200 KB (204800 bytes) is returned untouched: no squaring, no rotation,
        // no re-encoding.
        if (f.length() <= 200 * 1024) {
            return path;
        }
        if (f.length() == 0) {
            return null;
        }
        String ret = null;
        //路径、编码参数、编码结果
        File imageCache = new File(getCacheDir(), name);
        OutputStream out;
        try {
            // Output goes to a file of the given name in the app cache directory, overwritten on
            // each call. If it cannot be opened, the original path is returned instead.
            out = new FileOutputStream(imageCache);
        } catch (FileNotFoundException e) {
            return path;
        }
        ByteArrayOutputStream outs = new ByteArrayOutputStream();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置为ture只获取图片大小
        options.inJustDecodeBounds = true;
        // 返回为空
        BitmapFactory.decodeFile(path, options);
        // Zero bounds mean the file could not be read as an image, so the original path is
        // returned.
        if (options.outWidth == 0 || options.outHeight == 0) {
            return path;
        }
        // 计算宽高中的最小值
        int w = options.outWidth;
        int h = options.outHeight;
        // Both w and h end up as the shorter side.
        if(w > h){
            w = h;
        }else{
            h = w;
        }
        int requiredSample = 200;//选择压缩比例
        // Example: a 3000×4000 photo gives a shorter side of 3000 and a scale of ceil(3000/200) =
        // 15. This asks the decoder to subsample about 15-fold, so the short side lands near 200
        // px.
        int scale = (int) Math.max(Math.ceil(w * 1.0f / requiredSample), Math.ceil(h * 1.0f / requiredSample));
        options.inSampleSize = scale;

        // 设置为false获取图片
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        // Squaring happens before rotation, so a 90 or 270 degree turn cannot change the output
        // size. The crop flag controls only the EXIF rotation, not the squaring.
        bmp = cropToSquare(bmp);
        if (crop) {
            int orientation = getExifRotation(path);
            bmp = rotateBitmap(orientation, bmp);
        }
        int quality = 100;
        //要求文件大小小于200K
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, outs);
        int length = outs.toByteArray().length;
        while (length > 200 * 1024) {
            outs.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, outs);
            length = outs.toByteArray().length;
        }
        try {
            out.write(outs.toByteArray());
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap is recycled only after its bytes have been written; the cache file path is
        // returned.
        bmp.recycle();
        ret = imageCache.getAbsolutePath();
        return ret;
    }

    /**
     * Maps EXIF orientation to degrees: 90, 180 or 270. An unreadable file, a normal tag or any
     * other tag value, mirrored ones included, gives 0.
     */
    public static int getExifRotation(String filepath) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            ExifInterface exif = new ExifInterface(filepath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return 0;
        }

    }

    /**
     * createBitmap with the rotation matrix returns a new bitmap sized to the rotated bounds. A
     * null input gives null.
     */
    public static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Sends photoPath as the multipart field "icon", with that path as its file name and the file
     * body as image/jpeg. A progress indicator stays up until the reply arrives. On success an
     * AvatarChangedEvent is posted on the bus; otherwise an error toast is shown. The cached photo
     * key is not touched here and is refreshed only by a later refreshUserInfo.
     */
    private void uploadAvatar() {
        showProgress();
        MultipartBuilder params = new MultipartBuilder();
        params.addFormDataPart("icon", photoPath,
                RequestBody.create(MediaType.parse("image/jpeg"),
                        new File(photoPath)));
        HttpClientUtils.postFile(getApplicationContext(), ApiConfig.getInstance(this).getUploadAvatarUrl(), params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideProgress();
                if (msg.getCode() == 1) {
                    showToast("头像上传成功!");
                    BusProvider.getInstance().post(new AvatarChangedEvent());
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void setImageFromUri(ImageView imageView, String uri) {
        imageView.setImageURI(Uri.parse(uri));
    }

    /**
     * Scales the shorter side to min−1 and centre-crops a square. Example: 400×300 gives newWidth
     * 299 and longSide 400×299/300 = 398. It scales to 398×299, takes offsets (398−299)/2 = 49 and
     * 0, and returns a 299×299 crop. A failed scale or crop returns null.
     */
    private Bitmap cropToSquare(Bitmap bitmap) {
        if (bitmap == null) return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int newWidth = Math.min(width, height) - 1;
        int newHeight = Math.min(width, height) - 1;

        if (width > newWidth && height > newHeight) {
            // 按短边缩放，长边按比例计算
            int longSide = Math.max(width, height) * newWidth / Math.min(width, height);
            int scaledWidth = width > height ? longSide : newWidth;
            int scaledHeight = width > height ? newWidth : longSide;
            Bitmap small;
            try {
                small = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            } catch (Exception e) {
                return null;
            }
            int halfDiffx = (scaledWidth - newWidth) / 2;
            int halfDiffy = (scaledHeight - newHeight) / 2;
            try {
                bitmap = Bitmap.createBitmap(small, halfDiffx, halfDiffy, newWidth, newHeight);
                small.recycle();
            } catch (Exception e) {
                return null;
            }
        }
        return bitmap;
    }

    /**
     * Bus subscriber: stores the event text as the cached nickname and shows it at once.
     */
    @Subscribe
    public void onChangeNickName(TextEvent nickname) {
        AppUtils.saveUserString(this, "LOCAL_USER_NICKNAME", nickname.getText());
        nicknameText.setText(nickname.getText());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands permission results to PermissionRequest.handleResult with this activity as the
        // callback target.
        PermissionRequest.handleResult(this, requestCode, permissions, grantResults);
    }


    /**
     * Runs the step each permission request was made for: 123 opens the camera, 124 the album.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 123:
                openCamera();
                break;
            case 124:
                openAlbum();
                break;
        }
    }

    /**
     * A denial opens a dialog pointing to system settings, worded for the missing camera or
     * storage permission.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 123:
                PermissionRequest.showSettingsDialog(this, "没有相机权限无法更换头像，请到设置中打开相机权限^-^",
                        R.string.setting, R.string.cancel, null, perms);
                break;
            case 124:
                PermissionRequest.showSettingsDialog(this, "没有访问照片权限无法更换头像，请到设置中打开存储空间权限^-^",
                        R.string.setting, R.string.cancel, null, perms);
                break;
        }
    }
}

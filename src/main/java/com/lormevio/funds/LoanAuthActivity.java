/*
 * Runs the identity step of a loan application: it prefills the real name from the server,
 * collects three ID-card photos, and submits the name and ID number before opening the bank-card
 * step. Each photo goes through one chain: onClick sets imageType and opens a chooser dialog; a
 * permission request leads to onPermissionsGranted, which starts the camera or album;
 * onActivityResult compresses the image; uploadImage sends it; showUploadedImage displays it.
 * imageType is the shared state that ties this chain together, so it must be set before the dialog
 * opens. imageType and photoPath are saved with the instance state so a result that arrives after
 * the activity is recreated still finds them.
 */
package com.lormevio.funds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundhuaian.R;
import com.lormevio.nets.HttpClientUtils;
import com.lormevio.nets.ResultCallback;
import com.lormevio.ui.customview.FormInputView;
import com.lormevio.ui.customview.LayerImageView;
import com.lormevio.util.ApiConfig;
import com.lormevio.util.AppUtils;
import com.lormevio.util.DateFormatUtils;
import com.lormevio.util.FileUtils;
import com.lormevio.util.IdCardUtils;
import com.lormevio.util.ImageUtils;
import com.lormevio.util.InputUtils;
import com.lormevio.util.PermissionRequest;
import com.lormevio.util.StringUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 实名认证页面
 */

public class LoanAuthActivity extends FormBaseActivity implements PermissionRequest.PermissionCallback {
    private FormInputView realNameInput;
    private FormInputView idCardInput;
    private LayerImageView frontImageView;
    private LayerImageView backImageView;
    private LayerImageView handImageView;

    /**
     * Target file that the camera writes into; the capture result reads the photo back from this
     * same path.
     */
    private String photoPath;

    /**
     * A single cache file reused for every compression, so each new image overwrites the previous
     * one before it is uploaded.
     */
    private String compressedPath;

    /**
     * Activity-result codes that tell a camera capture from an album pick in onActivityResult.
     */
    private final int captureRequestCode = 0;
    private final int pickRequestCode = 1;
    /**
     * Permission request codes, matched in onPermissionsGranted and onPermissionsDenied to choose
     * camera or album.
     */
    private final int cameraPermRequestCode = 123;
    private final int storagePermRequestCode = 124;
    private String applyId = "";
    /**
     * Which image is in progress: 1 is the card front, 2 the back, 3 the in-hand photo; sent to
     * the server as "itype".
     */
    private int imageType = 1;

    @Override
    public int initSwipeBack() {
        return R.layout.activity_loan_auth;
    }

    @Override
    protected int getTitleRes() {
        return R.string.real_name_auth;
    }

    @Override
    protected void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // If the extra is missing, applyId becomes null; loadRealName then returns early because
        // it treats a blank id as nothing to load.
        applyId = intent.getStringExtra("LOAN_APPLY_ID");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the image views keep their previous state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case captureRequestCode:
                    // compressImage returns null for a null path or an imageType outside 1–3, and
                    // then nothing is uploaded.
                    File f = compressImage(imageType, photoPath);
                    if (f != null) {
                        uploadImage(imageType, f.getAbsolutePath());
                    }
                    break;
                case pickRequestCode:
                    if (data != null && data.getData() != null) {
                        // The picked content Uri is turned into a file path so the same
                        // compression and upload path as the camera can be used.
                        String picturePath = FileUtils.getFilePathFromUri(this, data.getData());
                        File pick = compressImage(imageType, picturePath);
                        if (pick != null) {
                            uploadImage(imageType, pick.getAbsolutePath());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void initData() {
        // The timestamp is taken once here, so every capture during this activity's life writes to
        // the same file name.
        photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Camera/" + DateFormatUtils.format(new Date(), "yyyyMMdd_HHmmss") + ".jpg";
        compressedPath = getCacheDir().getAbsolutePath() + "/upload_compressed_image.jpg";
        // Runs after both paths are set and only fetches the name; the server reply fills
        // realNameInput asynchronously.
        loadRealName(applyId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the camera app can outlive this activity; without them the result would be
        // compressed from a new path or credited to the front slot.
        outState.putString("photoPath", photoPath);
        outState.putInt("imageType", imageType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String savedPath = savedInstanceState.getString("photoPath");
        if (savedPath != null) {
            photoPath = savedPath;
        }
        // Falls back to the current value when the key is absent.
        imageType = savedInstanceState.getInt("imageType", imageType);
    }

    @Override
    protected void initViews() {
        realNameInput = (FormInputView) findViewById(R.id.form_real_name);
        realNameInput.setInputMode(0).setTitle("真实姓名：");
        idCardInput = (FormInputView) findViewById(R.id.form_id_card);
        idCardInput.setInputMode(1).setTitle("身份证号：").setHint(R.string.hint_input_id_card);
        // Restricts the ID field to the 18-character ID card format through InputUtils.
        InputUtils.setIdCardInput(idCardInput.getFormEditText(), 18);
        frontImageView = (LayerImageView) findViewById(R.id.iv_id_card_front);
        backImageView = (LayerImageView) findViewById(R.id.iv_id_card_back);
        handImageView = (LayerImageView) findViewById(R.id.iv_id_card_in_hand);

        setClickListenersById(new int[]{R.id.tv_next_step});
        // The three image views share onClick; their ids select the imageType below.
        setClickListenersByView(new View[]{frontImageView, backImageView, handImageView});
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_next_step:
                if (validateIdCard()) {
                    submitAuth();
                }
                break;
            case R.id.iv_id_card_front:
                // imageType is set before the dialog because the permission, capture and upload
                // steps all read it later.
                imageType = 1;
                showUploadDialog();
                break;
            case R.id.iv_id_card_back:
                imageType = 2;
                showUploadDialog();
                break;
            case R.id.iv_id_card_in_hand:
                imageType = 3;
                showUploadDialog();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the raw result to PermissionRequest with this activity as the callback, which
        // leads to onPermissionsGranted or onPermissionsDenied.
        PermissionRequest.handleResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case cameraPermRequestCode:// 通过拍照上传
                takePhoto();
                break;
            case storagePermRequestCode://打开相册
                pickFromAlbum();
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case cameraPermRequestCode:
                // On denial, a dialog points the user to system settings, passing along the denied
                // permissions.
                PermissionRequest.showSettingsDialog(this, "没有相机权限无法上传照片，请到设置中打开相机权限^-^", R.string.setting, R.string.cancel, null, perms);
                break;
            case storagePermRequestCode:
                PermissionRequest.showSettingsDialog(this, "没有访问照片权限无法上传照片，请到设置中打开存储空间权限^-^", R.string.setting, R.string.cancel, null, perms);
                break;
        }
    }

    public void showUploadDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_upload_pic, null);

        // The dialog is shown first; its buttons come from the inflated view and are wired up
        // afterwards.
        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(view)
                .create();
        dialog.show();

        TextView takePhoto = (TextView) view.findViewById(R.id.tv_take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera path also asks for storage write access because the photo is saved
                // under external storage at photoPath.
                PermissionRequest.with(LoanAuthActivity.this)
                        .rationale("拍照需要相机和访问照片的权限呦")
                        .requestCode(cameraPermRequestCode)
                        .permissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"})
                        .request();
                // The dialog closes at once; the next step arrives only through the permission
                // callbacks.
                dialog.dismiss();
            }
        });
        TextView takeAlbum = (TextView) view.findViewById(R.id.tv_take_album);
        takeAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequest.with(LoanAuthActivity.this)
                        .rationale("需要访问照片的权限呦")
                        .requestCode(storagePermRequestCode)
                        .permissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                        .request();
                dialog.dismiss();
            }
        });
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 校验身份证号
     */
    private boolean validateIdCard() {
        boolean isValid = false;
        // Checks run in order, so only the first problem is reported: blank, then the ID format
        // check.
        if (StringUtils.isBlank(idCardInput.getContent())) {
            showToastRes(R.string.hint_input_id_card);
        } else if (!IdCardUtils.isValid(idCardInput.getContent())) {
            showToastRes(R.string.invalid_id_card_hint);
        } else {
            isValid = true;
        }
        return isValid;
    }

    private void takePhoto() {
        if (!InputUtils.isSdCardAvailable()) {
            showToast("无法访问SD卡");
        } else {
            // Creates the target file at photoPath before handing it to the camera app.
            File file = FileUtils.prepareFile(photoPath);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(file));
            } else {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Uri fileUri = FileProvider.getUriForFile(this, AppUtils.getFileProviderAuthority(this), file);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            }
            // resolveActivity is null when no installed app handles the intent, which avoids an
            // ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, captureRequestCode);
            } else {
                showToast("手机中未安装拍照应用.");
            }
        }
    }

    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, pickRequestCode);
        } else {
            showToast("手机中未安装相册应用");
        }
    }

    /**
     * 上传图片到服务器
     *
     * @param path 图片地址
     */
    private void uploadImage(int type, final String path) {
        // A blank path ends the upload with a failure toast and sends no request.
        if (StringUtils.isBlank(path)) {
            showToast("图片上传失败");
            return;
        }
        showLoading(false);
        String url = ApiConfig.getInstance(this).getUploadImageUrl();
        MultipartBuilder params = new MultipartBuilder();
        // A multipart form with three parts: the application id, the image type as text (e.g. type
        // 2 becomes "2"), and the JPEG file under the field name "file".
        params.addFormDataPart("applyId", applyId);
        params.addFormDataPart("itype", "" + type);
        params.addFormDataPart("file", path, RequestBody.create(MediaType.parse("image/jpeg"), new File(path)));
        HttpClientUtils.postFile(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideLoading();
                // Code 1 means success; the preview is decoded from the local compressed file, not
                // downloaded again.
                if (msg.getCode() == 1) {
                    showUploadedImage(path);
                } else {
                    // Shows the server's description, or the generic error resource when there is
                    // none.
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    /**
     * Scales the image into compressedPath, bounded by the on-screen size of the view for that
     * type; returns null when originPath is null or type is not 1–3.
     */
    private File compressImage(int type, String originPath) {
        File file = null;
        if (originPath != null) {
            switch (type) {
                case 1:
                    file = ImageUtils.saveCompressedImage(FileUtils.toFile(originPath), compressedPath, frontImageView.getWidth(), frontImageView.getHeight());
                    break;
                case 2:
                    file = ImageUtils.saveCompressedImage(FileUtils.toFile(originPath), compressedPath, backImageView.getWidth(), backImageView.getHeight());
                    break;
                case 3:
                    file = ImageUtils.saveCompressedImage(FileUtils.toFile(originPath), compressedPath, handImageView.getWidth(), handImageView.getHeight());
                    break;
            }
        }
        return file;
    }

    /**
     * 加载真实姓名
     */
    private void loadRealName(String applyId) {
        if (StringUtils.isBlank(applyId)) {
            return;
        }
        showLoading(false);
        String url = ApiConfig.getInstance(this).getRealNameUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("applyId", applyId);
        // itype "1" selects the real-name record for this application.
        params.add("itype", "1");
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideLoading();
                if (msg.getCode() == 1) {
                    try {
                        // getJSONObject throws when "results" is missing, which leads to the
                        // catch; optString returns an empty string when "crealName" is absent.
                        String realName = msg.getResult().getJSONObject("results").optString("crealName");
                        realNameInput.setContent(realName);
                    } catch (Exception e) {
                        showToastRes(R.string.gjj_friendly_error_toast);
                    }
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void submitAuth() {
        showLoading(false);
        String url = ApiConfig.getInstance(this).getSubmitUrl();
        FormEncodingBuilder params = new FormEncodingBuilder();
        // Sends the name and ID number for step itype "1"; the uploaded images are tied to the
        // same applyId on the server.
        params.add("applyId", applyId);
        params.add("itype", "1");
        params.add("crealName", realNameInput.getContent());
        params.add("cidCard", idCardInput.getContent());
        HttpClientUtils.post(this, url, params, new ResultCallback() {
            @Override
            public void onResult(RequestMsg msg) {
                hideLoading();
                if (msg.getCode() == 1) {
                    // On success the same applyId is passed to the bank-card step.
                    LoanBankCardActivity.launch(LoanAuthActivity.this, applyId);
                } else {
                    showToastResFallback(msg.getDesc(), R.string.gjj_friendly_error_toast);
                }
            }
        });
    }

    private void showUploadedImage(String path) {
        // Reads the imageType field, so the preview lands in whichever slot is current when the
        // reply arrives.
        switch (imageType) {
            case 1:
                frontImageView.setImage(ImageUtils.decodeFile(path)).setLabelText(R.string.upload_success).showLabel();
                break;
            case 2:
                backImageView.setImage(ImageUtils.decodeFile(path)).setLabelText(R.string.upload_success).showLabel();
                break;
            case 3:
                handImageView.setImage(ImageUtils.decodeFile(path)).setLabelText(R.string.upload_success).showLabel();
                break;
        }
    }

    public static void launch(Context context, String loanApplyId) {
        // A blank id starts nothing, because every request on this page is keyed by it.
        if (StringUtils.isBlank(loanApplyId)) {
            return;
        }
        Intent intent = new Intent(context, LoanAuthActivity.class);
        intent.putExtra("LOAN_APPLY_ID", loanApplyId);
        context.startActivity(intent);
    }
}

/*
 * Uploads a recorded video and a zip file in parallel, shows their combined progress over a
 * blurred frame taken from the video, then asks the server to check the uploaded objects and to
 * match them against the ID number and name passed in. Control runs from onCreate into
 * startUpload, whose two listeners each record their own UploadTaskResultWrapper and share
 * uploadState and pause. When both report success, uploadFinish deletes the local files and calls
 * check, whose positive answer leads to checkManMatchId and then to a success or retry screen.
 * While the give-up dialog is open, pause keeps the listeners off the UI, and goOnUpload later
 * replays the state reached meanwhile. Results from the follow-up screens are passed straight back
 * to the caller.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.viewmodel.LoopUploadViewModel;
import com.netease.gl.glidentify.bean.ServerVerifyResult;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.dialog.CommonDialog;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.upload.FileUploadManager;
import com.netease.gl.glidentify.upload.GLSecurityNosTokenProvider;
import com.netease.gl.glidentify.upload.UploadExtendListener;
import com.netease.gl.glidentify.upload.UploadInfo;
import com.netease.gl.glidentify.upload.UploadTaskResultWrapper;
import com.netease.gl.glidentify.utils.BlurUtils;
import com.netease.gl.glidentify.utils.DisplayCutoutUtils;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;
import com.netease.gl.glidentify.utils.ScreenUtil;

import java.io.File;

/**
 * Screen that owns the two upload tasks for one verification attempt and ends either with
 * RESULT_RECOGNITION or with the result handed back by a follow-up screen.
 */
public class LoopUploadActivity extends BaseActivity {
    /**
     * Intent extra keys written by launchForResult; parseIntent reads the video path, zip path, ID
     * number and name from them.
     */
    public static final String EXTRA_USAGE_TYPE = "usageType";
    public static final String EXTRA_ID_TYPE = "idType";
    public static final String EXTRA_ID_NUM = "idNum";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_VIDEO_PATH = "videoPath";
    public static final String EXTRA_ZIP_PATH = "zipPath";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TOKEN = "token";

    public static final String TAG = "LoopUpload";
    /**
     * 识别结束
     */
    public static final int RESULT_RECOGNITION = 10;
    /**
     * 上传中
     */
    private static final int UPLOADING = 1;
    static {
        // Runs once when the class is initialised, before any instance exists; if the library
        // cannot be loaded, the JVM throws UnsatisfiedLinkError at that point.
        System.loadLibrary("androidmainruns");
    }
    /**
     * 上传成功
     */
    private static final int UPLOAD_SUC = 2;
    /**
     * 上传失败
     */
    private static final int UPLOAD_FAIL = 3;
    /**
     * 取消上传视频
     */
    private static final int UPLOAD_CANCEL = 4;

    /**
     * Packs every argument into extras and starts this screen with requestCode. The caller then
     * receives either RESULT_RECOGNITION or whatever result code and data a follow-up screen
     * returned, forwarded by onActivityResult.
     */
    public static void launchForResult(final Activity activity, final String token, final String videoPath,
                                        String zipPath, String usageType, int idType,
                                        String idNum, String name, String url,
                                        int requestCode) {

        Intent intent = new Intent(activity, LoopUploadActivity.class);
        intent.putExtra(EXTRA_TOKEN, token);
        intent.putExtra(EXTRA_VIDEO_PATH, videoPath);
        intent.putExtra(EXTRA_ZIP_PATH, zipPath);
        intent.putExtra(EXTRA_USAGE_TYPE, usageType);
        intent.putExtra(EXTRA_ID_TYPE, idType);
        intent.putExtra(EXTRA_ID_NUM, idNum);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivityForResult(intent, requestCode);
    }

    private ImageView imageView;//封面
    private ImageView mLoadingIv;//上传动画
    private TextView mContentTv;//上传中文案

    private CommonDialog commonDialog;
    /**
     * 视频地址
     */
    private String videoPath;

    private String zipPath;
    private View vMeasureScreenHeight;

    /**
     * Filled on the first layout pass; it stays 0 when no cutout is measured, and fitScreen then
     * leaves the header alone.
     */
    private int mDisplayCoutHeight;//刘海屏高度

    private float mMeasureScreenWidth = 0;

    /**
     * Set once in onGlobalLayout to the bottom edge of the measuring view, which is its y position
     * plus its height.
     */
    private float mMeasureScreenHeight = 0;

    private String idNumber;
    private String name;
    private LoopUploadViewModel viewModel;

    /**
     * Both wrappers are replaced with fresh instances right after each upload call returns, and
     * then given their path and task id. The listeners read these fields when a callback fires, so
     * they see whichever instance is current at that moment.
     */
    private UploadTaskResultWrapper videoResult = new UploadTaskResultWrapper();
    private UploadTaskResultWrapper zipResult = new UploadTaskResultWrapper();
    /**
     * 上传状态
     */
    private int uploadState;//1上传中；2上传结束；3上传失败；4取消上传；

    /**
     * True while the give-up dialog is open. The listeners still record state but skip progress
     * text, failure dialogs and uploadFinish until goOnUpload clears it.
     */
    private boolean pause;

    /**
     * Shows a loading dialog and asks the view model to check the uploaded objects. Code 804 in
     * the response opens the forbidden dialog and stops here. Otherwise only a non-null Boolean
     * true counts as success, so a null response, a null specific value or false all go to the
     * failure dialog.
     */
    private void check(String bucket, String videoObjectName, String zipObjectName) {
        DialogMaker.showLoadingDialog(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_face_recognition______________));
        viewModel.check(bucket, videoObjectName, zipObjectName, idNumber, name, new ResultCallback<GLResult<Boolean>>() {
            @Override
            public void onResult(GLResult<Boolean> specificResult) {
                DialogMaker.dismissProgressDialog();
                if (specificResult != null && specificResult.getResult() != null) {
                    if (specificResult.getResult().getCode() == 804) {
                        showForbiddenDialog();
                        return;
                    }
                }
                boolean result = specificResult != null && specificResult.getSpecific() != null && specificResult.getSpecific();
                recognizeResult(result);
            }
        });
    }

    /**
     * Sends the ID number, name and both object names for matching. Both follow-up screens are
     * started with request code 1, and their answers come back through onActivityResult.
     */
    private void checkManMatchId() {
        DialogMaker.showLoadingDialog(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_face_recognition______________));
        viewModel.match(idNumber, name, videoResult.getObjectName(), zipResult.getObjectName(), new ResultCallback<GLResult<ServerVerifyResult>>() {
            @Override
            public void onResult(GLResult<ServerVerifyResult> specificResult) {
                DialogMaker.dismissProgressDialog();
                // Success needs a successful response, a non-null body and its valid flag. The
                // adult flag is logged as "1" when true and "2" when false.
                if (specificResult != null && specificResult.isSuccess() && specificResult.getSpecific() != null && specificResult.getSpecific().valid) {
                    VerifyAccountSuccessActivity.startForResult(LoopUploadActivity.this, specificResult.getSpecific().adult, specificResult.getSpecific().msg, 1);
                    IDSDKLogUtils.logIdentifyAuth(specificResult.getSpecific().adult?"1":"2", "0", specificResult.getSpecific().getMsg());
                }else{
                    if (specificResult != null && specificResult.getResult() != null) {
                        if (specificResult.getResult().getCode() == 804) {
                            showForbiddenDialog();
                            return;
                        }
                    }
                    // Defaults used when the response is null or unsuccessful: a generic message,
                    // empty action fields, errCode Integer.MIN_VALUE and actionEnable true.
                    String msg = "系统异常";
                    String actionContent = "";
                    String actionUrl = "";
                    int errCode = Integer.MIN_VALUE;
                    boolean actionEnable = true;
                    if(specificResult != null && specificResult.isSuccess() && specificResult.getSpecific() != null){
                        msg = specificResult.getSpecific().getMsg();
                        actionContent = specificResult.getSpecific().getActionContent();
                        actionUrl = specificResult.getSpecific().getActionUrl();
                        errCode = specificResult.getSpecific().errCode;
                        actionEnable = specificResult.getSpecific().actionEnable;
                    }
                    VerifyAccountRetryActivity.startForResult(LoopUploadActivity.this, msg, errCode, actionContent, actionUrl, actionEnable, 1);
                    int superCode = 200;
                    if(specificResult != null && specificResult.getResult() != null){
                        superCode = specificResult.getResult().getCode();
                    }
                    String detail ="-9999";
                    if(specificResult != null && specificResult.isSuccess() && specificResult.getSpecific() != null){
                        detail = specificResult.getSpecific().getMsg();
                    }
                    // Log category by error code: 921 gives "4", 922 gives "5", 923 gives "6", and
                    // anything else gives "3". For example errCode 922 logs "5" and "922", while a
                    // null response logs "3", "-2147483648" and "-9999".
                    IDSDKLogUtils.logIdentifyAuth(errCode == 921?"4":errCode == 922?"5":errCode == 923?"6":"3", String.valueOf(errCode), detail);
                }
            }
        });
    }


    /**
     * Moves the header below the cutout, and only when its layout params are RelativeLayout
     * params. For example, a cutout of 80 px and dip2px(5) returning 15 px gives a top margin of
     * 95 px.
     */
    private void fitScreen(View headerView){
        if(mDisplayCoutHeight != 0 && headerView != null && headerView.getLayoutParams() != null){
            if(headerView.getLayoutParams() instanceof RelativeLayout.LayoutParams){
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
                lp.topMargin = mDisplayCoutHeight + ScreenUtil.dip2px(5.0F);
                headerView.setLayoutParams(lp);
            }
        }
    }

    /**
     * Called when the user keeps uploading from the give-up dialog. In UPLOADING nothing is
     * needed, because the next progress callback refreshes the text. A success that was held back
     * runs uploadFinish now, and a failure or cancel shows the failure dialog that was skipped
     * while paused.
     */
    private void goOnUpload() {

        pause = false;
        switch (uploadState){
            case UPLOADING:
                break;
            case UPLOAD_SUC:
                uploadFinish();
                break;
            case UPLOAD_FAIL:
            case UPLOAD_CANCEL:
                mContentTv.setText(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_upload_failure));
                showErrorTipsDialog(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_upload_failure), getResources().getString(R.string.serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_));
                break;
        }

    }

    /**
     * Clears the rotation only if one is attached, after hiding the loading view.
     */
    private void hideLoadingAnimation() {
        mLoadingIv.setVisibility(View.GONE);
        if (mLoadingIv.getAnimation() != null) {
            mLoadingIv.clearAnimation();
        }
    }

    /**
     * The back button ends the screen with RESULT_RECOGNITION; the running uploads are cancelled
     * in onDestroy.
     */
    private void initView() {
        imageView = (ImageView) findViewById(R.id.iv_preview);
        mLoadingIv = (ImageView) findViewById(R.id.iv_loading);
        mContentTv = (TextView) findViewById(R.id.tv_content);
        vMeasureScreenHeight = findViewById(R.id.v_measure_screenHeight);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoopUploadActivity.this.setResult(RESULT_RECOGNITION);
                LoopUploadActivity.this.finish();
            }
        });
        findViewById(R.id.tv_give_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IDSDKLogUtils.logIdentifyUploadCancel();
                showGiveUpDialog();
            }
        });
        // Measuring must wait for layout, because before it the view has no position or size. The
        // listener removes itself after the first pass, so the cutout height and header margin are
        // computed only once.
        vMeasureScreenHeight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDisplayCoutHeight = DisplayCutoutUtils.getDisplayCutoutHeightWithOfficial(LoopUploadActivity.this, vMeasureScreenHeight);
                mMeasureScreenHeight = vMeasureScreenHeight.getY() + vMeasureScreenHeight.getHeight();
                vMeasureScreenHeight.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                View headerView = findViewById(R.id.iv_back);
                fitScreen(headerView);
            }
        });
    }

    private void initViewModel() {
        viewModel = new LoopUploadViewModel();
    }

    /**
     * Any of these may be null when the extra is missing; checkFilePath and showPreView then treat
     * the path as invalid.
     */
    private void parseIntent() {
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
        idNumber = getIntent().getStringExtra(EXTRA_ID_NUM);
        name = getIntent().getStringExtra(EXTRA_NAME);

        zipPath = getIntent().getStringExtra(EXTRA_ZIP_PATH);
    }

    /**
     * Only sets the flag; the upload tasks themselves keep running.
     */
    private void pauseUpload() {

        pause = true;
    }

    /**
     * A failed check shows a non-cancelable dialog whose confirm button ends the screen with
     * RESULT_RECOGNITION.
     */
    private void recognizeResult(boolean isSuccess) {
        if (isSuccess) {
            //下一页
            checkManMatchId();
        } else {
                Context context = this;
                showErrorTipsDialog(context.getResources()
                                .getString(R.string.serviceshortvideo_loop_upload_activity_recognition_failure),
                        context.getResources()
                                .getString(R.string.serviceshortvideo_loop_upload_activity_please_re_operate_or_replace_equipment_as_required));
        }

    }

    /**
     * Stops the loading animation and replaces commonDialog. The dialog cannot be dismissed by
     * back or an outside tap, so its confirm button is the only way out, and that button finishes
     * with RESULT_RECOGNITION.
     */
    private void showErrorTipsDialog(String title, String content) {
        hideLoadingAnimation();
        commonDialog = new CommonDialog(this);
        commonDialog.setTitle(title);
        commonDialog.setContent(content);
        commonDialog.setCancelable(false);
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setRightAction(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_determine), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commonDialog.dismiss();
                LoopUploadActivity.this.setResult(RESULT_RECOGNITION);
                finish();
            }
        });
        commonDialog.show();
    }

    /**
     * Pauses before showing, so callbacks that arrive while the dialog is open do not draw over
     * it. Continuing restarts the animation and resumes through goOnUpload. Giving up finishes the
     * screen, and onDestroy then cancels both tasks.
     */
    private void showGiveUpDialog() {
        commonDialog = new CommonDialog(this);
        commonDialog.setContent(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_want_to_give_up_uploading_));
        commonDialog.setLeftAction(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_continue_uploading), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingAnimation();
                commonDialog.dismiss();
                goOnUpload();
            }
        });
        commonDialog.setRightAction(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_give_up_uploading), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLoadingAnimation();
                finish();
                commonDialog.dismiss();
            }
        });
        pauseUpload();
        commonDialog.show();
    }

    /**
     * Reloads the rotation animation from resources on each call, so calling it again after
     * hideLoadingAnimation starts a new spin.
     */
    private void showLoadingAnimation() {
        mLoadingIv.setVisibility(View.VISIBLE);
        Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_upload_process);
        mLoadingIv.startAnimation(rotateAnimation);
    }

    /**
     * Takes a frame with getFrameAtTime() and blurs it with radius 30. If blurring throws, the
     * unblurred frame is shown instead. An empty path, a missing file or any retriever exception
     * shows a "file does not exist" toast, and onCreate still goes on to startUpload.
     */
    private void showPreView() {
        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            if (TextUtils.isEmpty(videoPath)) {
                ToastUtil.showToast(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_file_does_not_exist));
            } else {
                File videoFile = new File(videoPath);
                if (videoFile.exists()) {
                    retr.setDataSource(videoFile.getAbsolutePath());
                    Bitmap bitmap = retr.getFrameAtTime();
                    try {
                        bitmap = BlurUtils.fastBlur(bitmap, 30, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageView.setImageBitmap(bitmap);
                } else {
                    ToastUtil.showToast(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_file_does_not_exist));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_file_does_not_exist));
        }

    }

    /**
     * Both files must exist and be non-empty. Otherwise only a toast is shown, no task is started
     * and the loading animation keeps running.
     */
    private void startUpload() {
        //上传遮罩；返回取消上传；
        showLoadingAnimation();

        if (checkFilePath(videoPath) && checkFilePath(zipPath)) {
            // The token provider is installed before the uploads it serves are submitted.
            FileUploadManager.getInstance().initSecurityProvider(new GLSecurityNosTokenProvider());
            int videoTaskId = FileUploadManager.getInstance().uploadFileSecurity(
                    new UploadInfo(videoPath, "video/mp4"), new UploadExtendListener() {

                        @Override
                        public void onCanceled() {
                            // A cancel on either side cancels the other task too, so the pair
                            // stops together.
                            uploadState = UPLOAD_CANCEL;
                            FileUploadManager.getInstance().cancelUploadFile(zipResult.getTaskId());
                        }

                        @Override
                        public void onFailure(int resultCode, String msg) {
                            // Marks the video wrapper with state 2 here and state 1 on success.
                            // The zip listener reads them through isFail and isSuccess to skip
                            // progress and to decide when both files are done.
                            videoResult.setState(2);
                            uploadState = UPLOAD_FAIL;
                            // While paused, only the state is kept; goOnUpload shows the failure
                            // once the dialog closes.
                            if(!pause){
                                uploadFail(resultCode, msg);
                            }

                            FileUploadManager.getInstance().cancelUploadFile(zipResult.getTaskId());
                        }

                        @Override
                        public void onGetNosInfo(String objectName, String bucket, String token) {
                            videoResult.setObjectName(objectName);
                            videoResult.setBucket(bucket);
                        }

                        @Override
                        public void onProgress(long current, long total) {
                            if (zipResult.isFail()) {
                                return;
                            }
                            uploadState = UPLOADING;
                            if(!pause){
                                // Percent of this file only; for example, 3 MB of 4 MB gives
                                // (int)(0.75 * 100) = 75.
                                videoResult.setPercent((int) ((current * 1.0 / total) * 100));
                                updateUpdateProgress();
                            }

                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(String url) {
                            videoResult.setState(1);
                            videoResult.setUrl(url);
                            // Whichever listener succeeds second sees the other wrapper already
                            // successful and starts uploadFinish; the first one only records its
                            // own state.
                            if (zipResult.isSuccess()) {
                                //都上传成功
                                uploadState = UPLOAD_SUC;
                                if(!pause){
                                    uploadFinish();
                                }

                            }
                        }
                    });
            // A fresh wrapper replaces the one created with the field, and it now carries the path
            // and the task id that the zip listener and onDestroy cancel by.
            videoResult = new UploadTaskResultWrapper();
            videoResult.setPath(videoPath);
            videoResult.setTaskId(videoTaskId);

            int zipTaskId = FileUploadManager.getInstance().uploadFileSecurity(
                    new UploadInfo(zipPath, "application/zip"), new UploadExtendListener() {

                        @Override
                        public void onCanceled() {
                            // Mirrors the video listener: a cancel or failure here cancels the
                            // video task through videoResult's task id.
                            uploadState = UPLOAD_CANCEL;
                            FileUploadManager.getInstance().cancelUploadFile(videoResult.getTaskId());
                        }

                        @Override
                        public void onFailure(int resultCode, String msg) {
                            zipResult.setState(2);
                            uploadState = UPLOAD_FAIL;
                            if(!pause){
                                uploadFail(resultCode, msg);
                            }

                            FileUploadManager.getInstance().cancelUploadFile(videoResult.getTaskId());
                        }

                        @Override
                        public void onGetNosInfo(String objectName, String bucket, String token) {
                            zipResult.setObjectName(objectName);
                            zipResult.setBucket(bucket);
                        }

                        @Override
                        public void onProgress(long current, long total) {
                            // Once the video side has failed, progress from this side no longer
                            // moves uploadState back to UPLOADING or updates the text.
                            if (videoResult.isFail()) {
                                return;
                            }
                            uploadState = UPLOADING;
                            if(!pause){
                                zipResult.setPercent((int) ((current * 1.0 / total) * 100));
                                updateUpdateProgress();
                            }

                        }

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(String url) {
                            zipResult.setState(1);
                            zipResult.setUrl(url);
                            if (videoResult.isSuccess()) {
                                //都上传成功
                                uploadState = UPLOAD_SUC;
                                if(!pause){
                                    uploadFinish();
                                }


                            }
                        }
                    });
            // A fresh wrapper receives the zip task id, so later cancels from the video listener
            // or onDestroy reach this task.
            zipResult = new UploadTaskResultWrapper();
            zipResult.setPath(zipPath);
            zipResult.setTaskId(zipTaskId);
        } else {
            ToastUtil.showToast(this, getResources().getString(R.string.serviceshortvideo_loop_upload_activity_file_does_not_exist));
        }
    }

    /**
     * Plain average with integer division; for example, a video at 81 and a zip at 40 give 121 / 2
     * = 60.
     */
    private void updateUpdateProgress() {
        int percent = (videoResult.getPercent() + zipResult.getPercent()) / 2;
        mContentTv.setText(String.format(getString(R.string.uploading_progress), percent));

    }

    /**
     * Logs the failure with outcome "0" and the result code. Code 804 opens the forbidden dialog,
     * and any other code opens the failure dialog.
     */
    private void uploadFail(int resultCode, String msg) {//上传失败

        mContentTv.setText(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_upload_failure));
        IDSDKLogUtils.logIdentifyAuthUpload("0","" + resultCode, msg);
        if(resultCode == 804){
            showForbiddenDialog();
        }else{
            showErrorTipsDialog(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_upload_failure), getResources().getString(R.string.serviceshortvideo_loop_upload_activity_please_try_to_replace_network_environment_or_retry_equipment_));
        }

    }

    /**
     * Deletes both local files before the check starts, so a later failure cannot reuse them. The
     * bucket is taken from the video wrapper only, and it is passed together with both object
     * names.
     */
    private void uploadFinish() {
        //删除切片
        FileUtil.deleteFile(videoPath);
        FileUtil.deleteFile(zipPath);

        mContentTv.setText(getResources().getString(R.string.serviceshortvideo_loop_upload_activity_upload_completed));
        //验证
        check(videoResult.getBucket(), videoResult.getObjectName(), zipResult.getObjectName());
        IDSDKLogUtils.logIdentifyAuthUpload("1", "0", "");
    }

    /**
     * 文件是否有效
     */
    public boolean checkFilePath(String absolutePath) {
        boolean flag = false;
        try {
            File file = new File(absolutePath);
            if (!TextUtils.isEmpty(absolutePath) && file.exists() && file.length() > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_loop_upload);
        initView();
        parseIntent();
        initViewModel();
        showPreView();
        startUpload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogMaker.dismissProgressDialog();
        FileUploadManager.getInstance().cancelUploadFile(zipResult.getTaskId());
        FileUploadManager.getInstance().cancelUploadFile(videoResult.getTaskId());
    }

}

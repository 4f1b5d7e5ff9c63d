/*
 * Runs a face liveness capture screen. After the camera and microphone permission checks, it loads
 * detection settings, starts the camera preview and drives a numbered state machine through
 * changeStatus. Each preview frame goes through processPreview into faceDetect, and the result
 * comes back on the UI thread to move from face aiming (1) to a short wait (2) and then a light
 * phase (3), where the background steps through the view model's colour list while video may be
 * recorded. When the colours run out, status 4 finishes the face helper and opens
 * LoopUploadActivity; a timeout, a failed light-phase frame or a return from pause goes through
 * status 5, which tears down timers, recording and the face helper and starts again at status 1.
 * mStatus and isDetectProcessing are shared between the frame callback and UI-thread code, and
 * mainHandler and asyncHandler carry every delayed step.
 */
package com.netease.gl.glidentify.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.viewmodel.FaceDetectViewModel;
import com.netease.gl.glidentify.bean.FaceDetectInitResult;
import com.netease.gl.glidentify.bean.RgbItem;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.dialog.CommonDialog;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.thread.IDSdkThread;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.CameraAudioPermissionUtils;
import com.netease.gl.glidentify.utils.DetectRefreshHelper;
import com.netease.gl.glidentify.utils.DisplayCutoutUtils;
import com.netease.gl.glidentify.utils.FaceRecognizeHelper;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;
import com.netease.gl.glidentify.utils.IdCardVideoEffectHelper;
import com.netease.gl.glidentify.utils.NetworkUtil;
import com.netease.gl.glidentify.utils.NotifyHelper;
import com.netease.gl.glidentify.utils.ScreenUtil;
import com.netease.gl.glidentify.video.CameraPreviewCallBack;
import com.netease.gl.glidentify.video.MediaRecord;
import com.netease.gl.glidentify.video.VideoError;
import com.netease.gl.glidentify.video.cameraview.CameraException;
import com.netease.gl.glidentify.video.cameraview.CameraListener;
import com.netease.gl.glidentify.video.cameraview.CameraView;
import com.netease.gl.glidentify.video.cameraview.PictureResult;
import com.netease.gl.glidentify.video.cameraview.VideoRecorder;
import com.netease.gl.glidentify.video.cameraview.VideoResult;
import com.netease.gl.glidentify.video.utils.DLog;
import com.netease.gl.glidentify.video.views.facedetect.CoverageClearView;
import com.netease.gl.glidentify.video.views.facedetect.CoverageMaskView;
import com.netease.gl.glidentify.video.views.facedetect.ImageProgressView;

import java.lang.reflect.Method;
import java.util.List;

public class FaceDetectActivity extends LogActivity {

    private static final String TAG = "FaceDetectActivity";
    /**
     * 证件号码 id
     */
    public static final String ID = "id";
    /**
     * 姓名
     */
    public static final String NAME = "name";

    static {
        // Loaded once when the class is initialised, before any activity instance exists; if the
        // load fails it throws and the screen cannot start.
        System.loadLibrary("androidmainruns");
    }

    /**
     * Its bottom edge (y plus height) becomes mMeasureScreenHeight after the first layout pass and
     * serves as the vertical reference in getFaceRect.
     */
    private View vMeasureScreenHeight;
    /**
     * Zero means not measured; getScreenWidth and getScreenHeight then fall back to ScreenUtil
     * values.
     */
    private float mMeasureScreenWidth = 0;
    private float mMeasureScreenHeight = 0;

    /**
     * mainHandler runs the UI timers (restart timeout, colour holds, the status 2 delay);
     * asyncHandler is bound to the IDSdkThread looper and is also handed to FaceRecognizeHelper.
     */
    private Handler mainHandler;
    private Handler asyncHandler;

    /**
     * The pixel bounds of this frame define the face region sent to detection through getFaceRect.
     */
    private FrameLayout flCoverage;
    private TextView tvHint;
    private TextView tvRecordTips;
    private View viewBg;
    /**
     * Mirrors the current light colour during status 3 and is hidden again in initDetect.
     */
    private CoverageMaskView viewCoverageMask;
    private CoverageClearView viewCoverageClear;

    private ImageProgressView ipvPerson;
    private CameraView camera;
    private ImageView ivBack;

    /**
     * Current state 1 to 5 as listed on changeStatus; volatile because the preview frame callback
     * reads it while UI callbacks write it.
     */
    private volatile int mStatus;
    /**
     * Request code shared by the retry screen and LoopUploadActivity, so onActivityResult treats
     * both results the same way.
     */
    private static final int LOOP_UPLOAD_REQUEST_CODE = 100;

    private View mRestartViewStub;
    /**
     * Running colour transition, cancelled in showRestart and onDestroy; mProgressAnimator drives
     * the ring on ipvPerson across the whole colour list.
     */
    private ObjectAnimator mBgAnimator;
    private ValueAnimator mProgressAnimator;

    /**
     * Colour list for the light phase and the index into it; the index starts at -1 so the first
     * scheduleNextColor step lands on 0.
     */
    private List<RgbItem> mRgbItems;
    private int mCurRbgIndex;

    // SP 中记录是否已弹出过相机、麦克风权限使用说明，只弹一次
    public static final String SP_NAME = "identify_sdk";
    public static final String SP_HAS_CHECK_CAMERA = "identify_sdk_has_check_camera";
    public static final String SP_HAS_CHECK_AUDIO = "identify_sdk_has_check_audio";

    /**
     * 重试的定时任务，触发后跳到重试界面
     */
    private Runnable restartTask = new Runnable() {
        @Override
        public void run() {
            // Fires when the face action is not finished in time and opens the retry screen with
            // the shared request code, so its result arrives in onActivityResult.
            VerifyAccountRetryActivity.startForResult(FaceDetectActivity.this, "已超时，请重新尝试！",
                    -998, LOOP_UPLOAD_REQUEST_CODE);
            changeStatus(5);
            // changeStatus(5) ends in initDetect, which posts this task again; removing it here
            // leaves no timeout pending while the retry screen is open.
            mainHandler.removeCallbacks(restartTask);
        }
    };

    /**
     * @param status 1检测中、2等待炫光、3炫光检测、4完成、5重新开始
     */
    private void changeStatus(int status) {
        // Stored before the switch so the frame callback and processDetectResult already see the
        // new state while the entry step runs.
        mStatus = status;
        switch (status) {
            case 1:
                initDetect();
                break;
            case 2:
                changeToWaiting();
                break;
            case 3:
                startLightDetect();
                break;
            case 4:
                // With video upload on, completion waits for the recorder: onVideoTaken calls
                // done() once recording ends, and cancelling this dialog restarts and closes the
                // screen. With it off, done() runs at once.
                if (viewModel.uploadVideo()) {
                    DialogMaker.showLoadingDialog(this,
                            "请等待...", true, false, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    changeStatus(5);
                                    finish();
                                }
                            });
                } else {
                    done();
                }
                break;
            case 5:
                showRestart();
                break;
            default:
                break;
        }
    }

    private void showRestart() {
        // Animations and every pending handler callback stop first so no colour step or delayed
        // status change fires after the reset; then recording stops and the face helper is dropped
        // before detection starts again at status 1.
        if (mBgAnimator != null && mBgAnimator.isRunning()) {
            mBgAnimator.cancel();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (asyncHandler != null) {
            asyncHandler.removeCallbacksAndMessages(null);
        }
        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }
        stopRecord();
        releaseFaceDetect();
        changeStatus(1);
    }

    /**
     * Created in initViewModel; it supplies the face params, colour list, upload flag and token
     * used across the flow.
     */
    private FaceDetectViewModel viewModel;

    private String idNumber;
    private String name, url;
    private int idType = -1;

    private View.OnClickListener permissionDialogClickOk;

    /**
     * True once onPause stopped the preview; onResume uses it to restart the flow, and onDestroy
     * uses it to avoid stopping the preview twice.
     */
    boolean onPausePreview = false;
    private String mUsageType;

    // 录制相关
    private MediaRecord mMediaRecord = null;
    private IdCardVideoEffectHelper mVideoEffectHelper = null;
    private String mFinalVideoPath;
    /**
     * Set after startRecord succeeds and cleared in onVideoTaken; onDestroy stops the recorder
     * only while it is true.
     */
    private volatile boolean mRecording = false;

    // 人脸识别相关
    private FaceRecognizeHelper mFaceRecognizeHelper = null;
    /**
     * Set when a frame is handed to faceDetect and cleared on the UI thread after the result is
     * handled, so at most one result is in flight and frames arriving in between are skipped.
     */
    private volatile boolean isDetectProcessing = false;
    private volatile boolean isLightDetect = false;
    /**
     * Cutout height measured in the first layout pass; while it is zero, fitScreen does nothing.
     */
    private int mDisplayCoutHeight;

    /**
     * Its callback, installed in initCodeSubject, updates the aiming hint; it is cleared in
     * onDestroy.
     */
    private DetectRefreshHelper refreshHelper = new DetectRefreshHelper(1000) {
    };

    /**
     * Cached facing and orientation of the open camera; reset to null in onResume so it is read
     * again after the camera reopens.
     */
    private Camera.CameraInfo cameraInfo = null;

    private void changeToWaiting() {
        setHint(getString(R.string.serviceshortvideo_face_detect_light_soon));
        // One-second pause in status 2 before the light phase; if a restart comes first,
        // showRestart removes it along with the other mainHandler callbacks.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                changeStatus(3);
            }
        }, 1000);
    }

    private void startLightDetect() {
        tvHint.setText("请保持姿势不变");
        tvHint.setVisibility(View.VISIBLE);
        // Silence action is on for the light phase and is turned off again in initDetect.
        getFaceHelper().setSilenceAction(true);
        scheduleLightLoop();
        // The progress ring spans the same total as the colour loop, for example 2100 ms for items
        // of 1000+300 and 800+0 ms.
        startProgressAnim(getRgbTotalTime(viewModel.getRgbItemList()));

        // Recording starts together with the colour loop, so the video covers the whole light
        // phase.
        if (viewModel.uploadVideo()) {
            startLoop();
        }
    }

    private void done() {
        // The helper finishes after a 500 ms delay on asyncHandler; its result arrives through the
        // FaceResultCallback set in getFaceHelper, which dismisses this loading dialog.
        asyncHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFaceHelper().setDone();
                getFaceHelper().checkDone();
            }
        }, 500);
        DialogMaker.showLoadingDialog(this, "请等待...");
    }

    /**
     * Views must exist before initViews, and the handlers from initData must exist before
     * initViewModel or initMediaRecord can reach getFaceHelper. mInited is set last and stops
     * onRequestPermissionsResult from running init a second time.
     */
    private void init() {
        setContentView(R.layout.activity_gl_identify_face);
        initWindow();
        initData();
        initViews();
        parseIntent();
        initViewModel();
        initMediaRecord();
        initCodeSubject();
        mInited = true;
    }

    private void initCodeSubject() {
        // Posts to the UI thread before touching tvHint and skips when finishing. Codes change the
        // text only during status 1: code 3 selects the please_close string, and any other code
        // restores the default aiming hint.
        refreshHelper.setCallback(new NotifyHelper.NotifyCallback<Integer>() {
            @Override
            public boolean onNotify(final Integer code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || tvHint == null) return;
                        if (mStatus == 1) {
                            if (code == 3) {
                                tvHint.setText(getResources().getString(R.string.serviceshortvideo_face_detect_activity_please_close));
                                return;
                            }
                            tvHint.setText(getResources().getString(R.string.serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light));
                        }
                    }
                });
                return true;
            }
        });
    }

    private void initData() {
        // mainHandler is bound to the main looper and asyncHandler to the shared IDSdkThread
        // looper.
        mainHandler = new Handler(Looper.getMainLooper());
        asyncHandler = new Handler(IDSdkThread.getInstance().getLooper());
    }

    private void initDetect() {
        // Resets the screen to aiming mode: white background, clear circle, no colour mask, dark
        // text and a fresh timeout from startRestartTask.
        getFaceHelper().setSilenceAction(false);
        ivBack.setImageResource(R.drawable.ic_back_deep);

        tvHint.setVisibility(View.VISIBLE);
        tvHint.setText(getResources().getString(R.string.serviceshortvideo_face_detect_activity_please_aim_at_your_face_and_start_recognizing_your_face_for_light));

        viewBg.setBackgroundColor(Color.WHITE);
        viewCoverageClear.setCircle(true);
        viewCoverageMask.setVisibility(View.GONE);

        setLightMode(true);
        startRestartTask();
    }

    private void initMediaRecord() {
        // 获取摄像机预览数据
        MediaRecord.MediaRecordPara mediaRecordPara = new MediaRecord.MediaRecordPara();
        mediaRecordPara.setContext(getApplicationContext());
        mMediaRecord = new MediaRecord(mediaRecordPara);

        startVideoPreview();

        // 相机预览每一帧的回调
        // int inputTexture, float[] mtx, int width, int height
        // --> inputTexture: 纹理, mtx：matrix, width：当前相机显示的宽， height：当前相机显示的高
        mMediaRecord.setCameraPreviewCallBack(new CameraPreviewCallBack() {
            @Override
            public int processPreview(int inputTexture, float[] mtx, int width, int height) {
                // The effect helper is created lazily on the frame callback and built again after
                // releaseFuEffect nulls it in onPause.
                if (mVideoEffectHelper == null) {
                    mVideoEffectHelper = new IdCardVideoEffectHelper(getApplicationContext(), mMediaRecord);
                }
                // Width and height are passed swapped here, and the returned texture is what this
                // callback hands back to the recorder.
                int transt = mVideoEffectHelper.transferCameraInputTexture(inputTexture, height, width, 0, true);

                // Detection runs only in status 1 or 3 and only when no earlier result is pending;
                // faceDetect runs on this callback's thread and posts its result to the UI thread.
                if (!isDetectProcessing && (mStatus == 1 || mStatus == 3)) {
                    faceDetect(inputTexture, width, height, 0, mStatus == 1 || mStatus == 3);
                }
                return transt;
            }
        });

        mMediaRecord.addCameraViewListener(new CameraListener() {

            @Override
            public void onVideoFailure(VideoResult video, Throwable e) {
                super.onVideoFailure(video, e);
                if (e != null) {
                    IDSDKLogUtils.logVideoRecordResult("0", "3", "" + e.getMessage(), "6");
                }
            }

            @Override
            public void onVideoTaken(VideoResult video) {
                super.onVideoTaken(video);
                // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
                boolean isDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
                if (isFinishing() || isDestroyed) {
                    return;
                }
                // Cleared before branching so onDestroy will not stop the finished recorder again.
                mRecording = false;
                // Only statuses 3 and 4 mean the colour loop was running or finished when the
                // video ended.
                if (mStatus == 3 || mStatus == 4) {
                    done();
                    IDSDKLogUtils.logVideoRecordResult("1", "0", "0", "0");
                } else {
                    // 文件不完整 不传递出去
                    FileUtil.deleteFile(mFinalVideoPath);
                }
            }

            @Override
            public void onPictureTaken(PictureResult picture) {
                super.onPictureTaken(picture);
            }

            @Override
            public void onCameraError(CameraException exception) {
                super.onCameraError(exception);
                // Reasons 1 and 2 close the screen with a toast. Every non-null exception is then
                // logged, with VIDEO_REASON_NOT_EXIST reported under a different category string
                // from other reasons.
                if (exception != null && exception.getReason() == 1) {
                    ToastUtil.showToast(FaceDetectActivity.this, R.string.serviceshortvideo_face_detect_activity_failed_to_open_camera);
                    finish();
                } else if (exception != null && exception.getReason() == 2) {
                    ToastUtil.showToast(FaceDetectActivity.this, R.string.serviceshortvideo_face_detect_activity_failed_to_start_preview);
                    finish();
                }
                if (exception != null) {
                    VideoError error = VideoError.parse(exception.getReason());
                    if (error == VideoError.VIDEO_REASON_NOT_EXIST) {
                        IDSDKLogUtils.logVideoRecordResult("0", "3", error.getMsg(), error.getCode() + "");
                    } else {
                        IDSDKLogUtils.logVideoRecordResult("0", "1", error.getMsg(), error.getCode() + "");
                    }
                }
            }
        });

        // Covers a face helper created before the recorder existed; getFaceHelper registers later
        // helpers itself.
        if (mFaceRecognizeHelper != null) {
            mMediaRecord.addFrameProcessor(mFaceRecognizeHelper);
        }
    }

    private void initViewModel() {
        // The loading dialog stays up until the init callback, and only a successful result with a
        // non-null payload starts status 1.
        DialogMaker.showLoadingDialog(this);
        viewModel = new FaceDetectViewModel();
        viewModel.init(new ResultCallback<GLResult<FaceDetectInitResult>>() {
            @Override
            public void onResult(GLResult<FaceDetectInitResult> result) {
                DialogMaker.dismissProgressDialog();
                if (result != null && result.isSuccess() && result.getSpecific() != null) {
                    changeStatus(1);
                } else if (result != null && result.getResult() != null
                        && result.getResult().getCode() == 804) {
                    showForbiddenDialog();
                } else {
                    // With a network available, the failure closes the screen with a toast.
                    // Without one, a dialog explains the error, and dismissing it by the button or
                    // in any other way finishes the activity.
                    if (NetworkUtil.isNetAvailable(FaceDetectActivity.this)) {
                        ToastUtil.showToast(FaceDetectActivity.this, R.string.init_fail);
                        finish();
                    } else {
                        final CommonDialog commonDialog = new CommonDialog(FaceDetectActivity.this);
                        commonDialog.setContent("网络错误，请重新尝试");
                        commonDialog.setLeftAction("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                commonDialog.dismiss();
                            }
                        });
                        commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        });
                        commonDialog.show();
                    }
                }
            }
        });
    }

    private void initViews() {
        ivBack = findViewById(R.id.iv_back);

        flCoverage = findViewById(R.id.fl_coverage);
        vMeasureScreenHeight = findViewById(R.id.v_measure_screenHeight);
        tvHint = findViewById(R.id.tv_hint_light);
        tvRecordTips = findViewById(R.id.tv_desc_light);
        viewBg = findViewById(R.id.view_bg);
        viewCoverageMask = findViewById(R.id.view_coverage_mask);
        camera = findViewById(R.id.camera);
        ipvPerson = findViewById(R.id.ipv_person);
        viewCoverageClear = findViewById(R.id.view_coverage_clear);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Runs once after the first layout. It records the cutout height and the measure view's
        // bottom as screen height, hides v_init_cover 500 ms later, then moves the back button
        // below the cutout.
        vMeasureScreenHeight.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mDisplayCoutHeight = DisplayCutoutUtils.getDisplayCutoutHeightWithOfficial(FaceDetectActivity.this, vMeasureScreenHeight);
                mMeasureScreenHeight = vMeasureScreenHeight.getY() + vMeasureScreenHeight.getHeight();
                vMeasureScreenHeight.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        View view = findViewById(R.id.v_init_cover);
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }, 500);
                // Removed before fitScreen so the layout change it causes does not run this
                // listener again.
                vMeasureScreenHeight.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                fitScreen(ivBack);
            }
        });
    }

    private void initWindow() {
        // Keeps the screen on and fixes window brightness at 0.7 of maximum for the capture.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = 0.7f;
        getWindow().setAttributes(layoutParams);
        // 小米刘海屏适配
        setCutoutForXiaomi();
    }

    private void parseIntent() {
        // id number
        idNumber = getIntent().getStringExtra(ID);
        // name
        name = getIntent().getStringExtra(NAME);
    }

    public void setHint(String hintStr) {
        tvHint.setText(hintStr);
    }

    public void startRestartTask() {
        // Any pending timeout is cancelled first, so each call restarts the countdown. The limit
        // comes from the face helper in seconds, or 30 when there is none yet; for example, 30
        // gives a 30000 ms delay.
        mainHandler.removeCallbacks(restartTask);
        int max = 30;
        if (mFaceRecognizeHelper != null) {
            max = mFaceRecognizeHelper.getFaceActionMaxTime();
        }
        mainHandler.postDelayed(restartTask, max * 1000);
    }

    private void processDetectResult(final int code) {
        Log.d("processDetectResult", code + "");
        // Called from faceDetect off the UI thread; the decision and the flag reset happen on the
        // UI thread so they follow status changes made there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // In status 1, code 0 means the face check passed and moves to the wait, while
                // other codes become hints. In status 3, any non-zero code restarts. Results for
                // other statuses are dropped.
                if (mStatus == 1) {
                    if (code == 0) {
                        changeStatus(2);
                    } else {
                        handleResult(code);
                    }
                } else if (mStatus == 3) {
                    if (code != 0) {
                        // 炫光检测中识别失败要重来
                        changeStatus(5);
                    }
                }
                // Cleared only here, after any status change, so the next processed frame sees the
                // new status.
                isDetectProcessing = false;
            }
        });
    }

    private void handleResult(int code) {
        // Hints change only in status 1, and codes without a case leave the current hint as it is.
        if (isFinishing() || tvHint == null) return;
        if (mStatus == 1) {
            switch (code) {
                case 1:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_1));
                    break;
                case 2:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_2));
                    break;
                case 3:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_3));
                    break;
                case 4:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_4));
                    break;
                case 5:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_5));
                    break;
                case 6:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_6));
                    break;
                case 10:
                case 15:
                    // Codes 10 and 15 share a hint whose variant depends on the helper's current
                    // face action: 0 selects tips_10, and any other value selects tips_10_mouse.
                    if (getFaceHelper().getCurrentFaceAction() == 0) {
                        setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_10));
                    } else {
                        setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_10_mouse));
                    }
                    break;

                case 30:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_30));
                    break;
                case 70:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_70));
                    break;
                case 60:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_60));
                    break;
                case 80:
                    setHint(getResources().getString(R.string.serviceshortvideo_face_detect_activity_tips_80));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Synchronized because both the frame callback and UI code reach it. The helper is built once
     * until releaseFaceDetect clears the field, and each build copies the face params, registers
     * with the recorder and installs the completion callback.
     */
    private FaceRecognizeHelper getFaceHelper() {
        synchronized (this) {
            if (mFaceRecognizeHelper == null) {
                mFaceRecognizeHelper = new FaceRecognizeHelper(this, this.mainHandler, this.asyncHandler);
                if (viewModel != null && viewModel.getFaceParam() != null) {
                    mFaceRecognizeHelper.setFaceParams(viewModel.getFaceParam());
                }
                if (mMediaRecord != null) {
                    mMediaRecord.addFrameProcessor(mFaceRecognizeHelper);
                }
                mFaceRecognizeHelper.setFaceResultCallback(new FaceRecognizeHelper.FaceResultCallback() {
                    @Override
                    public void done(boolean isSuccess, String facestring) {
                        DialogMaker.dismissProgressDialog();

                        // A failed result restarts the flow. Success cancels the timeout and
                        // passes the token, video path, face string and identity extras to
                        // LoopUploadActivity.
                        if (!isSuccess) {
                            ToastUtil.showToast(FaceDetectActivity.this, "人脸信息生成失败");
                            changeStatus(5);
                            return;
                        }
                        mainHandler.removeCallbacks(restartTask);

                        LoopUploadActivity.launchForResult(FaceDetectActivity.this, viewModel.getToken(),
                                mFinalVideoPath, facestring, mUsageType,
                                idType, idNumber, name, url, LOOP_UPLOAD_REQUEST_CODE);
                    }
                });
            }
            return mFaceRecognizeHelper;
        }
    }

    private void faceDetect(int textureId, final int width, final int height, int rotation, boolean silenceAction) {
        isDetectProcessing = true;

        // Camera info is read once per resume. An unknown camera id (-1) or a failed query leaves
        // it null, and the frame is then treated as coming from the front camera.
        if (cameraInfo == null) {
            if (camera.getCameraId() != -1) {
                try {
                    cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(camera.getCameraId(), cameraInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        boolean isFrontCamera = true;
        if (cameraInfo != null) {
            // Counts as front only for a front-facing camera whose orientation is not 90 degrees.
            isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && cameraInfo.orientation != 90;
        }
        Log.d("判断尺寸", "传输给sdk" + width + "," + height);
        getFaceHelper().setFaceInfo(height, width);
        int ret = getFaceHelper().faceDetect(
                textureId,
                width,
                height,
                rotation,
                isFrontCamera,
                getFaceRect(height, width),
                silenceAction,
                mStatus,
                getCurrentRGB());

        processDetectResult(ret);
    }

    /***
     * 确定视频录播框和人脸识别的区域 返回[left, top, right, bottom]，比例坐标
     *
     * @param previewHeight
     * @param previewWidth
     * @return left, top, right, bottom 的百分比
     */
    private float[] getFaceRect(int previewHeight, int previewWidth) {
        // Converts the coverage frame's pixel bounds into fractions of the screen size. Example:
        // left 60, top 200 and 600x600 on a 720x1440 screen give [0.083, 0.139, 0.917, 0.556].
        float[] faceRect = new float[4];
        float screenWidth = getScreenWidth();
        float screenHeight = getScreenHeight();
        faceRect[0] = flCoverage.getLeft() * 1.0f / screenWidth;
        faceRect[1] = flCoverage.getTop() * 1.0f / screenHeight;
        faceRect[2] = (flCoverage.getWidth() + flCoverage.getLeft()) * 1.0f / screenWidth;
        // The bottom is rebuilt from the top fraction times the screen height, which equals top
        // plus height.
        faceRect[3] = (flCoverage.getHeight() + faceRect[1] * screenHeight) * 1.0f / screenHeight;
        return faceRect;
    }

    private float getScreenWidth() {
        // Falls back to ScreenUtil.screenMin while mMeasureScreenWidth is zero; getScreenHeight
        // likewise uses screenMax until the layout listener has measured.
        return mMeasureScreenWidth == 0 ? ScreenUtil.screenMin : mMeasureScreenWidth;
    }

    private float getScreenHeight() {
        return mMeasureScreenHeight == 0 ? ScreenUtil.screenMax : mMeasureScreenHeight;
    }

    private String getVideoPath() {
        // Stored so onVideoTaken can delete the file and the face callback can send the path; it
        // always holds the latest path returned by FileUtil.
        mFinalVideoPath = FileUtil.getVideoPath();
        return mFinalVideoPath;
    }

    private void startLoop() {
        try {
            // Records into a new path with the colour-loop total as its duration. When that time
            // elapses, the finish listener stops the recorder and onVideoTaken then calls done.
            // Exceptions are only printed and leave mRecording false.
            mMediaRecord.startRecord(getVideoPath(), 100 * 1000, getRgbTotalTime(viewModel.getRgbItemList()),
                    new VideoRecorder.VideoDurationFinishListener() {
                        @Override
                        public void onFinish() {
                            DialogMaker.dismissProgressDialog();
                            stopRecord();
                        }
                    });
            mRecording = true;
            if (mFaceRecognizeHelper != null) {
                mFaceRecognizeHelper.setRecordStartTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startVideoPreview() {
        mMediaRecord.startVideoPreview(camera, true, null);
    }

    private RgbItem getCurrentRGB() {
        // Reads the live background, including mid-transition values from the colour animator; any
        // background that is not a ColorDrawable counts as white.
        Drawable drawable = viewBg.getBackground();
        int color = Color.WHITE;
        if (drawable instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) drawable;
            color = colorDrawable.getColor();
        }

        return new RgbItem(Color.red(color), Color.green(color), Color.blue(color));
    }

    private void releaseFaceDetect() {
        if (mMediaRecord != null && mFaceRecognizeHelper != null) {
            // Release runs on the GL thread and nulls the field there, so a later getFaceHelper
            // call builds a new helper.
            mMediaRecord.postOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mFaceRecognizeHelper.release();
                        mFaceRecognizeHelper = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void releaseFuEffect() {
        if (mMediaRecord != null && mVideoEffectHelper != null) {
            mMediaRecord.postOnGLThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mVideoEffectHelper.release();
                        mVideoEffectHelper = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    private void stopRecord() {
        try {
            // Exceptions are printed and swallowed so callers such as showRestart and onDestroy
            // carry on.
            mMediaRecord.stopRecord();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getRgbTotalTime(List<RgbItem> list) {
        // Sums time plus step_time over each non-null item, in milliseconds as used by the
        // animators and handler delays; a null list gives 0. Example: (1000, 300) and (800, 0)
        // give 2100.
        long time = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                RgbItem item = list.get(i);
                if (item != null) {
                    time += item.time + item.step_time;
                }
            }
        }
        return time;
    }

    /**
     * 开始炫光颜色循环
     */
    private void scheduleLightLoop() {
        // Starts the light phase with a transparent, visible mask, the progress ring at zero and a
        // fresh index of -1.
        viewCoverageMask.setColor(Color.TRANSPARENT);
        viewCoverageMask.setVisibility(View.VISIBLE);
        ipvPerson.setPercent(0);
        ipvPerson.setVisibility(View.VISIBLE);
        mCurRbgIndex = -1;
        mRgbItems = viewModel.getRgbItemList();
        scheduleNextColor();
    }

    /**
     * 调度下一个颜色，过渡动画时长取上一项的 step_time，颜色持续时长取当前项的 time
     */
    private void scheduleNextColor() {
        // The chain stops as soon as the status leaves 3, so a restart ends it without extra
        // bookkeeping.
        if (mStatus == 3) {
            mCurRbgIndex++;
            // Example with A(time 1000, step 300) and B(time 800, step 0): A shows at once and
            // holds for 1000 ms, A fades to B over 300 ms, B holds for 800 ms, and index 2 is out
            // of range, so status 4 follows.
            if (mCurRbgIndex >= 0 && mCurRbgIndex < mRgbItems.size()) {

                // 第一个颜色，不需要过度动画
                if (mCurRbgIndex == 0) {
                    RgbItem lastItem = mRgbItems.get(mCurRbgIndex);
                    startColorAnim(lastItem);
                } else {
                    final RgbItem lastItem = mRgbItems.get(mCurRbgIndex - 1);
                    final RgbItem item = mRgbItems.get(mCurRbgIndex);

                    // 需要过度动画
                    if (lastItem != null && lastItem.step_time > 0 && item != null) {
                        Log.d("人脸识别_动画", "分支1");
                        //做动画
                        mBgAnimator = ObjectAnimator.ofInt(viewBg, "backgroundColor",
                                lastItem.getColor(), item.getColor());
                        mBgAnimator.setEvaluator(new ArgbEvaluator());
                        mBgAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                Log.d("人脸识别_动画", "过度动画结束，开始持续动画,item=" + item.getColor() +
                                        "," + item.time);
                                Log.d("人脸识别_动画", "设置颜色" + getCurrentRGB().getColor());
                                // onNewColor fires when the transition ends and onNewColorEnd when
                                // the hold expires, bracketing the steady part of each colour.
                                if (mFaceRecognizeHelper != null) {
                                    mFaceRecognizeHelper.onNewColor();
                                }
                                // 定时设置
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("人脸识别_动画", "持续动画结束，开始过渡动画,item=" + item.getColor() +
                                                "," + item.step_time);
                                        if (mFaceRecognizeHelper != null) {
                                            mFaceRecognizeHelper.onNewColorEnd();
                                        }
                                        scheduleNextColor();
                                    }
                                }, item.time);

                            }

                        });
                        mBgAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The mask follows each animated colour; the text and back icon
                                // switch to the light scheme only when the background is exactly
                                // white.
                                viewCoverageMask.setColorWithTransparency((Integer) animation.getAnimatedValue());
                                Drawable drawable = viewBg.getBackground();
                                if (drawable instanceof ColorDrawable) {
                                    ColorDrawable colorDrawable = (ColorDrawable) drawable;
                                    if (colorDrawable.getColor() == Color.WHITE) {
                                        setLightMode(true);
                                    } else {
                                        setLightMode(false);
                                    }
                                }
                            }
                        });
                        mBgAnimator.setDuration(lastItem.step_time);
                        Log.d("人脸识别_动画", "过度动画开始，" + ",item=" + lastItem.getColor() +
                                "," + lastItem.step_time);
                        mBgAnimator.start();
                    } else if (item != null) {
                        Log.d("人脸识别_动画", "分支2");
                        startColorAnim(mRgbItems.get(mCurRbgIndex));
                    } else {
                        Log.d("人脸识别_动画", "分支3");
                        scheduleNextColor();
                    }
                }
            } else {
                // Past the last item, the light scheme is restored and status 4 begins completion.
                setLightMode(true);
                changeStatus(4);
            }
        }
    }

    /**
     * 开始炫光过程中的动画
     *
     * @param item
     */
    private void startColorAnim(RgbItem item) {
        if (item != null) {
            Log.d("人脸识别_动画", "无过渡动画，开始持续动画，,item=" + item.getColor() +
                    "," + item.time);
            // Sets the colour with no transition, notifies the helper and holds for item.time
            // before the next step; a null item moves straight on.
            final int color = item.getColor();
            Log.d("人脸识别_动画", "设置颜色" + color);
            viewBg.setBackgroundColor(color);
            if (mFaceRecognizeHelper != null) {
                mFaceRecognizeHelper.onNewColor();
            }
            viewCoverageMask.setColorWithTransparency(color);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFaceRecognizeHelper != null) {
                        mFaceRecognizeHelper.onNewColorEnd();
                    }
                    scheduleNextColor();
                }
            }, item.time);
        } else {
            scheduleNextColor();
        }
    }

    private void startProgressAnim(long totalTime) {
        // Runs ipvPerson from 0 to 1 over totalTime ms; showRestart and onDestroy cancel it.
        mProgressAnimator = ValueAnimator.ofFloat(0f, 1.0f);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentValue = (Float) animation.getAnimatedValue();
                ipvPerson.setPercent(currentValue);
            }
        });
        mProgressAnimator.setDuration(totalTime);
        mProgressAnimator.start();
    }

    /**
     * 设置明暗模式
     *
     * @param isLight
     */
    private void setLightMode(boolean isLight) {
        // Light mode uses the dark text colour and dark back icon meant for a light background;
        // otherwise text and icon are white.
        if (isLight) {
            int color = getResources().getColor(R.color.short_video_face_detect_text_color);
            tvHint.setTextColor(color);
            tvRecordTips.setTextColor(color);
            ivBack.setBackgroundResource(R.drawable.ic_back_deep);
        } else {
            tvHint.setTextColor(Color.WHITE);
            tvRecordTips.setTextColor(Color.WHITE);
            ivBack.setBackgroundResource(R.drawable.ic_back_white);
        }
    }

    private void fitScreen(View view) {
        // Only RelativeLayout children are moved, and only once a cutout has been measured. The
        // top margin becomes the cutout plus 5 dp, for example 80 px plus 15 px at density 3 gives
        // 95 px.
        if (mDisplayCoutHeight == 0) return;
        if (view.getLayoutParams() == null) return;
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = mDisplayCoutHeight + ScreenUtil.dip2px(5.0f);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置刘海屏
     */
    private void setCutoutForXiaomi() {
        try {
            // Calls Window.addExtraFlags through reflection on devices whose manufacturer matches
            // the checked brand; a missing method only logs.
            String brand = Build.MANUFACTURER;
            // 判断是否小米手机
            boolean isXiaomi = (!TextUtils.isEmpty(brand) && brand.equalsIgnoreCase("Xiaomi"));
            if (isXiaomi) {
                Method method = Window.class.getMethod("addExtraFlags", new Class[]{Integer.TYPE});
                method.invoke(getWindow(), new Object[]{1792});
            }
        } catch (Exception e) {
            DLog.d(TAG, "addExtraFlags not found.");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog, colour animator, all main-thread callbacks, progress animator and refresh
        // helper go first, then the recorder.
        DialogMaker.dismissProgressDialog();
        if (mBgAnimator != null && mBgAnimator.isRunning()) {
            mBgAnimator.cancel();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (mProgressAnimator != null && mProgressAnimator.isRunning()) {
            mProgressAnimator.cancel();
        }
        refreshHelper.clear();
        if (mMediaRecord != null) {
            try {
                // The preview is stopped here only if onPause did not already stop it; destroying
                // the preview and uninitialising the recorder run on the GL thread.
                if (mRecording) {
                    stopRecord();
                }
                if (!onPausePreview) {
                    mMediaRecord.stopVideoPreview();
                }
                mMediaRecord.postOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mMediaRecord.destroyVideoPreview();
                            mMediaRecord.unInit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the preview and releases both helpers on the GL thread; the
        // flag makes onResume restart the flow.
        if (mMediaRecord != null) {
            try {
                mMediaRecord.stopVideoPreview();
                releaseFuEffect();
                releaseFaceDetect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            onPausePreview = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMediaRecord != null) {
            // A return after a pause resets through status 5 because onPause released the helpers.
            mMediaRecord.resume();
        }
        if (mMediaRecord != null && onPausePreview) {
            onPausePreview = false;
            changeStatus(5);
        }
        // gotoSetting is set by the permission dialog's OK action; on return the permissions are
        // checked again, and init runs if they are now granted.
        if (gotoSetting) {
            gotoSetting = false;
            if (CameraAudioPermissionUtils.checkPermissions(this, permissionDialogClickOk)) {
                init();
            }
        }
        // Cleared so faceDetect reads the camera info again for the reopened camera.
        cameraInfo = null;
    }

    private boolean gotoSetting = false;

    @Override
    public String getPageKey() {
        return "138";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared OK action only records that the user went to settings; onResume acts on it.
        if (permissionDialogClickOk == null) {
            permissionDialogClickOk = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoSetting = true;
                }
            };
        }
        // Permission flow: camera notice, then microphone notice, then the permission check in
        // initActivity.
        checkCamera();
    }

    public void checkCamera() {
        // The notice shows only while the permission is missing and the notice has never been
        // shown. The flag is saved as it shows, so later launches go straight to checkAudio, and
        // the notice closes only through its button.
        boolean hasPermission = CameraAudioPermissionUtils.checkPermission(this, android.Manifest.permission.CAMERA);
        boolean hasRequest = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(SP_HAS_CHECK_CAMERA, false);
        if (!hasPermission && !hasRequest) {
            final CommonDialog mCameraDialog = new CommonDialog(this);
            mCameraDialog.setTitle("权限使用说明");
            mCameraDialog.setContent("相机：保障您正常拍摄及上传图片、视频、身份认证等");
            mCameraDialog.setLeftAction("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCameraDialog.dismiss();
                    checkAudio();
                }
            });
            mCameraDialog.setCancelable(false);
            mCameraDialog.setCanceledOnTouchOutside(false);
            mCameraDialog.show();
            getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(SP_HAS_CHECK_CAMERA, true).apply();
        } else {
            checkAudio();
        }
    }

    public void checkAudio() {
        // Same once-only notice logic as checkCamera with its own preference key, ending in
        // initActivity.
        boolean hasPermission = CameraAudioPermissionUtils.checkPermission(this, android.Manifest.permission.RECORD_AUDIO);
        boolean hasRequest = getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(SP_HAS_CHECK_AUDIO, false);
        if (!hasPermission && !hasRequest) {
            final CommonDialog mAudioDialog = new CommonDialog(this);
            mAudioDialog.setTitle("权限使用说明");
            mAudioDialog.setContent("麦克风：支持您通过语音功能，与我们产品进行信息交互等");
            mAudioDialog.setLeftAction("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAudioDialog.dismiss();
                    initActivity();
                }
            });
            mAudioDialog.setCancelable(false);
            mAudioDialog.setCanceledOnTouchOutside(false);
            mAudioDialog.show();
            getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(SP_HAS_CHECK_AUDIO, true).apply();
        } else {
            initActivity();
        }
    }

    public void initActivity() {
        // Initialises at once when both permissions are held; otherwise init waits for
        // onRequestPermissionsResult or the return from settings.
        if (CameraAudioPermissionUtils.checkPermissions(this, permissionDialogClickOk)) {
            init();
        }
    }

    /**
     * True after init completes; it guards against a second init from the permission result.
     */
    private boolean mInited;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isDestroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();
        // Handles the result only before init and while the activity is alive, giving the utility
        // init as the action to run.
        if (!mInited && !isFinishing() && !isDestroyed) {
            CameraAudioPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
                    new Runnable() {
                        @Override
                        public void run() {
                            init();
                        }
                    }, true, permissionDialogClickOk);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both LoopUploadActivity and the retry screen return here. Result 10 starts detection
        // again; anything else is passed to the caller and the screen closes.
        if (requestCode == LOOP_UPLOAD_REQUEST_CODE) {
            if (resultCode == 10) {
                changeStatus(1);
            } else {
                setResult(resultCode, data);
                finish();
            }
        }
    }
}

/*
 * Runs a guardian check screen: the user enters a name, a phone number and an SMS code, asks for a
 * code through the certification view model, then has the code verified and, on success, moves on
 * to face detection. The three text watchers all call updateNextState, so the next button is
 * enabled only while all three inputs pass. Requesting a code disables the code button and starts
 * the inner Timestamp countdown. The countdown's polling loop calls updateSmsCode on the main
 * thread until it re-enables the button. The id and name passed in by the starting intent are sent
 * with the SMS requests and forwarded to the face detection screen.
 */
package com.netease.gl.glidentify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.viewmodel.CertificationViewModel;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.statusbar.QMUIStatusBarHelper;
import com.netease.gl.glidentify.statusbar.StatusbarHelper;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;
import com.netease.gl.glidentify.utils.KeyBoardUtils;
import com.netease.gl.glidentify.view.GlIdentifyStatusBarView;

public class ParentSmsVerifyActivity extends LogActivity {
    private GlIdentifyStatusBarView mStatusBarView;
    private EditText etName;
    private EditText etPhone;

    private EditText etCode;
    private ImageView ivNameClear;
    private ImageView ivPhoneClear;
    private ImageView ivSmsCodeClear;
    private TextView tvCode;
    private TextView tvNext;
    private LinearLayout llError;

    private TextView tvError;

    /**
     * One view model per activity instance; both SMS requests go through it and report back via
     * ResultCallback.
     */
    private CertificationViewModel certificationViewModel = new CertificationViewModel();
    /**
     * Countdown shared by getSmsCode, which starts it, and updateSmsCode, which reads it;
     * onDestroy stops it.
     */
    private Timestamp timestamp = new Timestamp();

    /**
     * Both come from the starting intent's "name" and "id" extras in onCreate and are passed on
     * unchanged to FaceDetectActivity.
     */
    private String name;
    private String certId;

    static {
        System.loadLibrary("androidmainruns");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code; the only request started here uses
        // code 1.
        response(resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        certId = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        setContentView(R.layout.activity_gl_identify_parent_sms_verify);
        mStatusBarView = findViewById(R.id.status_bar_view);
        // The status bar view gets its tint only when the helper reports the default status bar
        // type.
        if (QMUIStatusBarHelper.isStatusBarTypeDefault()) {
            mStatusBarView.setStatusBarColor(getResources().getColor(R.color.gl_identify_translucence_black));
        }

        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_sms_code);

        llError = findViewById(R.id.ll_error);

        tvCode = findViewById(R.id.tv_code);
        tvNext = findViewById(R.id.tv_next);
        tvError = findViewById(R.id.tv_error);
        ivNameClear = findViewById(R.id.iv_name_clear);
        ivPhoneClear = findViewById(R.id.iv_phone_clear);
        ivSmsCodeClear = findViewById(R.id.iv_sms_code_clear);


        //Touch空白处收起键盘
        findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideSoftInput(v);
            }
        });
        // The clear icon shows only while its field is focused and non-empty; losing focus always
        // hides it.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etName.getText() != null && !TextUtils.isEmpty(etName.getText().toString())) {
                        ivNameClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }
            }
        });
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (etCode.getText() != null && !TextUtils.isEmpty(etCode.getText().toString())) {
                        ivSmsCodeClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivSmsCodeClear.setVisibility(View.GONE);
                }
            }
        });
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus hides the phone error row so it does not linger while the user
                // corrects the number.
                if (hasFocus) {
                    llError.setVisibility(View.GONE);

                    if (etPhone.getText() != null && !TextUtils.isEmpty(etPhone.getText().toString())) {
                        ivPhoneClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivPhoneClear.setVisibility(View.GONE);
                    // Validation runs only on focus loss; checkPhoneNumber also sets the error
                    // text, so the row shows a message when made visible.
                    if (!checkPhoneNumber()) {
                        llError.setVisibility(View.VISIBLE);
                    } else {
                        llError.setVisibility(View.GONE);
                    }
                }
            }
        });
        ivPhoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });

        ivNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });
        ivSmsCodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCode.setText("");
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs before the clear-icon update so the next button follows every edit,
                // including the clearing done by the clear icons.
                updateNextState();
                if (etPhone.getText() != null && !TextUtils.isEmpty(etPhone.getText().toString())) {
                    ivPhoneClear.setVisibility(View.VISIBLE);
                } else {
                    ivPhoneClear.setVisibility(View.GONE);
                }
            }
        });

        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextState();
                if (etCode.getText() != null && !TextUtils.isEmpty(etCode.getText().toString())) {
                    ivSmsCodeClear.setVisibility(View.VISIBLE);
                } else {
                    ivSmsCodeClear.setVisibility(View.GONE);
                }
            }
        });

        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextState();
                if (etName.getText() != null && !TextUtils.isEmpty(etName.getText().toString())) {
                    ivNameClear.setVisibility(View.VISIBLE);
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }
            }
        });

        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the phone and name fields, getText() is the only condition tested here; an
                // empty name passes this branch and the request is still sent.
                if (etPhone.getText() == null) {
                    ToastUtil.showToast(ParentSmsVerifyActivity.this, "请输入正确的手机号码");
                } else if (etName.getText() == null) {
                    ToastUtil.showToast(ParentSmsVerifyActivity.this, "请输入姓名");
                } else {
                    String phoneString = etPhone.getText().toString();
                    // Example: "13812345678" has 11 characters and matches the pattern, so a code
                    // is requested; "1381234567" fails the length test and only the toast appears.
                    boolean valid = (phoneString != null && phoneString.length() >= 11 && isPhoneNumberValid(phoneString));
                    if (!valid) {
                        ToastUtil.showToast(ParentSmsVerifyActivity.this, "请输入正确的手机号码");
                    } else {
                        getSmsCode();
                    }
                }

            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness of the code is checked here; updateNextState already keeps the
                // button disabled until phone, code and name are all acceptable.
                if (etCode.getText() != null && !TextUtils.isEmpty(etCode.getText().toString())) {
                    verifySmsCode();
                } else {
                    ToastUtil.showToast(ParentSmsVerifyActivity.this, "请输入验证码");
                }
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending poll so Timestamp.run no longer fires and touches views after the
        // activity is gone.
        timestamp.destory();
        timestamp = null;
    }

    @Override
    public void setSystemBarColor() {
        // The light-mode call's return value picks the bar colour: the dark primary colour when it
        // reports success, transparent when it does not.
        if (QMUIStatusBarHelper.setStatusBarLightMode(this)) {
            StatusbarHelper.colorStatusBar(this, getResources().getColor(R.color.gl_identify_colorPrimaryDark));
        } else {
            StatusbarHelper.colorStatusBar(this, getResources().getColor(R.color.gl_identify_transparent));
        }
    }

    /**
     * matches() needs the whole string to fit: a 1, then a digit from 2 to 9, then nine digits, 11
     * in all. Example: "12000000000" passes; "10000000000" fails at the second digit; empty or
     * null fails before the regex runs.
     */
    public static boolean isPhoneNumberValid(String phone) {
        return !TextUtils.isEmpty(phone) && phone.matches("1[23456789][0-9]{9}");
    }

    /**
     * Besides returning the result, sets the error text on failure, but leaves the error row's
     * visibility to the caller.
     */
    public boolean checkPhoneNumber() {
        boolean valid = etPhone.getText() != null &&
                etPhone.getText().toString() != null &&
                etPhone.getText().toString().length() >= 11 &&
                isPhoneNumberValid(etPhone.getText().toString());
        if (!valid) {
            tvError.setText("请输入正确的手机号码");
        }
        return valid;
    }

    public void getSmsCode() {
        // The button is re-enabled only by updateSmsCode once the countdown ends, whether or not
        // the request succeeded.
        tvCode.setEnabled(false);
        certificationViewModel.sendSMS(GLIdentifyProfile.getBusinessType(), etName.getText().toString(), certId, etPhone.getText().toString(), new ResultCallback<GLResult>() {
            @Override
            public void onResult(GLResult response) {
                if (response != null && response.isSuccess()) {
                    ToastUtil.showToast(ParentSmsVerifyActivity.this, "验证码已发送");
                    IDSDKLogUtils.logIdentifyGuardianGetCode("1", "0", "0");
                } else {
                    if (response != null) {
                        // A null response logs nothing; a response without a result logs "400" for
                        // both code and message.
                        IDSDKLogUtils.logIdentifyGuardianGetCode("0", response.getResult() == null ? "400" : response.getResult().getCode() + "",
                                response.getResult() != null ? response.getResult().getMessage() : "400");
                    }
                    if (response != null && response.getResult() != null && !TextUtils.isEmpty(response.getResult().getMessage())) {
                        // Code 804 opens the forbidden dialog instead of a toast, but only when
                        // the result also carries a non-empty message; otherwise the generic busy
                        // toast is shown.
                        if (response.getResult().getCode() == 804) {
                            showForbiddenDialog();
                        } else {
                            ToastUtil.showToast(ParentSmsVerifyActivity.this, response.getResult().getMessage());
                        }
                    } else {
                        ToastUtil.showToast(ParentSmsVerifyActivity.this, R.string.server_busy);
                    }
                }
            }
        });

        // The countdown starts as soon as the request is issued, without waiting for the callback.
        // The 60500 ms span lets the first displayed value be 60: 250 ms after mark, 60250 ms
        // remain and 60250 / 1000 gives 60.
        timestamp.mark();
        timestamp.start(60500L);
    }

    public void verifySmsCode() {
        // The loading dialog is dismissed first thing in the callback, so it closes on success and
        // on every failure branch.
        DialogMaker.showLoadingDialog(ParentSmsVerifyActivity.this);
        certificationViewModel.verifySMS(GLIdentifyProfile.getBusinessType(), etCode.getText().toString(), certId, etPhone.getText().toString(), new ResultCallback<GLResult>() {
            @Override
            public void onResult(GLResult response) {
                DialogMaker.dismissProgressDialog();
                if (response != null && response.isSuccess()) {
                    Intent intent = new Intent(ParentSmsVerifyActivity.this, FaceDetectActivity.class);
                    intent.putExtra("id", certId);
                    intent.putExtra("name", name);
                    // Request code 1; the result comes back through onActivityResult and is handed
                    // to response.
                    startActivityForResult(intent, 1);
                    IDSDKLogUtils.logIdentifyGuardianIdentified("1", "0", "0");
                } else {
                    if (response != null) {
                        IDSDKLogUtils.logIdentifyGuardianIdentified("0", response.getResult() == null ? "400" : response.getResult().getCode() + "",
                                response.getResult() != null ? response.getResult().getMessage() : "400");
                    }
                    String msg = "系统错误，请重新尝试";
                    if (response != null && response.getResult() != null && !TextUtils.isEmpty(response.getResult().getMessage())) {
                        // Returns early so the dialog replaces the toast; without a message, even
                        // code 804 ends up as the default error toast.
                        if (response.getResult().getCode() == 804) {
                            showForbiddenDialog();
                            return;
                        }
                        msg = response.getResult().getMessage();
                    }
                    ToastUtil.showToast(ParentSmsVerifyActivity.this, msg);
                }
            }
        });
    }

    public void updateSmsCode() {
        // The seconds left are written first; once the countdown has ended, the resend label
        // overwrites them in the same call.
        tvCode.setText(timestamp.getLeftInt() + "");
        if (!timestamp.isTiming()) {
            tvCode.setText("重新发送");
            tvCode.setEnabled(true);
        }
    }

    public void updateNextState() {
        // Checks run in the order phone, code, name. The button is enabled only when the phone
        // matches isPhoneNumberValid and both code and name are non-empty.
        if (etPhone.getText() == null || !isPhoneNumberValid(etPhone.getText().toString())) {
            tvNext.setEnabled(false);
        } else {
            if (etCode.getText() == null || TextUtils.isEmpty(etCode.getText().toString())) {
                tvNext.setEnabled(false);
            } else {
                if (etName.getText() == null || TextUtils.isEmpty(etName.getText().toString())) {
                    tvNext.setEnabled(false);
                } else {
                    tvNext.setEnabled(true);
                }
            }
        }
    }

    /**
     * Countdown polled every 250 ms on a main-looper Handler. mark records the start time, start
     * sets the span and schedules the first poll, and each run either schedules another poll or
     * resets, then refreshes the code button.
     */
    private class Timestamp implements Runnable {
        private long ts;
        private long duration;
        private Handler handler;
        private boolean isTiming;

        void destory() {
            if (null != handler) {
                handler.removeCallbacks(this);
            }
            handler = null;
        }

        long getLeft() {
            // Milliseconds remaining. After reset sets ts to 0 this turns hugely negative, which
            // is why updateSmsCode checks isTiming after reading it.
            return ts + duration - System.currentTimeMillis();
        }

        int getLeftInt() {
            // Integer division truncates toward zero: 1999 ms left shows 1, and 250 ms shows 0.
            return (int) (getLeft() / 1000);
        }

        boolean isTiming() {
            return isTiming;
        }

        void mark() {
            ts = System.currentTimeMillis();
            isTiming = true;
        }

        void reset() {
            ts = 0;
            isTiming = false;
        }

        public void run() {
            // With no span set, run does nothing and schedules nothing.
            if (0 != duration) {
                // Example with a 60500 ms span: at 60250 ms elapsed the poll continues and shows
                // 0; the first poll past 60500 ms calls reset, so updateSmsCode re-enables the
                // button.
                if (System.currentTimeMillis() - ts <= duration) {
                    tick();
                } else {
                    reset();
                }
                updateSmsCode();
            }
        }

        void start(long duration) {
            this.duration = duration;
            tick();
        }

        void tick() {
            if (null == handler) {
                handler = new Handler(Looper.getMainLooper());
            }
            // Clears any poll still queued so that repeated start calls keep only one pending
            // callback.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 250);
        }
    }

    @Override
    public String getPageKey() {
        // The key is a fixed value returned for this screen.
        return "137";
    }
}

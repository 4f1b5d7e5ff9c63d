/*
 * Collects or confirms a name and an ID number, checks them, and sends the user to the next
 * verification step. onCreate reads optional extras. When the name, the ID and an adult flag are
 * all present, the fixed view shows them read-only; otherwise editable fields are shown and
 * revalidated on every edit. The next button either forwards the preset adult flag or, for typed
 * data, validates locally and calls CertificationViewModel.verifyID. The server's answer starts
 * face detection, parent SMS verification or a retry screen. Child screens report back through
 * onActivityResult, which closes this screen with their result when IdentifyResult counts it as a
 * verify-end type.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.netease.gl.glidentify.bean.IDVerifyResult;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.constant.IdentifyResult;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.HttpUtils;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.statusbar.QMUIStatusBarHelper;
import com.netease.gl.glidentify.statusbar.StatusbarHelper;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;
import com.netease.gl.glidentify.utils.KeyBoardUtils;
import com.netease.gl.glidentify.utils.NetworkUtil;
import com.netease.gl.glidentify.utils.TimeUtils;
import com.netease.gl.glidentify.view.GlIdentifyStatusBarView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FillUserProfileActivity extends LogActivity {
    static {
        // Runs once when the class is initialized; if the native library cannot be loaded,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("androidmainruns");
    }
    /**
     * Matches only 18-character IDs. The pattern is a nonzero digit and five more digits, a year
     * starting 18, 19, 2x or 3x, a month 01 to 12, a day, three digits, and a final digit or X. As
     * a result checkUserId rejects 15-character IDs.
     */
    private static final String USER_ID_PATTERN = "^[1-9]\\d{5}(18|19|([23]\\d))\\d{2}((0[1-9])|(10|11|12))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";

    public static final String EXTRA_NAME = "extraName";
    public static final String EXTRA_ID = "extraId";
    public static final String EXTRA_IS_ADULT = "isAdult";
    public static final String EXTRA_APPEAL_LINK = "extraAppealLink";
    public static final String EXTRA_APPEAL_MSG = "extraAppealMsg";
    public static final String EXTRA_ACTION_TEXT = "extraActionText";
    public static final String EXTRA_ACTION_ENABLE = "extraActionEnable";

    /**
     * Validation states returned by checkUserId and checkUserName and compared by the next button
     * and updateNextState.
     */
    private static final int USER_ID_EMPTY = 1;
    private static final int USER_NAME_EMPTY = 2;
    private static final int USER_ID_ERROR = 3;
    private static final int USER_PROFILE_CORRECT = 4;
    private static final int USER_ID_NOT_ADULT = 5;

    /**
     * Values for the EXTRA_IS_ADULT extra; a missing extra or any other value leaves mAdult null,
     * which selects the editable form.
     */
    public static final int EXTRA_ADULT_YES = 1;
    public static final int EXTRA_ADULT_NO = 0;
    public static final int EXTRA_ADULT_UNKNOWN = -1;

    /**
     * REQUEST_CODE_1 is used for the next verification step and for retries after a mismatch,
     * REQUEST_CODE_2 for the appeal screen; onActivityResult handles both the same way.
     */
    public static final int REQUEST_CODE_1 = 1;
    public static final int REQUEST_CODE_2 = 2;

    private EditText etId;
    private EditText etName;
    private ImageView ivNameClear;
    private ImageView ivIdClear;
    private TextView tvName;
    private TextView tvId;
    private TextView tvIdNotMatch;
    private TextView tvError;
    private TextView tvNext;
    private LinearLayout llError;

    private GlIdentifyStatusBarView mStatusBarView;
    private TextView tvTitle;
    private String mName;
    private String mId;
    /**
     * Null when no usable adult flag was supplied; isHadRealNameInfo treats null as missing
     * real-name data.
     */
    private Boolean mAdult;
    private String mAppealLink;
    private String mAppealMsg;
    private String mActionText;
    private boolean isActionEnable;
    private CertificationViewModel mCertificationViewModel;
    /**
     * Compiled on the first checkUserId call and reused for every later check.
     */
    private Pattern pattern;

    /**
     * Starts with no extras, so isHadRealNameInfo is false and the editable form is shown.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, FillUserProfileActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The fixed view appears only when name and id are non-empty and isAdult is EXTRA_ADULT_YES or
     * EXTRA_ADULT_NO.
     */
    public static void startForResult(Activity activity, String name, String id, int isAdult,
                                      String appealLink, String appealMsg, String actionText,
                                      boolean isActionEnable, int requestCode) {
        Intent intent = new Intent(activity, FillUserProfileActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_IS_ADULT, isAdult);
        intent.putExtra(EXTRA_APPEAL_LINK, appealLink);
        intent.putExtra(EXTRA_APPEAL_MSG, appealMsg);
        intent.putExtra(EXTRA_ACTION_TEXT, actionText);
        intent.putExtra(EXTRA_ACTION_ENABLE, isActionEnable);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * A null or empty extra falls back to a built-in message; the two getters below do the same,
     * with an empty link and a default button text.
     */
    private String getAppealMsg() {
        return TextUtils.isEmpty(mAppealMsg) ?
                "若当前实名信息并非您本人的身份信息，您可点击底部按钮前往客服提交验证" :
                mAppealMsg;
    }

    private String getAppealLink() {
        return TextUtils.isEmpty(mAppealLink) ?
                "" :
                mAppealLink;
    }

    private String getActionText() {
        return TextUtils.isEmpty(mActionText) ?
                "前往客服提交资料" :
                mActionText;
    }

    /**
     * Returns an empty string rather than null when the field is empty; an exception while reading
     * is printed and also yields an empty string.
     */
    private String getNameText() {
        String name = "";
        try {
            if (etName.getText() != null && !TextUtils.isEmpty(this.etName.getText().toString())) {
                name = this.etName.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }

    private String getIDText() {
        String id = "";
        try {
            if (etId.getText() != null && !TextUtils.isEmpty(this.etId.getText().toString())) {
                id = this.etId.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Replaces the base coloring: if light status-bar mode could be applied, the bar gets the dark
     * primary color; otherwise it gets the transparent color.
     */
    @Override
    public void setSystemBarColor() {
        if (QMUIStatusBarHelper.setStatusBarLightMode(this)) {
            StatusbarHelper.colorStatusBar(this, getResources().getColor(R.color.gl_identify_colorPrimaryDark));
        } else {
            StatusbarHelper.colorStatusBar(this, getResources().getColor(R.color.gl_identify_transparent));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_fill_user_profile);

        // Extras must be read before the views are set up, because isHadRealNameInfo depends on
        // mName, mId and mAdult.
        Intent intent = getIntent();
        if (intent != null) {
            mName = intent.getStringExtra(EXTRA_NAME);
            mId = intent.getStringExtra(EXTRA_ID);
            // The EXTRA_ADULT_UNKNOWN default keeps mAdult null when the extra is absent.
            int adult = intent.getIntExtra(EXTRA_IS_ADULT, EXTRA_ADULT_UNKNOWN);
            if (adult == EXTRA_ADULT_YES) {
                mAdult = true;
            } else if (adult == EXTRA_ADULT_NO) {
                mAdult = false;
            }
            mAppealLink = intent.getStringExtra(EXTRA_APPEAL_LINK);
            mAppealMsg = intent.getStringExtra(EXTRA_APPEAL_MSG);
            mActionText = intent.getStringExtra(EXTRA_ACTION_TEXT);
            isActionEnable = intent.getBooleanExtra(EXTRA_ACTION_ENABLE, false);
        }

        // Must run first: it binds every view field that initFixedView and initEditableView then
        // use.
        initCommonView();

        if (isHadRealNameInfo()) {
            initFixedView();
        } else {
            initEditableView();
        }
        // Sends a request with an empty body, apart from the form. When the response transforms
        // into a non-null GLResult, its string payload is stored as the scene in
        // GLIdentifyProfile; a null result leaves the stored scene unchanged.
        HttpUtils.postHttpsStrict(HttpConstant.getUrlSceneActionCheck(), "", new HttpUtils.HttpCallback() {
            @Override
            public void onResult(String result) {
                GLResult<String> glResult = HttpUtils.transform(result, new HttpUtils.Processor<String>() {
                    @Override
                    public String handle(String result) {
                        return result;
                    }
                });
                if (glResult != null) {
                    GLIdentifyProfile.setSCENE(glResult.getSpecific());
                }
            }
        });
    }

    /**
     * Binds the views both modes share. The next button's handler checks isHadRealNameInfo again
     * at each click.
     */
    private void initCommonView() {
        mStatusBarView = (GlIdentifyStatusBarView) findViewById(R.id.status_bar_view);
        if (QMUIStatusBarHelper.isStatusBarTypeDefault()) {
            mStatusBarView.setStatusBarColor(getResources().getColor(R.color.gl_identify_translucence_black));
        }
        this.tvTitle = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so the back icon reports the same
                // result code as the system back key.
                onBackPressed();
            }
        });

        this.etId = (EditText) findViewById(R.id.et_id);
        this.etName = (EditText) findViewById(R.id.et_name);
        this.ivNameClear = (ImageView) findViewById(R.id.iv_name_clear);
        this.ivIdClear = (ImageView) findViewById(R.id.iv_id_clear);
        this.tvError = (TextView) findViewById(R.id.tv_error);
        this.llError = (LinearLayout) findViewById(R.id.ll_error);

        this.tvName = (TextView) findViewById(R.id.tv_name);
        this.tvId = (TextView) findViewById(R.id.tv_id);
        this.tvIdNotMatch = (TextView) findViewById(R.id.tv_id_not_match);

        tvNext = (TextView) findViewById(R.id.tv_next);
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHadRealNameInfo()) {
                    // mAdult is non-null here because isHadRealNameInfo checked it, so unboxing it
                    // to boolean cannot throw.
                    onVerifyIdMatch(mAdult);
                } else {
                    // The name is checked before the ID, so at most one toast shows. Only a valid
                    // pair hides the keyboard and reaches the server.
                    int nameState = checkUserName();
                    if (nameState != USER_PROFILE_CORRECT) {
                        ToastUtil.showToast(FillUserProfileActivity.this, "请填写真实姓名");
                    } else {
                        int result = checkUserId();
                        if (result == USER_ID_EMPTY) {
                            ToastUtil.showToast(FillUserProfileActivity.this, "请填写证件号码");
                        } else if (result == USER_ID_ERROR) {
                            ToastUtil.showToast(FillUserProfileActivity.this, "请输入正确的证件号码");
                        } else {
                            KeyBoardUtils.hideSoftInput(FillUserProfileActivity.this);
                            verifyId();
                        }
                    }
                }
            }
        });
    }

    /**
     * Editable mode hides the read-only labels and wires the clear icons, focus handling and live
     * validation.
     */
    private void initEditableView() {
        this.tvTitle.setText("请输入身份证信息");
        this.tvName.setVisibility(View.GONE);
        this.tvId.setVisibility(View.GONE);
        this.tvIdNotMatch.setVisibility(View.GONE);
        etId.setVisibility(View.VISIBLE);
        etName.setVisibility(View.VISIBLE);

        // The clear icon appears on focus only if the field already has text, and it hides
        // whenever focus leaves.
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

        etId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The error row is hidden while typing in the ID field and reconsidered when
                    // focus leaves.
                    llError.setVisibility(View.GONE);
                    if (etId.getText() != null && !TextUtils.isEmpty(etId.getText().toString())) {
                        ivIdClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivIdClear.setVisibility(View.GONE);
                    // Only a malformed ID shows the error row on leaving; an empty field gives
                    // USER_ID_EMPTY and keeps the row hidden.
                    if (checkUserId() == USER_ID_ERROR) {
                        llError.setVisibility(View.VISIBLE);
                    } else {
                        llError.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Tapping the content area outside the fields dismisses the keyboard.
        findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideSoftInput(v);
            }
        });

        ivIdClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etId.setText("");
            }
        });

        ivNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etName.setText("");
            }
        });

        etId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every ID edit reruns updateNextState, so the next button follows both fields;
                // the clear icon shows only while text is present.
                updateNextState();

                if (etId.getText() != null && !TextUtils.isEmpty(etId.getText().toString())) {
                    ivIdClear.setVisibility(View.VISIBLE);
                } else {
                    ivIdClear.setVisibility(View.GONE);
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
                // Name edits also rerun updateNextState, because enabling next needs both a valid
                // ID and a non-empty name.
                updateNextState();

                if (etName.getText() != null && !TextUtils.isEmpty(etName.getText().toString())) {
                    ivNameClear.setVisibility(View.VISIBLE);
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Fixed mode shows the supplied name and ID as text and enables next at once, since no local
     * validation applies.
     */
    private void initFixedView() {
        this.tvTitle.setText("请确认身份证信息");
        this.tvName.setText(mName);
        this.tvId.setText(mId);
        this.tvName.setVisibility(View.VISIBLE);
        this.tvId.setVisibility(View.VISIBLE);
        this.tvIdNotMatch.setVisibility(View.VISIBLE);
        etId.setVisibility(View.GONE);
        etName.setVisibility(View.GONE);
        ivIdClear.setVisibility(View.GONE);
        ivNameClear.setVisibility(View.GONE);
        tvNext.setEnabled(true);

        this.tvIdNotMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the appeal screen under REQUEST_CODE_2, passing the fixed -999 where the
                // mismatch path passes remainNum.
                VerifyAccountRetryActivity.startForResult(FillUserProfileActivity.this,
                        "客服申诉",
                        getAppealMsg(), -999,
                        getActionText(),
                        getAppealLink(),
                        isActionEnable,
                        REQUEST_CODE_2);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Sets result code 4 before the normal back handling finishes the activity.
        setResult(4);
        super.onBackPressed();
    }

    /**
     * True for an age of 14 or more computed from the entered ID; an unreadable ID gives -1 and
     * therefore false.
     */
    public boolean isAdult() {
        return getAge() >= 14 ? true : false;
    }

    // Returns USER_ID_EMPTY, USER_ID_ERROR or USER_PROFILE_CORRECT for the entered ID number
    public int checkUserId() {
        String input = "";
        if (etId.getText() != null && !TextUtils.isEmpty(etId.getText().toString())) {
            input = etId.getText().toString();
        } else {
            return USER_ID_EMPTY;
        }
        if (null == pattern) {
            pattern = Pattern.compile(USER_ID_PATTERN);
        }
        Matcher matcher = pattern.matcher(input);
        // The ID must both match the pattern and yield a parsable age. For example, a string that
        // matches but whose birth date TimeUtils cannot turn into a number makes getAge return -1,
        // giving USER_ID_ERROR.
        if (!matcher.find() || getAge() < 0) {
            return USER_ID_ERROR;
        }
        return USER_PROFILE_CORRECT;
    }

    public int checkUserName() {
        return etName.getText() != null && !TextUtils.isEmpty(etName.getText().toString()) ?
                USER_PROFILE_CORRECT :
                USER_NAME_EMPTY;
    }

    /**
     * Builds the birth date as year, month and day digits. For 18 characters it takes positions 6
     * to 13, so positions holding 19900307 give "19900307". For 15 characters it takes positions 6
     * to 11 and prefixes "19". Other lengths, an empty field, or any exception from
     * TimeUtils.getAge or parseInt return -1.
     */
    public int getAge() {
        String birthString = "";
        if (etId.getText() != null && !TextUtils.isEmpty(etId.getText().toString())) {
            String input = etId.getText().toString();
            if (input.length() == 15) {
                birthString = "19" + input.substring(6, 12);
            } else if (input.length() == 18) {
                birthString = input.substring(6, 14);
            } else {
                return -1;
            }
        } else {
            return -1;
        }
        if (TextUtils.isEmpty(birthString)) {
            return -1;
        }
        try {
            String age = TimeUtils.getAge(birthString);
            int ageInt = Integer.parseInt(age);
            return ageInt;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Keeps next disabled while the ID is empty or invalid. The error row appears only once 18 or
     * more characters are typed, so shorter partial input shows no error. A valid ID hides the
     * row, and next then depends on the name.
     */
    public void updateNextState() {
        if (checkUserId() != USER_PROFILE_CORRECT) {
            tvNext.setEnabled(false);
            if (etId.getText() != null) {
                if (etId.getText().toString().length() >= 18) {
                    llError.setVisibility(View.VISIBLE);
                }
            }
        } else {
            llError.setVisibility(View.GONE);
            int result = checkUserName();
            if (result != USER_PROFILE_CORRECT) {
                tvNext.setEnabled(false);
            } else {
                tvNext.setEnabled(true);
            }
        }
    }

    // Adults go on to face detection, minors to parent SMS verification
    private void onVerifyIdMatch(boolean isAdult) {
        // Logs the adult flag as "1" or "0" before choosing the next screen.
        if(isAdult)
        {
            IDSDKLogUtils.logIdentifyImportId("1");
        }
        else
        {
            IDSDKLogUtils.logIdentifyImportId("0");
        }

        Intent intent = null;
        if (isAdult) {
            intent = new Intent(FillUserProfileActivity.this, FaceDetectActivity.class);
        } else {
            intent = new Intent(FillUserProfileActivity.this, ParentSmsVerifyActivity.class);
        }
        // Fixed mode forwards empty id and name instead of reading the hidden edit fields;
        // editable mode forwards the typed values.
        if (isHadRealNameInfo()) {
            intent.putExtra("id", "");
            intent.putExtra("name", "");
        } else {
            intent.putExtra("id", etId.getText().toString());
            intent.putExtra("name", etName.getText().toString());
        }
        startActivityForResult(intent, REQUEST_CODE_1);
    }

    /**
     * True only when the name, the ID and the adult flag were all supplied. This one check picks
     * fixed or editable mode in onCreate and the branch the next button takes.
     */
    private boolean isHadRealNameInfo() {
        return !TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mId) && mAdult != null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results accepted by IdentifyResult.isVerifyEndType are passed up and close this
        // screen; other codes leave it open for another attempt.
        if (IdentifyResult.isVerifyEndType(resultCode)) {
            setResult(resultCode, data);
            finish();
        }
    }

    private void verifyId() {
        // The loading dialog is shown before the call, and the view model is created on first use
        // and reused for retries.
        DialogMaker.showLoadingDialog(this);

        if (mCertificationViewModel == null) {
            mCertificationViewModel = new CertificationViewModel();
        }
        mCertificationViewModel.verifyID(getIDText(), getNameText(), new ResultCallback<GLResult<IDVerifyResult>>() {
            @Override
            public void onResult(GLResult<IDVerifyResult> result) {
                // The dialog is dismissed before any branch runs, so none of the outcomes below
                // leaves it showing.
                DialogMaker.dismissProgressDialog();
                if (result != null) {
                    if (result.isSuccess()) {
                        IDVerifyResult idVerifyResult = result.getSpecific();
                        if (idVerifyResult != null) {
                            if (idVerifyResult.match) {
                                // On a match, adulthood comes from the entered ID through isAdult,
                                // not from mAdult.
                                onVerifyIdMatch(isAdult());
                            } else {
                                // On a mismatch, the server's message, error code, remaining count
                                // and action details configure the retry screen.
                                VerifyAccountRetryActivity.startForResult(FillUserProfileActivity.this, idVerifyResult.msg,
                                        idVerifyResult.errCode, idVerifyResult.remainNum, idVerifyResult.actionContent,
                                        idVerifyResult.actionUrl, idVerifyResult.actionEnable,
                                        REQUEST_CODE_1);
                            }
                            // Returns after both match and mismatch; a successful result with a
                            // null payload falls through to the error toast.
                            return;
                        }
                    } else if (result.getResult() != null && result.getResult().getCode() == 804) {
                        // Code 804 shows the non-cancelable dialog, which ends this screen with
                        // result code 10 once the user confirms.
                        showForbiddenDialog();
                        return;
                    }
                }
                // Any other outcome, including a null result, shows a server-busy toast when the
                // network is available and a network-error toast otherwise.
                if (NetworkUtil.isNetAvailable(FillUserProfileActivity.this)) {
                    ToastUtil.showToast(FillUserProfileActivity.this, R.string.server_busy);
                } else {
                    ToastUtil.showToast(FillUserProfileActivity.this, R.string.net_error);
                }
            }
        });
    }

    @Override
    public String getPageKey() {
        // Returns a fixed page key for this screen.
        return "136";
    }
}

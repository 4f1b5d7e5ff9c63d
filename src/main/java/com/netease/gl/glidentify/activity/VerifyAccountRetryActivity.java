/*
 * Shows the retry screen after identity verification fails, choosing its text, buttons and result
 * code from a verify code passed in the launch intent. All startForResult overloads end in the
 * nine-argument one, which fills in an empty title, and an INT_UN_INITIALIZED remaining count when
 * none is given. onCreate must run parseExtra before initView, because initView and the click
 * handlers read the fields parseExtra fills, including the default action text and URL. A button
 * press either goes back, which sets a result code derived from the verify code, or calls
 * goAction, which opens the action URL outside the app and falls back to WebActivity.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 核验失败后提示重试的界面
 */

public class VerifyAccountRetryActivity extends LogActivity {

    public static final String REMAIN_COUNT = "remainCount";
    /**
     * Sentinel for a missing int extra. A remaining count equal to it hides the remaining-count
     * line. As a verify code it is below -1000, so a launch with no verify code is handled as a
     * client-side error.
     */
    public static final int INT_UN_INITIALIZED = Integer.MIN_VALUE;
    public static final String TITLE = "title";
    public static final String TIPS = "tips";
    public static final String VERIFY_CODE = "verifyCode";
    public static final String ACTION_URL = "actionUrl";
    public static final String ACTION_CONTENT = "actionContent";
    public static final String ACTION_ENABLE = "actionEnable";
    /**
     * initView compares the remaining count with this value: for the inconsistent code, the
     * go-back button is shown only while the count is above it.
     */
    public static final int COUNT_EMPTY = 0;
    protected TextView mFirstTv;
    protected TextView mSecondTv;
    private String mTitle;
    private String mTip;
    private int mRemainCount;
    /**
     * Every layout, click and result branch below is chosen from this code.
     */
    private int mVerifyCode;
    private String mActionContent;
    private String mActionUrl;
    /**
     * When false, the action button is never shown, whichever layout the verify code selects.
     */
    private boolean actionEnable;

    static {
        System.loadLibrary("androidmainruns");
    }

    /**
     * Forwards an empty title, empty action text and URL (which parseExtra then replaces with
     * defaults) and actionEnable false. The call lands in the eight-argument overload, so the
     * remaining count becomes INT_UN_INITIALIZED.
     */
    public static void startForResult(Activity activity, String tips, int verifyCode,
                                      int requestCode) {
        startForResult(activity, "", tips, verifyCode, "", "", false, requestCode);
    }

    public static void startForResult(Activity activity, String tips, int verifyCode, int remainCount,
                                      String actionContent, String actionUrl, boolean actionEnable, int requestCode) {
        startForResult(activity, "", tips, verifyCode, remainCount, actionContent, actionUrl, actionEnable, requestCode);
    }

    public static void startForResult(Activity activity, String tips, int verifyCode, String actionContent,
                                      String actionUrl, boolean actionEnable, int requestCode) {
        startForResult(activity, "", tips, verifyCode, actionContent, actionUrl, actionEnable, requestCode);
    }

    /**
     * Writes each value under the class's key constants. parseExtra reads them back with the same
     * keys, so a renamed key must change in both places.
     */
    public static void startForResult(Activity activity, String title, String tips,
                                      int verifyCode, int remainCount, String actionContent, String actionUrl, boolean
                                              actionEnable,
                                      int requestCode) {
        Intent intent = new Intent(activity, VerifyAccountRetryActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(TIPS, tips);
        intent.putExtra(VERIFY_CODE, verifyCode);
        intent.putExtra(REMAIN_COUNT, remainCount);
        intent.putExtra(ACTION_CONTENT, actionContent);
        intent.putExtra(ACTION_URL, actionUrl);
        intent.putExtra(ACTION_ENABLE, actionEnable);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, String title, String tips, int verifyCode,
                                      String actionContent, String actionUrl, boolean actionEnable, int requestCode) {
        // Leaves the remaining count unset, which hides the count line and makes an inconsistent
        // result use the single-button layout.
        startForResult(activity, title, tips, verifyCode, INT_UN_INITIALIZED, actionContent, actionUrl, actionEnable,
                requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_verify_account_retry);
        parseExtra();
        initView();
    }

    public void parseExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = getIntent().getStringExtra(TITLE);
            mTip = getIntent().getStringExtra(TIPS);
            mRemainCount = intent.getIntExtra(REMAIN_COUNT, INT_UN_INITIALIZED);
            mVerifyCode = intent.getIntExtra(VERIFY_CODE, INT_UN_INITIALIZED);
            mActionContent = intent.getStringExtra(ACTION_CONTENT);
            mActionUrl = intent.getStringExtra(ACTION_URL);
            actionEnable = intent.getBooleanExtra(ACTION_ENABLE, false);
            // The default action text depends on the verify code. Codes 921, 922 and 923, or any
            // code below -1000, get the customer-service text. Any other code, such as 0 or -999,
            // gets the appeal text.
            if (TextUtils.isEmpty(mActionContent)) {
                if (isInconsistent() || isSuspicion() || isUserRiskBehavior() || isClientErrorPre()) {
                    mActionContent = getString(R.string.go_to_customer_service);
                } else {
                    mActionContent = getString(R.string.go_to_verify_appeal);
                }
            }

            // An empty URL falls back to the appeal URL, the same address goAction uses when the
            // external launch fails.
            if (TextUtils.isEmpty(mActionUrl)) {
                mActionUrl = HttpConstant.getAppealUrl();
            }
        }
    }

    /**
     * Maps the three server codes to 11, 12 and 13 and everything else to 14. onBackPressed calls
     * it only for client-side errors, after taking the code from -1000.
     */
    public int getIdentifyResultCode(int verifyCode) {
        int resultCode = -1;
        switch (verifyCode) {
            case 921:
                // 处于不一致状态
                resultCode = 11;
                break;
            case 922:
                // 处于存疑状态
                resultCode = 12;
                break;
            case 923:
                // 处于存在用户风险状态
                resultCode = 13;
                break;
            default:
                // 其它异常
                resultCode = 14;
                break;
        }
        return resultCode;
    }

    private boolean isClientErrorPre() {
        // Strictly below: -1001 counts, -1000 does not.
        return mVerifyCode < -1000;
    }

    private boolean isInconsistent() {
        return mVerifyCode == 921;
    }

    private boolean isSuspicion() {
        return mVerifyCode == 922;
    }

    private boolean isUserRiskBehavior() {
        return mVerifyCode == 923;
    }

    private boolean isClientDefaultRealNameNotMatch() {
        // This code changes only the button layout and the first button's action. onBackPressed
        // sets no result for it.
        return mVerifyCode == -999;
    }

    public void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mFirstTv = (TextView) findViewById(R.id.tv_first);
        mFirstTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickFirst();
            }
        });

        mSecondTv = (TextView) findViewById(R.id.tv_second);
        mSecondTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDSDKLogUtils.logAppealGuide(getStatusData());
                onClickSecond();
            }
        });

        if (!TextUtils.isEmpty(mTitle)) {
            ((TextView) findViewById(R.id.tv_title)).setText(mTitle);
        }
        if (!TextUtils.isEmpty(mTip)) {
            ((TextView) findViewById(R.id.tv_tips)).setText(mTip);
        }
        TextView tvRemainCount = ((TextView) findViewById(R.id.tv_remain_count_tip));
        if (mRemainCount == INT_UN_INITIALIZED) {
            tvRemainCount.setVisibility(View.GONE);
        } else {
            tvRemainCount.setVisibility(View.VISIBLE);
            // Builds the count text, for example "2次" for a count of 2, and colours only that
            // substring. indexOf finds its first place in the formatted resource string.
            String countStr = mRemainCount + "次";
            String finalStr = getString(R.string.remain_count_tip, countStr);
            int start = finalStr.indexOf(countStr);
            SpannableString msp = new SpannableString(finalStr);
            msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gl_identify_textColorEmphasize)), start,
                    start + countStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRemainCount.setText(msp);
        }

        // For the inconsistent code, the two-button layout (go back plus action) is used only
        // while chances remain. A count of 0, or an unset count (Integer.MIN_VALUE), gives the
        // single-button layout instead.
        if (isInconsistent()) {
            setBtnView(mRemainCount > COUNT_EMPTY, R.color.white, R.drawable.sh_gl_identify_common_btn,
                    mActionContent, getResources().getString(R.string.go_back_input_id));
        } else if (isSuspicion() || isUserRiskBehavior() || isClientDefaultRealNameNotMatch() || isClientErrorPre()) {
            // The zero colour and drawable ids are never read, because the false flag takes the
            // branch of setBtnView that ignores them.
            setBtnView(false, 0, 0, mActionContent, "");
        } else {
            // Any other code gets both buttons, with the action button in the plain white style.
            setBtnView(true, R.color.gl_identify_666666, R.drawable.sh_gl_identify_white_btn, mActionContent,
                    getResources().getString(R.string.go_back_input_id));
        }
    }

    /**
     * The first button is always reset to the common style first. With emphasis, it shows the
     * go-back text and the second button shows the action text, but only if actionEnable is set.
     * Without emphasis, the second button is hidden and the first carries the action text, or is
     * hidden too when actionEnable is false. A failed resource lookup is caught and printed, which
     * can leave the buttons partly styled.
     */
    private void setBtnView(boolean isNeedEmphasizeSecond, int secondTextColorId, int secondTextBgId, String secondText,
                            String firstTv) {
        try {
            mFirstTv.setVisibility(View.VISIBLE);
            mFirstTv.setTextColor(getResources().getColor(R.color.white));
            mFirstTv.setBackground(getResources().getDrawable(R.drawable.sh_gl_identify_common_btn));
            if (isNeedEmphasizeSecond) {
                if (actionEnable) {
                    mSecondTv.setVisibility(View.VISIBLE);
                    mSecondTv.setTextColor(getResources().getColor(secondTextColorId));
                    mSecondTv.setBackground(getResources().getDrawable(secondTextBgId));
                    mSecondTv.setText(secondText);
                } else {
                    mSecondTv.setVisibility(View.INVISIBLE);
                }
                mFirstTv.setText(firstTv);
            } else {
                mSecondTv.setVisibility(View.INVISIBLE);
                if (actionEnable) {
                    mFirstTv.setText(secondText);
                } else {
                    mFirstTv.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onClickFirst() {
        // Mirrors the layout chosen in initView. && binds tighter than ||, so the count check
        // applies only to the inconsistent code. In the single-button cases the first button shows
        // the action text, so it runs goAction. Otherwise it logs and goes back.
        if (isInconsistent() && mRemainCount <= 0 || isSuspicion() || isUserRiskBehavior() ||
                isClientDefaultRealNameNotMatch() || isClientErrorPre()) {
            goAction();
        } else {
            IDSDKLogUtils.logBackImport(getStatusData());
            onBackPressed();
        }
    }

    protected void onClickSecond() {
        goAction();
    }

    @Override
    public void onBackPressed() {
        // The client-error check must come first, because its codes would otherwise fall through
        // with no result. Example: -1922 becomes 922, which maps to 12. An unset code gives -1000
        // - Integer.MIN_VALUE = 2147482648, which still fits in an int and maps to 14.
        if (isClientErrorPre()) {
            setResult(getIdentifyResultCode(-1000 - mVerifyCode));
        } else if (isSuspicion()) {
            setResult(12);
        } else if (isInconsistent() && mRemainCount == 0) {
            setResult(11);
        } else if (isUserRiskBehavior()) {
            setResult(13);
        }
        super.onBackPressed();
    }

    /**
     * 跳转
     */
    public void goAction() {
        IDSDKLogUtils.logAppealGuide(getStatusData());
        Intent intent = new Intent();
        Map<String, Object> params = new HashMap<>();
        params.put("gl_identify_action_url", mActionUrl);
        String paramStr = JsonOrgUtils.map2JsonString(params);
        intent.putExtra("gl_identify_result_ext", paramStr);

        // Asks the system to view the action URL. If no activity can take it, or the launch
        // throws, the screen opens in WebActivity, loading the appeal URL rather than mActionUrl.
        try {
            Intent war = new Intent(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(mActionUrl);
            war.setData(content_url);
            startActivity(war);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent1 = new Intent(this, WebActivity.class);
            intent1.putExtra(WebActivity.URL, HttpConstant.getAppealUrl());
            startActivity(intent1);
        }
    }

    /**
     * Reduces the verify code to a status string for logging and page params. Client-side codes
     * and -999 all fall into "3".
     */
    private String getStatusData() {
        String status;
        if (isInconsistent()) {
            status = "4";
        } else if (isSuspicion()) {
            status = "5";
        } else if (isUserRiskBehavior()) {
            status = "6";
        } else {
            status = "3";
        }
        return status;
    }

    @Override
    public String getPageKey() {
        return "139";
    }

    @Override
    public Map<String, Object> getPageParams() {
        // Writes the status into the inherited pageParams map before the base class returns it, so
        // every report carries the current status.
        pageParams.put("status", getStatusData());
        return super.getPageParams();
    }
}

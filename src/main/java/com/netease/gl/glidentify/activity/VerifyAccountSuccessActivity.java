/*
 * Shows the result screen after a successful verification, with content that depends on whether
 * the person is an adult. startForResult passes that flag and an optional tip, and onCreate reads
 * them back, wires the buttons, and fills in the tip. The appeal button is hidden for adults and
 * when the business type is LOGIN_LIMIT. Every way out (back arrow, first button, system back)
 * runs through onBackPressed, which sets result 2 for an adult and 6 otherwise and logs the same
 * split.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.http.HttpConstant;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;

import java.util.Map;

/**
 * 核验成功后的界面
 */

public class VerifyAccountSuccessActivity extends LogActivity {

    public static final String EXTRA_IS_ADULT = "EXTRA_IS_ADULT";
    public static final String EXTRA_TIPS = "tips";

    private TextView tvTips;
    private TextView tvFirst;
    private TextView tvSecond;

    /**
     * Defaults to false, so a launch without the extra is treated as a minor: the appeal button
     * shows and the result is 6.
     */
    private boolean isAdult = false;
    private String mTip;

    static {
        System.loadLibrary("androidmainruns");
    }

    public static void startForResult(Activity activity, boolean isAdult, String tips, int requestCode) {
        Intent intent = new Intent(activity, VerifyAccountSuccessActivity.class);
        intent.putExtra(EXTRA_IS_ADULT, isAdult);
        intent.putExtra(EXTRA_TIPS, tips);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_verify_account_success);
        if (getIntent() != null) {
            isAdult = getIntent().getBooleanExtra(EXTRA_IS_ADULT, false);
            mTip = getIntent().getStringExtra(EXTRA_TIPS);
        }

        tvFirst = (TextView) findViewById(R.id.tv_first);
        tvSecond = (TextView) findViewById(R.id.tv_second);
        tvTips = (TextView) findViewById(R.id.tv_tips);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The appeal button logs "1" or "2" by age, then opens the appeal URL in
                // WebActivity without leaving this screen.
                IDSDKLogUtils.logAppealGuide(isAdult ? "1" : "2");
                Intent intent = new Intent(VerifyAccountSuccessActivity.this, WebActivity.class);
                intent.putExtra(WebActivity.URL, HttpConstant.getAppealUrl());
                startActivity(intent);
            }
        });

        if (isAdult || GLIdentifyProfile.getBusinessType() == BusinessType.LOGIN_LIMIT) {
            tvSecond.setVisibility(View.INVISIBLE);
        }

        // A caller-supplied tip always wins. The built-in minor text is used only when no tip is
        // given, and an adult with no tip keeps the layout's own text.
        if (!TextUtils.isEmpty(mTip)) {
            tvTips.setText(mTip);
        } else if (!isAdult) {
            tvTips.setText("未成年，游戏角色将受到相关法律法规限制\n如有疑问可前往示例应用人脸识别申诉");
        }
    }

    @Override
    public void onBackPressed() {
        // Set before super.onBackPressed finishes the activity, so the caller receives it in
        // onActivityResult.
        setResult(isAdult ? 2 : 6);
        IDSDKLogUtils.logBackGame(isAdult ? "1" : "2");
        super.onBackPressed();
    }

    @Override
    public String getPageKey() {
        return "139";
    }

    @Override
    public Map<String, Object> getPageParams() {
        // Uses the same "1"/"2" split as the logging calls above.
        pageParams.put("status", isAdult ? "1" : "2");
        return super.getPageParams();
    }
}

/*
 * Runs the identity check as a chain of asynchronous steps, each started from the previous step's
 * callback. onCreate builds the view model and calls handle, which asks for the channel strategy.
 * Strategy "STRATEGY_2" leads to startCertification; a returned token leads to queryConfig and the
 * guide dialog; confirming the dialog leads to queryRealName and a child activity. Every outcome
 * ends in handleResponse, which reports a numeric code to the callback held in GLIdentifyProfile,
 * sets the activity result and finishes. The loading dialog opened in handle stays up through the
 * strategy, certification and config calls, and closes on an early exit or when the config reply
 * arrives.
 */
package com.netease.gl.glidentify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.viewmodel.CertificationViewModel;
import com.netease.gl.glidentify.bean.CertificationInfo;
import com.netease.gl.glidentify.bean.ChannelInfo;
import com.netease.gl.glidentify.bean.ConfigData;
import com.netease.gl.glidentify.bean.RealNameInfo;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.constant.BusinessType;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.dialog.GuideDialog;
import com.netease.gl.glidentify.http.result.GLProtoResult;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.FileUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;
import com.netease.gl.glidentify.video.utils.DLog;

import java.util.HashMap;
import java.util.Map;

public class IdentifySdkEntryActivity extends BaseActivity {

    /**
     * Request code passed to each child activity that queryRealName starts.
     */
    public static final int ENTRY_ACTIVITY_CODE = 1911;

    /**
     * Prefix for log tags; handleResponse appends "response" to it.
     */
    public static final String TAG_SDK_ENTRY = "Identify_SDK_";

    private CertificationViewModel mCertificationViewModel;

    static {
        // Runs once when the class is initialized, before any instance exists; if the library
        // cannot be found, class initialization throws UnsatisfiedLinkError.
        System.loadLibrary("androidmainruns");
    }

    private void handle() {
        // This dialog is not dismissed when the flow goes on to certification; the queryConfig
        // reply or an exit path closes it later.
        DialogMaker.showLoadingDialog(this);
        mCertificationViewModel.queryChannelStrategy(GLIdentifyProfile.getChannel(),new ResultCallback<GLResult<ChannelInfo>>() {
            @Override
            public void onResult(GLResult<ChannelInfo> result) {
                String strategy;
                if(result!=null && result.isSuccess() && result.getSpecific()!=null) {
                    strategy = result.getSpecific().strategy;
                }else{
                    // A null, failed or empty reply becomes "STRATEGY_UNKNOWN", which never equals
                    // "STRATEGY_2", so the flow ends with code 15.
                    strategy="STRATEGY_UNKNOWN";
                }
                if(TextUtils.equals(strategy,"STRATEGY_2")) {
                    startCertification();
                }else{
                    DialogMaker.dismissProgressDialog();
                    // For code 15, ext is the JSON form of a one-entry map keyed
                    // gl_identify_strategy, which tells the caller which strategy stopped the
                    // check.
                    Map<String,Object> map = new HashMap<>();
                    map.put("gl_identify_strategy",strategy);
                    handleResponse(15, JsonOrgUtils.map2JsonString(map));
                }
            }
        });
    }

    private void handleResponse(int code) {
        handleResponse(code, "");
    }

    private void handleResponse(int code, String ext) {
        // Every outcome passes through here: it deletes recorded video through FileUtil, notifies
        // the registered callback, returns the code as the activity result and finishes.
        FileUtil.cleanVideo();
        // result codes 1 and 2 count as passed
        boolean pass = false;
        if (code == 1) {
            pass = true;
        }else if (code == 2) {
             pass = true;
        }

        // If no callback is registered, or it is neither result callback type, the outcome reaches
        // the caller only through setResult; only the Ext variant receives ext.
        GLIdentifyProfile.IdentifyCallBack callBack = GLIdentifyProfile.getCallBack();
        if(callBack!=null){
            DLog.d(TAG_SDK_ENTRY+"response", "code:" + code+",pass:" + pass);
            if(callBack instanceof GLIdentifyProfile.IdentifyResultCallBack){
                ((GLIdentifyProfile.IdentifyResultCallBack)callBack).onResult(code, pass);
            }else if(callBack instanceof GLIdentifyProfile.IdentifyResultExtCallBack){
                ((GLIdentifyProfile.IdentifyResultExtCallBack)callBack).onResult(code, pass, ext);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("gl_identify_result_pass", pass);
        intent.putExtra("gl_identify_result_ext", ext);
        // The numeric code itself becomes the result code, so a caller using
        // startActivityForResult sees values such as 1, 4 or 5 rather than RESULT_OK; the pass
        // flag and ext travel as extras.
        setResult(code, intent);
        finish();
    }

    private void initData() {
        // Must run before handle, because every query goes through this view model.
        mCertificationViewModel = new CertificationViewModel();
    }

    private void queryConfig(){
        String configKey;
        // Any business type other than the login or pay limits falls back to the "MINOR_LIMIT"
        // key.
        if(GLIdentifyProfile.getBusinessType() == BusinessType.LOGIN_LIMIT){
            configKey = "LOGIN_LIMIT";
        }else if(GLIdentifyProfile.getBusinessType() == BusinessType.PAY_LIMIT){
            configKey = "AC_PROTECTION_LIMIT";
        }else{
            configKey = "MINOR_LIMIT";
        }

        // Final copy so the anonymous callback can read the chosen key.
        final String configName = configKey;

        mCertificationViewModel.queryConfig(configKey,new ResultCallback<GLResult<ConfigData>>() {
            @Override
            public void onResult(GLResult<ConfigData> result) {
                // Closes the loading dialog that has stayed open since handle.
                DialogMaker.dismissProgressDialog();
                if(result!=null && result.isSuccess() && result.getSpecific()!=null) {
                    Map<String, String> config = result.getSpecific().config;
                    // A failed reply, a missing map or an empty value shows the guide with its
                    // default content instead of ending the flow.
                    if(config!=null && !TextUtils.isEmpty(config.get(configName))){
                        showGuideDialog(config.get(configName));
                    }else{
                        showGuideDialog("");
                    }
                }else{
                    showGuideDialog("");
                }
            }
        });
    }

    private void queryRealName(){
        DialogMaker.showLoadingDialog(this);
        mCertificationViewModel.queryRealName(new ResultCallback<GLResult<RealNameInfo>>() {
            @Override
            public void onResult(GLResult<RealNameInfo> result) {
                DialogMaker.dismissProgressDialog();
                if(result!=null && result.isSuccess() && result.getSpecific()!=null) {
                    RealNameInfo data = result.getSpecific();
                    if(result.getSpecific().isExistError()) {
                        // The server error is passed as -(1000+errorCode); for example, errorCode
                        // 3 gives -1003, a negative value unlike the codes this class passes to
                        // handleResponse directly.
                        VerifyAccountRetryActivity.startForResult(IdentifySdkEntryActivity.this,data.appealMsg,-(1000+data.errorCode),data.butText,data.appealLink,data.actionEnable,ENTRY_ACTIVITY_CODE);
                    }else if(result.getSpecific().isInfoValid()) {
                        // Known identity data is prefilled in masked form, and gte14 is passed as
                        // 1 or 0.
                        FillUserProfileActivity.startForResult(IdentifySdkEntryActivity.this, data.nameMask,data.idNumMask,data.gte14?1:0,data.appealLink,data.appealMsg,data.butText,data.actionEnable,ENTRY_ACTIVITY_CODE);
                    }else {
                        // Without valid earlier data, or after a failed query, the user fills the
                        // profile from scratch.
                        FillUserProfileActivity.startForResult(IdentifySdkEntryActivity.this,ENTRY_ACTIVITY_CODE);
                    }
                }else{
                    FillUserProfileActivity.startForResult(IdentifySdkEntryActivity.this,ENTRY_ACTIVITY_CODE);
                }
            }
        });
    }

    private void showGuideDialog(String configValue){
        GuideDialog dialog = new GuideDialog(this);
        // An empty value leaves the dialog's own default text in place.
        if(!TextUtils.isEmpty(configValue)){
            dialog.setContent(configValue);
        }
        dialog.show();
        // The listener is attached after show(); confirming goes on to the real-name step, and
        // declining ends the flow with code 4.
        dialog.setGuideClickListener(new GuideDialog.GuideDialogClickListener() {
            @Override
            public void onClick(boolean confirm) {
                if (confirm) {
                    queryRealName();
                } else {
                    handleResponse(4);
                }
            }
        });
    }

    private void startCertification(){
        mCertificationViewModel.awarded(GLIdentifyProfile.getAccount(), GLIdentifyProfile.getAppKey(),GLIdentifyProfile.getToken(),GLIdentifyProfile.getBusinessType(),GLIdentifyProfile.getSource(),GLIdentifyProfile.getChannel(),GLIdentifyProfile.getTimestamp(),GLIdentifyProfile.getExtString(),
                new ResultCallback<GLResult<CertificationInfo>>() {
                    @Override
                    public void onResult(GLResult<CertificationInfo> result) {
                        // Success alone is not enough; the reply must also carry a non-empty
                        // token, otherwise the flow ends with code 5.
                        if(result !=null && result.isSuccess()) {
                            // The blacklist log gets "1" on success and on every failure except
                            // server code 900, which logs "0".
                            IDSDKLogUtils.logIdentifyAuthBlackList("1");
                            if (result.getSpecific() != null && !TextUtils.isEmpty(result.getSpecific().token)) {
                                queryConfig();
                            }else{
                                DialogMaker.dismissProgressDialog();
                                handleResponse(5);
                            }
                        }else{
                            DialogMaker.dismissProgressDialog();
                            if(result!=null && result.getResult()!=null) {
                                GLProtoResult protoResult = result.getResult();
                                if (protoResult.getCode()==900) {
                                    IDSDKLogUtils.logIdentifyAuthBlackList("0");
                                }else {
                                    IDSDKLogUtils.logIdentifyAuthBlackList("1");
                                }

                                // Server codes map as 906 to 8, 910 to 3, 920 to 9, 900 to 1 (a
                                // passing code) and 908 to 16; any other code, or a reply without
                                // a proto result, gives 5.
                                if(protoResult.getCode()==906){
                                    handleResponse(8);
                                }else if(protoResult.getCode()==910){
                                    handleResponse(3);
                                }else if(protoResult.getCode()==920){
                                    handleResponse(9);
                                }else if(protoResult.getCode()==900){
                                    handleResponse(1);
                                }else if(protoResult.getCode()==908){
                                    handleResponse(16);
                                }else{
                                    handleResponse(5);
                                }
                            }else{
                                handleResponse(5);
                            }
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The child's result code passes through unchanged; for example, a child closed with
        // RESULT_CANCELED (0) reaches the caller as code 0 with pass false.
        if(data!=null) {
            String ext = data.getStringExtra("gl_identify_result_ext");
            // A non-empty ext from the child is forwarded; otherwise the caller receives an empty
            // ext.
            if(!TextUtils.isEmpty(ext)) {
                handleResponse(resultCode,ext);
                return;
            }
        }
        handleResponse(resultCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gl_identify_sdk_entry);

        initData();
        // handle depends on the view model created in initData just above.
        handle();
    }

}

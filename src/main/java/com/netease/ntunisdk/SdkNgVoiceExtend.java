/*
 * Connects a host game's JSON command strings to the voice library's NgVoiceManager and reports
 * results back as JSON strings through extendFuncCall. extendFunc parses each command, drops those
 * addressed to another channel, and dispatches on methodId. Commands cover recording, playback,
 * upload, download, translation, speech synthesis and recognition, voice matching and real-time
 * translation. Configuration commands write straight into the static NgVoiceSettings fields, which
 * later library calls read. Asynchronous outcomes arrive through the inner Callback and through
 * this class's own interface methods, and most replies share the envelope built in
 * backUserFuncCall. Commands other than ngVoiceInit use mVoiceManager without a null check, so
 * init or ngVoiceInit has to run first.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.unisdk.ngvoice2.AudioSendToSocialMesh;
import com.netease.unisdk.ngvoice2.NgVoiceCallback;
import com.netease.unisdk.ngvoice2.NgVoiceManager;
import com.netease.unisdk.ngvoice2.NgVoiceSettings;
import com.netease.unisdk.ngvoice2.SpeechToTextCallback;
import com.netease.unisdk.ngvoice2.TextToSpeechCallback;
import com.netease.unisdk.ngvoice2.TextToSpeechServerCallback;
import com.netease.unisdk.ngvoice2.log.L;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as a UniSDK channel that only handles extend commands; login, logout, order and manager
 * entry points do nothing. The class passes itself to the library as the listener for server
 * speech synthesis and for real-time translation.
 */
public class SdkNgVoiceExtend extends SdkBase implements TextToSpeechServerCallback, AudioSendToSocialMesh.AudioSendCallback {

    private static final String TAG = "NGV#SdkNgVoiceExtend";
    /**
     * Holds the shared NgVoiceManager instance, set by init or lazily by ngVoiceInit. It stays
     * null until then, so an earlier command throws inside extendFunc and is answered as a failure
     * with respCode 10000.
     */
    private NgVoiceManager mVoiceManager;

    public SdkNgVoiceExtend(Context context) {
        super(context);
        // Sets both inner-mode properties to 1 at construction, so they hold before init or any
        // command runs.
        setPropInt("INNER_MODE_SECOND_CHANNEL",1);
        setPropInt("INNER_MODE_NO_PAY",1);
    }

    @Override
    public String getChannel() {
        // Two parts of the code depend on this name: the channel filter in extendFunc and the
        // "channel" field of every reply this class builds.
        return "ngvoice_extend";
    }

    @Override
    public String getLoginUid() {
        // Without a login this returns an empty uid, and it reads the UIN property only after
        // hasLogin reports true.
        return hasLogin() ? this.getPropStr("UIN") : "";
    }

    @Override
    public String getLoginSession() {
        // When not logged in, returns the fixed text "not_login" rather than an empty string,
        // unlike getLoginUid.
        return hasLogin() ? this.getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getSDKVersion() {
        return "1.4.3";
    }

    @Override
    public String getUniSDKVersion() {
        return "1.4.3";
    }

    @Override
    protected void doSepcialConfigVal(JSONObject args) {
        // Routes the SERVER_PATH config key through doConfigVal. ngVoiceInit falls back to the
        // SERVER_PATH property when a command supplies no url.
        doConfigVal(args, "SERVER_PATH");
    }

    @Override
    public void upLoadUserInfo() {

    }

    /**
     * Gets the manager, installs a new Callback, and reports success to the listener. Bluetooth
     * monitoring is started here only when it is allowed without asking.
     */
    @Override
    public void init(OnFinishInitListener listener) {
        UniSdkUtils.d(TAG, "init");
        L.setDebug(UniSdkUtils.isDebug);
        mVoiceManager = NgVoiceManager.getInstance(myCtx);
        mVoiceManager.setCallback(new Callback());
        // Apps targeting API 34 or higher need BLUETOOTH_CONNECT at runtime. If it is not yet
        // granted, monitoring waits for the requestPermission reply handled in extendFunc.
        if(myCtx.getApplicationInfo().targetSdkVersion < 34 || mVoiceManager.hasPermissions("android.permission.BLUETOOTH_CONNECT")){
            UniSdkUtils.d(TAG, "BluetoothMonitor init ");
            mVoiceManager.initBluetoothMonitor(myCtx);
        }
        // Reports code 0 on every path through init; no failure is signalled to the listener.
        listener.finishInit(0);
    }

    @Override
    public void login() {

    }

    @Override
    public void logout() {

    }

    @Override
    public void checkOrder(OrderInfo arg0) {
    }

    @Override
    public void openManager() {

    }

    /**
     * Takes a JSON object string whose methodId selects the action. Some branches reply at once
     * and others leave the reply to a library callback. Any Throwable escaping a branch lands in
     * the outer catch: bad JSON, a NumberFormatException from a parseInt outside an inner try, or
     * a null manager.
     */
    @Override
    public void extendFunc(String parameter) {
        // Declared before the try, so the failure reply can name the command. If the JSON itself
        // cannot be parsed, the failure reply carries an empty methodId.
        String methodId = "";
        UniSdkUtils.d(TAG, "extendFunc: " + parameter);
        try {
            JSONObject jsonObj = new JSONObject(parameter);
            methodId = jsonObj.optString("methodId");
            String channel = jsonObj.optString("channel");
            // A command naming another channel is ignored with no reply. An absent or empty
            // channel is accepted, and the match ignores case.
            if (!TextUtils.isEmpty(channel) && !getChannel().equalsIgnoreCase(channel)) {
                return;
            }
            // Numeric options arrive as strings. Blank ones keep the defaults set below: decibel
            // callback 0, interval 1, and amrwb, bit rate and sampling rate 0.
            if ("ntStartRecord".equals(methodId)) {
                String voiceFileName = jsonObj.optString("voiceFileName");
                String enableDecibelCallback = jsonObj.optString("enableDecibelCallback");
                String decibelCallbackInterval = jsonObj.optString("decibelCallbackInterval");
                String bitRate = jsonObj.optString("bitRate");
                String samplingRate = jsonObj.optString("samplingRate");
                String useAmrwb = jsonObj.optString("useAmrwb");
                String recordFormat = jsonObj.optString("recordFormat");
                String banBluetooth = jsonObj.optString("banBluetooth");
                boolean banBluetoothRecord = false;
                int needDecibel = 0;
                int decibelInterval = 1;
                int amrwb = 0;
                int birate = 0;
                int rate = 0;
                // Parsing stops at the first malformed number, but recording still starts. For
                // example, enableDecibelCallback "1" with decibelCallbackInterval "x" gives
                // needDecibel 1 and interval 1. The fields after it, bit rate, rate, amrwb and
                // banBluetooth, keep their defaults.
                try{
                    if(!TextUtils.isEmpty(enableDecibelCallback)){
                        needDecibel = Integer.parseInt(enableDecibelCallback);
                    }
                    if(!TextUtils.isEmpty(decibelCallbackInterval)){
                        decibelInterval = Integer.parseInt(decibelCallbackInterval);
                        // Clamps intervals below one, so "0" or "-5" both become 1.
                        if(decibelInterval < 1){
                            decibelInterval = 1;
                        }
                    }
                    if(!TextUtils.isEmpty(bitRate)){
                        birate = Integer.parseInt(bitRate);
                    }
                    if(!TextUtils.isEmpty(samplingRate)){
                        rate = Integer.parseInt(samplingRate);
                    }
                    if(!TextUtils.isEmpty(useAmrwb)){
                        amrwb = Integer.parseInt(useAmrwb);
                    }
                    if ("1".equals(banBluetooth)) {
                        banBluetoothRecord = true;
                    }
                }catch (Throwable e){
                    e.printStackTrace();
                }
                // With no recordFormat, the shorter overload is used, and the parsed amrwb, bit
                // rate and sampling rate are not passed on.
                if(TextUtils.isEmpty(recordFormat)) {
                    mVoiceManager.ntStartRecord(voiceFileName, needDecibel, decibelInterval, banBluetoothRecord);
                }else {
                    // recordFormat is parsed outside the inner try. A non-numeric value therefore
                    // aborts the command through the outer catch, and no recording starts.
                    mVoiceManager.ntStartRecord(voiceFileName, needDecibel, decibelInterval, Integer.parseInt(recordFormat),amrwb,birate,rate,banBluetoothRecord);
                }
            } else if ("ntStopRecord".equals(methodId)) {
                mVoiceManager.ntStopRecord();
            } else if ("ntCancelRecord".equals(methodId)) {
                mVoiceManager.ntCancelRecord();
            } else if ("ntUploadVoiceFile".equals(methodId)) {
                String filePath = jsonObj.optString("filePath");
                String filepickerUrl = jsonObj.optString("filepickerUrl");
                String filepickeToken = jsonObj.optString("filepickeToken");
                String fpFileUrl = jsonObj.optString("fpFileUrl");
                String fpFileFormat = jsonObj.optString("fpFileFormat");
                // Passes the file-picker fields through unchanged, as empty strings when absent,
                // since optString never returns null.
                mVoiceManager.ntUploadVoiceFile(filePath, filepickerUrl, filepickeToken, fpFileUrl, fpFileFormat);
            } else if ("ntDownloadVoiceFile".equals(methodId)) {
                String key = jsonObj.optString("key");
                String voiceFileName = jsonObj.optString("voiceFileName");
                mVoiceManager.ntDownloadVoiceFile(key, voiceFileName);
            } else if ("ntGetTranslation".equals(methodId)) {
                String key = jsonObj.optString("key");
                mVoiceManager.ntGetTranslation(key);
            } else if ("ntStartPlayback".equals(methodId)) {
                String voiceFilePath = jsonObj.optString("voiceFilePath");
                // optInt yields 0 when seekTo is absent or not numeric, so that case passes 0 as
                // the start offset.
                int seekToTime = jsonObj.optInt("seekTo");
                mVoiceManager.ntStartPlayback(voiceFilePath, seekToTime);
            } else if ("ntStopPlayback".equals(methodId)) {
                String voiceFilePath = jsonObj.optString("voiceFilePath");
                mVoiceManager.ntStopPlayback(voiceFilePath);
            } else if ("ntPausePlayback".equals(methodId)) {
                String voiceFilePath = jsonObj.optString("voiceFilePath");
                mVoiceManager.ntPausePlayback(voiceFilePath);
            } else if ("ntResumePlayback".equals(methodId)) {
                String voiceFilePath = jsonObj.optString("voiceFilePath");
                mVoiceManager.ntResumePlayback(voiceFilePath);
            } else if ("ntClearVoiceCache".equals(methodId)) {
                // optLong yields 0 when time is missing, and that 0 is passed straight to the
                // cache clear.
                long time = jsonObj.optLong("time");
                mVoiceManager.ntClearVoiceCache(time);
            } else if ("ntSetPlaybackVolume".equals(methodId)) {
                String voiceFilePath = jsonObj.optString("voiceFilePath");
                int volume = jsonObj.optInt("volume");
                // Volume arrives as a percentage and is scaled to a float without clamping: 50
                // gives 0.5f, 150 gives 1.5f, and a missing value gives 0f.
                mVoiceManager.ntSetVolume(voiceFilePath, volume / 100f);
            } else if ("ntSetSeekTo".equals(methodId)) {
                String voiceFilePath = jsonObj.optString("voiceFilePath");
                int seekToTime = jsonObj.optInt("seekTo");
                mVoiceManager.ntSeekTo(voiceFilePath, seekToTime);
            } else if ("ntGetVoiceAmplitude".equals(methodId)) {
                try{
                    // Replies synchronously with an envelope built inline in the backUserFuncCall
                    // layout, except that result is the bare float instead of an object.
                    float amplitude = mVoiceManager.ntGetVoiceAmplitude();
                    JSONObject revObj = new JSONObject();
                    revObj.put("methodId", "ntGetVoiceAmplitude");
                    revObj.put("channel", getChannel());
                    revObj.put("respCode", 0);
                    revObj.put("respMsg", "success");
                    revObj.put("errorCode", 0);
                    revObj.put("errMsg", "");
                    revObj.put("errorMsg", "");
                    revObj.put("result", amplitude);
                    extendFuncCall(revObj.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if("hasPermissions".equals(methodId)){
                String permission = jsonObj.optString("permissionName");
                
                boolean isPermission = false;
                // An empty permissionName falls back to checking RECORD_AUDIO.
                if(!TextUtils.isEmpty(permission)){
                    isPermission = mVoiceManager.hasPermissions(permission);
                }else{
                    isPermission = mVoiceManager.hasPermissions("android.permission.RECORD_AUDIO");
                }
                
                JSONObject obj = new JSONObject();
                try {
                    obj.put("success", isPermission);
                    // Answers at once under the same methodId, with success holding the check
                    // result.
                    backUserFuncCall("hasPermissions", obj, 0, "success", 0, "");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }else if("requestPermissions".equals(methodId)){
                // Reads the global SDK property each time. It can only switch the tips flag on;
                // nothing in this class sets it back to 0.
                boolean enableUnisdkPermissionTips = "1".equals(SdkMgr.getInst().getPropStr("ENABLE_UNISDK_PERMISSION_TIPS"));
                if(enableUnisdkPermissionTips){
                    NgVoiceSettings.ENABLE_UNISDK_PERMISSION_TIPS = 1;
                }
                sendToRequestPermissions();
            } else if ("requestPermission".equals(methodId) && getChannel().equals(channel)) {
                // On API 34+ the result is a comma-separated list of codes, in the order
                // sendToRequestPermissions asked: microphone first, then bluetooth. "0,0" starts
                // bluetooth monitoring and reports success. "0,1" reports success without
                // monitoring, and "1,0" reports failure.
                String s = jsonObj.optString("result","");
                if(myCtx.getApplicationInfo().targetSdkVersion >= 34) {//API34+
                    try {
                        String[] split = s.split(",");
                        if ("0".equals(split[0])) {//请求读写麦克风权限成功
                            if ("0".equals(split[1])) {
                                UniSdkUtils.d(TAG, "BluetoothMonitor init ");
                                mVoiceManager.initBluetoothMonitor(myCtx);
                            }else{
                                UniSdkUtils.d(TAG, "BluetoothMonitor init fail");
                            }
                            backFuncCall("onRequestPermission", true, 0, "success", 0, "");
                        }else{
                            backFuncCall("onRequestPermission", false, 0, "success", -1, "请求权限失败");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        backFuncCall("onRequestPermission", false, 0, "success", -1, "请求权限失败");
                    }
                }else {
                    // Below API 34 the result is a single code, and only "0" counts as granted.
                    // This reply uses methodId onRequestPermissions, while the API 34+ path uses
                    // onRequestPermission.
                    backFuncCall("onRequestPermissions", "0".equals(s), 0, "success", "0".equals(s) ? 0 : -1, "0".equals(s) ? "" : "请求权限失败");
                }
            } else if ("clear".equals(methodId)) {
                // Clears through the static NgVoiceManager method, and the reply reports success
                // whatever clear did.
                NgVoiceManager.clear();
                JSONObject obj = new JSONObject();
                try {
                    obj.put("success", true);
                    backUserFuncCall("clear", obj, 0, "success", 0, "success");
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if ("ngVoiceInit".equals(methodId)) {
                //1.初始化
                if(mVoiceManager == null){
                    // Lets ngVoiceInit work even if init never ran, but this path does not start
                    // bluetooth monitoring.
                    mVoiceManager = NgVoiceManager.getInstance(myCtx);
                    mVoiceManager.setCallback(new Callback());
                }
                String url = jsonObj.optString("url");
                String useragent = jsonObj.optString("useragent");
                String uid = jsonObj.optString("uid");

                // Url precedence is the "url" field, then a "SERVER_PATH" field in the command,
                // then the SERVER_PATH property.
                if(TextUtils.isEmpty(url)){
                    url = jsonObj.optString("SERVER_PATH");
                }

                if(TextUtils.isEmpty(url)){
                    url = getPropStr("SERVER_PATH");
                }
                UniSdkUtils.d(TAG, "SERVER_PATH:" + getPropStr("SERVER_PATH"));

                if(TextUtils.isEmpty(useragent)) {
                    useragent = getPropStr("USER_AGENT");
                }
                UniSdkUtils.d(TAG, "NgVoiceSettings.url:" + url);
                // uid is overwritten even when the command leaves it empty, unlike ngVoiceSetProp,
                // which keeps the stored uid in that case.
                NgVoiceSettings.url = url;
                NgVoiceSettings.useragent = useragent;
                NgVoiceSettings.uid = uid;
                UniSdkUtils.d(TAG, "NgVoiceSettings.finish init:" + NgVoiceSettings.settingToString());
                backFuncCall("ngVoiceInit", true, 0, "success", 0, "");
            } else if ("ngVoiceSetProp".equals(methodId)) {
                //2.设置扩展
                String uid = jsonObj.optString("USERINFO_UID");
                String host = jsonObj.optString("SERVER_HOST");
                String url = jsonObj.optString("SERVER_PATH");
                String tousers = jsonObj.optString("SERVER_TOUSER");
                String keep_type = jsonObj.optString("KEEP_TYPE");
                String useragent = jsonObj.optString("USER_AGENT");
                String lang = jsonObj.optString("LANGUAGE");
                String local_path = jsonObj.optString("LOCAL_PATH");
                String record_format = jsonObj.optString("RECORD_FORMAT");
                String bit_rate = jsonObj.optString("BIT_RATE");
                String sampling_rate = jsonObj.optString("SAMPLING_RATE");
                String use_amrwb = jsonObj.optString("USE_AMRWB");
                String use_filepicker = jsonObj.optString("USE_FILEPICKER");

                String social_mesh_url = jsonObj.optString("WS_ADDRESS_URL");
                String game_id = jsonObj.optString("GAME_ID");
                String app_id = jsonObj.optString("APP_ID");
                // Each setting is written only when its field is present and non-empty, so a
                // partial update keeps earlier values. Assignments happen in this order, so a
                // later parseInt failure leaves the earlier ones applied before the outer catch
                // replies 10000.
                if (!TextUtils.isEmpty(use_filepicker)) {
                    NgVoiceSettings.use_filePack = "1".equals(use_filepicker);
                }
                if (!TextUtils.isEmpty(uid)) {
                    NgVoiceSettings.uid = uid;
                }
                if (jsonObj.has("MAX_DURATION")) {
                    // Durations come in seconds and are stored as truncated milliseconds: 1.5
                    // gives 1500 and 0.0004 gives 0. A present but non-numeric value makes
                    // optDouble return NaN, which casts to 0.
                    NgVoiceSettings.maxDuration = (int) (jsonObj.optDouble("MAX_DURATION") * 1000);
                }
                if (jsonObj.has("MIN_DURATION")) {
                    NgVoiceSettings.minDuration = (int) (jsonObj.optDouble("MIN_DURATION") * 1000);
                }
                if (!TextUtils.isEmpty(host)) {
                    NgVoiceSettings.host = host;
                }
                if (!TextUtils.isEmpty(tousers)) {
                    NgVoiceSettings.tousers = tousers;
                }
                if (!TextUtils.isEmpty(keep_type)) {
                    NgVoiceSettings.keep_type = keep_type;
                }
                if (!TextUtils.isEmpty(url)) {
                    NgVoiceSettings.url = url;
                }
                if (!TextUtils.isEmpty(useragent)) {
                    NgVoiceSettings.useragent = useragent;
                }
                if (!TextUtils.isEmpty(lang)) {
                    NgVoiceSettings.lang = lang;
                }
                if (!TextUtils.isEmpty(local_path)) {
                    NgVoiceSettings.local_path = local_path;
                }
                if (!TextUtils.isEmpty(record_format)) {
                    NgVoiceSettings.record_format = Integer.parseInt(record_format);
                }
                if (!TextUtils.isEmpty(bit_rate)) {
                    NgVoiceSettings.bit_rate = Integer.parseInt(bit_rate);
                }
                if (!TextUtils.isEmpty(sampling_rate)) {
                    NgVoiceSettings.sampling_rate = Integer.parseInt(sampling_rate);
                }
                if (!TextUtils.isEmpty(use_amrwb)) {
                    NgVoiceSettings.use_AMRWB = Integer.parseInt(use_amrwb);
                }
                // Only the value "1" changes this flag, and only to true; other values leave the
                // stored setting as it was.
                if ("1".equals(jsonObj.optString("SUPPORT_MULTI_PLAY"))) {
                    NgVoiceSettings.supportMultiPlay = true;
                }
                if (!TextUtils.isEmpty(social_mesh_url)) {
                    NgVoiceSettings.social_mesh_url = social_mesh_url;
                }
                if (!TextUtils.isEmpty(game_id)) {
                    NgVoiceSettings.game_id = game_id;
                }
                if (!TextUtils.isEmpty(app_id)) {
                    NgVoiceSettings.app_id = app_id;
                }

                UniSdkUtils.d(TAG, "NgVoiceSettings.finish setting:" + NgVoiceSettings.settingToString());
                backFuncCall("ngVoiceSetProp", true, 0, "success", 0, "");
            } else if ("textToSpeechAvailable".equals(methodId)) {
                //3.语音合成判断执行状态
                backFuncCall("textToSpeechAvailable", mVoiceManager.textToSpeechAvailable(), 0, "success", 0, "");
            } else if ("speechToTextAvailable".equals(methodId)) {
                //4.语音识别判断执行状态
                backFuncCall("speechToTextAvailable", mVoiceManager.speechToTextAvailable(), 0, "success", 0, "");
            } else if ("textToSpeech".equals(methodId)) {
                //5.语音合成 返回语音文件
                String text = jsonObj.optString("text");
                // Only the value 1 requests a voice file; an absent field reads as 0 and gives
                // false.
                int isCreateVoiceFile = jsonObj.optInt("needGenerateVoiceFile");
                // Returns no immediate reply. The anonymous callback later answers under
                // textToSpeech with success always true.
                mVoiceManager.textToSpeech(text, isCreateVoiceFile == 1, new TextToSpeechCallback() {

                    @Override
                    public void onResult(String voiceFile) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("success", true);
                            obj.put("voiceFile", voiceFile);
                            backUserFuncCall("textToSpeech", obj, 0, "success", 0, "");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } else if ("speechToText".equals(methodId)) {
                //6.语音识别 返回文本
                mVoiceManager.speechToText(new SpeechToTextCallback() {

                    @Override
                    public void onResult(List<String> results) {
                        JSONObject obj = new JSONObject();
                        try {
                            obj.put("success", true);
                            // Sends texts as the text of a JSON array, not a nested array. A null
                            // list makes getSpeechToText return null, and Android's JSONObject.put
                            // drops the key for a null value.
                            obj.put("texts", getSpeechToText(results));
                            backUserFuncCall("speechToText", obj, 0, "success", 0, "");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            } else if ("setSpeechToTextLanguage".equals(methodId)) {
                //7.设置语音到文本的语言参数
                String lan = jsonObj.optString("lan");
                // Passes lan through unchanged and confirms success at once without checking the
                // value.
                mVoiceManager.setSpeechToTextLanguage(lan);
                backFuncCall("setSpeechToTextLanguage", true, 0, "success", 0, "");
            } else if ("initVM".equals(methodId)) {
                //8.初始化 声纹识别
                String authorizationSentence = jsonObj.optString("token");
                // The token field is handed over as the authorisation sentence. This and the
                // following voice-match commands return no immediate reply; outcomes come through
                // the Callback methods.
                mVoiceManager.initVoiceMatchModule(authorizationSentence);
            } else if ("startRegister".equals(methodId)) {
                int id = jsonObj.optInt("id");
                mVoiceManager.startRegister(id);
            } else if ("stopRegister".equals(methodId)) {
                mVoiceManager.stopRegister();
            } else if ("startRecognize".equals(methodId)) {
                mVoiceManager.startRecognize();
            } else if ("stopRecognize".equals(methodId)) {
                mVoiceManager.stopRecognize();
            } else if ("deleteVoiceCmd".equals(methodId)) {
                int id = jsonObj.optInt("id");
                mVoiceManager.delete(id);
            } else if ("stopDecoder".equals(methodId)) {
                mVoiceManager.stopDecoder();
            } else if ("setVMOption".equals(methodId)) {
                // Hands the whole raw command string to setOption, not a single field, so option
                // keys sit beside methodId in the same JSON.
                mVoiceManager.setOption(parameter);
            } else if ("getCacheCmd".equals(methodId)) {
                // Replies synchronously under methodId onGetCacheCmdFinish, with one {"id","path"}
                // object per cached entry. A null map leaves result out of the reply.
                Map<Integer, String> cacheFileList = mVoiceManager.getCacheCmdFiles();
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("methodId", "onGetCacheCmdFinish");
                    obj.put("channel", getChannel());
                    obj.put("respCode", 0);
                    obj.put("respMsg", "success");
                    obj.put("errorCode", 0);
                    obj.put("errMsg", "");
                    obj.put("errorMsg", "");
                    if (cacheFileList != null) {
                        JSONArray array = new JSONArray();
                        for (int i : cacheFileList.keySet()) {
                            JSONObject o = new JSONObject();
                            o.put("id", i);
                            o.put("path", cacheFileList.get(i));
                            array.put(o);
                        }
                        obj.put("result", array);
                    }
                    extendFuncCall(obj.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if ("ntTextToVoice".equals(methodId)) {
                String content = jsonObj.optString("text");
                String language = jsonObj.optString("language");
                String voiceFileName = jsonObj.optString("voiceFileName");
                // Passes this object as the listener, so the outcome arrives in onResult below and
                // is answered as onTextToVoiceFinish.
                mVoiceManager.textToSpeechServer(content, language, voiceFileName, this);
            } else if ("ntRealTimeTranslate".equals(methodId)) {
                String voiceFileName = jsonObj.optString("voiceFileName");
                String sMaxDuration = jsonObj.optString("maxDuration");
                int maxDuration = 0;
                String token = jsonObj.optString("token");
                String banBluetooth = jsonObj.optString("banBluetooth");
                boolean banBluetoothRecord = false;
                if (!TextUtils.isEmpty(sMaxDuration)) {
                    // maxDuration is parsed outside any inner try, so a non-numeric value fails
                    // the whole command with 10000. A blank value passes 0.
                    maxDuration = Integer.parseInt(sMaxDuration);
                }
                if ("1".equals(banBluetooth)) {
                    banBluetoothRecord = true;
                }
                // game_id and app_id are not read from this command; they come from settings
                // written earlier by ngVoiceSetProp. This object receives the streamed text, the
                // final voice file and disconnects through its methods below.
                mVoiceManager.ntRealTimeTranslate(this, token, NgVoiceSettings.game_id, NgVoiceSettings.app_id, voiceFileName, maxDuration, banBluetoothRecord);
            } else if ("ntStopRealTimeTranslate".equals(methodId)) {
                mVoiceManager.ntRealTimeTranslateStop(this);
            } else if ("ntDisconnectWebSocket".equals(methodId)) {
                mVoiceManager.ntDisconnectWebSocket();
            }
        } catch (Throwable e) {
            // Failure replies put 10000 and the exception text in respCode and respMsg, while
            // errorCode stays 0 and errMsg stays empty.
            backFuncCall(methodId, false, 10000, "Error:" + e.toString(), 0, "");
        }
    }
    
    /**
     * Sends a permission request to the permission kit channel through SdkMgr, naming this channel
     * in requestChannel. The answer is handled by extendFunc's requestPermission branch when it is
     * addressed to this channel.
     */
    private void sendToRequestPermissions(){
        try {
            JSONObject json = new JSONObject();
            json.put("methodId", "requestPermission");
            json.put("channel", "netease_permission_kit");
            json.put("requestChannel", getChannel());
            json.put("isCallGame", true);
            // The permission order here fixes the field order that the API 34+ reply parsing
            // relies on: microphone at index 0 and bluetooth at index 1.
            if(myCtx.getApplicationInfo().targetSdkVersion >= 34){
                json.put("permissionName", "android.permission.RECORD_AUDIO,android.permission.BLUETOOTH_CONNECT");
            }else{
                json.put("permissionName", "android.permission.RECORD_AUDIO");
            }
            // A custom tip text is used only when the tips flag is 1 and
            // UNISDK_NGVOICE_PERMISSION_TIPS is non-empty; otherwise the library default is sent.
            if(NgVoiceSettings.ENABLE_UNISDK_PERMISSION_TIPS == 1){
                String prop = SdkMgr.getInst().getPropStr("UNISDK_NGVOICE_PERMISSION_TIPS");
                json.put("firstText", TextUtils.isEmpty(prop) ? NgVoiceSettings.UNISDK_PERMISSION_TIPS : prop);
            } else {
                json.put("firstText", NgVoiceSettings.UNISDK_PERMISSION_TIPS);
            }
            json.put("gotoSettingReason", SdkMgr.getInst().getPropStr("TIP_SETPERMISSIONINAPPSETTING"));

            UniSdkUtils.d(TAG, "sendToRequestPermissions: " + json.toString());
            // Any failure while building or sending the request is only printed, so the game gets
            // no reply in that case.
            SdkMgr.getInst().ntExtendFunc(json.toString());
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    
    /**
     * Wraps one boolean as {"success": value} and hands it to backUserFuncCall. Despite the
     * parameter name, callers pass any yes/no outcome, such as init success or availability.
     */
    private void backFuncCall(String methodId, boolean hasPermissions, int errorCode, String errorMsg, int reCode, String reMsg){

        try{
            JSONObject obj = new JSONObject();
            obj.put("success", hasPermissions);
            backUserFuncCall(methodId, obj, errorCode, errorMsg, reCode, reMsg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Builds the common reply envelope. The errorCode and errorMsg parameters fill respCode and
     * respMsg, while reCode and reMsg fill errorCode and both errMsg and errorMsg. If building or
     * sending throws, the reply is dropped after printing the stack trace.
     */
    private void backUserFuncCall(String methodId, JSONObject result, int errorCode, String errorMsg, int reCode, String reMsg) {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            obj.put("methodId", methodId);
            obj.put("channel", getChannel());
            obj.put("respCode", errorCode);
            obj.put("respMsg", errorMsg);
            obj.put("errorCode", reCode);
            obj.put("errMsg", reMsg);
            obj.put("errorMsg", reMsg);
            obj.put("result", result);
            UniSdkUtils.d(TAG, "backUserFuncCall: " + obj.toString());
            extendFuncCall(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the recognition results into JSON array text, so ["hi","ok"] becomes
     * "[\"hi\",\"ok\"]". A null list gives null, and an empty list gives "[]".
     */
    private String getSpeechToText(List<String> list) {
        if (list == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (String val : list) {
            array.put(val);
        }
        return array.toString();
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before the manager exists are dropped instead of forwarded.
        if (mVoiceManager != null) {
            mVoiceManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards only once the manager exists, so permission results delivered earlier never
        // reach it.
        if (mVoiceManager != null) {
            mVoiceManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Receives library events and turns each into one reply through backUserFuncCall. Some methods
     * also repeat the business code inside the result object.
     */
    class Callback implements NgVoiceCallback {

        @Override
        public void onVMRecognizeFinish(int ret, int cmdId) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("code", ret);
                obj.put("id", cmdId);
                // The library's ret becomes the reply errorCode directly, and 0 selects the
                // success message.
                backUserFuncCall("onVMRecognizeFinish", obj, 0, "success", ret, ret == 0 ? "识别成功" : "识别失败");
            } catch (Exception e) {
            }
        }

        @Override
        public void onVMRegisterFinish(int ret) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("code", ret);
                backUserFuncCall("onVMRegisterFinish", obj, 0, "success", ret, ret == 0 ? "注册成功" : "注册失败");
            } catch (Exception e) {
            }
        }

        @Override
        public void onVMInitFinish(int ret) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("code", ret);
                backUserFuncCall("onVMInitFinish", obj, 0, "success", ret, ret == 0 ? "初始化成功" : "初始化失败");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUploadFinish(boolean isSuccess, int errorCode, String voiceFilePath, String key) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("success", isSuccess);
                obj.put("filePath", voiceFilePath);
                obj.put("voiceFilePath", voiceFilePath);
                obj.put("key", key);
                if (isSuccess) {
                    obj.put("errorCode", 0);
                } else {
                    obj.put("errorCode", errorCode);
                    obj.put("errMsg", "上传失败");
                    obj.put("errorMsg", "上传失败");
                }
                backUserFuncCall("onUploadFinish", obj, 0, "success", isSuccess ? 0 : 12, isSuccess ? "" : "上传失败");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        @Override
        public void onRequestPermissions(boolean isSuccess) {
            // Reply code is 0 for success and -1 for failure.
            backFuncCall("onRequestPermissions", isSuccess, 0, "success", isSuccess ? 0 : -1, "请求权限失败");
        }
        

        @Override
        public void onTranslateFinish(String key, String result) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("key", key);
                obj.put("translatedText", result);
                UniSdkUtils.i(TAG, "translatedText:" + result);
                boolean isAccess = true;
                // Only a null result counts as failure, with code 12; an empty string is reported
                // as a successful translation.
                if (result == null) {
                    isAccess = false;
                    obj.put("errorCode", 12);
                    obj.put("errMsg", "转换失败，内容为空");
                    obj.put("errorMsg", "转换失败，内容为空");
                } else {
                    obj.put("errorCode", 0);
                }
                backUserFuncCall("onTranslateFinish", obj, 0, "success", isAccess ? 0 : 12, isAccess ? "" : "转换失败，内容为空");
            } catch (Exception e) {
            }
        }

        @Override
        public void onDownloadFinish(boolean isSuccess, int errorCode, String key, String voiceFilePath) {
            JSONObject obj = new JSONObject();
            UniSdkUtils.d(TAG, "success:" + isSuccess);
            UniSdkUtils.d(TAG, "voiceFilePath:" + voiceFilePath);
            try {
                obj.put("success", isSuccess);
                obj.put("key", key);
                if (isSuccess) {
                    obj.put("voiceFilePath", voiceFilePath);
                    obj.put("filePath", voiceFilePath);
                } else {
                    obj.put("voiceFilePath", "");
                    obj.put("filePath", "");
                }
                int reCode = 0;
                String reMsg = "";
                if (isSuccess) {
                    obj.put("errorCode", 0);
                } else if ("404".equals(voiceFilePath)) {
                    obj.put("errorCode", 2);
                    obj.put("errMsg", voiceFilePath);
                    obj.put("errorMsg", voiceFilePath);
                    reMsg = voiceFilePath;
                    reCode = 2;
                } else if("400".equals(voiceFilePath)) {
                    obj.put("errorCode", 1);
                    obj.put("errMsg", voiceFilePath);
                    obj.put("errorMsg", voiceFilePath);
                    reMsg = voiceFilePath;
                    reCode = 1;
                }else {
                    obj.put("errorCode", errorCode);
                    obj.put("errMsg", voiceFilePath);
                    obj.put("errorMsg", voiceFilePath);
                    reMsg = voiceFilePath;
                    reCode = 12;
                }
                backUserFuncCall("onDownloadFinish", obj, 0, "success", isSuccess ? 0 : reCode, isSuccess ? "" : reMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPlaybackFinish(boolean isSuccess, String voiceFilePath, int errorCode) {
            UniSdkUtils.d(TAG, "onPlaybackFinish,voiceFilePath = " + voiceFilePath);
            JSONObject obj = new JSONObject();
            try {
                obj.put("success", isSuccess);
                obj.put("voiceFilePath", voiceFilePath);
                if (isSuccess) {
                    obj.put("errorCode", 0);
                } else {
                    // A failure reported with code 0 is mapped to 12, so the reply never shows a
                    // failure with errorCode 0.
                    if (errorCode == 0) {
                        errorCode = 12;
                    }
                    obj.put("errorCode", errorCode);
                    obj.put("errMsg", "播放失败");
                    obj.put("errorMsg", "播放失败");
                }
                backUserFuncCall("onPlaybackFinish", obj, 0, "success", isSuccess ? 0 : errorCode, isSuccess ? "" : "播放失败");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRecordFinish(boolean isCancel, String voiceFilePath, float duration, int errorCode,
                                   String errorMsg) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("success", isCancel);
                obj.put("voiceFilePath", voiceFilePath);
                obj.put("duration", duration);
                // The library's errorCode and errorMsg are passed only inside the result; the
                // envelope codes stay 0 on every path.
                obj.put("errorCode", errorCode);
                obj.put("errMsg", errorMsg);
                obj.put("errorMsg", errorMsg);
                backUserFuncCall("onRecordFinish", obj, 0, "success", 0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onRecordVolumeData(String bytes, int volumeDb) {
            JSONObject obj = new JSONObject();
            try {
                // Only the string argument is forwarded, under "decibel"; the numeric volumeDb is
                // not included in the reply.
                obj.put("decibel", bytes);
                backUserFuncCall("decibelCallback", obj, 0, "success", 0, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onResult(int result, String msg, String path) {
        JSONObject obj = new JSONObject();
        boolean isSuccess = result == 0;
        try {
            obj.put("success", isSuccess);
            obj.put("errorCode", result);
            obj.put("errMsg", msg);
            obj.put("errorMsg", msg);
            obj.put("voiceFilePath", path);
            backUserFuncCall("onTextToVoiceFinish", obj, 0, "success", result, msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranslateText(String text, boolean isEnd, boolean isDone) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("translatedText", text);
            obj.put("isEnd", isEnd);
            obj.put("isDone", isDone);
            backUserFuncCall("onRealTimeTranslate", obj, 0, "success", 0, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVoiceFinish(String path, boolean isFinish, int errorCode, String errorMsg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("voiceFilePath", path);
            obj.put("errorCode", errorCode);
            obj.put("errorMsg", errorMsg);
            backUserFuncCall("onRealTimeTranslateFinish", obj, 0, "success", 0, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisConnect() {
        JSONObject obj = new JSONObject();
        try {
            backUserFuncCall("onDisconnectWebSocket", obj, 0, "success", 0, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

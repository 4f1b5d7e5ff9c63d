/*
 * Module that reads a JSON config asset when it is constructed, sets two static flags in
 * PILConstant from it, then initialises HookManager. Its extendFunc handles JSON requests by
 * methodId. For one method it forwards the raw request text to ClientLogReporter. In every case it
 * writes a result code into the request's own JSONObject and returns that object as text.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.Context;
import android.content.res.AssetManager;

import com.netease.ntunisdk.modules.base.BaseModules;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 用户个人信息模块
 */
public class PersonalInfoListModule extends BaseModules
{
    private final static String TAG = "UNISDK PersonalInfoListModule";

    public PersonalInfoListModule(Context context, IModulesCall call)
    {
        super(context,call);

        // 检查一下是否是海外包
        readLibraryConfig();

        // The config is read before this call, so the PILConstant flags already hold their config
        // values when HookManager.init runs.
        HookManager.init(context);
    }

    @Override
    public String getModuleName()
    {
        return "personalInfoListModule";
    }

    @Override
    public String getVersion()
    {
        return "1.0.2";
    }

    @Override
    public String extendFunc(String action, String token, String jsonText,
                             Object... args)
    {
        JSONObject data = null;
        try
        {
            // The reply is the request object itself with result fields added by formatResult. For
            // example, {"methodId":"uploadPersonalInfoEventDirectly"} is reported and then marked
            // SUCCESS.
            data = new JSONObject(jsonText);
            String methodId = data.optString("methodId");

            // Matching ignores case. A missing methodId yields an empty string from optString and
            // falls through to NO_EXIST_METHOD.
            if("uploadPersonalInfoEventDirectly".equalsIgnoreCase(methodId))
            {
                // The whole original jsonText is passed on, not only the parsed fields.
                ClientLogReporter.reportDirectly(jsonText);

                // 回调结果
                PILConstant.PILExtendCode.formatResult(data, PILConstant.PILExtendCode.SUCCESS);
            }
            else
            {
               PILConstant.PILExtendCode.formatResult(data, PILConstant.PILExtendCode.NO_EXIST_METHOD);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            // If jsonText was not valid JSON, data is still null here, so a new empty object
            // carries the UNKNOWN_ERROR code.
            if(data == null)
            {
                data = new JSONObject();
            }
            PILConstant.PILExtendCode.formatResult(data, PILConstant.PILExtendCode.UNKNOWN_ERROR);
        }
        return data == null ? "unknow" : data.toString();
    }

    /**
     * 读取ntunisdk_config/ntunisdk.cfg里面的信息
     */
    private void readLibraryConfig()
    {
        String configContent = null;

        String configName = "ntunisdk_config";

        AssetManager am = context.getAssets();

        //try read ntunisdk_config
        InputStream is = null;
        // The newer asset name is tried first. A failure here is only logged, and is stays null so
        // the fallback below runs.
        try
        {
            //新配置文件
            is = am.open(configName, AssetManager.ACCESS_BUFFER);
        }
        catch (Exception e1)
        {
            LogModule.i(TAG, "fail to read ntunisdk_config, try ntunisdk.cfg");
        }

        try
        {
            // If opening ntunisdk.cfg also throws, the IOException handler catches it,
            // configContent stays null, and no flags change.
            if (is == null)
            {
                configName = "ntunisdk.cfg";
                is = am.open(configName, AssetManager.ACCESS_BUFFER);
            }

            if (is != null)
            {
                /* 获取文件的字节数 */
                int lenght = is.available();
                // An empty asset returns early without parsing. The finally block still closes the
                // stream.
                if (lenght != 0)
                {
                    /* 创建byte数组 */
                    byte[] buffer = new byte[lenght];
                    /* 将文件中的数据读到byte数组中 */
                    is.read(buffer);
                    configContent = new String(buffer, "UTF-8");
                }
                else
                {
                    return;
                }
            }
            else
            {
                LogModule.d(TAG, "ntunisdk_config/ntunisdk.cfg null");
                return;
            }
        }
        catch (IOException netherE)
        {
            LogModule.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
        }
        finally
        {
            try
            {
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException e)
            {
            }
        }

        if (configContent == null)
        {
            LogModule.d(TAG, configName + " is null");
        }
        else
        {
            LogModule.d(TAG, configContent);
            // A full-width colon or curly quotes are only logged as an error. Parsing is still
            // attempted.
            if (configContent.contains("\uFF1A")
                    || configContent.contains("“")
                    || configContent.contains("”"))
            { // 包含中文特殊字符
                LogModule.e(TAG, configName + "包含中文特殊字符");
            }
            JSONTokener tokener = new JSONTokener(configContent);

            try
            {
                JSONObject jobj = (JSONObject)tokener.nextValue();
                // Only a value of "1" sets the flag; optString also turns a number 1 into "1". A
                // missing key or any other value leaves isOversea unchanged, because this method
                // never sets it back to false.
                String ob = jobj.optString("EB", "0");
                if ("1".equals(ob))
                {
                    PILConstant.isOversea = true;
                    LogModule.d(TAG, "isOversea:" + PILConstant.isOversea);
                }

                // DISABLE_PIL_REPORT equal to "1" turns reporting off in the same one-way manner.
                String disablePILReport = jobj.optString("DISABLE_PIL_REPORT", "0");
                if ("1".equals(disablePILReport))
                {
                    PILConstant.isReport = false;
                    LogModule.d(TAG, "isReport:" + PILConstant.isReport);
                }

            }
            catch (JSONException e)
            {
                // On a parse error, both flags keep whatever values they had before.
                LogModule.i(TAG, "ntunisdk_config/ntunisdk.cfg config parse to json error");
            }
        }
    }
}

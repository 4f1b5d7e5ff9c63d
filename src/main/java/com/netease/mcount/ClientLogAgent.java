/*
 * Forwards client-log events from the app to the main MCountAgent, behind a layered disabled
 * check. A lazily created singleton holds a ClientLogHandle that init sets once. Until then the
 * getters return empty defaults and isDisabled reports true, so nothing is forwarded. The log
 * methods pass a type and value map to agent.logEvent. The save methods build a JSON event whose
 * step string has the form type-kind-name, merge any extras into it, and pass its text through
 * saveClientLog with a flush flag.
 */
package com.netease.mcount;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mcount.clientlog.ClientLogHandle;
import com.netease.mcount.clientlog.ClientLogHost;
import com.netease.mcount.device.MCountUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClientLogAgent
{
    /**
     * Local switch set by setDisabled; it is only one of several conditions in isDisabled, so
     * clearing it alone does not enable logging.
     */
    private boolean disabled;
    /**
     * Volatile is needed for the double-checked locking in getInst, so another thread never sees a
     * partially constructed instance.
     */
    private volatile static ClientLogAgent instance;
    private boolean initialized;

    private ClientLogHandle clientLogHandle;

    private ClientLogAgent()
    {
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner one stops two
     * threads that both passed the outer check from each creating an instance.
     */
    public static ClientLogAgent getInst()
    {
        if (instance == null)
        {
            synchronized (ClientLogAgent.class)
            {
                if (instance == null)
                {
                    instance = new ClientLogAgent();
                }
            }
        }

        return instance;
    }

    JSONObject getClientLogInfo()
    {
        return getClientLogInfo(null);
    }

    JSONObject getClientLogInfo(String eventType)
    {
        // Without a handle this returns an empty JSON object rather than null, so callers can read
        // it without a null check.
        return clientLogHandle == null ? new JSONObject() : clientLogHandle.wrapClientLogInfo(eventType);
    }

    public String getPropStr(String key)
    {
        return getPropStr(key, "");
    }

    public String getPropStr(String key, String def)
    {
        return clientLogHandle != null ? clientLogHandle.getPropStr(key, def) : def;
    }

    public String getTransId()
    {
        return clientLogHandle == null ? "" : clientLogHandle.getTransId();
    }

    public String getUniTransactionId()
    {
        // Unlike getTransId, which falls back to an empty string, this returns null when no handle
        // is set.
        return clientLogHandle == null ? null : clientLogHandle.getUniTransactionId();
    }

    public void init(ClientLogHandle clientLogHandle)
    {
        // Init is one-shot: later calls are ignored, even with a different handle, and a first
        // call with null leaves the handle null for good.
        if (!initialized)
        {
            initialized = true;
            this.clientLogHandle = clientLogHandle;
        }
    }

    public boolean isDisabled()
    {
        // Starts true, so logging stays off if anything is missing: no handle, no main agent,
        // agent disabled, local flag set, or handle not enabled.
        boolean ret = true;

        if (clientLogHandle != null)
        {
            MCountAgent agent = MCountAgent.findMainInstance();
            if (agent != null && !agent.isDisabled() && !disabled && clientLogHandle.isEnabled())
            {
                ret = false;
            }
        }

        return ret;
    }

    public void logMCountEvent(Context context, String type, HashMap<String, Object> values)
    {
        if (isDisabled())
        {
            MCountUtils.logMessage("logMCountEvent: ClientLog is disabled !!!");
        } else
        {
            MCountUtils.logMessage("logMCountEvent: " + type + " " + values);
            // The main agent is looked up again here, so the null check still matters even though
            // isDisabled already found one.
            MCountAgent agent = MCountAgent.findMainInstance();
            if (agent != null)
            {
                agent.logEvent(context, type, values);
            }
        }
    }

    public void logPageSwitch(Context context, String pageName)
    {
        // A null or empty page name drops the event without any message, unlike savePageSwitch,
        // which logs one.
        if (!TextUtils.isEmpty(pageName))
        {
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("page_name", pageName);

            logMCountEvent(context, "page", values);
        }
    }

    public void logViewClickedEvent(Context context, String pageName, String buttonName)
    {
        if (!TextUtils.isEmpty(pageName) && !TextUtils.isEmpty(buttonName))
        {
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("page_name", pageName);
            values.put("button_name", buttonName);

            logMCountEvent(context, "click", values);
        }
    }


    public void saveClientLog(Context context, String value)
    {
        // Flush defaults to true for the single-string form.
        saveClientLog(context, value, true);
    }

    public void saveClientLog(Context context, String value, boolean flush)
    {
        if (isDisabled())
        {
            MCountUtils.logMessage("saveClientLog: ClientLog is disabled !!!");
        } else
        {
            MCountUtils.logMessage("saveClientLog: " + value);
            MCountAgent agent = MCountAgent.findMainInstance();
            if (agent != null)
            {
                agent.saveClientLog(context, value, flush);
            }
        }
    }

    public void saveClientLog(Context context, Map<String, Object> values)
    {
        // The map is serialized as-is, with no step or event wrapping, unlike the other save
        // builders.
        saveClientLog(context, new JSONObject(values).toString());
    }

    public void savePageSwitch(Context context, String type, String pageName)
    {
        savePageSwitch(context, type, pageName, null);
    }

    public void savePageSwitch(Context context, String type, String pageName, Map<String, Object> eventExtras)
    {
        if (TextUtils.isEmpty(pageName))
        {
            MCountUtils.logMessage("savePageSwitch: pageName is empty!!!");
        } else
        {
            // For example, type "enter" and pageName "Home" give the step "enter-page-Home".
            String step = String.format("%s-%s-%s", type, "page", pageName);
            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("page_name", pageName);

            JSONObject event = MCountUtils.buildEventJson(step, "page", values);
            // Extras are merged after the event is built; the four-argument overload passes null
            // here.
            MCountUtils.putOptAll(event, eventExtras);

            saveClientLog(context, event.toString());
        }
    }

    public void saveServerApi(Context context, String type, String url, Object[] m, Map<String, Object> eventExtras)
    {
        if (TextUtils.isEmpty(url))
        {
            MCountUtils.logMessage("saveServerApi: url is empty!!!");
        } else
        {
            String api = MCountUtils.getUriLastSegment(url);
            // If the URL yields an empty last segment, the event is dropped after logging a
            // message.
            if (TextUtils.isEmpty(api))
            {
                MCountUtils.logMessage("saveServerApi: api is empty!!!");
            } else
            {
                boolean ok = false;
                Map<String, Object> values = null;

                // m holds alternating key/value pairs, so its length must be even
                if (m != null && (m.length % 2 == 0))
                {
                    ok = true;
                    values = MCountUtils.toMap(m);
                }

                if (ok)
                {
                    String step;
                    // An explicit "step" in the extras overrides the generated type-api-name step;
                    // String.valueOf turns a null value there into "null".
                    if (eventExtras != null && eventExtras.containsKey("step"))
                    {
                        step = String.valueOf(eventExtras.get("step"));
                    } else
                    {
                        step = String.format("%s-%s-%s", type, "api", api);
                    }

                    HashMap<String, Object> valuesFinal = new HashMap<String, Object>();

                    // The url is put first, so a "url" key in m replaces it.
                    valuesFinal.put("url", url);
                    valuesFinal.putAll(values);

                    JSONObject event = MCountUtils.buildEventJson(step, "api", valuesFinal);
                    MCountUtils.putOptAll(event, eventExtras);

                    saveClientLog(context, event.toString());
                }
            }
        }
    }

    public void saveViewClickedEvent(Context context, String type, String pageName, String buttonName)
    {
        saveViewClickedEvent(context, type, pageName, buttonName, null);
    }

    public void saveViewClickedEvent(Context context, String type, String pageName, String buttonName, Map<String, Object> eventExtras)
    {
        if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(buttonName))
        {
            MCountUtils.logMessage("saveViewClickedEvent: pageName or clickName is empty!!!");
        } else
        {
            // The step uses the page name, not the button name: "tap", "Home", "Buy" gives
            // "tap-click-Home", and the button appears only in the values.
            String step = String.format("%s-%s-%s", type, "click", pageName);

            HashMap<String, Object> values = new HashMap<String, Object>();
            values.put("page_name", pageName);
            values.put("button_name", buttonName);

            JSONObject event = MCountUtils.buildEventJson(step, "click", values);
            MCountUtils.putOptAll(event, eventExtras);

            saveClientLog(context, event.toString());
        }
    }

    public void setClientLogUrl(String url)
    {
        MCountUtils.logMessage("setClientLogUrl: " + url);

        // This changes the shared ClientLogHost singleton and is not gated by isDisabled.
        ClientLogHost.getInstance().setBaseUrl(url);
    }

    public void setDisabled(boolean disabled)
    {
        this.disabled = disabled;
    }

    public void startUniTransaction()
    {
        // Before init this does nothing.
        if (clientLogHandle != null)
        {
            clientLogHandle.startUniTransaction();
        }
    }
}

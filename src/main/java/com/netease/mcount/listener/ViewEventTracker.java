/*
 * Turns intercepted clicks, AdapterView item clicks and EditText focus gains into a page name, a
 * click name and page properties, and hands them to the ViewClickListener set through
 * setClickListener. Page name and properties come from the TrackerManager helper for the view's
 * context. For plain clicks, names come in order from a view tag with the mcount_ prefix, a name
 * stored by setClickName, a per-item name list stored on the enclosing AdapterView or
 * RecyclerView, and finally the path mapping held by EventMapping. Every callback returns false,
 * so the app's own listeners keep running.
 */
package com.netease.mcount.listener;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.ViewClickListener;
import com.netease.mcount.device.MCountUtils;
import com.netease.mcount.device.PagerReflector;
import com.netease.mcount.device.ViewPathUtils;
import com.netease.mcount.tracker.EventMapping;
import com.netease.mcount.tracker.TrackerManager;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * view的事件追踪者。
 */
public class ViewEventTracker implements ViewEventListener{
    /**
     * A tag of "mcount_buy" set with View.setTag yields the click name "buy".
     */
    private String tagPrefix = "mcount_";
    /**
     * While null, names are still resolved but no event is delivered.
     */
    private ViewClickListener clickListener;
    private String appKey;
    private String libTag;

    public ViewEventTracker(String appKey, String libTag) {
        this.appKey = appKey;
        this.libTag = libTag;
    }

    /**
     * 设置控件的点击名
     *
     * @param view      控件
     * @param clickName 点击名
     */
    public void setClickName(View view, String clickName) {
        // Null views and empty names are ignored without logging.
        if (view != null && !TextUtils.isEmpty(clickName)) {
            // -65534: 保存单个控件点击名的Tag键
            view.setTag(-65534, clickName);
        }
    }

    /**
     * 为AdapterView设置Item点击名
     *
     * @param adapterView AdapterView
     * @param names       控件的点击名List
     */
    public void setAdapterItemNames(android.widget.AdapterView adapterView, List<String> names) {
        // Names are stored only when their count equals the adapter count; 5 rows with 4 names are
        // logged and dropped. The count is checked again at click time, so a list left stale after
        // the data changes yields no name.
        if (adapterView == null || names == null || names.isEmpty() || names.size() != adapterView.getCount()) {
            MCountUtils.logDebug(appKey, libTag, "AdapterView的item数量和List的大小不一致或为Null");
        } else {
            // -65533: 保存Item点击名List的Tag键
            adapterView.setTag(-65533, names);
        }
    }

    /**
     * 为RecyclerView设置Item点击名
     *
     * @param recyclerView RecyclerView
     * @param names        控件的点击名List
     */
    public void setRecyclerItemNames(androidx.recyclerview.widget.RecyclerView recyclerView, List<String> names) {
        // Same rule against the adapter's item count; a RecyclerView with no adapter is rejected.
        if (recyclerView == null || names == null || names.isEmpty() || recyclerView.getAdapter() == null || names.size() != recyclerView.getAdapter().getItemCount()) {
            MCountUtils.logDebug(appKey, libTag, "RecyclerView的item数量和List的大小不一致或为Null");
        } else {
            // Uses the same -65533 key as AdapterView names; getRecyclerItemName reads it back.
            recyclerView.setTag(-65533, names);
        }
    }

    public void setClickListener(ViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean interceptClick(ClickInterceptor.ClickListenerProxy proxy, View clickedView) {
        MCountUtils.logDebug(appKey, libTag, "onProxyClick: " + ViewPathUtils.getViewPath(clickedView));
        // The page comes from the clicked view's context, which is looked up as the tracked
        // activity.
        String pageName = getPageName(clickedView.getContext());
        Map<String, Object> pageProperties = getPageProperties(clickedView.getContext());
        // Without a page name nothing is reported; the properties map may be null and is passed on
        // as is.
        if (pageName != null) {
            String clickName = resolveClickName(clickedView, pageName);
            if (clickName != null && clickListener != null) {
                clickListener.onViewClicked(pageName, clickName, pageProperties);
            }
        }
        // Always false, so the wrapped listener still runs after tracking.
        return false;
    }

    @Override
    public boolean interceptItemClick(ClickInterceptor.ItemClickListenerProxy proxy, android.widget.AdapterView<?> adapterView, View clickedView, int position) {
        MCountUtils.logDebug(appKey, libTag, "onProxyItemClick: " + ViewPathUtils.getViewPath(clickedView));
        String pageName = getPageName(clickedView.getContext());
        Map<String, Object> pageProperties = getPageProperties(clickedView.getContext());
        if (pageName != null) {
            // Item clicks ignore the mcount_ tag and the -65534 name; only the item name list and
            // then the configuration are used.
            String clickName = resolveAdapterItemName(adapterView, clickedView, position, pageName);
            if (clickName != null && clickListener != null) {
                clickListener.onViewClicked(pageName, clickName, pageProperties);
            }
        }
        return false;
    }

    @Override
    public boolean onViewFocusChange(FocusInterceptor.FocusListenerProxy proxy, View view, boolean hasFocus) {
        // Only an EditText gaining focus is reported, through the click path with a null proxy;
        // losing focus and other views return false.
        return view instanceof EditText && hasFocus ? interceptClick(null, view) : false;
    }

    /**
     * Pairs the nearest AdapterView or RecyclerView ancestor with its direct child that holds the
     * clicked view, so the row position can be found.
     */
    private class ItemContainer {
        ViewGroup container;
        View itemView;

        public ItemContainer(ViewGroup container, View itemView) {
            this.container = container;
            this.itemView = itemView;
        }
    }

    /**
     * Null when TrackerManager has no helper for this context, which stops reporting.
     */
    private String getPageName(Context activity) {
        ITrackerHelper trackerHelper = TrackerManager.getInstance().getHelper(activity);
        if (trackerHelper != null) {
            return trackerHelper.getTrackName(activity);
        }
        return null;
    }

    private Map<String, Object> getPageProperties(Context activity) {
        ITrackerHelper trackerHelper = TrackerManager.getInstance().getHelper(activity);
        if (trackerHelper != null) {
            return trackerHelper.getTrackProperties(activity);
        }
        return null;
    }

    /**
     * 尝试从配置文件中查找点击名
     */
    private String lookupConfiguredClickName(View targetView, String pageName) {
        // Mappings are keyed by page name; each holds a "click" array of objects carrying viewPath
        // and clickName.
        String targetPath = ViewPathUtils.getViewPath(targetView);
        EventMapping mapping = EventMapping.getInstance(appKey, libTag);
        Map<String, JSONArray> list = (Map) mapping.getMappings().get(pageName);
        if (list != null) {
            JSONArray array = list.get("click");
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject json = array.getJSONObject(i);
                        String path = json.getString("viewPath");
                        // The first entry whose viewPath equals the view's path or matches it
                        // through ViewPathUtils.matchesRegex wins; an entry lacking either key is
                        // logged and skipped.
                        if (targetPath.equals(path) || ViewPathUtils.matchesRegex(targetPath, path)) {
                            return json.getString("clickName");
                        }
                    } catch (JSONException e) {
                        MCountUtils.logException(e);
                    }
                }
            }
        }
        return null;
    }

    /**
     * 查找包裹当前控件的ItemContainer对象
     */
    private ItemContainer findItemContainer(View clickView) {
        // Walks up parent by parent: a Button in a LinearLayout row of a ListView gives the
        // ListView and that LinearLayout. Reaching a parent that is not a ViewGroup returns null.
        ViewParent parent = clickView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return null;
        }

        ViewGroup parentView = (ViewGroup) parent;
        if (parentView instanceof AdapterView || PagerReflector.isRecyclerView(parentView)) {
            return new ItemContainer(parentView, clickView);
        } else {
            return findItemContainer(parentView);
        }
    }

    /**
     * 从AdapterView控件中解析出被点击的Item控件的名字
     * 若未手动设置此AdapterView的Item点击名,
     * 则尝试从配置文件中查找点击名
     *
     * @param adapterView AdapterView控件(ListView|GridView)
     * @param clickedView 被点击的Item控件
     */
    private String resolveAdapterItemName(android.widget.AdapterView<?> adapterView, View clickedView, int position, String pageName) {
        // Names set with setAdapterItemNames take priority over the configuration.
        Object tag = adapterView.getTag(-65533);
        // 若我们手动设置过此AdapterView中各个Item的名字
        if (tag instanceof List) {
            List names = (List<String>) tag;
            // 若数据源数量和设置的名称数量相等并且此Item索引的控件有名字(不为空)
            if (adapterView.getCount() == names.size() && names.get(position) != null) {
                return names.get(position).toString();
            }
        }

        return lookupConfiguredClickName(clickedView, pageName);
    }

    /**
     * 从RecyclerView控件中解析出被点击的Item控件的名字
     * 若未手动设置此RecyclerView的Item点击名则返回null
     *
     * @param recyclerView RecyclerView控件
     * @param clickedView  被点击的Item控件
     */
    private String getRecyclerItemName(RecyclerView recyclerView, View clickedView) {
        // A negative position means the view is not a bound item of this RecyclerView.
        int position = ViewPathUtils.getRecyclerPosition(clickedView, recyclerView);
        if (position >= 0) {
            Object tag = recyclerView.getTag(-65533);
            // 若我们手动设置过此RecyclerView中各个Item的名字
            if (tag instanceof List) {
                List names = (List<String>) tag;
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // 若数据源数量和设置的名称数量相等并且此Item索引的控件有名字(不为空)
                if (adapter != null && adapter.getItemCount() == names.size() && names.get(position) != null) {
                    return names.get(position).toString();
                }
            }
        }

        // No configuration lookup here; resolveClickName falls back to it.
        return null;
    }

    /**
     * 解析控件的点击名
     */
    private String resolveClickName(View clickedView, String pageName) {
        String clickName;

        // A tag without the mcount_ prefix, or no tag at all, moves on to the -65534 name.
        Object clickName2 = clickedView.getTag();
        if (clickName2 != null && clickName2.toString().startsWith(tagPrefix)) {
            clickName = clickName2.toString().substring(tagPrefix.length());
        } else {
            Object clickTag = clickedView.getTag(-65534);
            // A non-String value under -65534 is discarded rather than used as a name, hence the
            // reset to null below.
            if (!(clickTag instanceof String)) {
                ItemContainer itemContainer = findItemContainer(clickedView);
                clickTag = null;
                if (itemContainer != null) {
                    if (itemContainer.container instanceof AdapterView) {
                        AdapterView adapterView = (AdapterView) itemContainer.container;
                        // 解析AdapterView Item首次点击名称
                        clickTag = getAdapterItemName(adapterView, itemContainer.itemView);
                    } else if (PagerReflector.isRecyclerView(itemContainer.container)) {
                        // 解析RecyclerView Item首次点击名称
                        clickTag = getRecyclerItemName((RecyclerView) itemContainer.container, itemContainer.itemView);
                    }
                }
                // An item name from the enclosing container beats the configuration, which is
                // consulted only when none was found.
                if (clickTag != null) {
                    clickName = clickTag.toString();
                } else {
                    // 最后尝试从配置文件中查找点击名
                    clickName = lookupConfiguredClickName(clickedView, pageName);
                }
            } else {
                clickName = (String) clickTag;
            }
        }

        return clickName;
    }

    /**
     * 获取AdapterView中指定控件的点击名
     * 若取不到则返回null
     */
    private String getAdapterItemName(android.widget.AdapterView adapterView, View itemView) {
        String itemName;
        // getPositionForView gives a negative value when the row is not among the current
        // children, which yields null.
        int position = adapterView.getPositionForView(itemView);
        if (position >= 0) {
            Object tag = adapterView.getTag(-65533);
            if (tag instanceof List) {
                List names = (List<String>) tag;
                android.widget.Adapter adapter = adapterView.getAdapter();
                // 若数据源数量和设置的名称数量相等并且此Item索引的控件有名字(不为空)
                if (adapter != null && adapter.getCount() == names.size() && names.get(position) != null) {
                    return names.get(position).toString();
                }
            }
        }
        return null;
    }
}

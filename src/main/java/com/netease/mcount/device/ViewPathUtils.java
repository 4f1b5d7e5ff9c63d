/*
 * Builds a path string that locates a view in its window, walking from the view up through its
 * parents. Each level adds "/SimpleClassName[index]" and "#resourceName" when the view has an id
 * name. The index comes from the adapter position for AdapterView parents or from RecyclerView
 * positions. For ViewPager parents it comes from the page matching the current item, and otherwise
 * from the view's position among same-type siblings. The code depends on the static flags and
 * reflected fields in PagerReflector, and shares one LRU cache of canonical class names across
 * calls.
 */
package com.netease.mcount.device;

import android.content.res.Resources;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewPathUtils {

    /**
     * Holds canonical names for up to 255 classes. LruCache calls create on a miss, and a null
     * name, as for anonymous classes, is not stored and comes back as null.
     */
    private static final ClassNameCache classNameCache = new ClassNameCache(255);

    public static int getRecyclerPosition(View child, ViewGroup parent) {
        int index = -1;
        // Returns -1 when RecyclerView support is off or the parent is not a RecyclerView; the
        // flag picks adapter position over the deprecated layout position.
        if (PagerReflector.recyclerSupported && parent instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) parent;
            if (PagerReflector.useAdapterPosition) {
                index = recycler.getChildAdapterPosition(child);
            } else {
                //noinspection deprecation
                index = recycler.getChildPosition(child);
            }
        }

        return index;
    }

    /**
     * Overrides create so that get computes and caches a name on first lookup.
     */
    private static class ClassNameCache extends LruCache<Class<?>, String> {

        public ClassNameCache(int maxSize) {
            super(maxSize);
        }

        // Computes the class name for the class.
        protected String getClassName(Class<?> clazz) {
            return clazz.getCanonicalName();
        }

        @Override
        protected String create(Class<?> clazz) {
            return getClassName(clazz);
        }
    }

    /**
     * Returns -1 for a null parent or a target not among its children. Otherwise counts, in child
     * order, the siblings whose class or any superclass has the target's canonical name. For
     * children [TextView, Button, TextView(target)], Button extends TextView, so the target gets
     * index 2.
     */
    private static int getSameTypeIndex(ViewGroup parent, View target) {
        if (parent == null) {
            return -1;
        }

        int idx = 0;

        String targetId = getResourceName(target);
        if (!TextUtils.isEmpty(targetId)) {
            // Views with a resource name are identified by it, not by index
            return idx;
        }

        // For an anonymous target class this is null; no child then matches, and the result is -1.
        String targetTag = classNameCache.get(target.getClass());

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);

            if (hasSuperclassNamed(child, targetTag)) {
                String childId = getResourceName(child);
                // Targets with a name returned above, so targetId is null or empty here, and this
                // filter only skips children when it is empty.
                if (targetId != null && !targetId.equals(childId)) {
                    continue;
                }

                if (child == target) {
                    return idx;
                }

                idx++;
            }
        }

        return -1;
    }

    /**
     * An id of -1 means the view has no id. The view's own resources are tried first, then the
     * application's. Ids that neither can resolve, such as generated ones, give null.
     */
    public static String getResourceName(View target) {
        String resourceName = null;
        int id = target.getId();
        if (-1 != id) {
            try {
                resourceName = target.getResources().getResourceEntryName(id);
            } catch (Resources.NotFoundException e) {
                try {
                    resourceName = target.getContext().getApplicationContext().getResources().getResourceEntryName(id);
                } catch (Resources.NotFoundException e2) {
                    MCountUtils.logException(e2);
                }
            }
        }

        return resourceName;
    }

    private static String getPagerItemPath(View target, ViewPager parent) {
        int position = -1;

        try{
            // Reflection setup is done lazily on first use and retried on later calls if it did
            // not succeed.
            if (!PagerReflector.initialized) {
                PagerReflector.init();
            }

            if (PagerReflector.initialized) {
                // Reads the pager's internal item list through reflected fields. Only the item at
                // the current page whose object the adapter says backs the target gives a
                // position, so views on other pages fall back to the sibling-type index.
                List items = (List) PagerReflector.itemsField.get(parent);
                int currentItem = parent.getCurrentItem();

                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        Object item = items.get(i);
                        int itemPosition = (Integer) PagerReflector.positionField.get(item);
                        if (itemPosition == currentItem) {
                            Object object = PagerReflector.objectField.get(item);
                            PagerAdapter adapter = parent.getAdapter();

                            if (adapter != null && adapter.isViewFromObject(target, object)) {
                                position = currentItem;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            MCountUtils.logException(e);
        }

        if (position == -1) {
            position = getSameTypeIndex(parent, target);
        }

        return "[" + position + "]";
    }

    /**
     * Walks the class chain comparing canonical names, stopping at Object. It also stops at the
     * first class with no canonical name, so ancestors above an anonymous class are never checked.
     * A null name never matches.
     */
    public static boolean hasSuperclassNamed(Object obj, String superClassName) {
        Class clazz = obj.getClass();
        while (clazz != null) {
            if (clazz.getCanonicalName() == null) {
                // Class has no canonical name (e.g. anonymous or local class)
                break;
            }
            if (clazz.getCanonicalName().equals(superClassName)) {
                return true;
            }
            if (clazz == Object.class) {
                break;
            }
            clazz = clazz.getSuperclass();
        }

        return false;
    }



    /**
     * Requires the whole string to match, not just a part. Empty input and invalid patterns both
     * give false, and the pattern is recompiled on every call.
     */
    public static boolean matchesRegex(String string, String regex) {
        if (!TextUtils.isEmpty(string) && !TextUtils.isEmpty(regex)) {
            try {
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(string);
                return matcher.matches();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * A null view or a view without a ViewGroup parent gives "".
     */
    public static String getViewPath(View view) {
        if (view == null) {
            return "";
        }

        StringBuilder viewPath = new StringBuilder();

        View target = view;
        ViewParent viewParent = target.getParent();

        // Stops when the parent is not a ViewGroup, which happens at the top of the hierarchy.
        while (viewParent instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) viewParent;

            String index;

            // AdapterView is checked before RecyclerView and ViewPager, so a parent matching
            // several is indexed by adapter position.
            if (parent instanceof AdapterView) {
                index = getAdapterItemPath(target, parent);
            } else if (PagerReflector.isRecyclerView(parent)) {
                index = getIndexSegment(target, parent);
            } else if (PagerReflector.isViewPager(parent)) {
                index = getPagerItemPath(target, (ViewPager) parent);
            } else {
                int sameIndex = getSameTypeIndex(parent, target);
                // A target not found among its same-type siblings is written as "[-]".
                index = "[" + (sameIndex == -1 ? "-" : sameIndex) + "]";
            }

            StringBuilder current = new StringBuilder();
            current.append("/").append(target.getClass().getSimpleName())
                    .append(index);

            String resourceName = getResourceName(target);
            if (resourceName != null) {
                current.append("#").append(resourceName);
            }

            // Each segment is prepended so the result reads from the top down. For example, if the
            // content view is a FrameLayout holding a LinearLayout with a Button named ok:
            // "/FrameLayout[0]#content/LinearLayout[0]/Button[0]#ok".
            viewPath.insert(0, current.toString());

            // Checked after inserting, so the content view's own segment is included and nothing
            // above it is.
            if (target.getId() == android.R.id.content) {
                break;
            }

            target = parent;
            viewParent = target.getParent();
        }

        return viewPath.toString();
    }

    private static String getAdapterItemPath(View target, ViewGroup parent) {
        String index;

        // This is -1 when the adapter view cannot find the target.
        int position = ((AdapterView) parent).getPositionForView(target);
        if (parent instanceof ExpandableListView) {
            ExpandableListView exListView = (ExpandableListView) parent;
            // Converts the flat list position into a packed group and child position. A null
            // packed type means the row is a header or footer.
            long packedPos = exListView.getExpandableListPosition(position);
            int packedPosType = ExpandableListView.getPackedPositionType(packedPos);
            if (packedPosType != ExpandableListView.PACKED_POSITION_TYPE_NULL) {
                int packedGroupPos = ExpandableListView.getPackedPositionGroup(packedPos);
                int packedChildPos = ExpandableListView.getPackedPositionChild(packedPos);

                if (packedChildPos != -1) {
                    // 子项
                    index = String.format("[group:%d,child:%d]", packedGroupPos, packedChildPos);
                } else {
                    index = String.format("[group:%d]", packedGroupPos);
                }
            } else {
                // Header or Footer
                if (position < exListView.getHeaderViewsCount()) {
                    index = String.format("[header:%d]", position);
                } else {
                    // Footers sit at the end of the flat list: with count 10 and 2 footers,
                    // position 9 gives footer index 1.
                    int footerIndex = position - (exListView.getCount() - exListView.getFooterViewsCount());
                    index = String.format("[footer:%d]", footerIndex);
                }
            }

            MCountUtils.logMessage(String.format("ExpandableListViewItem: @index = %d, @exListIndicator = %s", position, index));
        } else {
            index = "[" + position + "]";
        }

        return index;
    }

    private static String getIndexSegment(View target, ViewGroup parent) {
        // Gives "[-1]" when RecyclerView support is off or the target has no position.
        int position = getRecyclerPosition(target, parent);

        return "[" + position + "]";
    }
}

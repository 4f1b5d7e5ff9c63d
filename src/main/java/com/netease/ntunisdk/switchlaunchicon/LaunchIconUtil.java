/*
 * Switches the app's launcher icon by turning activity-alias components on and off; the aliases
 * are the ones whose names start with a prefix read from manifest metadata. checkAliasInfo must
 * run first. It caches the prefix, the icon names (alias names with the prefix removed) and the
 * resource name of the "default" alias's icon in static fields, and the other methods read those
 * fields. The query methods report which aliases exist and which one is enabled, and they show the
 * "default" alias as an empty icon name. switchIconAndExit enables the target alias, disables or
 * resets the others, and in one case goes to the home screen and ends the process.
 */
package com.netease.ntunisdk.switchlaunchicon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class LaunchIconUtil {
  public static final String LOG_TAG = LaunchIconUtil.class.getSimpleName();

  public static final String ALIAS_NAME_PREFIX_KEY = "unisdk_switchlaunchicon_alias_name_prefix";

  /**
   * Resource entry name of the icon on the "default" alias, set by checkAliasInfo. It stays null
   * if that alias has no icon or the lookup throws.
   */
  public static String defaultIconName = null;

  /**
   * Alias prefix read from manifest metadata. It is removed from alias names to form icon names,
   * and added to icon names to form component names.
   */
  public static String aliasPrefix = null;

  /**
   * Icon names of every alias under the prefix that has a target activity.
   */
  public static HashSet<String> aliasIconNames = null;

  /**
   * Cached result of whether any home activity resolves. It is null until refreshLauncher checks
   * it the first time.
   */
  public static Boolean canRebootLauncher = null;

  /**
   * 对应的 ActivityAlias 是否 enabled 不一定要在这里赋值，在查询时赋值即可。
   */
  public static String checkAliasInfo(Context context) {
    // Returns null on success and an error message otherwise. Metadata and activities are parsed
    // only while the cached prefix or name set is missing, so later calls reuse the cache.
    try {
      if (TextUtils.isEmpty(aliasPrefix) || aliasIconNames == null || aliasIconNames.isEmpty()) {
        PackageManager packageManager = context.getPackageManager();

        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        Bundle metaData = packageInfo.applicationInfo.metaData;
        // If the manifest has no metadata, metaData is null; the call throws, and the exception
        // text is returned as the error.
        aliasPrefix = metaData.getString(ALIAS_NAME_PREFIX_KEY);
        SliLog.logDebug(LOG_TAG, "checkAliasInfo",
                "UNI_SDK_ALIAS_PREFIX: ", aliasPrefix);
        if (!TextUtils.isEmpty(aliasPrefix)) {
          ActivityInfo[] activities = getActivities(context);
          if (activities != null && activities.length > 0) {
            aliasIconNames = new HashSet<>();
            for (ActivityInfo info : activities) {
              // Only real aliases count, meaning entries under the prefix that have a
              // targetActivity. With the prefix "com.x.Icon_", the alias "com.x.Icon_red" gives
              // the icon name "red".
              if (info.name.startsWith(aliasPrefix)) {
                if (info.targetActivity != null) {
                  String iconName = info.name.substring(aliasPrefix.length());
                  SliLog.logDebug(LOG_TAG, "checkAliasInfo", "iconName: ", iconName);
                  aliasIconNames.add(iconName);
                  try {
                    // If the default icon's resource name cannot be found, the error is logged and
                    // the scan goes on to the next activity.
                    if ("default".equals(iconName) && info.icon != 0) {
                      defaultIconName = context.getResources().getResourceEntryName(info.icon);
                      SliLog.logDebug(LOG_TAG, "checkAliasInfo", "DEFAULT_ICON_NAME: ", defaultIconName);
                    }
                  } catch (Exception exception) {
                    SliLog.logError(LOG_TAG, "checkAliasInfo", exception);
                  }
                }
              }
            }
          }
        }
      }
      // Both checks run on the cached values. A prefix that matches no aliases still fails the
      // second check.
      if (TextUtils.isEmpty(aliasPrefix)) {
        return "failed to parse alias_prefix";
      }
      if (aliasIconNames == null || aliasIconNames.isEmpty()) {
        return "failed to parse alias_icon_name";
      }
      return null;
    } catch (Exception exception) {
      SliLog.logError(LOG_TAG, "checkAliasInfo", exception);
      return String.valueOf(exception);
    }
  }

  /**
   * Returns the component to its manifest-declared state. It returns true only when it actually
   * writes a new setting, so callers can tell whether anything changed. DONT_KILL_APP asks the
   * system not to kill the app's process because of this change.
   */
  public static boolean resetComponentState(PackageManager packageManager, ComponentName componentName) {
    boolean levelChanged = false;
    int currentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
    if (currentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
      levelChanged = true;
      packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
    }
    return levelChanged;
  }

  /**
   * Same pattern as resetComponentState, but it forces the explicitly disabled state.
   */
  public static boolean disableComponent(PackageManager packageManager, ComponentName componentName) {
    boolean levelChanged = false;
    int currentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
    if (currentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
      levelChanged = true;
      packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }
    return levelChanged;
  }

  /**
   * Same pattern, forcing the explicitly enabled state. A component that is already explicitly
   * enabled returns false.
   */
  public static boolean enableComponent(PackageManager packageManager, ComponentName componentName) {
    boolean levelChanged = false;
    int currentEnabledSetting = packageManager.getComponentEnabledSetting(componentName);
    if (currentEnabledSetting != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
      levelChanged = true;
      packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
    return levelChanged;
  }

  /**
   * GET_DISABLED_COMPONENTS is needed so that disabled aliases are still listed. Activity-alias
   * entries appear among the activities with targetActivity set.
   */
  public static ActivityInfo[] getActivities(Context context) throws PackageManager.NameNotFoundException {
    PackageManager packageManager = context.getPackageManager();
    PackageInfo packageInfo = packageManager.getPackageInfo(
            context.getPackageName(), PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_ACTIVITIES);
    if (packageInfo != null) {
      return packageInfo.activities;
    }
    return null;
  }

  /**
   * Returns every alias under the cached prefix with its effective enabled state, or null when
   * there are none. aliasPrefix must already be set by checkAliasInfo.
   */
  public static List<IconAlias> getAllLaunchIconInfo(Context context) throws Exception {
    PackageManager packageManager = context.getPackageManager();
    ActivityInfo[] activities = getActivities(context);
    List<IconAlias> list = new LinkedList<>();
    if (activities != null) {
      for (ActivityInfo info : activities) {
        if (info.name.startsWith(aliasPrefix)) {
          if (info.targetActivity != null) {
            IconAlias iconAlias = createLaunchIconInfo(info);
            iconAlias.enabled = isActivityEnabled(packageManager, context, info);
            // The "default" alias is shown with an empty icon name. isSameIcon and
            // switchIconAndExit read an empty name as "the default alias is current".
            if ("default".equals(iconAlias.iconName)) {
              iconAlias.iconName = "";
            }
            list.add(iconAlias);
          }
        }
      }
      SliLog.logDebug(LOG_TAG, "getAllLaunchIconInfo", "list size: ", list.size());
      if (!list.isEmpty()) {
        return list;
      }
    }
    return null;
  }

  /**
   * Returns the first enabled alias in the order the package manager lists them, or null if no
   * alias is enabled.
   */
  public static IconAlias getCurrentLaunchIconInfo(Context context) throws Exception {
    PackageManager packageManager = context.getPackageManager();
    ActivityInfo[] activities = getActivities(context);
    if (activities != null) {
      for (ActivityInfo info : activities) {
        if (info.name.startsWith(aliasPrefix)) {
          if (info.targetActivity != null) {
            if (isActivityEnabled(packageManager, context, info)) {
              IconAlias iconAlias = createLaunchIconInfo(info);
              iconAlias.enabled = true;
              if ("default".equals(iconAlias.iconName)) {
                iconAlias.iconName = "";
              }
              return iconAlias;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * A component counts as enabled when it is explicitly enabled, or when it is left at the default
   * state and is enabled in the manifest. An explicit disable always counts as off.
   */
  public static boolean isActivityEnabled(PackageManager packageManager, Context context, ActivityInfo info) {
    int currentEnabledSetting = packageManager.getComponentEnabledSetting(new ComponentName(context, info.name));
    return (currentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
            || (currentEnabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && info.enabled);
  }

  /**
   * "default" matches the "default_clone" alias and also the empty name used for the "default"
   * alias. So asking for "default" does nothing while either of them is active.
   */
  public static boolean isSameIcon(String iconName, IconAlias current) throws Exception {
    return current != null && (current.iconName.equals(iconName) ||
            "default_clone".equals(current.iconName) && "default".equals(iconName) ||
            current.iconName.isEmpty() && "default".equals(iconName));
  }

  /**
   * Compares against the resource entry name cached by checkAliasInfo. It returns false when no
   * name was cached.
   */
  public static boolean isDefaultIcon(String iconName) {
    return !TextUtils.isEmpty(defaultIconName) && TextUtils.equals(defaultIconName, iconName);
  }

  /**
   * 入参 iconName 是未加前缀的值，例如 "default"
   */
  public static boolean containsAliasIcon(String iconName) {
    // Needs aliasIconNames to have been filled by checkAliasInfo.
    for (String aliasName : aliasIconNames) {
      if (aliasName.equals(iconName)) {
        return true;
      }
    }
    return false;
  }

  public static IconAlias createLaunchIconInfo(ActivityInfo info) {
    IconAlias iconAlias = new IconAlias();
    iconAlias.name = info.name;
    // The icon name is the alias name without the prefix. The callers make sure that info.name
    // starts with aliasPrefix.
    String iconName = iconAlias.name.substring(aliasPrefix.length());
    iconAlias.iconName = iconName;
    return iconAlias;
  }

  @SuppressWarnings("deprecation")
  public static void refreshLauncher(Context context) {
    try {
      // vivo、iQOO 机型在 Android 10 及以上默认重启桌面
      boolean rebootLauncher = ("vivo".equalsIgnoreCase(Build.BRAND) ||
              "iqoo".equalsIgnoreCase(Build.BRAND)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
      GamerInterface inst = SdkMgr.getInst();
      // Without an SDK instance the override property cannot be read, so nothing is done.
      if (inst == null) {
        return;
      }
      // The SWITCH_LAUNCH_ICON_FORCE_REBOOT_LAUNCHER property overrides the brand rule. 1 forces
      // the jump to home, 2 blocks it, and any other value keeps the brand-based result.
      int reboot = inst.getPropInt("SWITCH_LAUNCH_ICON_FORCE_REBOOT_LAUNCHER", 0);
      if (reboot == 1) {
        rebootLauncher = true;
      }
      if (reboot == 2) {
        rebootLauncher = false;
      }
      SliLog.logDebug(LOG_TAG, "refreshLauncher", "rebootLauncher: ", rebootLauncher);
      if (!rebootLauncher) {
        return;
      }
      Intent backHome = new Intent(Intent.ACTION_MAIN);
      backHome.addCategory(Intent.CATEGORY_HOME);
      backHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The resolve check runs once per process, and its result is reused on later calls.
      if (canRebootLauncher == null) {
        canRebootLauncher = backHome.resolveActivity(context.getPackageManager()) != null;
      }
      SliLog.logDebug(LOG_TAG, "refreshLauncher", "canRebootLauncher: ", canRebootLauncher);
      if (canRebootLauncher) {
        HookManager.startActivity(context, backHome);
      }
    } catch (Throwable throwable) {
      // Any failure is only logged, because the component states were already changed by the
      // caller.
      SliLog.logError(LOG_TAG, "refreshLauncher", throwable);
    }
  }

  /**
   * 入参 iconName 是未加前缀的值，例如 "default"
   */
  public static String switchIcon(Context context, String iconName, IconAlias current) {
    // Passes exitApp as false.
    return switchIconAndExit(context, iconName, false, current);
  }

  /**
   * 入参 iconName 是未加前缀的值，例如 "default"
   */
  public static String switchIconAndExit(Context context, String iconName, boolean exitApp, IconAlias current) {
    // Returns null when the switch succeeds or nothing needed to change, and an error message
    // otherwise.
    if (current == null) {
      return "invalid current icon info";
    }
    try {
      if (isSameIcon(iconName, current)) {
        return null;
      }
      // So switching to "default" enables the "default_clone" alias, and the original "default"
      // alias is at most disabled in the loop below.
      if ("default".equals(iconName)) {
        // 切换到默认图标时启用 "default_clone" 别名
        iconName = "default_clone";
      }
      // Going home and ending the process happen only when leaving the "default" alias on Android
      // 10 or later. For example, a current name of "" on API 29 gives true, while "red" gives
      // false.
      boolean appWillExit = current.iconName.isEmpty();
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        appWillExit = false;
      }
      SliLog.logDebug(LOG_TAG, "switchIcon", "appWillExit: ", appWillExit);
      PackageManager packageManager = context.getPackageManager();
      boolean switchedTargetIcon = false;
      boolean success = false;
      try {
        String targetAliasName = aliasPrefix + iconName;
        // success records whether the target's state actually changed. switchedTargetIcon records
        // only that no exception was thrown.
        success = enableComponent(packageManager, new ComponentName(context, targetAliasName));
        switchedTargetIcon = true;
      } catch (Throwable throwable) {
        SliLog.logError(LOG_TAG, "switchIcon", throwable);
      }
      SliLog.logDebug(LOG_TAG, "switchIcon", "switchedTargetIcon: ", switchedTargetIcon);
      if (!switchedTargetIcon) {
        return "failed to switch target icon";
      }
      try {
        // Errors in this loop are only logged. Changes already made stay in place, and null is
        // still returned.
        for (String aliasName : aliasIconNames) {
          if (aliasName.equals(iconName)) {
            continue;
          }
          // 仅当前为默认图标时禁用 "default" 别名，其余别名恢复为默认状态
          if ("default".equals(aliasName)) {
            if (!current.iconName.isEmpty()) {
              continue;
            }
            String disabledComponentName = aliasPrefix + aliasName;
            if (disableComponent(packageManager, new ComponentName(context, disabledComponentName))) {
              success = true;
            }
          } else {
            String disabledComponentName = aliasPrefix + aliasName;
            if (resetComponentState(packageManager, new ComponentName(context, disabledComponentName))) {
              success = true;
            }
          }
        }
      } catch (Throwable throwable) {
        SliLog.logError(LOG_TAG, "switchIcon", throwable);
      }
      SliLog.logDebug(LOG_TAG, "switchIcon", "switched: ", success);
      // Both conditions must hold: at least one component state changed, and the exit case above
      // applies. exitApp is passed on to killSelfAfterSwitch.
      if (success && appWillExit) {
        refreshLauncher(context);
        KillSelfAfterSwitch.killSelfAfterSwitch(exitApp);
      }
      return null;
    } catch (Exception exception) {
      SliLog.logError(LOG_TAG, "switchIcon", exception);
      return String.valueOf(exception);
    }
  }
}

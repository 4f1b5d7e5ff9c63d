/*
 * Turns a NativeActivity into a host that forwards each Android lifecycle and callback event to a
 * PluginManager, and gives native-side callers helpers for app version, device build fields,
 * storage paths and asset listing. Each override calls the superclass first (except the
 * permissions result), then passes the activity and event arguments to the manager. The manager is
 * created with the object, before onCreate runs. In onCreate, initPlugins fills it before the
 * manager's own onCreate is called, and registerPlugin and getPlugin reach the same manager from
 * outside.
 */
package com.netease.neox;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;

public abstract class NeoXClient extends NativeActivity
{
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		m_plugin_mgr.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		m_plugin_mgr.onBackPressed(this);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		m_plugin_mgr.onConfigurationChanged(this, newConfig);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Plugins must be registered here, before the manager's onCreate, so that they receive
		// onCreate along with every later lifecycle event.
		initPlugins(m_plugin_mgr);
		m_plugin_mgr.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_plugin_mgr.onDestroy(this);
	}
	
	@Override
	public void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);
		m_plugin_mgr.onNewIntent(this, intent);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		m_plugin_mgr.onPause(this);
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only the request code and results are passed on; the superclass is not called and no
		// activity argument is given.
		m_plugin_mgr.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		m_plugin_mgr.onRestart(this);
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// The native resume hook runs after the superclass has resumed and before any plugin's
		// onResume.
		NativeOnResume();
		m_plugin_mgr.onResume(this);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		m_plugin_mgr.onSaveInstanceState(this, outState);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		m_plugin_mgr.onStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		m_plugin_mgr.onStop(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		m_plugin_mgr.onWindowFocusChanged(this, hasFocus);
  	}
    
    /**
     * Posts finish() through runOnUiThread, so it can be called from a thread other than the UI
     * thread.
     */
    public void terminate()
    {
    	final Activity activity = this;
    	runOnUiThread(new Runnable() {
			public void run() {
				activity.finish();
			}
		});
    }

    public String getAppPackageName()
    {
    	return getApplicationContext().getPackageName();    	
    }
	
    public int getAppVersionCode()
    {
    	int version_code = 0;
    	try 
    	{
        	String pkg_name = getAppPackageName();
        	PackageInfo pkg_info = getApplicationContext().getPackageManager().getPackageInfo(pkg_name, 0);
        	// API 28 added the long version code; the cast keeps only its low 32 bits, so
        	// 0x100000005 becomes 5.
        	if (Build.VERSION.SDK_INT >= 28)
        	{
        		version_code = (int)pkg_info.getLongVersionCode();
        	}
        	else
        	{
        		version_code = pkg_info.versionCode;
        	}
        } 
    	catch (PackageManager.NameNotFoundException e) 
        {
        	NXLog.logException(e);
        }
    	// Stays 0 when the package lookup throws NameNotFoundException.
    	return version_code;
    }
    
    public String getAppVersionName()
    {
    	// Returned unchanged if the package lookup fails.
    	String version_name = "UnknownVersion";
    	try 
    	{
        	String pkg_name = getAppPackageName();
            PackageInfo pkg_info = getApplicationContext().getPackageManager().getPackageInfo(pkg_name, 0);
            version_name = pkg_info.versionName;
        } 
    	catch (PackageManager.NameNotFoundException e) 
        {
        	NXLog.logException(e);
        }
    	return version_name;
    }
    
    /**
     * Selector values for getBuildInfo; each maps to one android.os.Build field.
     */
    public static final int BUILDINFO_BOARD = 0;
    public static final int BUILDINFO_BOOTLOADER = 1;
    public static final int BUILDINFO_BRAND = 2;
    public static final int BUILDINFO_DEVICE = 3;
    public static final int BUILDINFO_DISPLAY = 4;
    public static final int BUILDINFO_FINGERPRINT = 5;
    public static final int BUILDINFO_HARDWARE = 6;
    public static final int BUILDINFO_HOST = 7;
    public static final int BUILDINFO_ID = 8;
    public static final int BUILDINFO_MANUFACTURER = 9;
    public static final int BUILDINFO_MODEL = 10;
    public static final int BUILDINFO_PRODUCT = 11;
    public static final int BUILDINFO_RADIO = 12;
    public static final int BUILDINFO_TAGS = 13;
    public static final int BUILDINFO_TYPE = 14;
    public static final int BUILDINFO_USER = 15;
    
    /**
     * Returns the Build field chosen by type. For example, 10 gives Build.MODEL, and any value
     * outside 0 to 15 leaves the result as "Unknown".
     */
    public String getBuildInfo(int type)
    {
    	String str = "Unknown";
    	switch (type) 
    	{
		case BUILDINFO_BOARD:
			str = android.os.Build.BOARD;
			break;
		case BUILDINFO_BOOTLOADER:
			str = android.os.Build.BOOTLOADER;
			break;
		case BUILDINFO_BRAND:
			str = android.os.Build.BRAND;
			break;
		case BUILDINFO_DEVICE:
			str = android.os.Build.DEVICE;
			break;
		case BUILDINFO_DISPLAY:
			str = android.os.Build.DISPLAY;
			break;
		case BUILDINFO_FINGERPRINT:
			str = android.os.Build.FINGERPRINT;
			break;
		case BUILDINFO_HARDWARE:
			str = android.os.Build.HARDWARE;
			break;
		case BUILDINFO_HOST:
			str = android.os.Build.HOST;
			break;
		case BUILDINFO_ID:
			str = android.os.Build.ID;
			break;
		case BUILDINFO_MANUFACTURER:
			str = android.os.Build.MANUFACTURER;
			break;
		case BUILDINFO_MODEL:
			str = android.os.Build.MODEL;
			break;
		case BUILDINFO_PRODUCT:
			str = android.os.Build.PRODUCT;
			break;
		case BUILDINFO_RADIO:
			// null when the device has no radio; str then stays "Unknown"
			String radio = android.os.Build.getRadioVersion();
			if (radio != null)
			{
				str = radio;
			}
			break;
		case BUILDINFO_TAGS:
			str = android.os.Build.TAGS;
			break;
		case BUILDINFO_TYPE:
			str = android.os.Build.TYPE;
			break;
		case BUILDINFO_USER:
			str = android.os.Build.USER;
			break;
		default:
			break;
		}
    	return str;
    }
    
    public IPlugin getPlugin(String name)
    {
    	return m_plugin_mgr.getPlugin(name);
    }
    
    /**
     * Built as the internal files directory, a '/', and the neox_root string resource.
     */
    public String getDataDirectory()
    {
    	return (new StringBuilder(getApplicationContext().getFilesDir().getAbsolutePath()))
    			.append('/').append(getResources().getString(com.netease.neox.nxandroid.R.string.neox_root))
    			.toString();
    }

    /**
     * The same root as getExternalDataDirectory, with "/Documents" appended and no trailing
     * separator.
     */
    public String getDocumentsDirectory()
    {
        return (new StringBuilder(getExternalDataDirectory()))
                .append("/Documents")
                .toString();
    }
    
    public String getExternalDataDirectory()
    {
    	// Uses the app-specific external files directory, with the same neox_root suffix as
    	// getDataDirectory.
    	return (new StringBuilder(getApplicationContext().getExternalFilesDir(null).getAbsolutePath()))
    			.append('/').append(getResources().getString(com.netease.neox.nxandroid.R.string.neox_root))
    			.toString();
    }
    
    public String getObbDirectory()
    {
    	File obb_dir = getApplicationContext().getObbDir();
    	if (obb_dir != null)
    	{
    		return obb_dir.getAbsolutePath();
    	}
    	// Callers must handle null when no OBB directory is available.
    	return null;
    }

    /**
     * Subclasses override this to add their own plugins and should call super to keep the
     * PluginNeoXView default.
     */
    protected void initPlugins(PluginManager pluginManager)
    {
    	// add default plugins
    	pluginManager.register(new PluginNeoXView());
    }
    
    public boolean isAssetPathDirectory(String path)
    {
        boolean is_dir = false;
        try
        {
            // A path counts as a directory only if listing it returns at least one entry. A plain
            // file, a missing path or an IOException all yield false.
            String[] list = getAssets().list(path);
            if (list != null)
            {
                if (list.length > 0)
                {
                    is_dir = true;
                }
            }
        }
        catch (IOException e)
        {
        }
        return is_dir;
    }

    public String[] listAssetPaths(String path)
    {
    	String[] list = null;
    	try 
    	{
    		list = getAssets().list(path);
			// An empty listing becomes null, so callers get null both for empty or missing paths
			// and after a logged IOException.
			if (list.length <= 0)
			{
				list = null;
			}
		} 
    	catch (IOException e) 
    	{
			NXLog.logException(e);
		}
    	return list;
    }
    
    /**
     * Initialized with the instance, so plugins can be registered before onCreate and all
     * lifecycle forwarding goes through this one manager.
     */
    private PluginManager m_plugin_mgr = new PluginManager();
    public void registerPlugin(IPlugin plugin)
    {
    	m_plugin_mgr.register(plugin);
    }
    
    private static native void NativeOnResume();
}

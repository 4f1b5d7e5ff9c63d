/*
 * Copies log.txt from the client's external data directory to prelog.txt.other under neox_root, in
 * 1 KiB chunks. This happens only when onPrePost is called with bUpload set, no log.txt.other
 * exists under neox_root, and the activity is a NeoXClient. Copy errors are printed and otherwise
 * ignored.
 */
package com.netease.neox;

import android.app.Activity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PrePostCallback implements PluginCrashHunter.IPrePostListener
{

	@Override
	public void onPrePost(Activity context, String neox_root, boolean bUpload) {
		if(bUpload && !new File(neox_root + "/log.txt.other").exists() && context instanceof NeoXClient) {
			String externalDataDir = ((NeoXClient)context).getExternalDataDirectory();
			File logPath = new File(externalDataDir + "/log.txt");
			if(logPath.exists()) {
				File preLog = new File(neox_root + "/prelog.txt.other");
				try {
					// createNewFile leaves an existing prelog in place; the FileOutputStream then
					// truncates it, so the copy replaces old contents.
					preLog.createNewFile();
					InputStream source = new FileInputStream(logPath);
					OutputStream target = new FileOutputStream(preLog);
					byte buf[] = new byte[1024];
					int len = 0;
					while((len = source.read(buf)) > 0) {
						target.write(buf, 0, len);
					}
					source.close();
					target.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}

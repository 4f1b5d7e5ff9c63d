/*
 * Bridges a native engine to Android media features. Video players and hardware cameras it creates
 * are kept in two lists, so activity resume, stop and configuration-change events reach them, and
 * the destroy calls close them and drop them from the lists. Video picking and recording start
 * system activities on the UI thread, and onActivityResult turns their results into native
 * success, cancel or failure callbacks. Album saving and transcoding run on new threads and report
 * through native callbacks. A transcode keeps its settings and results in one Bundle, which both
 * the thread and its callback object write before nativeOnTranscodeVideoDone receives it.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Thumbnails;

import com.netease.cc.transcode.Transcode;
import com.netease.neox.media.IVideoPlayer;
import com.netease.neox.media.UriUtils;
import com.netease.neox.media.VideoPlayerMemory;
import com.netease.neox.media.VideoPlayerTextured;
import com.netease.neox.media.VideoPlayerWindowed;
import com.netease.neox.media.camera.HWCamera2;
import com.netease.neox.media.camera.IHWCamera;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginMedia extends PluginBase
{	
	// Changed from the engine's thread while the activity's lifecycle walks them on the UI thread.
	private CopyOnWriteArrayList<IVideoPlayer> m_video_players = new CopyOnWriteArrayList<IVideoPlayer>();
	/**
	 * Opened cameras, kept in a copy-on-write list for the same cross-thread reason as the
	 * players.
	 */
	private CopyOnWriteArrayList<IHWCamera> m_cameras = new CopyOnWriteArrayList<IHWCamera>();
	/**
	 * Set only in onCreate. Player creation, camera queries, UI-thread posts and content resolver
	 * access all use it, so they need onCreate to have run first.
	 */
	private Activity m_context = null;
	/**
	 * Starts at 0 and is pre-incremented for each transcode thread, so the first task gets ID 1.
	 */
	private static int s_transcodeID = 0;
	
	public String getName()
	{
		return "media";
	}

	public PluginMedia()
	{
	}
	
	@Override
	public void onCreate(Activity activity, Bundle extra)
	{
		m_context = activity;
	}
	
	/**
	 * Forwards resume to every tracked player and then every camera. The lists are copy-on-write,
	 * so a create or destroy during the loop works on a new copy and does not disturb this
	 * iteration.
	 */
	@Override
	public void onResume(Activity activity)
	{
		for(IVideoPlayer player : m_video_players) {
			player.onResume();
		}
		for(IHWCamera camera : m_cameras) {
			camera.onResume();
		}
	}
	
	@Override
	public void onStop(Activity activity)
	{
		for(IVideoPlayer player : m_video_players) {
			player.onStop();
		}
		for(IHWCamera camera : m_cameras) {
			camera.onStop();
		}
	}
	
	/**
	 * Only windowed players receive configuration changes; other player kinds are skipped.
	 */
	@Override
	public void onConfigurationChanged(Activity activity, Configuration newConfig)
	{
		for(IVideoPlayer player : m_video_players) {
			if(player instanceof VideoPlayerWindowed) {
				((VideoPlayerWindowed)player).onConfigurationChanged(activity, newConfig);
			}
		}
	}
	
	/**
	 * Handles only the two request codes this class issues; other codes are ignored. On RESULT_OK,
	 * native code may get either a file path or a raw URI string. Any result code other than OK or
	 * CANCELED is reported as a failure.
	 */
	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQUEST_PICK_VIDEO) {
			if(resultCode == Activity.RESULT_OK) {
				String sPath = UriUtils.getRealFilePath(activity, data.getData());
				if(sPath == null) { // Failed to retrieve file path
					sPath = data.getDataString(); // fall back to the URI string
				}
				PluginMedia.nativeOnPickVideoSucceeded(sPath);
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				PluginMedia.nativeOnPickVideoCancelled();
			}
			else {
				PluginMedia.nativeOnPickVideoFailed();
			}
		}
		else if(requestCode == REQUEST_CAPTURE_VIDEO) {
			if(resultCode == Activity.RESULT_OK) {
				String sPath = UriUtils.getRealFilePath(activity, data.getData());
				if(sPath == null) {
					sPath = data.getDataString();
				}
				PluginMedia.nativeOnCaptureVideoSucceeded(sPath);
			}
			else if(resultCode == Activity.RESULT_CANCELED) {
				PluginMedia.nativeOnCaptureVideoCancelled();
			}
			else {
				PluginMedia.nativeOnCaptureVideoFailed();
			}
		}
	}
	
	public Bundle newBundle()
	{
		return new Bundle();
	}
	
	/**
	 * Each factory builds a player bound to the activity and tracks it so lifecycle events reach
	 * it. The caller releases it through destroyVideoPlayer, which also stops that tracking.
	 */
	public VideoPlayerMemory createVideoPlayerMemory()
	{
		VideoPlayerMemory player = new VideoPlayerMemory(m_context);
		m_video_players.add(player);
		return player;
	}

	public VideoPlayerTextured createVideoPlayerTextured()
	{
		VideoPlayerTextured player = new VideoPlayerTextured(m_context);
		m_video_players.add(player);
		return player;
	}

	public VideoPlayerWindowed createVideoPlayerWindowed()
	{
		VideoPlayerWindowed player = new VideoPlayerWindowed(m_context);
		m_video_players.add(player);
		return player;
	}
	
	/**
	 * Destroys the player before removing it from the list. Null is ignored, and a player that is
	 * not in the list is still destroyed.
	 */
	public void destroyVideoPlayer(IVideoPlayer player)
	{
		if(player != null) {
			player.destroy();
			m_video_players.remove(player);
		}
	}
	
	public int getCameraCount()
	{
		return HWCamera2.getCameraCount(m_context);
	}
	
	public int getCameraFacing(int camera_id)
	{
		return HWCamera2.getCameraFacing(m_context, camera_id);
	}
	
	/**
	 * A camera returned by HWCamera2 gets the texture id bound and is tracked. A null camera is
	 * returned unchanged and is not tracked.
	 */
	public IHWCamera openCamera(int camera_id, int tex_id)
	{
		IHWCamera camera;

		camera = HWCamera2.openCamera(m_context, camera_id);

		if(camera != null) {
			camera.bindTexture(tex_id);
			m_cameras.add(camera);
		}
		return camera;
	}
	
	/**
	 * Closes the camera, then stops tracking it; null is ignored.
	 */
	public void destroyCamera(IHWCamera camera)
	{
		if(camera != null) {
			camera.close();
			m_cameras.remove(camera);
		}
	}

	/**
	 * Always returns true at once. The real outcome arrives later through onActivityResult, or
	 * through nativeOnCaptureVideoFailed when no app handles the capture intent. The intent is
	 * built and started inside a runnable posted to the UI thread.
	 */
	public boolean captureVideo(final int quality, final long durationLimit, final long sizeLimit)
	{
		final int REQUEST_CODE = REQUEST_CAPTURE_VIDEO;
		m_context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				Intent video_capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				video_capture.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, quality);
			    if(durationLimit > 0) {
			    	// Milliseconds to whole seconds as an int, e.g. 15000 becomes 15; zero or
			    	// negative limits are left out.
			    	video_capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (int) (durationLimit / 1000)); // milliseconds to seconds
			    }
			    // The size limit is passed on as a long byte count without conversion; zero or
			    // negative means the extra is left out.
			    if(sizeLimit > 0) {
			    	video_capture.putExtra(MediaStore.EXTRA_SIZE_LIMIT, sizeLimit);
			    }
			    try {
			    	m_context.startActivityForResult(video_capture, REQUEST_CODE);
			    } 
			    catch (android.content.ActivityNotFoundException e) {
			    	e.printStackTrace();
			    	PluginMedia.nativeOnCaptureVideoFailed();
			    }
			}
		});
		return true;
	}
	
	/**
	 * Follows the same pattern as captureVideo: it returns true immediately and reports through
	 * onActivityResult or nativeOnPickVideoFailed. The chooser wraps a GET_CONTENT request for any
	 * video MIME type, so the result may be a content URI rather than a file.
	 */
	public boolean pickVideo() 
	{
		final int REQUEST_CODE = REQUEST_PICK_VIDEO;
		m_context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() 
			{
				Intent video_pick = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
				try {
					m_context.startActivityForResult(Intent.createChooser(video_pick, null), REQUEST_CODE);
				} catch (android.content.ActivityNotFoundException e) {
					e.printStackTrace();
					PluginMedia.nativeOnPickVideoFailed();
				}
			}
		});
		return true;
	}

	/**
	 * Returns Duration in milliseconds, BitRate in kilobits per second when the source reports
	 * one, and Width and Height swapped for 90 or 270 degree rotation. For example, a 1920x1080
	 * stream tagged 90 gives Width 1080 and Height 1920. The retriever is released on both the
	 * success and the failure path.
	 */
	public Bundle retrieveVideoInfo(String path)
	{
		Bundle info = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			info = new Bundle();
			Uri uri = Uri.parse(path);
			if(uri != null) {
				retriever.setDataSource(m_context, uri);
			}
			else {
				retriever.setDataSource(path);
			}
			// Width, height and duration are required: a missing value makes parseInt throw, and
			// the whole call then returns null.
			final int width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			final int height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			info.putLong("Duration", Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
			final String bitrate_str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			if(bitrate_str != null) {				
				info.putInt("BitRate", Integer.parseInt(bitrate_str) / 1000);
			}
			final String orientation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			int actual_w = width;
			int actual_h = height;
			if(orientation != null) {
				int degrees = Integer.parseInt(orientation);
				if(degrees == 90 || degrees == 270) {
					actual_w = height;
					actual_h = width;
				}
			}
			info.putInt("Width", actual_w);
			info.putInt("Height", actual_h);
		}
		catch(Exception e) {
			e.printStackTrace();
			info =  null;
		}
		try { retriever.release(); } catch (Exception e) { e.printStackTrace(); }
		return info;
	}
	
	/**
	 * Checks on the calling thread that the file exists and has an extension, and reports failure
	 * to native code at once if not. The extension is taken from the last dot, dot included, and
	 * decides between the video and image paths. For example, clip.MP4 yields .MP4, counts as a
	 * video and is passed on as .mp4. The save itself runs on a new thread that reports its own
	 * result.
	 */
	public void saveAlbum(String path)
	{
		NXLog.i(0, "saveAlbum " + path);
		File file = new File(path);
		if (!file.exists()) {
			NXLog.e("File not exist!");
			nativeOnSaveAlbum(path, false);
			return;
		} else {
			String lpszExt;
			int dotPos = path.lastIndexOf(".");
			if(dotPos != -1) {
				lpszExt = path.substring(dotPos);
			}
			else {
				NXLog.e("Extension not found");
				nativeOnSaveAlbum(path, false);
				return;
			}
			final boolean isVideo = lpszExt.equalsIgnoreCase(".mov")
					|| lpszExt.equalsIgnoreCase(".mp4")
					|| lpszExt.equalsIgnoreCase(".avi")
					|| lpszExt.equalsIgnoreCase(".wmv")
					|| lpszExt.equalsIgnoreCase(".mkv");
			// Final copy so the anonymous thread can capture it.
			final String extension = lpszExt;
			new Thread() {
				@Override
				public void run()
				{
					if(isVideo) {
						saveVideoToAlbum(path, extension.toLowerCase());
					} else {
						saveImageToAlbum(path);
					}
				}
			}.start();
		}
	}
	
	/**
	 * The thread constructor stores a new TaskID in root_node, which is read back right after
	 * start. The caller can match it against the Bundle later given to nativeOnTranscodeVideoDone.
	 * Returns 0 if start throws.
	 */
	public int transcodeVideo(Bundle root_node)
	{
		int requestID = 0;
		MyTranscodeThread job = new MyTranscodeThread(root_node);
		try {
			job.start();
			requestID = root_node.getInt("TaskID");
		} catch (IllegalThreadStateException e) {
			e.printStackTrace();
		}
		return requestID;
	}

	/**
	 * Runs on the save thread. The whole file is decoded to a Bitmap, so any format BitmapFactory
	 * reads can be saved; insertImage re-encodes it as JPEG. A file that cannot be decoded reports
	 * failure.
	 */
	private void saveImageToAlbum(String path) 
	{
		NXLog.i(0, "Saving image");
		Bitmap source = BitmapFactory.decodeFile(path);
		if(source == null) {
			NXLog.e("Failed to decode the image file: " + path);
			nativeOnSaveAlbum(path, false);
		}
		else {
			boolean saved = insertImage(m_context.getContentResolver(), source);
			if(saved) {
				nativeOnSaveAlbum(path, true);
			}
			else {
				nativeOnSaveAlbum(path, false);
			}
		}
	}
	
	/**
	 * Copies the file bytes unchanged; the lower-cased extension sets the title and the MIME type.
	 */
	private  void saveVideoToAlbum(String path, String extension)
	{
		NXLog.i(0, "Saving video");
		boolean saved = insertVideo(m_context.getContentResolver(), path, extension);
		if(saved) {
			nativeOnSaveAlbum(path, true);
		}
		else {
			nativeOnSaveAlbum(path, false);
		}
	}
	
	/**
	 * Inserts a MediaStore row first to get a URI, then writes the bitmap into it as JPEG at
	 * quality 50. Any exception before succ_save is set, including one from the thumbnail steps,
	 * deletes the row and returns false.
	 */
	private static boolean insertImage(ContentResolver resolver, Bitmap source) 
	{
        boolean succ_save = false;
        Uri punched_uri = null;
        ContentValues values = new ContentValues();
        values.put("mime_type", "image/jpeg");
        // DATE_TAKEN is in milliseconds since the epoch, which is what currentTimeMillis gives.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        try  // try punching a file
        {
	        punched_uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        
			final int JPEG_QUALITY = 50;
	        if(source != null) {
		        OutputStream stream = resolver.openOutputStream(punched_uri);
				try {
					source.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
				} finally {
					stream.close();
				}
				// The row id parsed from the inserted URI keys the MINI thumbnail lookup. When
				// that thumbnail exists, a 50x50 MICRO thumbnail is scaled from it and stored as
				// well.
				long id = ContentUris.parseId(punched_uri);
				Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(resolver, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
				if(thumb != null) {
					storeThumbnail(resolver, thumb, id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
				}
				succ_save = true;
	        }
	        else {
	        	// With no bitmap the new row would stay empty, so it is removed and false is
	        	// returned.
	        	NXLog.e("Failed to create thumbnail, removing original");
	        	resolver.delete(punched_uri, null, null); // failed to save a file
	        }
        }
        catch (Exception e) // failed to punch a file
        {
			NXLog.logException(e);
			if(punched_uri != null) {
				resolver.delete(punched_uri, null, null);
			}
        }
        return succ_save;
    }
	
	/**
	 * Builds the title from the file name minus the extension. For /sdcard/DCIM/clip.mp4 with
	 * .mp4, fileName is clip.mp4, the title is clip and the MIME type is video/mp4. The row is
	 * inserted and the source file is then copied into it in 8 KiB chunks; any failure deletes the
	 * row and returns false.
	 */
	private static boolean insertVideo(ContentResolver resolver, String path, String extension) 
	{
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());

		int index = path.lastIndexOf('/');
		String fileName;
		if (index != -1) {
			fileName = path.substring(index + 1);
		} else {
			fileName = path;
		}
		String title = fileName.substring(0, fileName.length() - extension.length());
		values.put(MediaStore.Video.VideoColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
		values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/" + extension.substring(1));

		Uri punched_uri = null;
		boolean succ_save = false;
		try {
			// try punching a file
			punched_uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

			OutputStream stream = resolver.openOutputStream(punched_uri);
			// The inner finally closes the input file and the outer one closes the provider
			// stream, each even when copying throws. Rethrown exceptions reach the outer catch,
			// which deletes the row.
			try
			{
				FileInputStream instream = new FileInputStream(path);
				try
				{
					//copy
					final int buf_size = 8 * 1024;
					byte [] data = new byte[buf_size];
					int len = 0;
					while ((len = instream.read(data)) > 0) {
					    stream.write(data, 0, len);
					}
				}
				catch (Exception e) 
				{
					throw e;
				} 
				finally {
					instream.close();
				}
			} 
			catch (Exception e) {
				throw e;
			}
			finally {
				stream.close();
			}
			succ_save = true;
		} 
		catch (Exception e) // failed to punch file
		{
			NXLog.logException(e);
			if(punched_uri != null) {
				resolver.delete(punched_uri, null, null);
			}
		}
		return succ_save;
	}
	
	/**
	 * Scales source to width by height pixels with separate factors per axis, so aspect ratio is
	 * not kept. For example, a 512x384 source at 50x50 gives about 0.098 and 0.130. Inserts a
	 * Thumbnails row linked to the image id with the scaled size, then writes the JPEG at quality
	 * 100. Write failures are logged, not thrown.
	 */
	private static final void storeThumbnail(
			ContentResolver cr,
			Bitmap source,
			long id,
			float width,
			float height,
			int kind) {

		// create the matrix to scale it
		Matrix matrix = new Matrix();

		float scaleX = width / source.getWidth();
		float scaleY = height / source.getHeight();

		matrix.setScale(scaleX, scaleY);

		Bitmap thumb;
		thumb = Bitmap.createBitmap(source, 0, 0,
		source.getWidth(),
		source.getHeight(), matrix,
		true
		);
		
		ContentValues values = new ContentValues(4);
		values.put(Thumbnails.KIND,kind);
		// The IMAGE_ID value is stored as an int, so the long row id is narrowed.
		values.put(Thumbnails.IMAGE_ID, (int) id);
		values.put(Thumbnails.HEIGHT, thumb.getHeight());
		values.put(Thumbnails.WIDTH, thumb.getWidth());
		Uri url = cr.insert(Thumbnails.EXTERNAL_CONTENT_URI, values);
		OutputStream thumbOut = null;
		try {
			thumbOut = cr.openOutputStream(url);
			thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
			thumbOut.close();
		}
		catch (Exception e) 
		{
			NXLog.i(0, String.format("Save thumbnail %s failed!", url != null ? url.toString() : "(null)"));
			NXLog.logException(e);
		}
	}

	/**
	 * Pick and capture results arrive on the UI thread. Album results come from the caller's
	 * thread for early failures and from the save thread otherwise. Transcode results come from
	 * the transcode thread.
	 */
	public static native void nativeOnPickVideoSucceeded(String localPath);
	public static native void nativeOnPickVideoFailed();
	public static native void nativeOnPickVideoCancelled();
	public static native void nativeOnCaptureVideoSucceeded(String localPath);
	public static native void nativeOnCaptureVideoFailed();
	public static native void nativeOnCaptureVideoCancelled();
	public static native void nativeOnSaveAlbum(String path, boolean succ);
	public static native void nativeOnTranscodeVideoDone(Bundle root_node);

	/**
	 * Request codes that tie results in onActivityResult back to pickVideo and captureVideo; the
	 * two must differ.
	 */
	private static final int REQUEST_PICK_VIDEO = Math.abs(-624728435);
	private static final int REQUEST_CAPTURE_VIDEO = Math.abs(1982808114);
	
	/**
	 * Reads InputPath, OutputPath, StartTime and DurationLimit in milliseconds, with end = start +
	 * limit. Also reads BitRate, OutputWidth, OutputHeight, KeepAspect, Rotate and an optional
	 * ThumbnailPath. Rotate 1, 2 or 3 maps to 90, 180 or 270 degrees; any other value means 0.
	 * Writes back TaskID, filled-in sizes and duration and IsSuccessful, may remove ThumbnailPath,
	 * then passes the same Bundle to nativeOnTranscodeVideoDone.
	 */
	class MyTranscodeThread extends Thread
	{
		private Bundle m_bundle;
		public MyTranscodeThread(Bundle bundle) {
			m_bundle = bundle;
			// The ID is written before the thread starts, so transcodeVideo can read it right
			// away.
			m_bundle.putInt("TaskID", ++s_transcodeID);
		}
		public void run() {
			// Creating the callback sets IsSuccessful to false before any work, so every early
			// return reports failure.
			MyTranscodeCallback callback = new MyTranscodeCallback(m_bundle);
			
			String input_path = m_bundle.getString("InputPath");
			String output_path = m_bundle.getString("OutputPath");
			final int start_time = m_bundle.getInt("StartTime");
			int end_time = start_time + m_bundle.getInt("DurationLimit");
			final int bit_rate = m_bundle.getInt("BitRate");
			int width = m_bundle.getInt("OutputWidth");
			int height = m_bundle.getInt("OutputHeight");
			final boolean keep_aspect = m_bundle.getBoolean("KeepAspect");

			int rotate;
			switch(m_bundle.getInt("Rotate")) {
			case 1: rotate = 90; break;
			case 2: rotate = 180; break;
			case 3: rotate = 270; break;
			default: rotate = 0; break;
			}
			
			// Check the video info
			if(start_time == end_time || width == 0 || height == 0) {
				Bundle info = retrieveVideoInfo(input_path);
				if(info == null) {
					NXLog.e("Retrieve video " + input_path + " failed.");
					nativeOnTranscodeVideoDone(m_bundle);
					return;
				}
				int duration = 0;
				if(start_time == end_time) {
					duration = (int)info.getLong("Duration");
					if(start_time >= duration) {
						NXLog.e("Start time exceeds duration time");
						nativeOnTranscodeVideoDone(m_bundle);
						return;
					}
					end_time = duration;
					{
						duration -= start_time;
						m_bundle.putInt("DurationLimit", duration);
					}
				}
				if(width == 0) {
					width = info.getInt("Width");
					m_bundle.putInt("OutputWidth", width);
				}
				if(height == 0) {
					height = info.getInt("Height");
					m_bundle.putInt("OutputHeight", height);
				}
			}
			
			//-- do transcoding --
			int result = 0;
			Transcode transcoder = new Transcode();
			// With no output path no transcode runs and result stays 0, so only a snapshot is
			// taken, from the input file.
			if(output_path != null && output_path.length() > 0) {
				result = transcoder.transcodeFile(input_path, output_path, start_time, end_time, width, height, keep_aspect, bit_rate, rotate, callback);
			}
			// The snapshot is attempted only when result is 0, and the do/while(false) lets break
			// skip it when there is no ThumbnailPath. A failed snapshot removes ThumbnailPath.
			// Without an output path, a successful snapshot alone sets IsSuccessful to true.
			if(result == 0) {
				do {
					String thumb_path = m_bundle.getString("ThumbnailPath");
					if(thumb_path == null || thumb_path.isEmpty()) {
						break;
					}
					String video_path = output_path != null && output_path.length() > 0 ? output_path : input_path;
					Bitmap thumb = transcoder.createVideoSnapShot(video_path, thumb_path);
					if(thumb == null) {
						m_bundle.remove("ThumbnailPath");
					}
					else if(output_path == null || output_path.length() <= 0) {
						m_bundle.putBoolean("IsSuccessful", true);
					}
				} while(false);
			}
			nativeOnTranscodeVideoDone(m_bundle);
		}
	}
	
	/**
	 * Records the transcoder's outcome in the IsSuccessful flag of the same Bundle that is later
	 * passed to nativeOnTranscodeVideoDone.
	 */
	class MyTranscodeCallback implements Transcode.TranscodeCallBack
	{
		private Bundle m_bundle;
		
		public MyTranscodeCallback(Bundle bundle) {
			m_bundle = bundle;
			bundle.putBoolean("IsSuccessful", false);
		}
		
		@Override
		public void onSuccess() {
			m_bundle.putBoolean("IsSuccessful", true);
		}

		@Override
		public void onFailure() {
			m_bundle.putBoolean("IsSuccessful", false);
		}
		
	}
}

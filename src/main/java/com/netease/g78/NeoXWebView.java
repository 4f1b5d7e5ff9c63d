/*
 * Shows web pages inside a full-screen dialog for a host Activity, with back, forward, refresh and
 * close buttons above a WebView. The constructor inflates the layout and calls init, which wires
 * the buttons, configures the WebView and installs its clients; the navigation methods rely on
 * m_webView having been set there. Callers pair loadUrl with show and with hide or close. File
 * uploads are handed to the host activity, which must implement Client, and an image picker is
 * then started for result.
 */
package com.netease.g78;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.netease.neox.NativeInterface;

import java.lang.reflect.Method;

public class NeoXWebView implements DialogInterface.OnKeyListener,
		DialogInterface.OnShowListener {

	private Activity m_activity;
	private Dialog m_dialog = null;
	private WebView m_webView = null;
	private TextView m_title = null;
	/**
	 * Set by show and reset by NeoXWebViewClient.onPageFinished, so only the first page to finish
	 * after each show wipes the history, including the about:blank left by an earlier hide.
	 */
	private boolean m_clearHistory = false;
	/**
	 * Request code for the image chooser; its result comes back to the host activity's
	 * onActivityResult under this value.
	 */
	private final static int FILE_CHOOSER_RESULT_CODE = 10000;

	/**
	 * The four ints become the padding of the inflated layout, in pixels, insetting the buttons
	 * and WebView inside the full-screen dialog.
	 */
	public NeoXWebView(Activity activity, int left, int top, int right,
			int bottom) {
		m_activity = activity;

		View view = View.inflate(activity, R.layout.webview, null);
		view.setPadding(left, top, right, bottom);

		m_dialog = new Dialog(activity, R.style.NeoXWebViewDialog);
		m_dialog.setOnKeyListener(this);
		m_dialog.setContentView(view);
		m_dialog.setCanceledOnTouchOutside(true);

		init(view);
	}
	
	/**
	 * Always asks for images, whatever types the page says it accepts.
	 */
	private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);  
        i.addCategory(Intent.CATEGORY_OPENABLE);  
        i.setType("image/*");  
        m_activity.startActivityForResult(Intent.createChooser(i, 
                "File Chooser"), FILE_CHOOSER_RESULT_CODE);  
    }

	public void back() {
		if (m_webView.canGoBack()) {
			m_webView.goBack();
		}
	}

	/**
	 * Same as hide, plus the native callback, so native code is told only of closes made here,
	 * such as by the close button.
	 */
	public void close() {
		m_dialog.cancel();
		m_webView.loadUrl("about:blank");
		m_webView.clearHistory();

		NativeInterface.NativeOnNeoXWebViewCallback();
	}

	public void forward() {
		if (m_webView.canGoForward()) {
			m_webView.goForward();
		}
	}

	/**
	 * Replaces the page with about:blank so nothing keeps running while hidden; the history is
	 * cleared again after the next show.
	 */
	public void hide() {
		m_dialog.cancel();
		m_webView.loadUrl("about:blank");
		m_webView.clearHistory();
	}

	public void init(View view) {
		((TextView) view.findViewById(R.id.backButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						back();
					}
				});

		((TextView) view.findViewById(R.id.forwardButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						forward();
					}
				});

		((TextView) view.findViewById(R.id.refreshButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						refresh();
					}
				});

		((TextView) view.findViewById(R.id.closeButton))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						close();
					}
				});

		m_webView = (WebView) view.findViewById(R.id.webview);
		m_webView.setFocusable(true);
		m_webView.setFocusableInTouchMode(true);
		m_webView.getSettings().setSupportZoom(false);
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setDatabaseEnabled(true);
		m_webView.getSettings().setDomStorageEnabled(true);
		
		// Looks up removeJavascriptInterface by reflection and removes the "searchBoxJavaBridge_"
		// object; any exception, including a missing method, is only logged.
		try {
			Class xwalkclazz = m_webView.getClass();
			Method xwalkremoveJavascriptInterface = xwalkclazz.getMethod("removeJavascriptInterface", new Class[] {String.class});
			xwalkremoveJavascriptInterface.invoke(m_webView, new Object[] {"searchBoxJavaBridge_"});
		} catch (Exception e) {
			Log.d("NeoXWebView", "This API level do not support `removeJavascriptInterface`");
		}

		m_webView.setWebViewClient(new NeoXWebViewClient());
		m_webView.setWebChromeClient(new WebChromeClient() {
	        // Returning true takes ownership of filePath; the host activity keeps it through
	        // Client and must later invoke it.
	        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, FileChooserParams fileChooserParams){
	            Client client=(Client)m_activity;
	            client.setUploadMessageAboveL(filePath);
	            openImageChooserActivity();
	            return true;
	        }
	        // These forms carry no @Override; each stores a single-Uri callback through
	        // setUploadMessage and opens the same chooser, ignoring accept type and capture.
	        public void openFileChooser(ValueCallback<Uri> uploadMsg) {  
	        	Client client=(Client)m_activity;
	        	client.setUploadMessage(uploadMsg);
	            openImageChooserActivity();  
	        }  
	        public void openFileChooser(ValueCallback valueCallback, String acceptType) {  
	        	Client client=(Client)m_activity;
	        	client.setUploadMessage(valueCallback);
	        	openImageChooserActivity();  
	        }  
	        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {  
	        	Client client=(Client)m_activity;
	        	client.setUploadMessage(valueCallback);
	        	openImageChooserActivity();  
	        }  
	    });
		
		// Pulls focus to the WebView on press and release so keys reach it; returning false leaves
		// the touch to the WebView.
		m_webView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN
						|| action == MotionEvent.ACTION_UP) {
					if (!v.hasFocus()) {
						v.requestFocus();
					}
				}
				return false;
			}
		});
	}

	public void loadUrl(String url) {
		m_webView.loadUrl(url);
	}

	/**
	 * Back is consumed on both down and up, so it never dismisses the dialog; only the up event
	 * steps back once, and on the first page it does nothing.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean consumed = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			consumed = true;
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (m_webView.canGoBack()) {
					m_webView.goBack();
				}
			}
		}

		return consumed;
	}

	public void onShow(DialogInterface dialog) {
		m_webView.requestFocus();
	}

	public void refresh() {
		m_webView.reload();
	}

	/**
	 * Attributes are applied after show to fill the screen and hide the status bar; clearing
	 * FLAG_ALT_FOCUSABLE_IM lets the soft keyboard serve page inputs.
	 */
	public void show() {
		m_dialog.show();

		Window window = m_dialog.getWindow();
		LayoutParams attrs = window.getAttributes();
		attrs.width = LayoutParams.MATCH_PARENT;
		attrs.height = LayoutParams.MATCH_PARENT;
		attrs.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| LayoutParams.FLAG_FULLSCREEN;
		window.setAttributes(attrs);
		window.clearFlags(LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		m_clearHistory = true;
	}

	class NeoXWebViewClient extends WebViewClient {
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (m_clearHistory) {
				m_webView.clearHistory();
				m_clearHistory = false;
			}
		}

		/**
		 * http:, https: and ftp: return false so the WebView loads them. Any other scheme, such as
		 * "tel:123", goes to an external app as a browsable ACTION_VIEW and returns true even if
		 * no app handles it; matching is case-sensitive, so "HTTP:" also goes external.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean consumed = true;

			if (url.startsWith("http:") || url.startsWith("https:")
					|| url.startsWith("ftp:")) {
				consumed = false;
			} else {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					m_activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

			return consumed;
		}
	};
}

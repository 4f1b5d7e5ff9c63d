/*
 * Sends one download report as JSON, through the Messenger when it is ready or otherwise by an
 * asynchronous OkHttp POST, and keeps failed HTTP posts for later. Failures are stored
 * Base64-encoded in SpUtil under numbered keys report_fail_<n>, with report_fail_cnt holding the
 * next free number. resendAll replays them newest first with blocking posts. The post methods only
 * choose the report state; start decides from config and the group's type whether to send at all.
 */
package com.dev.downloader.task;

import android.text.TextUtils;
import android.util.Base64;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.model.ConfigModel2;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.ReportInfo.State;
import com.dev.downloader.plugin.Messenger;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.SpUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import java.io.IOException;

import org.json.JSONObject;

public class ReportTask {

	public ReportInfo info;

	private static final String TAG = ReportTask.class.getSimpleName();

	public ReportTask(ReportInfo i) {
		info = i;
	}

	private void appendFailRecord(String url, String json) {
		try {
			JSONObject o = new JSONObject(json);
			o.putOpt("__target_url", url);
			// The stored copy gains the target URL, the first-report time in epoch seconds and a
			// resend flag; the URL is stripped again before resending.
			o.putOpt("original_report_time", System.currentTimeMillis() / 1000);
			o.putOpt("resend", "true");
			String n = Base64.encodeToString(o.toString().getBytes(),
					Base64.NO_WRAP);

			// Record and count are written in one append call: with a count of 2, the record goes
			// to report_fail_2 and the count becomes 3.
			int c = Integer.parseInt(SpUtil.getString("report_fail_cnt", "0"));
			SpUtil.append(new String[] { "report_fail_" + c, n,
					"report_fail_cnt", "" + (c + 1) });
		} catch (Exception e) {
			LogUtil.e(TAG, "appendFailRecord: " + e);
		}
	}

	private static Request newReportRequest(final String url,
			final String jsonToSend) {
		return new Request.Builder().url(url).post(newRequestBody(jsonToSend))
				.tag(String.class, url).build();
	}

	private static RequestBody newRequestBody(final String jsonToSend) {
		return new RequestBody() {

			@Override
			public MediaType contentType() {
				return MediaType.parse("application/json");
			}

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				sink.writeUtf8(jsonToSend);
			}

		};
	}

	public static boolean resend(String s) {
		boolean r = false;
		try {
			JSONObject o = new JSONObject(s);
			// Only the URL key is removed, so the timestamp and resend flag stay in the body. Any
			// parse or network exception gives false.
			String url = (String) o.remove("__target_url");
			r = syncResend(url, o.toString());
		} catch (Exception e) {
			LogUtil.e(TAG, "resend: " + e);
		}

		return r;
	}

	public static void resendAll() {
		try {
			int rfc = Integer.parseInt(SpUtil.getString("report_fail_cnt", "0"));
			if (rfc > 0) {
				int idx = rfc - 1;
				// Walks from the newest record down and stops at the first missing or unsent one,
				// which leaves the older records queued for a later call.
				while (idx >= 0) {
					String s = SpUtil.getString("report_fail_" + idx, null);
					if (TextUtils.isEmpty(s) ||
							!resend(new String(Base64.decode(s, Base64.NO_WRAP))))
						break;
					// After each success, the record key is written null and the count is set to
					// that index: with a count of 3, resending report_fail_2 leaves a count of 2.
					SpUtil.append(new String[] { "report_fail_" + idx, null,
							"report_fail_cnt", "" + idx });
					--idx;
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "resendAll: " + e);
		}
	}

	private void start(State state) {
		boolean rtj = true;
		boolean rep = true;
		if (null != info.groupTask) {
			// Start reports go out only when the group is neither other nor list type. With no
			// group task, both checks keep their defaults and every state is sent.
			rtj = !info.groupTask.base.isOtherType() &&
					!info.groupTask.base.isListType();
			ConfigModel2 cm = ConfigModel2.getInstance(info.project);
			// A missing config or report section counts as enabled.
			rep = cm != null && cm.report != null ? cm.report.enable : true;
		}

		if (!rep) {
			LogUtil.i(TAG,
					"reportEnable from config is false, report will not send");
		} else if (State.Start == state && !rtj) {
			LogUtil.i(TAG, "only patch type job will report when start");
		}
		else
		{
			final String jsonToSend = info.getJson2Post(state);
			final String url = info.getUrl();

			if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(jsonToSend)) {
				LogUtil.i(TAG, "report url - " + url);
				LogUtil.i(TAG, "report info - " + jsonToSend);

				// Only End and Ing reports erase the stored info, and they do so before the send
				// is attempted.
				if (State.Start != state)
					info.eraseSelf();

				Messenger m = Messenger.getInstance();
				if (m.ready()) {
					m.action(url, jsonToSend);
					LogUtil.i(TAG, "Log upload=messenger");
				} else {
					Request q = newReportRequest(url, jsonToSend);
					DownloadClient.getClient(null).newCall(q).enqueue(new Callback() {

						@Override
						public void onFailure(Call call, IOException e) {
							LogUtil.e(TAG, "send report fail, " + e);

							// Network failures and non-success responses are both stored for
							// resendAll. Messages sent through the Messenger are not stored.
							appendFailRecord(url, jsonToSend);
						}

						@Override
						public void onResponse(Call call, Response response)
								throws IOException {
							if (response.isSuccessful())
								LogUtil.i(TAG, "send report suc");
							else {
								LogUtil.e(TAG, "send report fail, "
										+ response);

								appendFailRecord(url, jsonToSend);
							}

							response.close();
						}
					});
				}
			} else
				LogUtil.e(TAG, "invalid report info");
		}
	}

	private static boolean syncResend(String url, String jsonToSend)
			throws IOException {
		LogUtil.i(TAG, "resend report url - " + url);
		LogUtil.i(TAG, "resend report info - " + jsonToSend);

		Request q = newReportRequest(url, jsonToSend);
		// Blocks the calling thread until the response arrives, unlike the enqueue in start.
		Response resp = DownloadClient.getClient(null).newCall(q).execute();

		boolean r = resp.isSuccessful();
		if (r)
			LogUtil.i(TAG, "resend report suc");
		else
			LogUtil.e(TAG, "resend report fail, " + resp);

		return r;
	}

	public void postOnEnd() {
		start(State.End);
	}

	public void postOnIng() {
		start(State.Ing);
	}

	public void postOnStart() {
		start(State.Start);
	}

}

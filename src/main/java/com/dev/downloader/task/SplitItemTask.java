/*
 * Cuts one ItemTask's file into pieces that download as separate SplitItemTasks and rebuilds the
 * parent's state from them. All pieces share one StateCallback that sums their byte counts into
 * the parent. It also forwards retry, network and space events unless the parent's state is 12.
 * The first piece error cancels the others and fails the parent. The last piece to finish triggers
 * the merge and the parent's file processing, then hands the parent to the Worker to finish, retry
 * or fail. The callback reads itemTask.tasks, so the caller must store the returned array there
 * before the pieces report.
 */
package com.dev.downloader.task;

import com.dev.downloader.callback.StateCallback;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.io.IoFactory;
import com.dev.downloader.io.MergeSplitsIo;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.thread.Worker;
import com.dev.downloader.utils.DownloadTypeUtil;
import com.dev.downloader.utils.LogUtil;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplitItemTask extends ItemTask {

	private static final String TAG = SplitItemTask.class.getSimpleName();

	public SplitItemTask(DownFile d, GroupTask g) {
		super(d, g);
	}

	public static SplitItemTask[] split(final ItemTask itemTask, int count,
			long minimal) {
		SplitItemTask[] r = new SplitItemTask[count];
		DownFile[] downFiles = itemTask.downFile.split(count, minimal);
		LogUtil.i(TAG,
				itemTask.downFile + " splited to "
						+ Arrays.toString(downFiles));

		StateCallback back = new StateCallback() {
			private long	localSize;
			private long	localTransfer;

			private final AtomicBoolean didOnErrorOnce = new AtomicBoolean(false);

			private void calculate() {
				// Recomputed from zero on every call, so repeated events never double count.
				localSize = 0;
				localTransfer = 0;
				for (SplitItemTask s : itemTask.tasks) {
					localSize += s.bytesRead;
					localTransfer += s.bytesTransfer;
				}
			}

			@Override
			public void onDownloadRetry(short code) {
				if (null != itemTask.callback
						&& 12 != itemTask.state)
					itemTask.callback.onDownloadRetry(code);
			}

			@Override
			public void onError(ItemTask task, ErrorState finishState) {
				calculate();
				itemTask.bytesRead = localSize;
				itemTask.bytesTransfer = localTransfer;

				// getAndSet lets only the first of several concurrently failing pieces propagate.
				// The failing piece is not cancelled, but its temp file is deleted along with the
				// rest.
				if (!didOnErrorOnce.getAndSet(true)) {
					for (SplitItemTask s : itemTask.tasks) {
						if (s != task)
							s.cancel();
						s.downFile.tryDeleteTmp();
					}

					itemTask.httpCode = (short) task.httpCode;
					itemTask.state = 100;
					itemTask.finishState = finishState;
					itemTask.onError();
				} else
					LogUtil.i(TAG, "only one split item error should callback");
			}

			@Override
			public void onFinish(ItemTask task) {
				itemTask.httpCode = (short) task.httpCode;
				calculate();
				itemTask.bytesRead = localSize;
				itemTask.bytesTransfer = localTransfer;

				// incrementAndGet lets exactly one finisher see the full count: with 3 pieces,
				// only the third onFinish merges.
				if (itemTask.tasksCnt.incrementAndGet() == itemTask.tasks.length) {
					itemTask.finishState = new MergeSplitsIo(itemTask).process();
					if (ErrorState.Success == itemTask.finishState)
						itemTask.finishState = IoFactory
								.newDownFileIo(itemTask).process();

					if (itemTask.finishState == ErrorState.Success)
						Worker.getWorkerInstance().onFinish(itemTask);
					else if (DownloadTypeUtil
							.hasRetryMode(itemTask.downFile)) {
						itemTask.tasks = null;
						Worker.getWorkerInstance().modeRetry(itemTask, false);
					} else
						Worker.getWorkerInstance().onError(itemTask);
				}
			}

			@Override
			public void onJobStart() {
			}

			@Override
			public void onLocalCheck() {
			}

			@Override
			public void onNetworkLost() {
				if (null != itemTask.callback
						&& 12 != itemTask.state)
					itemTask.callback.onNetworkLost();
			}

			@Override
			public void onProgress() {
				if (null != itemTask.callback) {
					calculate();
					itemTask.bytesRead = localSize;
					itemTask.bytesTransfer = localTransfer;
					// A parent total of zero or less is filled with the sum of the piece totals.
					if (0 >= itemTask.bytesTotal) {
						long total = 0;
						for (SplitItemTask s : itemTask.tasks)
							total += s.bytesTotal;
						itemTask.bytesTotal = total;
					}
					itemTask.callback.onProgress();
				}
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onSpaceNotEnough() {
				if (null != itemTask.callback
						&& 12 != itemTask.state)
					itemTask.callback.onSpaceNotEnough();
			}
		};

		// Indexes downFiles up to count - 1, so DownFile.split must return at least count files.
		for (int i = 0; i < count; ++i) {
			r[i] = new SplitItemTask(downFiles[i], itemTask.groupRef.get());
			r[i].setCallback(back);
			r[i].groupReport = itemTask.groupReport;
		}

		return r;
	}

}

/*
 * Gives an ItemTask copy extra handling when it is the parent of a multi-range download; in any
 * other state it defers to ItemTask. On error, the parent and every child return to no multi-range
 * state, delete their temp files and restart. On finish, each child is finished before the parent.
 * The constructor copies the download state of an existing task.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.utils.LogUtil;

public class MultiRangeItemTask extends ItemTask {

	@Override
	public void onError() {
		if (MultiRangeState.Parent == multiRangeState) {
			LogUtil.w(getClass().getSimpleName(),
					"onError - " + finishState);
			downFile.setMirrorIndex((short) -1);

			multiRangeState = MultiRangeState.None;
			downFile.tryDeleteTmp();
			restart();

			for (ItemTask t : multiChildTasks) {
				t.downFile.setMirrorIndex((short) 1);
				t.multiRangeState = MultiRangeState.None;
				t.downFile.tryDeleteTmp();

				t.restart();
			}
			// Dropped once each child has restarted on its own; the parent is no longer in Parent
			// state either.
			multiChildTasks = null;
		} else {
			super.onError();
		}
	}

	@Override
	public void onFinish() {
		if (MultiRangeState.Parent == multiRangeState) {
			LogUtil.i(getClass().getSimpleName(),
					"onFinish - " + finishState);

			for (ItemTask t : multiChildTasks)
				t.onFinish();
		}

		super.onFinish();
	}

	public void print() {
		try {
			String[] strs = null;
			if (null != multiRange
					&& (strs = multiRange.split("-")) != null) {
				long start = Long.parseLong(strs[0]);
				long end = Long.parseLong(strs[1]);
				LogUtil.i("Merger", "size after merge: " + (end - start));
			}
		} catch (Throwable e) {
		}
	}

	public MultiRangeItemTask(ItemTask itemTask) {
		super(itemTask.downFile, itemTask.groupRef.get());
		multiRangeState = itemTask.multiRangeState;
		multiRange = itemTask.multiRange;
		multiChildTasks = itemTask.multiChildTasks;
		groupReport = itemTask.groupReport;
		callback = itemTask.callback;
	}

}

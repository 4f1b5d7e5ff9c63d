/*
 * Serializes download, retry, report and completion work onto looper threads. The public post
 * methods wrap an ItemTask, FinishedTaskMerger or ReportInfo in a Message with a numeric code, and
 * handleMessage dispatches on that code once its thread has been CPU-bound as the shared mode
 * requires. Three lazily created singletons exist: a background worker thread (also returned as
 * the client instance), a separate logger thread, and one on the main looper that owns no thread.
 * After its own dispatch, every message is passed to that instance's registered callbacks,
 * including codes with no case here. changeMode shares the static CPU mode with the thread pool
 * and response IO classes.
 */
package com.dev.downloader.thread;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dev.downloader.adapter.FinishedTaskMerger;
import com.dev.downloader.io.AbstractResponseIo;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.ThreadBoundRecord;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.task.ReportTask;
import com.dev.downloader.utils.LogUtil;
import com.netease.ntunisdk.cpubound.CpuBound;

import java.util.HashSet;
import java.util.Set;

public class Worker extends Handler { private static final String

    TAG = Worker.class.getSimpleName();


  /**
   * Each is created on first request under a lock on the class; volatile lets the unlocked null
   * test see a fully constructed instance.
   */
  private volatile static Worker worker, logger, main;


  /**
   * Global CPU binding target; every instance compares it with its own mode before each message.
   */
  public static GlobalOptions.Mode boundToCpuMode = GlobalOptions.Mode.Default;

  /**
   * Sets the target here and copies it into the two other classes that keep their own static copy,
   * so all three read the same value.
   */
  public static void changeMode( GlobalOptions.Mode mode ){
    boundToCpuMode = mode;
    DlThreadPoolExecutor.boundToCpuMode = boundToCpuMode;
    AbstractResponseIo.boundToCpuMode = boundToCpuMode;
  }


  /**
   * CPU mode this instance's thread last bound to successfully; it starts null, so the first
   * message always tries to bind unless the target is None.
   */
  private GlobalOptions.Mode mode;
  /**
   * Handler.Callback listeners notified after each dispatched message; being a set, registering
   * the same callback twice has no extra effect.
   */
  private Set<Callback> callbackSet;


  /**
   * Null for the main-looper instance, which has no thread of its own to stop.
   */
  private final HandlerThread handlerThread;


  /**
   * On API 18 and later quitSafely lets messages already due run before the looper stops; quit on
   * older releases drops every pending message, delayed retries included.
   */
  private void destroy(){
    if (null != handlerThread)
      if (Build.VERSION.SDK_INT >= 18)
        handlerThread.quitSafely();
      else
        handlerThread.quit();
  }

  /**
   * Replaces the worker thread with a fresh one and carries its callbacks over; the set is saved
   * first because the new instance starts with a null set.
   */
  private static void destroyAll(){
    Set<Callback> callbackSet = worker.callbackSet;
    worker.destroy();
    worker = null;
    // Nulling the field first makes this call build a new thread instead of returning the stopped
    // one.
    getWorkerInstance();
    worker.callbackSet = callbackSet;
  }



  private Worker( HandlerThread handlerThread, Looper looper ){
    super(looper);
    this.handlerThread = handlerThread;
  }


  public static Worker getClientInstance(){
    return getWorkerInstance();
  }

  /**
   * Lazy double-checked creation on its own thread, named with a "_logger" suffix, so logging
   * messages queue apart from download messages.
   */
  public static Worker getLoggerInstance(){
    if (null == logger)
      synchronized (Worker.class){
        if (null == logger){
          HandlerThread handlerThread = new HandlerThread(TAG + "_logger");
          // The thread must be started before getLooper, which returns null for a thread that is
          // not alive.
          handlerThread.start();
          logger = new Worker(handlerThread, handlerThread.getLooper());
        }
      }

    return logger;
  }

  /**
   * Posts to the main looper; destroy does nothing for this instance because it holds no
   * HandlerThread.
   */
  public static Worker getMainInstance(){
    if (null == main)
      synchronized (Worker.class){
        if (null == main)
          main = new Worker(null, Looper.getMainLooper());
      }

    return main;
  }

  public static Worker getWorkerInstance(){
    if (null == worker)
      synchronized (Worker.class){
        if (null == worker){
          HandlerThread handlerThread = new HandlerThread(TAG);
          handlerThread.start();
          worker = new Worker(handlerThread, handlerThread.getLooper());
        }
      }

    return worker;
  }

  /**
   * The set is created even when callback is null, but a null callback is never added.
   */
  public static void registerCallback( Worker thiz, Callback callback ){
    if (null == thiz.callbackSet)
      thiz.callbackSet = new HashSet<Callback>();

    if (null != callback)
      thiz.callbackSet.add(callback);
  }


  /**
   * Runs on the handler's own thread at the start of each message, so the binding applies to that
   * thread. Nothing happens when the target already equals the recorded mode or is None. Default
   * only logs and leaves isBound true, so Default is recorded without any bind call.
   */
  private void toBound(){
    boolean isBound = true;

    try {
      if (mode != boundToCpuMode && GlobalOptions.Mode.None != boundToCpuMode){

        if (GlobalOptions.Mode.Default == boundToCpuMode)
          LogUtil.i(getClass().getSimpleName(), "Default, do nothing");
        else if (GlobalOptions.Mode.Low == boundToCpuMode){
          isBound = CpuBound.bindToLowerCpu();
          LogUtil.i(getClass().getSimpleName(), "bindToLowerCpu=" + isBound);
        }
        else{
          isBound = CpuBound.bindToHigherCpu();
          LogUtil.i(getClass().getSimpleName(), "bindToHigherCpu=" + isBound);
        }

        // A failed bind leaves mode unchanged, so the next message tries again.
        if (isBound) {
          mode = boundToCpuMode;
          ThreadBoundRecord.bound(boundToCpuMode);
        }
      }
    }
    catch ( Throwable e ){
      // Any Throwable from binding is logged and swallowed so message dispatch still proceeds.
      LogUtil.w(getClass().getSimpleName(), e + "");
    }
  }


  public
  @Override
  void handleMessage( Message msg ){
    toBound();

    // The type of msg.obj for each code is set by the post method that sent it; a mismatched
    // pairing would throw ClassCastException here.
    switch (msg.what){

      case 1:
        ((ItemTask)msg.obj).onProgress();
        break;
      case 2:
        ((ItemTask)msg.obj).onFinish();
        break;
      case 3:
        ((ItemTask)msg.obj).onError();
        break;
      case 4:
        ((FinishedTaskMerger)msg.obj).conclude();
        break;


      // Arrives from retry after a 2 second delay.
      case -100:
        ((ItemTask)msg.obj).restart();
        break;
      // -101 and -102 share one branch; the flag passed on is true only for -102, which modeRetry
      // sends when integrity was verified.
      case -101:
      case -102:
        ((ItemTask)msg.obj).modeRestart(-102 == msg.what);
        break;

      case -106:
        ((ItemTask)msg.obj).onNetworkLost();
        break;

      case -107:
        ((ItemTask)msg.obj).onSpaceNotEnough();
        break;


      case -301:
        new ReportTask((ReportInfo) msg.obj).postOnStart();
        break;
      case -302:
        // Ending a report first cancels any queued periodic save and progress report, so neither
        // runs after the end report.
        removeMessages(-303);
        removeMessages(-304);
        new ReportTask((ReportInfo) msg.obj).postOnEnd();
        break;
      // Queued by saveIngReport at once or by saveIngReportDelay after 30 seconds.
      case -303:
        ((ReportInfo) msg.obj).saveSelf();
        break;
      case -304:
        // A progress report also drops any pending save message.
        removeMessages(-303);
        new ReportTask((ReportInfo) msg.obj).postOnIng();
        break;

      // Unknown codes, such as -206 from a link-properties change, do nothing here and reach only
      // the callbacks below.
      default:
    }

    // Callbacks run after the built-in handling and their boolean results are ignored, so none can
    // stop the dispatch above.
    if (null != callbackSet){
      for (Callback callback : callbackSet)
        if (null != callback) callback.handleMessage(msg);
    }
  }


  public void modeRetry( ItemTask task, boolean hasVerifyIntegrity ){
    sendMessage(Message.obtain(this, hasVerifyIntegrity ? -102 : -101, task));
  }

  public void onConclude( FinishedTaskMerger merger ){
    // Conclusion is deferred by the merger's own interval, in milliseconds.
    sendMessageDelayed(Message.obtain(this, 4, merger), merger.getCallbackFinishInterval());
  }

  public void onError( ItemTask task ){
    Message.obtain(this, 3, task).sendToTarget();
  }

  public void onFinish( ItemTask task ){
    Message.obtain(this, 2, task).sendToTarget();
  }

  public void onNetworkLost( ItemTask task ){
    Message.obtain(this, -106, task).sendToTarget();
  }

  public void onProgress( ItemTask task ){
    Message.obtain(this, 1, task).sendToTarget();
  }

  public void onSpaceNotEnough( ItemTask task ){
    Message.obtain(this, -107, task).sendToTarget();
  }

  // 同步下载无需回调通知，直接走成功回调即完成
  public void onSyncFinish( ItemTask task ){
    // Runs onFinish on the calling thread, skipping the CPU binding and callback forwarding that
    // handleMessage would apply.
    task.onFinish();
  }




  public void reportOnEnd( ReportInfo info ){
    // Removing here and again in the -302 handler also covers messages queued between this call
    // and the end being handled.
    removeMessages(-303); removeMessages(-304); // 结束时不再需要定期统计PV
    Message.obtain(this, -302, info).sendToTarget();
  }

  public void reportOnIng( ReportInfo info ){
    removeMessages(-304); // 只保留最新的一个
    Message.obtain(this, -304, info).sendToTarget();
  }

  public void reportOnStart( ReportInfo info ){
    Message.obtain(this, -301, info).sendToTarget();
  }

  public void retry( ItemTask task ){
    // The 2000 ms delay keeps a failing task from being restarted in a tight loop.
    sendMessageDelayed(Message.obtain(this, -100, task), 2000);
  }


  public void saveIngReport( ReportInfo info ){
    removeMessages(-303); // 只保留最新的一个
    Message.obtain(this, -303, info).sendToTarget();
  }

  public void saveIngReportDelay( ReportInfo info ){
    removeMessages(-303); // 延时30秒，只保留最新的一个
    sendMessageDelayed(Message.obtain(this, -303, info), 30 * 1000);
  }

}

/*
 * Process-wide event bus: observers register under an event name, post queues an event, and a
 * daemon thread takes events from the queue and, for each live observer of that name, sends a
 * message to a Handler on the main looper, which calls onEvent there. Observers are kept per name
 * in copy-on-write lists of references, soft by default so the garbage collector may drop them, or
 * strong when asked. The name "once" is special: its observers are removed after the first event
 * posted under it. The executor thread is created and started by the first post, and destroy stops
 * it and clears all registrations.
 */
package com.netease.ntunisdk.core.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * EventBus<br>
 * 轻量级事件总线简单实现<br>
 * 应收发一次性事件时，默认事件名为"once"，观察者收到自动消失<br>
 */
@SuppressWarnings({"unchecked", "resource"})
public class EventBus {
    private static EventBus instance = null;
    // Static but set by the constructor, so it exists only after getInstance has run once; the
    // executor thread uses it to hand events to the main thread.
    private static MainHandler mainHandler = null;

    // Event name to its observer list; every list put here is a CopyOnWriteArrayList, which the
    // executor relies on when it casts.
    private final Map<String, List<Reference<Observer>>> observers = new ConcurrentHashMap();
    // Soft references to observers are registered with this queue; post drains it only to log,
    // while cleared references are actually removed when lists are walked.
    private final ReferenceQueue<Observer> referenceQueue = new ReferenceQueue();
    // Created on first use by getExecutor and set back to null by destroy, so a post after destroy
    // builds and starts a fresh thread.
    private HandOutExecutor executor = null;

    private EventBus() {
        // Using the main looper makes delivery happen on the main thread whichever thread first
        // calls getInstance.
        mainHandler = new MainHandler(Looper.getMainLooper());
    }

    /**
     * 记录打印观察者的日志（观察者列表本身不输出）
     */
    private static void printObservers() {
        LoggingCore.detail("EventBus printObservers");
        LoggingCore.detail("EventBus printObservers ignore");
    }

    /**
     * 获取执行器
     */
    private HandOutExecutor getExecutor() {
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    executor = new HandOutExecutor();
                }
            }
        }
        return executor;
    }

    /**
     * 获取实例
     */
    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * 销毁
     */
    public void destroy() {
        // stopped is set before the interrupt so the loop ends whether the thread is blocked in
        // take or between events; events still in the queue are dropped, not delivered.
        if (executor != null) {
            LoggingCore.detail("EventBus HandOutExecutor destroy");
            executor.stopped = true;
            executor.started = false;
            executor.interrupt();
            if (executor.eventQueue != null) {
                executor.eventQueue.clear();
                executor.eventQueue = null;
            }
            executor = null;
        }
        if (observers != null) {
            // Soft and strong registrations alike are removed, so observers must register again
            // after destroy.
            observers.clear();
        }
    }

    /**
     * 发布事件
     *
     * @param event 事件
     */
    public void post(Object event) {
        post("default", event);
    }

    /**
     * 发布事件
     *
     * @param eventName 事件名
     * @param event     事件
     */
    public void post(String eventName, Object event) {
        // 清理已回收的观察者
        while (true) {
            // Entries here were cleared by the collector before being queued, so ref.get() logs as
            // null.
            Reference<?> ref = referenceQueue.poll();
            if (ref != null) {
                LoggingCore.detail("EventBus clearObserverCache: ".concat(String.valueOf(ref.get())));
            } else {
                break;
            }
        }

        // 防止名称为空或null
        if (TextUtils.isEmpty(eventName)) {
            // Empty or null names post to "default", the same name the one-argument register and
            // unregister use.
            eventName = "default";
        }

        // 入队列
        HandOutExecutor handOutExecutor = getExecutor();
        EventTask task = new EventTask<>(eventName, event);

        // 启动发布线程
        if (!handOutExecutor.started) {
            // started is checked again under the lock so two racing posts cannot both call start,
            // which would throw IllegalThreadStateException.
            synchronized (handOutExecutor) {
                if (!handOutExecutor.started) {
                    handOutExecutor.started = true;
                    handOutExecutor.start();
                }
            }
        }

        LoggingCore.detail("EventBus HandOutExecutor offer: ".concat(String.valueOf(task)));
        // 入队
        try {
            // add on this unbounded LinkedBlockingQueue does not block; the catch logs any failure
            // instead of throwing to the poster.
            handOutExecutor.eventQueue.add(task);
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }
    }

    /**
     * 注册观察者，默认事件名是"default"，生命周期是软引用，持有观察者引用收到事件，持有最后一个引用的线程回收时观察者自动消失
     *
     * @param observer 观察者
     */
    public void registerObserver(Observer observer) {
        registerObserver("default", observer);
    }

    /**
     * 注册观察者，生命周期是软引用，持有观察者引用收到事件，持有最后一个引用的线程回收时观察者自动消失
     *
     * @param eventName 事件名
     * @param observer  观察者
     */
    public void registerObserver(String eventName, Observer observer) {
        registerObserver(eventName, observer, true);
    }

    /**
     * 注册观察者
     *
     * @param eventName 事件名
     * @param observer  观察者
     * @param isSoft    生命周期是否是软引用(持有观察者引用收到事件，持有最后一个引用的线程回收时自动消失)
     */
    public void registerObserver(String eventName, Observer observer, boolean isSoft) {
        if (observer != null) {
            LoggingCore.detail("EventBus registerObserver: " + eventName + " " + observer);
            List<Reference<Observer>> list = observers.get(eventName);
            if (list == null) {
                // Its iterators walk a snapshot, so entries can be removed during the loops below
                // and in the executor without ConcurrentModificationException.
                list = new CopyOnWriteArrayList();
                observers.put(eventName, list);
            }

            // 清理已回收的观察者
            boolean exists = false;
            for (Reference<Observer> reference : list) {
                if (reference.get() == null) {
                    list.remove(reference);
                } else if (reference.get() == observer) {
                    exists = true;
                }
            }

            // 注册新的观察者
            if (!exists) {
                // A soft entry goes to referenceQueue when collected; a StrongReference keeps the
                // observer until it is unregistered or destroy runs.
                list.add(isSoft ? new SoftReference(observer, referenceQueue) : new StrongReference(observer));
            }

            printObservers();
        }
    }

    /**
     * 注册一次性事件观察者(事件名是：once)，收到自动消失
     *
     * @param observer 观察者
     */
    public void registerOnceObserver(Observer observer) {
        // Soft-referenced like other registrations; delivery removes it after the first event
        // posted under "once".
        registerObserver("once", observer);
    }

    /**
     * 不再接收事件，默认事件名是"default"
     *
     * @param observer 观察者
     */
    public void unregisterObserver(Observer observer) {
        unregisterObserver("default", observer);
    }

    /**
     * 不再接收该名称对应的所有事件
     *
     * @param eventName 事件名字
     */
    public void unregisterObserver(String eventName) {
        LoggingCore.detail("EventBus unregisterObserver: ".concat(String.valueOf(eventName)));

        // 防止名称为空或null
        if (TextUtils.isEmpty(eventName)) {
            eventName = "default";
        }

        // 清理名称对应的所有观察者
        observers.remove(eventName);
    }

    /**
     * 事件名、观察者同时匹配时不再接收
     *
     * @param eventName 事件名字
     * @param observer  要移除的观察者
     */
    public void unregisterObserver(String eventName, Observer observer) {
        if (observer != null) {
            LoggingCore.detail("EventBus unregisterObserver: " + eventName + " " + observer);
            // 防止名称为空或null
            if (TextUtils.isEmpty(eventName)) {
                eventName = "default";
            }

            // 移除已回收或匹配的观察者
            List<Reference<Observer>> list = observers.get(eventName);
            if (list != null) {
                for (Reference<Observer> reference : list) {
                    // Cleared references are pruned here as a side effect of the walk.
                    if (reference.get() == null) {
                        list.remove(reference);
                    } else if (reference.get() == observer) {
                        list.remove(reference);
                    }
                }

                printObservers();
            }
        }
    }

    /**
     * 事件执行器，交付给观察者，此处仅做回调，不做实际业务处理<br>
     */
    final class HandOutExecutor extends Thread {
        /**
         * started is set by post under this thread's monitor before start; stopped ends the run
         * loop and is set by destroy or when take is interrupted.
         */
        volatile boolean stopped = false;
        volatile boolean started = false;
        BlockingQueue<EventTask> eventQueue;

        public HandOutExecutor() {
            LoggingCore.detail("EventBus HandOutExecutor new");
            // Daemon so this thread does not keep the process alive.
            this.setDaemon(true);
            eventQueue = new LinkedBlockingQueue();
        }

        @Override
        public final void run() {
            while (!stopped) {
                try {
                    // Blocks until an event is queued; an interrupt, as from destroy, throws and
                    // ends the loop.
                    EventTask task = this.eventQueue.take();
                    LoggingCore.detail("EventBus HandOutExecutor handOut: ".concat(String.valueOf(task)));
                    printObservers();
                    String eventName = task.eventName;
                    // The list is looked up at hand-out time, so observers registered after post
                    // but before hand-out still receive the event.
                    CopyOnWriteArrayList<Reference<Observer>> observers = (CopyOnWriteArrayList<Reference<Observer>>) EventBus.this.observers.get(eventName);
                    if (observers != null) {
                        // 只通知一次性观察者
                        if ("once".equals(eventName)) {
                            for (Reference<Observer> value : observers) {
                                if (value.get() != null) {
                                    // Each observer gets its own EventTask built from the queued
                                    // one and carrying that observer, because one main-thread
                                    // message is sent per observer.
                                    EventTask once = new EventTask<>(task);
                                    once.observer = value.get();
                                    try {
                                        EventBus.mainHandler.obtainMessage(1, once).sendToTarget();
                                    } catch (Exception e) {
                                        LoggingCore.logStacktrace(e);
                                    }
                                }
                                // 收到一次性事件，不管是否需要，都要清掉一次性观察者
                                observers.remove(value);
                            }
                        }
                        // 循环交付事件给观察者，循环中所有调用转成事件在主线程由观察者消费
                        else {
                            for (Reference<Observer> reference : observers) {
                                if (reference.get() == null) {
                                    observers.remove(reference);
                                } else {
                                    EventTask x = new EventTask<>(task);
                                    x.observer = reference.get();
                                    try {
                                        EventBus.mainHandler.obtainMessage(1, x).sendToTarget();
                                    } catch (Exception e) {
                                        LoggingCore.logStacktrace(e);
                                    }
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    stopped = true;
                    // interrupted() clears the thread's interrupt flag; with stopped true the loop
                    // exits.
                    interrupted();
                    LoggingCore.logStacktrace(e);
                }
            }
        }
    }

    /**
     * 事件消费者，只负责在主线程回调观察者的消息处理方法<br>
     */
    static final class MainHandler extends Handler {
        public MainHandler(Looper looper) {
            super(looper);
        }

        /**
         * 消费消息队列
         *
         * @param msg 消息
         */
        @Override
        public final void handleMessage(Message msg) {
            // Only what == 1 is handled; the observer's onEvent runs on the main thread in the
            // order the messages were sent.
            switch (msg.what) {
                case 1: // 消费一个事件
                    EventTask task = (EventTask) msg.obj;
                    if (task.observer != null) {
                        LoggingCore.detail("EventBus EventTask onEvent: " + task.observer + " <- " + task.event);
                        task.observer.onEvent(task.event);
                    }
                    break;
            }
        }
    }

    /**
     * 软引用升级为强引用
     */
    static final class StrongReference<T> extends SoftReference<T> {
        private T referent;

        public StrongReference(T ref) {
            // The parent SoftReference holds null, so the collector has nothing to clear and it
            // never enters referenceQueue; get returns the strongly held field instead.
            super(null);
            this.referent = ref;
        }

        @Override
        public final T get() {
            return referent;
        }
    }
}

/*
 * Runs a BaseRequest off the calling thread and hands its parsed Result to a callback. execute
 * builds a RequestWorker, checks its status, marks it as started and submits its future to
 * TaskBase's shared executor. The worker's doInBackground calls fetchResult and then applyResult,
 * and onPostExecute passes the outcome to the callback when one was given.
 */
package com.netease.mobile.link;

public class AsyncRequest<Data> {
    public ResultCallback2<Data> callback;
    public BaseRequest<Data> request;

    public AsyncRequest(BaseRequest<Data> req, ResultCallback2<Data> cb) {
        this.callback = cb;
        this.request = req;
    }

    /**
     * Every fetched result passes through here before it reaches the callback; this version
     * returns it unchanged, and an override can alter or replace it.
     */
    public Result<Data> applyResult(Result<Data> result) {
        return result;
    }

    public final void execute() {
        RequestWorker task = new RequestWorker();
        Void[] params = new Void[0];
        // status 1 is pending; any other state means the task was already started
        if (task.status != 1) {
            int state = EnumOrdinals.ordinal(task.status);
            if (state == 1) {
                throw new IllegalStateException("Cannot execute task: the task is already running.");
            }
            if (state == 2) {
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        // Records that the worker has been started before its future is queued, then stores the
        // empty parameter array for the worker to read.
        task.status = 2;
        task.worker.params = params;
        TaskBase.executor.execute(task.future);
    }

    public final class RequestWorker extends TaskBase<Void, Void, Result<Data>> {
        @Override
        public final Result<Data> doInBackground(Void[] params) {
            return AsyncRequest.this.applyResult(AsyncRequest.this.fetchResult());
        }

        @Override
        public final void onPostExecute(Result<Data> result) {
            if (AsyncRequest.this.callback != null) {
                AsyncRequest.this.callback.onResult(result);
            }
        }
    }

    /**
     * Headers and params are built at call time, and the params take the session's current game
     * id. A NativeBridge.ErrorCodeException is logged and becomes an error Result with code 3 and
     * the generic server error message; other runtime exceptions are not caught here.
     */
    public Result<Data> fetchResult() {
        Result<Data> result;
        try {
            result = this.request.parseResponse(NativeBridge.send(this.request.apiType, LinkSettings.baseUrl + this.request.url, this.request.buildHeaders(), this.request.buildParams(LinkSession.getInstance().gameId), this.request.extraParams()));
        } catch (NativeBridge.ErrorCodeException e) {
            Logger2.printException(e);
            result = new Result<Data>().setError(3, UiUtils.getServerErrorMessage());
        }
        return result;
    }
}

/*
 * Maps a download exception to the task's finishState by testing specific types in order, so the
 * first match wins. It also logs the task's URL, path, range and status when the cause is a socket
 * timeout. Tasks whose state is 12 keep their finishState unchanged.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.exception.DnsTimeoutException;
import com.dev.downloader.exception.NoNetworkException;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.task.ItemTask;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

public class ErrorStateUtil {
    public static void setErrorCode(ItemTask task, Exception t) {
        if (12 != task.state) {
            if (t instanceof DnsTimeoutException) {
                task.finishState = ErrorState.DnsTimeout;
            } else if (t instanceof UnknownHostException) {
                task.finishState = ErrorState.InvalidDomain;
            } else if (t instanceof ConnectException) {
                task.finishState = ErrorState.LinkError;
            } else if (t instanceof InterruptedIOException || t instanceof SocketTimeoutException) {
                task.finishState = task.state == -1 ? ErrorState.ReadContentTimeout : ErrorState.LinkError;
            } else if (t instanceof NoNetworkException) {
                task.finishState = ErrorState.LinkError;
            } else if (t instanceof SSLPeerUnverifiedException || t instanceof SSLHandshakeException) {
                task.finishState = ErrorState.CertificateError;
            } else {
                task.finishState = ErrorState.UnknownError;
            }

            // Runs after the mapping, so the logged Status is the code just assigned.
            if (t instanceof SocketTimeoutException) {
                DownFile base = task.downFile;
                LogUtil.i("ErrorStateUtil",
                        "(" + android.os.Process.myPid() + ") Download Params=\"" + base.targeturl
                                + " Filepath=\"" + base.filepath
                                + "\" Range=" + task.range
                                + " Status==" + (int) task.finishState.code
                                + " Error=\"" + "timeout" + "\"");
            }
        }
    }
}

/*
 * Lists job outcomes, lifecycle events and per-file errors, each pairing a numeric code with a
 * marker string and a readable description. Codes are not unique across constants: JobSucDone,
 * Success, Cancel and NetworkLost all carry 0, and SpaceNotEnough shares 5 with
 * JobFailDoneForStorage. A constant therefore can't be recovered from its code alone, and
 * comparisons should use the enum value itself.
 */
package com.dev.downloader.constant;

public enum ErrorState {
    JobSucDone((short) 0, "__DOWNLOAD_END__", "successfully finished"),
    JobFailDone((short) 1, "__DOWNLOAD_END__", "finished with failure"),
    JobCancel((short) 12, "__DOWNLOAD_END__", "download cancel"),
    JobFailDoneForStorage((short) 5, "__DOWNLOAD_END__", "failure for invalid storage"),
    JobFailDoneForNetwork((short) 15, "__DOWNLOAD_END__", "failure for network exception"),
    JobQueueClear((short) 0, "__DOWNLOAD_QUEUE_CLEAR__", "download queue cleared"),
    JobStart((short) -1, "__DOWNLOAD_START__", "download start"),
    Success((short) 0, null, "download suc"),
    LinkError((short) 1, null, "link error"),
    SizeError((short) 2, null, "size error"),
    HashError((short) 3, null, "md5 or hash error"),
    WriteFileError((short) 4, null, "write file error"),
    SpaceNotEnough((short) 5, null, "storage not enough"),
    InternalMemoryNotEnough((short) 9, null, "internal memory not enough"),
    SingleFileTooLargeForInternalMemory((short) 9, null, "file too large for memory"),
    UnknownError((short) 11, null, "unknown error"),
    Cancel((short) 0, "__DOWNLOAD_CANCEL__", "download cancel"),
    AppendCancel((short) 0, "__DOWNLOAD_CANCEL__", "append mode download cancel"),
    AppendCancelForNetwork((short) 0, "__DOWNLOAD_CANCEL__", "append mode download cancel for network exception"),
    /**
     * Codes 1001 to 1006 mark requests that clash with the current queue or append state, and no
     * other constant in the enum uses them.
     */
    Cancel_But_No_Downloading((short) 1001, "__DOWNLOAD_CANCEL__", "no downloading jobs"),
    Cancel_But_No_Waiting((short) 1002, "__DOWNLOAD_QUEUE_CLEAR__", "no queuing jobs"),
    Stop_But_No_Appending((short) 1003, "__DOWNLOAD_APPEND_ERROR__", "no appending job"),
    Append_But_No_Appending((short) 1004, "__DOWNLOAD_APPEND_ERROR__", "no appending job"),
    Append_But_Has_Appending((short) 1005, "__DOWNLOAD_APPEND_ERROR__", "already has appending job"),
    Append_But_Has_Downloading((short) 1006, "__DOWNLOAD_APPEND_ERROR__", "already has download job"),
    ReadContentTimeout((short) 1, null, "read timeout"),
    InvalidParams((short) 14, "__DOWNLOAD_PARAMS_ERROR__", "invalid download param"),
    CfgFileDownloadFailed((short) 0, "__DOWNLOAD_CONFIG_ERROR__", "get config file error"),
    InvalidDomain((short) 1, "__DOWNLOAD_DNS_RESOLVE_FAIL__", "invalid domain or dns fail"),
    DnsTimeout((short) 1, null, "dns timeout"),
    CertificateError((short) 1, null, "certificate error"),
    DownloadRetry((short) 0, "__DOWNLOAD_RETRY__", "download retry"),
    InternalMemoryNotEnoughForJob((short) 14, "__DOWNLOAD_PARAMS_ERROR__", "memory limit exceed"),
    NetworkLost((short) 0, "__DOWNLOAD_NETWORK_LOST__", "network lost or link reset"),
    SpaceNotEnoughForJob((short) 0, "__DOWNLOAD_STORAGE_ERROR__", "storage not enough"),
    LocalCheck((short) 0, "__DOWNLOAD_LOCAL_CHECK__", "checking local files"),
    JobRequestStart((short) 0, "__DOWNLOAD_REQUEST_START__", "download request start"),
    /**
     * The last four constants have no marker or description, and Ready, WriteRetry and
     * MultiRangeError use negative codes that no other constant shares.
     */
    Ready((short) -99, null, null),
    WriteRetry((short) -100, null, null),
    MultiRangeError((short) -101, null, null),
    InTheMiddle((short) 10, null, null);

    /**
     * Public and assignable, so code holding a constant reads these fields directly rather than
     * through getters.
     */
    public short code;
    /**
     * Marker string such as __DOWNLOAD_END__; null for per-file results such as Success or
     * HashError and for the last four constants.
     */
    public String fn;
    /**
     * Human-readable text; null only for Ready, WriteRetry, MultiRangeError and InTheMiddle.
     */
    public String desc;

    ErrorState(short code, String fn, String desc) {
        this.code = code;
        this.fn = fn;
        this.desc = desc;
    }
}

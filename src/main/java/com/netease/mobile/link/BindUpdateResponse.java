/*
 * Plain holder of the update reply, with fields filled by the parser and read by the caller.
 */
package com.netease.mobile.link;

/**
 * Reply of the update call.
 */
public final class BindUpdateResponse {
    public String maskBoundMobileNum;
    /** 1 = the user is led on to verify_type's page */
    public int needGuideUpdate;
    /** 1 old phone, 2 SMS of the history phone, other: history phone */
    public int verifyType;
    public String uniqueHistoryMaskMobileNum;
    public String updateTicket;
}

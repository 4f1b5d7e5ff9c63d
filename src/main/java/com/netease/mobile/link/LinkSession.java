/*
 * Process-wide holder for the phone-link flow: account credentials, channel and game ids, the
 * related-login handler and the flags that pages read through getInstance. Account data arrives
 * either from a launch bundle through loadFromBundle or from updateUser. The mobile getters return
 * null until one of these has stored an account. Fields are public and unguarded; only singleton
 * creation and the logout flag are updated under a lock.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.mobile.link.relatelogin.CheckGuideResp;
import com.netease.mobile.link.relatelogin.OnRelatedLoginDisabledCallback;
import com.netease.mobile.link.relatelogin.RelatedLoginHandler;

public final class LinkSession {
    public static LinkSession instance;
    public String appChannel;
    /**
     * Null until valid credentials arrive; every account getter checks for that.
     */
    public ApiConfig account;
    public Context context;
    public ConfigResponse state;
    public LinkHistoryStore dataStore;
    public String gameId;
    public String lastPhone;
    public boolean returnSuccess = true;
    public String loginChannel;
    public boolean mobileLinkActive = false;
    public OnRelatedLoginDisabledCallback disabledCallback;
    public CheckGuideResp guideResp = new CheckGuideResp();
    public RelatedLoginHandler relatedLoginHandler = new DefaultRelatedLoginHandler();
    public String ydBusinessId;
    public boolean relatedLoginUpdate;
    public boolean updateFlag;
    public boolean loggedOut = false;

    /**
     * Created lazily under the class lock; the same instance then lives for the whole process.
     */
    public static LinkSession getInstance() {
        synchronized (LinkSession.class) {
            if (instance == null) {
                instance = new LinkSession();
            }
        }
        return instance;
    }

    public LinkSession() {
    }

    public final LinkHistoryStore getDataStore() {
        // Built on first use from context, so context must be set before the first call.
        if (this.dataStore == null) {
            this.dataStore = new LinkHistoryStore(this.context);
        }
        return this.dataStore;
    }

    public final void loadFromBundle(Bundle bundle) {
        if (bundle != null) {
            // Every id defaults to an empty string. When keys are absent, the account gets login
            // type -1, bind status 0 and false flags.
            this.gameId = bundle.getString("game_id", "");
            this.ydBusinessId = bundle.getString("yd_business_id", "");
            this.appChannel = bundle.getString("app_channel", "");
            this.loginChannel = bundle.getString("login_channel", "");
            ApiConfig apiConfig = new ApiConfig();
            apiConfig.userId = bundle.getString("uid", "");
            apiConfig.token = bundle.getString("token", "");
            apiConfig.ticket = bundle.getString("ticket", "");
            apiConfig.isMpayTicket = bundle.getBoolean("is_mpay_ticket", false);
            apiConfig.loginType = bundle.getInt("login_type", -1);
            apiConfig.bindStatus = bundle.getInt("bind_status", 0);
            apiConfig.linkMobile = bundle.getString("link_mobile", "");
            apiConfig.inputedLinkMobile = bundle.getString("inputed_link_mobile", "");
            apiConfig.historyMobile = bundle.getString("history_mobile", "");
            apiConfig.ydPhoneType = bundle.getString("yd_phone_type", "");
            apiConfig.ydPreNum = bundle.getString("yd_pre_num", "");
            apiConfig.updateTicket = bundle.getString("update_ticket", "");
            apiConfig.needReverify = bundle.getBoolean("need_reverify", false);
            // The parsed account is kept only when both uid and ticket are present. Otherwise the
            // previous account stays, although the ids above have already been overwritten.
            if (!(TextUtils.isEmpty(apiConfig.userId) || TextUtils.isEmpty(apiConfig.ticket))) {
                this.account = apiConfig;
            }
        }
    }

    public final void updateUser(UserData userData) {
        // Input that lacks either uid or ticket is ignored entirely.
        if (!TextUtils.isEmpty(userData.uid) && !TextUtils.isEmpty(userData.ticket)) {
            // A new account is built when none exists or when uid, ticket or forceUpdateTicket has
            // changed. The new one starts without the bundle's mobile numbers, login type or
            // update ticket.
            if (this.account == null || !TextUtils.equals(userData.uid, this.account.userId) || !TextUtils.equals(userData.ticket, this.account.ticket) || !TextUtils.equals(userData.forceUpdateTicket, this.account.forceUpdateTicket)) {
                this.account = new ApiConfig();
                this.account.userId = userData.uid;
                this.account.ticket = userData.ticket;
                this.account.isMpayTicket = userData.isMpayTicket;
                this.account.roleId = userData.roleId;
                this.account.hostId = userData.hostId;
                this.account.forceUpdateTicket = userData.forceUpdateTicket;
                synchronized (this) {
                    Logger2.debug("MobileLink", "Enter setLogout: " + false);
                    this.loggedOut = false;
                }
            } else if (this.account != null) {
                // With the same user and tickets, only the mobile number the user typed earlier is
                // forgotten.
                this.account.inputedLinkMobile = null;
            }
        }
    }

    public final void setReturnSuccess(boolean z) {
        Logger2.debug("MobileLink", "Enter setReturnSuccess: " + z);
        this.returnSuccess = z;
    }

    public final ConfigResponse getState() {
        if (this.state == null) {
            this.state = new ConfigResponse();
        }
        return this.state;
    }

    public final String getLastPhone() {
        return this.lastPhone;
    }

    public final String getHistoryMobile() {
        if (this.account == null) {
            return null;
        }
        return this.account.historyMobile;
    }

    public final String getLinkMobile() {
        if (this.account == null) {
            return null;
        }
        return this.account.linkMobile;
    }

    public final String getYdPreNum() {
        if (this.account == null) {
            return null;
        }
        return this.account.ydPreNum;
    }

    public final boolean isMpayLogin() {
        // True only for an account whose login type is 7; false when there is no account.
        return this.account != null && this.account.loginType == 7;
    }

    public final boolean isLinkMobileEmpty() {
        // False when there is no account, so it reports only an existing account whose link mobile
        // is empty or null.
        return this.account != null && TextUtils.isEmpty(this.account.linkMobile);
    }

    public final boolean isYdAvailable() {
        // Needs both a configured business id and UiUtils reporting quick-login support.
        return !TextUtils.isEmpty(this.ydBusinessId) && UiUtils.hasQuickLogin();
    }
}

/*
 * A Parcelable holder for localized UI strings: action-sheet button titles, floating-window alert
 * texts, save-image dialog texts and permission tips. I18nManager.loadData fills the fields, and
 * the object can travel between components in a Parcel. The Parcel constructor and writeToParcel
 * must handle the fields in the same order, and that order is not the declaration order:
 * mSaveImageTittle, for example, comes third. A new field has to be added at the same position in
 * both methods.
 */
package com.netease.unisdk.gmbridge5.data;

import android.os.Parcel;
import android.os.Parcelable;

public class I18nInfo implements Parcelable {

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; newArray supplies typed arrays for
     * the same purpose.
     */
    public static final Creator<I18nInfo> CREATOR = new Creator<I18nInfo>() {
        @Override
        public I18nInfo createFromParcel(Parcel in) {
            return new I18nInfo(in);
        }

        @Override
        public I18nInfo[] newArray(int size) {
            return new I18nInfo[size];
        }
    };

    /**
     * The fields are public and assigned directly by I18nManager. A field holds "" when its JSON
     * key was missing, and null only if it was never set.
     */
    public String mASButtonTitleCamera;
    public String mASButtonTitleLibrary;

    public String mFloatAlertTittle1;
    public String mFloatAlertTittle2;
    public String mFloatAlertCancel;
    public String mFloatAlertOk;
    public String mFloatClose;

    public String mSaveImageTittle;
    public String mSaveImageCancel;
    public String mSaveImageOk;

    /**
     * Permission tips are split into in-app tips, "need" messages and tips for the settings
     * screen, each with a camera, record and storage variant.
     */
    public String mSetCameraPermissionInAppTip;
    public String mCameraPermissionInAppTip;
    public String mRecordPermissionInAppTip;
    public String mStoragePermissionInAppTip;

    public String mNeedCameraPermission;
    public String mNeedRecordPermission;
    public String mNeedStoragePermission;

    public String mSetRecordPermissionInAppTip;
    public String mSetStoragePermissionInAppTip;
    public String mSaveImageSuccessTip;
    public String mSaveImageFailTip;
    public String mOpenCameraFailTip;

    /**
     * Used by I18nManager before it assigns each field.
     */
    public I18nInfo() {
    }

    /**
     * Parcel reads are positional, so this sequence must match writeToParcel line for line;
     * swapping two lines silently swaps their values.
     */
    protected I18nInfo(Parcel in) {
        mASButtonTitleCamera = in.readString();
        mASButtonTitleLibrary = in.readString();

        mFloatAlertTittle1 = in.readString();
        mFloatAlertTittle2 = in.readString();
        mSaveImageTittle = in.readString();

        mFloatAlertCancel = in.readString();
        mFloatAlertOk = in.readString();
        mSaveImageCancel = in.readString();
        mSaveImageOk = in.readString();
        mFloatClose = in.readString();

        mSetCameraPermissionInAppTip = in.readString();
        mCameraPermissionInAppTip = in.readString();
        mNeedCameraPermission = in.readString();
        mNeedStoragePermission = in.readString();
        mSetRecordPermissionInAppTip = in.readString();
        mSetStoragePermissionInAppTip = in.readString();
        mRecordPermissionInAppTip = in.readString();
        mStoragePermissionInAppTip = in.readString();
        mNeedRecordPermission = in.readString();

        mSaveImageSuccessTip = in.readString();
        mSaveImageFailTip = in.readString();
        mOpenCameraFailTip = in.readString();
    }

    /**
     * No file descriptors are written, so this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used for logging; its field order does not need to follow the parcel order.
     */
    @Override
    public String toString() {
        return "I18nInfo{" +
                "mASButtonTitleCamera='" + mASButtonTitleCamera + '\'' +
                ", mASButtonTitleLibrary='" + mASButtonTitleLibrary + '\'' +
                ", mFloatAlertTittle1='" + mFloatAlertTittle1 + '\'' +
                ", mFloatAlertTittle2='" + mFloatAlertTittle2 + '\'' +
                ", mFloatAlertCancel='" + mFloatAlertCancel + '\'' +
                ", mFloatAlertOk='" + mFloatAlertOk + '\'' +
                ", mFloatClose='" + mFloatClose + '\'' +
                ", mSaveImageTittle='" + mSaveImageTittle + '\'' +
                ", mSaveImageCancel='" + mSaveImageCancel + '\'' +
                ", mSaveImageOk='" + mSaveImageOk + '\'' +
                ", mSetCameraPermissionInAppTip='" + mSetCameraPermissionInAppTip + '\'' +
                ", mCameraPermissionInAppTip='" + mCameraPermissionInAppTip + '\'' +
                ", mRecordPermissionInAppTip='" + mRecordPermissionInAppTip + '\'' +
                ", mStoragePermissionInAppTip='" + mStoragePermissionInAppTip + '\'' +
                ", mNeedCameraPermission='" + mNeedCameraPermission + '\'' +
                ", mNeedStoragePermission='" + mNeedStoragePermission + '\'' +
                ", mNeedRecordPermission='" + mNeedRecordPermission + '\'' +
                ", mSetRecordPermissionInAppTip='" + mSetRecordPermissionInAppTip + '\'' +
                ", mSetStoragePermissionInAppTip='" + mSetStoragePermissionInAppTip + '\'' +
                ", mSaveImageSuccessTip='" + mSaveImageSuccessTip + '\'' +
                ", mSaveImageFailTip='" + mSaveImageFailTip + '\'' +
                ", mOpenCameraFailTip='" + mOpenCameraFailTip + '\'' +
                '}';
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them; a null string is read back
     * as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mASButtonTitleCamera);
        dest.writeString(mASButtonTitleLibrary);

        dest.writeString(mFloatAlertTittle1);
        dest.writeString(mFloatAlertTittle2);
        dest.writeString(mSaveImageTittle);

        dest.writeString(mFloatAlertCancel);
        dest.writeString(mFloatAlertOk);
        dest.writeString(mSaveImageCancel);
        dest.writeString(mSaveImageOk);
        dest.writeString(mFloatClose);

        dest.writeString(mSetCameraPermissionInAppTip);
        dest.writeString(mCameraPermissionInAppTip);

        dest.writeString(mNeedCameraPermission);
        dest.writeString(mNeedStoragePermission);
        dest.writeString(mSetRecordPermissionInAppTip);
        dest.writeString(mSetStoragePermissionInAppTip);
        dest.writeString(mRecordPermissionInAppTip);
        dest.writeString(mStoragePermissionInAppTip);
        dest.writeString(mNeedRecordPermission);

        dest.writeString(mSaveImageSuccessTip);
        dest.writeString(mSaveImageFailTip);
        dest.writeString(mOpenCameraFailTip);
    }
}

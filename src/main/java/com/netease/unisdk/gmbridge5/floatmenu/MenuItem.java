/*
 * FloatWindow shows iconBmp and name, opens url on tap, and matches red dots by id.
 */
package com.netease.unisdk.gmbridge5.floatmenu;

import android.graphics.Bitmap;

/**
 * One GM menu entry of the gen-token response.
 */
public class MenuItem {
    public String id;
    public String name;
    public String url;
    public Bitmap iconBmp;
}

/*
 * Watches global layout passes for a drop-list window and, when its content view moves vertically
 * in the window, re-shows the list once with the anchor, items and listener stored in the pending
 * show action.
 */
package com.netease.mobile.link;

import android.view.ViewTreeObserver;

public final class DropListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

   public final DropListWindow dropList;
   /**
    * Starts at 0, so a first layout with the content at y 0 is not treated as a move, while any
    * other y is.
    */
   public int lastLocationY;


   public DropListLayoutListener(DropListWindow window) {
      this.dropList = window;
      this.lastLocationY = 0;
   }

   @Override
   public final void onGlobalLayout() {
      int[] location = new int[2];
      this.dropList.contentView.getLocationInWindow(location);
      if(location[1] != this.lastLocationY) {
         this.lastLocationY = location[1];
         Logger2.debug("MobileLink", "DropListWindow locationYChanged: " + location[1]);
         DropListWindow.DropListListener listener = this.dropList.locationListener;
         if(listener != null) {
            // The listener is taken to be a ShowAction.DropListCallback; its action holds the
            // window, anchor, items and listener of the earlier show.
            DropListWindow.ShowAction.DropListCallback callback = (DropListWindow.ShowAction.DropListCallback) listener;
            Logger2.debug("MobileLink", "DropListWindow onLocationYChanged()");
            DropListWindow.ShowAction action = callback.action;
            DropListWindow.showAt(action.window, action.anchor, action.items, action.listener);
            // Clearing the listener limits the re-show to the first detected move; later moves
            // only update lastLocationY and log.
            callback.action.window.locationListener = null;
         }
      }

   }
}

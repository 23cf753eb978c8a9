/*
 * Holds the state of one pending message: a target id, where -1001 means idle, a counter,
 * visibility and lock flags, a position and an Android Message. It also holds a size in pixels
 * fixed at construction from 40dp and the display density. reset returns the target id and counter
 * to idle without touching the other fields.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.os.Message;

public class MessageState {
   /**
    * -1001 is the idle marker that isIdle tests and reset restores.
    */
   private int targetId = -1001;
   private int counter = 0;
   private boolean visible;
   private boolean locked;
   private int position;
   private Message message;
   private int sizePx = 0;
   private static int BASE_SIZE_DP = 40;

   public MessageState(Context context) {
      float scale = context != null ? context.getResources().getDisplayMetrics().density : 1.0F;
      // Rounds to the nearest pixel, so density 2.75 gives 40 * 2.75 + 0.5 = 110.5, stored as 110;
      // a null context uses scale 1 and gives 40.
      this.sizePx = (int)((float)BASE_SIZE_DP * scale + 0.5F);
   }

   public int getSizePx() {
      return this.sizePx;
   }

   public boolean isIdle() {
      return this.targetId == -1001;
   }

   public int getTargetId() {
      return this.targetId;
   }

   public void setTargetId(int targetId) {
      this.targetId = targetId;
   }

   public void setCounter(int counter) {
      this.counter = counter;
   }

   public int getCounter() {
      return this.counter;
   }

   public void reset() {
      this.targetId = -1001;
      this.counter = 0;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   public boolean isLocked() {
      return this.locked;
   }

   public void setPosition(int position) {
      this.position = position;
   }

   public int getPosition() {
      return this.position;
   }

   public void setMessage(Message message) {
      this.message = message;
   }

   public Message getMessage() {
      return this.message;
   }

   public int getDefaultValue() {
      return 0;
   }
}

/*
 * Callback used to report that a call has ended.
 */
package com.privaro.callrecorder2015.data;

public interface CallEndReceiver {
   void onCallEnd();
}

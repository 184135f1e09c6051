/*
 * Holds one public recording flag, false until set.
 */
package com.privaro.callrecorder2015.data;

public class CallRecordingSettings {
    public boolean recordingFlag;
}

/*
 * Public-field holder for one call recording; increment is static, so every instance shares it.
 */
package com.privaro.callrecorder2015.data;

public class CallRecordingDetail {

    public String phoneNumber;
    public String dateTime;
    public String dateTime2;
    public String time;
    public String name;
    public boolean isIncoming;
    public static int increment = 0;
    public String path;
    public int index;
    public boolean isFav;
    public String photoURI;
}

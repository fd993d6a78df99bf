/*
 * Wraps one private SharedPreferences file named "video_recorder" with a typed getter and setter
 * per key. Each setter writes through the shared editor and commits synchronously, so the value is
 * stored before the setter returns. Each getter supplies its own default when the key is absent.
 * Every instance built on a context opens the same file, so the time that RecordService writes on
 * each tick can be read through any other instance.
 */
package com.selreno.screenrecorder.sharedprefrence;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefrence {
    SharedPreferences pref;
    Context _context;
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = Context.MODE_PRIVATE;


    private static final String PREF_NAME = "video_recorder";
    public static final String CAMERA = "camOnOff";
    public static final String HIDESHOWSETTING = "hideshowsetting";
    public static final String INTENTVALUE = "stop";
    public static final String TIME = "timer";
    public static final String NOTI_PER = "noti_per";
    public static final String HEIGHT = "height";
    public static final String WIDTH = "width";
    public static final String RADIOSTATE = "radiostate";
    public static final String QUALITYRADIOSTATE = "qualityradiostate";
    public static final String RESOLUTIONSTATE = "resolutionstate";
    public static final String QUALITYENCODING = "qualityencoding";
    public static final String FPS = "fps";


    /**
     * The editor is created once and reused by every setter; committing does not make it unusable.
     */
    public Prefrence(Context context) {
        _context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

    }


    public void setCamera(Boolean value) {
        editor.putBoolean(CAMERA, value);
        editor.commit();
    }

    public Boolean getCamera() {
        return (pref.getBoolean(CAMERA, false));
    }


    public void setShowHideSetting(boolean value) {
        editor.putBoolean(HIDESHOWSETTING, value);
        editor.commit();
    }

    public boolean getShowHideSetting() {
        return (pref.getBoolean(HIDESHOWSETTING, false));
    }

    public void setIntentStop(String value) {
        editor.putString(INTENTVALUE, value);
        editor.commit();
    }

    /**
     * Reads the string that setIntentStop stores, or an empty string if it was never set.
     */
    public String getPrevIntent() {
        return pref.getString(INTENTVALUE, "");
    }


    public void setTime(String value) {
        editor.putString(TIME, value);
        editor.commit();
    }

    public String getTime() {
        // The default matches what RecordService stores at the start of each recording.
        return pref.getString(TIME, "00:00");
    }

    public void setNotiPer(Boolean value) {
        editor.putBoolean(NOTI_PER, value);
        editor.commit();
    }

    public boolean getNotiPer() {
        return (pref.getBoolean(NOTI_PER, false));
    }


    public void setHeight(int value) {
        editor.putInt(HEIGHT, value);
        editor.commit();
    }

    public int getHeight() {
        // Width and height default to 1, which RecordService's initRecorder treats as no
        // resolution chosen and so keeps its configured size.
        return pref.getInt(HEIGHT, 1);
    }


    public void setWidth(int value) {
        editor.putInt(WIDTH, value);
        editor.commit();
    }

    public int getWidth() {
        return pref.getInt(WIDTH, 1);
    }


    public void setRadiostate(int value) {
        editor.putInt(RADIOSTATE, value);
        editor.commit();
    }

    public int getRadiostate() {
        return pref.getInt(RADIOSTATE, 3);
    }

    public void setFps(int value) {
        editor.putInt(FPS, value);
        editor.commit();
    }

    public int getFps() {
        return pref.getInt(FPS, 30);
    }


    public void setQualityencoding(int value) {
        editor.putInt(QUALITYENCODING, value);
        editor.commit();
    }

    public int getQualityEncoding() {
        // RecordService uses this value as the video encoding bit rate.
        return pref.getInt(QUALITYENCODING, 4194304);
    }


    public void setQualityradiostate(int value) {
        editor.putInt(QUALITYRADIOSTATE, value);
        editor.commit();
    }

    public int getQualityradioState() {
        return pref.getInt(QUALITYRADIOSTATE, 1);
    }


    public void setResolutionstate(int value) {
        editor.putInt(RESOLUTIONSTATE, value);
        editor.commit();
    }

    public int getResolutionState() {
        return pref.getInt(RESOLUTIONSTATE, 0);
    }


}

package com.selreno.screenrecorder.helper;

import java.io.File;

public class Constants {
    // The recordings folder under external storage.
    public static String dirName = "ScreenRecorder";
    // The file being recorded.
    public static File currentAddress;
}

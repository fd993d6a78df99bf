/*
 * Holds one listed recording's file name and absolute path, as filled by RecordingsFragment from
 * each file in the recordings folder.
 */
package com.selreno.screenrecorder.models;

public class VideoModel {
    private String video_name;
    private String video_path;

    public VideoModel(String video_name, String video_path) {
        this.video_name = video_name;
        this.video_path = video_path;
    }

    public String getVideo_name() {
        return video_name;
    }

    public void setVideo_name(String video_name) {
        this.video_name = video_name;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }
}

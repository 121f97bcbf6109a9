/*
 * A serializable bean that pairs a video's remote URL and name with a local path; the three fields
 * are only set and read, with no checks or derived values.
 */
package com.talbeto.tank.data;

import java.io.Serializable;

public class VideoInfo implements Serializable {
    private String videoURL;
    private String videoName;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    private String localPath;

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

}

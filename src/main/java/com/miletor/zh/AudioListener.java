package com.miletor.zh;

public interface AudioListener {

    /**
     * Returns whether audio is currently playing.
     */
    public boolean isPlaying();

}

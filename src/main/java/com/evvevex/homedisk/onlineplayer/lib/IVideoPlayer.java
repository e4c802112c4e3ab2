/*
 * Receives video frame size, visible size and sample aspect ratio.
 */
package com.evvevex.homedisk.onlineplayer.lib;

public interface IVideoPlayer {
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}

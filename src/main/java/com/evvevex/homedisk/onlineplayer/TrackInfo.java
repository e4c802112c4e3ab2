/*
 * Plain mutable holder for one media track's codec, tags, timing and size details; Type is meant
 * to hold one of the TYPE_ constants, with -1 for unknown.
 */
package com.evvevex.homedisk.onlineplayer;

public class TrackInfo {
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_META = 3;
    public static final int TYPE_UNKNOWN = -1;

    public String Codec;
    public String Genre;
    public String ArtworkURL;
    public String Album;
    public String Artist;
    public String Title;
    public String Language;
    public int Type;
    public int Id;
    public long Length;
    public float Framerate;
    public int Height;
    public int Width;
    public int Samplerate;
    public int Channels;
}

/*
 * Immutable value holding the media settings of a stream session, every field public, final and
 * set once by the constructor. StreamSession reads videoEnabled to decide whether each stream it
 * creates gets a video track.
 */
package com.valtatec.stream;

/**
 * Media settings of a stream session: video on or off, its size, frame rate, bitrate and codec,
 * and the audio bitrate and codec.
 */
public class StreamConfig {

    public final boolean videoEnabled;
    public final boolean loopback;
    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoBitrate;
    public final String videoCodec;
    public final boolean hardwareAcceleration;
    public final int audioBitrate;
    public final String audioCodec;
    public final boolean cpuOveruseDetection;

    /**
     * Arguments are positional, with several booleans and ints side by side, so two swapped values
     * of the same type still compile; call sites must keep this order.
     */
    public StreamConfig(boolean videoEnabled, boolean loopback, int videoWidth, int videoHeight, int videoFps,
                        int videoBitrate, String videoCodec, boolean hardwareAcceleration, int audioBitrate,
                        String audioCodec, boolean cpuOveruseDetection) {
        this.videoEnabled = videoEnabled;
        this.loopback = loopback;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoFps = videoFps;
        this.videoBitrate = videoBitrate;
        this.videoCodec = videoCodec;
        this.hardwareAcceleration = hardwareAcceleration;
        this.audioBitrate = audioBitrate;
        this.audioCodec = audioCodec;
        this.cpuOveruseDetection = cpuOveruseDetection;
    }
}

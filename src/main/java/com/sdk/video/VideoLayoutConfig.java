package com.sdk.video;

/**
 * Layout settings handed to a {@link VideoView}. A view may ignore them.
 */
public class VideoLayoutConfig {
}

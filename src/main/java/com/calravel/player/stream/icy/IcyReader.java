package com.calravel.player.stream.icy;

/** Reads the ICY (SHOUTcast) metadata that a live stream carries between its audio blocks. */
public final class IcyReader {
    private IcyReader() {
    }

    public interface OnMetadataListener {
    }
}

/*
 * Only Paused is defined; tests send its name() as a broadcast extra.
 */
package com.mivorio.dev824204.app1075721;

/**
 * The audio player's states, by the names its broadcasts give.
 */
public final class AudioHelper {
    public enum AudioState {
        Paused
    }
}

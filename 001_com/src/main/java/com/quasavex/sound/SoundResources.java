/*
 * Holds fixed integer ids for four raw sound resources, grouped in the nested Sounds class.
 */
package com.quasavex.sound;

/**
 * Raw sound resource ids.
 */
public final class SoundResources {
    public static final class Sounds {
        public static final int beep = 2131427328;
        public static final int carbiliconbeep = 2131427329;
        public static final int computerboop = 2131427332;
        public static final int tonebeep = 2131427335;
    }
}

package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the IMA ads SDK's {@code player.ContentProgressProvider} (not served by the
 * registry): where the SDK would read the content's progress to time ads. The stand-in SDK brings
 * no ad and calls none of its members, so none is declared.
 */
public interface ContentProgressProvider {
}

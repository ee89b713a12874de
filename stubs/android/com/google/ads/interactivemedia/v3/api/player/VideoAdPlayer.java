package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the IMA ads SDK's {@code player.VideoAdPlayer} (not served by the registry): the
 * player that the SDK would drive to show an ad. The stand-in SDK brings no ad and calls none of
 * its members, so none is declared.
 */
public interface VideoAdPlayer {
}

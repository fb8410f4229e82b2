/*
 * Ad player contract: configure, play, pause and resume, and register a listener for when an ad
 * finishes.
 */
package org.landarel.gravebound.integrations.ads;

public interface IAdPlayer {

  void configure();

  void playAd();

  void resume();

  void pause();

  void registerAdFinishedListener(IAdFinishedListener listener);

}

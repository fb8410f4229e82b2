// Stand-in for the Android ad network behind IAdPlayer: no ad is shown, playAd reports at once to
// the registered listener that an ad has played.
package org.landarel.gravebound.integrations.ads;

public class ImmediateAdPlayer implements IAdPlayer {

  private IAdFinishedListener listener;

  @Override
  public void configure() {
  }

  @Override
  public void playAd() {
    if (listener != null) {
      listener.adFinished(true);
    }
  }

  @Override
  public void resume() {
  }

  @Override
  public void pause() {
  }

  @Override
  public void registerAdFinishedListener(IAdFinishedListener listener) {
    this.listener = listener;
  }

}

/*
 * Callback interface that receives one boolean telling whether an ad finished successfully.
 */
package org.landarel.gravebound.integrations.ads;

public interface IAdFinishedListener {
  void adFinished(boolean success);
}

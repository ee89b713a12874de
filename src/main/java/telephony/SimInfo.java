/*
 * Plain holder for two pairs of integer codes, labelled current and sim, set through public fields
 * and printed by toString.
 */
package telephony;

public final class SimInfo {
  public int currentMcc;
  public int currentMnc;

  public int simMcc;
  public int simMnc;

  @Override
  public String toString() {
    return SimInfo.class.getSimpleName()
        + "[currentMcc=" + currentMcc
        + ", currentMnc=" + currentMnc
        + ", simMcc=" + simMcc
        + ", simMnc=" + simMnc
        + "]";
  }
}

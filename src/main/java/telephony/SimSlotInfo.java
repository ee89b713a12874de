/*
 * Holds a subscription id and a slot number; toString labels them id and ss.
 */
package telephony;

public final class SimSlotInfo {
  public String subscriptionId;
  public int slot;

  @Override
  public String toString() {
    return SimSlotInfo.class.getSimpleName()
        + "[id=" + subscriptionId
        + ", ss=" + slot
        + ", ]";
  }
}

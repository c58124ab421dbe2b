/*
 * Callbacks for remove, lock and unlock actions, each given the affected Dice.
 */
package garroza.android.ui;

import garroza.android.dice.Dice;

public interface PopMenuListener {
   public void onRemove(Dice dice);
   public void onLock(Dice dice);
   public void onUnlock(Dice dice);
}

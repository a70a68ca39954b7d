/*
 * Tracks wins and losses over a list of entry ids and a cursor into that list. configure resets
 * the counters and rebuilds the list for a mode. pick returns the entry to use next: a random one
 * in stages 1, 2 and 5, otherwise the one at the cursor. advance reports how the current round
 * ended.
 */
package unnamed;

public final class Selector
{
  public int round;
  public int wins;
  public int losses;
  public int[] order = { 0, 1, 2, 3, 4, 5, 6, 7 };
  public int cursor = 0;
  public boolean useRandom;
  
  private void reset() {
    round = (wins = losses = 0);
    MainCanvas.session.score = 0;
    MainCanvas.session.kills = 0;
  }
  
  public final int pick() {
    if ((MainCanvas.session.stage == 2) || (MainCanvas.session.stage == 1) || (MainCanvas.session.stage == 5)) {
      return order[ResourceLoader.randomInRange(0, order.length - 1)];
    }
    return order[cursor];
  }
  
  public final int advance()
  {
    // Stage 2 is decided by one win or one loss; other stages need two. The method returns 0 after
    // a win (moving the cursor), 2 when the last entry is won, 1 on too many losses and -1 while
    // undecided. For example, six entries, cursor 5 and two wins give 2.
    int requiredWins = MainCanvas.session.stage == 2 ? 1 : 2;
    int maxLosses = MainCanvas.session.stage == 2 ? 1 : 2;
    
    if (wins >= requiredWins) {
      // Stage 6 reports a win without moving the cursor.
      if (MainCanvas.session.stage == 6) {
        return 0;
      }
      if (MainCanvas.session.stage == 2) {
        cursor += 1;
      } else {
        if (cursor >= order.length - 1) {
          return 2;
        }
        cursor += 1;
      }
      return 0;
    }
    if (losses >= maxLosses) {
      return 1;
    }
    return -1;
  }
  
  public final void configure(int mode, int variant)
  {
    reset();
    cursor = 0;
    // Modes other than 0, 1, 2, 5 and 6 keep the previous order but still rewind the cursor.
    switch (mode) {
    case 0: 
      useRandom = true;
      // A variant outside 0 to 5 leaves arr null, so order becomes null.
      int[] arr = null;
      switch (variant) {
      case 0: 
        arr = new int[] { 4, 5, 1, 2, 3 };
        break;
      case 1: 
        arr = new int[] { 4, 5, 0, 2, 3 };
        break;
      case 2: 
        arr = new int[] { 0, 1, 4, 5, 3 };
        break;
      case 3: 
        arr = new int[] { 5, 4, 1, 2, 0 };
        break;
      case 4: 
        arr = new int[] { 3, 1, 0, 2, 5 };
        break;
      case 5: 
        arr = new int[] { 0, 1, 4, 2, 3 };
      }
      
      order = arr;
      break;
    
    case 1: 
      useRandom = false;
      arr = new int[6];
      for (int i = 0; i < arr.length; i++) {
        arr[i] = i;
      }
      order = arr;
      break;
    
    case 2: 
      useRandom = true;
      arr = new int[6];
      for (int i = 0; i < arr.length; i++) {
        arr[i] = i;
      }
      order = arr;
      break;
    
    case 5: 
      useRandom = false;
      arr = new int[6];
      for (int i = 0; i < arr.length; i++) {
        arr[i] = i;
      }
      order = arr;
      break;
    
    case 6: 
      useRandom = false;
      arr = new int[1];
      for (int i = 0; i < arr.length; i++) {
        arr[i] = 4;
      }
      order = arr;
    }
  }
}

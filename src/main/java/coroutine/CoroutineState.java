/*
 * Names three coroutine states, with an entries list built once from values().
 */
package coroutine;

import enums.EnumEntries;
import enums.EnumEntriesFactory;

public enum CoroutineState {
   COROUTINE_SUSPENDED,
   UNDECIDED,
   RESUMED;

   private static final EnumEntries entries = EnumEntriesFactory.create(values());
}

/*
 * Wraps value into 0..modulus-1 for a positive modulus, so -3 and 7 give 4.
 */
package app.calendar;

public abstract class IntMath {
   public static int positiveMod(int value, int modulus) {
      int remainder = value % modulus;
      int offset = 0;
      if (remainder < 0) {
         offset = modulus;
      }
      return remainder + offset;
   }
}

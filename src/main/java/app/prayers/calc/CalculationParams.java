/*
 * Static lookups keyed by small integer method codes: one returns a per-method calculation
 * parameter and the other a high-latitude adjustment factor.
 */
package app.prayers.calc;

public abstract class CalculationParams {
  
  // parameter sets of the calculation methods, selected in getMethodParam
  private final static float[] methodParams0={18.5f, 1, 0, 1, 90};
  private final static float[] methodParams1={19.5f, 1, 0, 0, 17.5f};
  private final static float[] methodParams2={18, 1, 0, 0, 17};
  private final static float[] methodParams3={18, 1, 0, 0, 18};
  private final static float[] methodParams4={15, 1, 0, 0, 15};
  private final static float[] methodParams5={16, 0, 4, 0, 14};
  private final static float[] methodParams6={17.7f, 0, 4.5f, 0, 14};
  
  /**
   * Methods 0, 2 and 4 share one fixed factor. Method 3 scales the supplied fraction, so 90 gives
   * 1.5. Any code outside 0 to 6 throws IllegalStateException.
   */
  public static double getHighLatitudeFactor(int latitudeMethod, double nightFraction) {
    switch (latitudeMethod) {
      case 1:
        return 0.5;
      case 2:
      case 0:
      case 4:
        return 0.14286;
      case 5:
        return 0.2;
      case 3:
        return nightFraction / 60.0;
      case 6:
        return 0.16667;
      default:
        throw new IllegalStateException("No support for higher latitudes method " + latitudeMethod);
    }
  }
  
  public static float getMethodParam(int methodIndex, int paramIndex) {
    // Indices 5 and up are rejected here. A negative index passes this check and then fails on the
    // array access for methods 0 to 6.
    if (paramIndex >= 5)
      throw new IndexOutOfBoundsException("No calculation method parameter called " + paramIndex);
    // Method codes are not mapped to arrays in numeric order: 2 reads methodParams3, 3 reads
    // methodParams4, 4 reads methodParams2, 5 reads methodParams6 and 6 reads methodParams5.
    switch (methodIndex) {
      case 0:
        return methodParams0[paramIndex];
      case 1:
        return methodParams1[paramIndex];
      case 2:
        return methodParams3[paramIndex];
      case 3:
        return methodParams4[paramIndex];
      case 4:
        return methodParams2[paramIndex];
      case 5:
        return methodParams6[paramIndex];
      case 6:
        return methodParams5[paramIndex];
    }
    // Unknown method codes give 0 instead of an exception, whatever the parameter index.
    return 0;
  }
}

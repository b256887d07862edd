/*
 * Validates any bean against the constraints of its class. A BeanConstraints is built for each
 * class on first use and then reused from a static cache.
 */
package bean.validation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import constraints.BeanConstraints;
import app.exception.NetworkException;

public abstract class BeanValidator {
  
  private static final Map validatorCache = new ConcurrentHashMap();
  
  private static BeanConstraints getValidator(Class clazz) throws NetworkException {
    // containsKey and put are separate steps, so two threads validating a new class at the same
    // time may each build a BeanConstraints. Later calls get the one stored last.
    boolean containsClass = validatorCache.containsKey(clazz);
    if (containsClass) {
      return (BeanConstraints) validatorCache.get(clazz);
    } else {
      BeanConstraints bc = new BeanConstraints(clazz);
      validatorCache.put(clazz, bc);
      return bc;
    }
  }
  
  public static void validate(Object bean) throws NetworkException {
    // A null bean is reported as a NetworkException instead of being skipped.
    if (null == bean)
      throw new NetworkException("validate bean is null");
    Class clazz = bean.getClass();
    BeanConstraints bc = getValidator(clazz);
    boolean validated = bc.hasConstraints();
    // Classes without constraints return here, before validate is called on the bean.
    if (!validated)
      return;
    bc.validate(bean);
  }
}

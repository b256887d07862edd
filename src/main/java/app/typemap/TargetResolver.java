package app.typemap;

/**
 * Resolves the validator class that handles a given target class.
 */
public interface TargetResolver {

    /**
     * Returns null when no validator handles the class.
     */
    Class resolve(Class concreteTarget);
}

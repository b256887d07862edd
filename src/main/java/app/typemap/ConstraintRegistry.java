/*
 * Holds one CachingTargetResolver per constraint annotation class, all built in the static
 * initializer when this class first loads. The map is private and nothing outside that initializer
 * writes to it, so the set of constraints is fixed at load time. resolveTarget picks the resolver
 * for a constraint and asks it for the validator class of a target class, throwing
 * NetworkException when that resolver finds none. Each resolver keeps its own maps and cache, so a
 * target resolved for one constraint is never reused for another.
 */
package app.typemap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.constraints.FlagConstraint;
import app.constraints.FormatConstraint;
import app.constraints.LimitConstraint;
import app.constraints.MatchConstraint;
import app.constraints.ObjectConstraint;
import app.constraints.RangeConstraint;
import app.constraints.ReferenceConstraint;
import app.constraints.SizeConstraint;
import app.constraints.StateConstraint;
import app.constraints.TemporalConstraint;
import app.constraints.TextConstraint;
import app.constraints.ValueConstraint;
import app.credential.StringResources;
import app.exception.NetworkException;
import app.validators.common.FlagConstraintValidator;
import app.validators.common.FormatConstraintValidator;
import app.validators.common.ObjectConstraintValidator;
import app.validators.common.ReferenceConstraintValidator;
import app.validators.common.StateConstraintValidator;
import app.validators.common.TextConstraintValidator;
import app.validators.common.ValueConstraintValidator;
import app.validators.limit.LimitValidatorForBigDecimal;
import app.validators.limit.LimitValidatorForBigInteger;
import app.validators.limit.LimitValidatorForCharSequence;
import app.validators.limitnumber.LimitValidatorForAtomicInteger;
import app.validators.limitnumber.LimitValidatorForAtomicLong;
import app.validators.limitnumber.LimitValidatorForByte;
import app.validators.limitnumber.LimitValidatorForDouble;
import app.validators.limitnumber.LimitValidatorForFloat;
import app.validators.limitnumber.LimitValidatorForInteger;
import app.validators.limitnumber.LimitValidatorForLong;
import app.validators.limitnumber.LimitValidatorForNumber;
import app.validators.limitnumber.LimitValidatorForShort;
import app.validators.match.MatchValidatorForCharSequence;
import app.validators.match.MatchValidatorForCollection;
import app.validators.range.RangeValidatorForBigDecimal;
import app.validators.range.RangeValidatorForBigInteger;
import app.validators.range.RangeValidatorForCharSequence;
import app.validators.rangenumber.RangeValidatorForAtomicInteger;
import app.validators.rangenumber.RangeValidatorForAtomicLong;
import app.validators.rangenumber.RangeValidatorForByte;
import app.validators.rangenumber.RangeValidatorForDouble;
import app.validators.rangenumber.RangeValidatorForFloat;
import app.validators.rangenumber.RangeValidatorForInteger;
import app.validators.rangenumber.RangeValidatorForLong;
import app.validators.rangenumber.RangeValidatorForNumber;
import app.validators.rangenumber.RangeValidatorForShort;
import app.validators.size.SizeValidatorForArray;
import app.validators.size.SizeValidatorForCharSequence;
import app.validators.size.SizeValidatorForCollection;
import app.validators.size.SizeValidatorForMap;
import app.validators.temporal.TemporalValidatorForCalendar;
import app.validators.temporal.TemporalValidatorForDate;

public abstract class ConstraintRegistry {
    // Thread-safe registry of target resolvers
    private static final Map<Class, TargetResolver> registry =
            new ConcurrentHashMap<>();

    static {
        // With a single validator, a key resolves only if it is that validator's target, its boxed
        // form or a subtype of it. If that target is Object, every key resolves to it.
        registry.put(ObjectConstraint.class,
                new CachingTargetResolver(ObjectConstraintValidator.class));

        // Each listed validator must implement a parameterized interface first, because
        // TypeArguments takes the target from the second type argument of its first generic
        // interface; otherwise the cast there fails and class initialization aborts with
        // ExceptionInInitializerError.
        registry.put(RangeConstraint.class,
                new CachingTargetResolver(
                        RangeValidatorForCharSequence.class,
                        RangeValidatorForBigDecimal.class,
                        RangeValidatorForBigInteger.class,
                        RangeValidatorForByte.class,
                        RangeValidatorForShort.class,
                        RangeValidatorForInteger.class,
                        RangeValidatorForLong.class,
                        RangeValidatorForFloat.class,
                        RangeValidatorForDouble.class,
                        RangeValidatorForNumber.class,
                        RangeValidatorForAtomicLong.class,
                        RangeValidatorForAtomicInteger.class
                ));

        // Array targets are also filed under their component type, so an array key is matched
        // through its element type's hierarchy.
        registry.put(SizeConstraint.class,
                new CachingTargetResolver(
                        SizeValidatorForArray.class,
                        SizeValidatorForCollection.class,
                        SizeValidatorForMap.class,
                        SizeValidatorForCharSequence.class
                ));

        // Lists the same target kinds as the RangeConstraint entry in the same order, yet builds
        // and caches in a resolver of its own.
        registry.put(LimitConstraint.class,
                new CachingTargetResolver(
                        LimitValidatorForCharSequence.class,
                        LimitValidatorForBigDecimal.class,
                        LimitValidatorForBigInteger.class,
                        LimitValidatorForByte.class,
                        LimitValidatorForShort.class,
                        LimitValidatorForInteger.class,
                        LimitValidatorForLong.class,
                        LimitValidatorForFloat.class,
                        LimitValidatorForDouble.class,
                        LimitValidatorForNumber.class,
                        LimitValidatorForAtomicLong.class,
                        LimitValidatorForAtomicInteger.class
                ));

        // Value, State, Flag, Format, Text and Reference constraints each map to one validator and
        // resolve as described for ObjectConstraint.
        registry.put(ValueConstraint.class,
                new CachingTargetResolver(
                        ValueConstraintValidator.class
                ));

        // A key that is neither of these two validators' targets nor a subtype of one of them ends
        // in NetworkException.
        registry.put(TemporalConstraint.class,
                new CachingTargetResolver(
                        TemporalValidatorForDate.class,
                        TemporalValidatorForCalendar.class
                ));

        registry.put(MatchConstraint.class,
                new CachingTargetResolver(
                        MatchValidatorForCharSequence.class,
                        MatchValidatorForCollection.class
                ));

        registry.put(StateConstraint.class,
                new CachingTargetResolver(
                        StateConstraintValidator.class
                ));

        registry.put(FlagConstraint.class,
                new CachingTargetResolver(
                        FlagConstraintValidator.class
                ));

        registry.put(FormatConstraint.class,
                new CachingTargetResolver(
                        FormatConstraintValidator.class
                ));

        registry.put(TextConstraint.class,
                new CachingTargetResolver(
                        TextConstraintValidator.class
                ));

        registry.put(ReferenceConstraint.class,
                new CachingTargetResolver(
                        ReferenceConstraintValidator.class
                ));
    }

    /**
     * constraintClass is matched exactly, so it must be one of the keys registered above; a
     * primitive targetClass is boxed by the resolver before lookup.
     */
    public static Class resolveTarget(Class constraintClass, Class targetClass)
            throws NetworkException {
        TargetResolver resolver = registry.get(constraintClass);
        Class result = resolver.resolve(targetClass);
        // For example, a target class Foo with no match under TemporalConstraint gives the message
        // "unsupported target class:Foo for constraint:TemporalConstraint", with no space after
        // either colon.
        if(result == null) {
            throw new NetworkException(StringResources.build("unsupported target class:")
                    .append(targetClass.getSimpleName())
                    .append(" for constraint:")
                    .append(constraintClass.getSimpleName())
                    .toString());
        }
        // A hit found by the hierarchy walk is now cached, so later calls with the same target
        // return the same class from an exact lookup.
        return result;
    }
}

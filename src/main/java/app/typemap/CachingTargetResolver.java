/*
 * Maps target classes to validator classes for one constraint. The constructor reads each
 * validator's target type through TypeArguments and files it in classMap, and array targets also
 * under their component type in arrayComponentMap. resolve boxes a primitive key, then tries an
 * exact entry, then an Object entry, then walks the key's superclass and interfaces. Whatever that
 * walk finds is cached in classMap, so later calls for the same key are a single lookup.
 */
package app.typemap;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the validator class for a target class using a [Class-Class] registry built from the
 * validators given for one constraint; successful lookups are cached.
 */
public class CachingTargetResolver implements TargetResolver {

    /**
     * Target class to validator, also filled with resolved keys as a cache; only hits are stored,
     * so a key with no validator repeats the walk on every call.
     */
    private final Map<Type, Class> classMap = new ConcurrentHashMap<>();
    /**
     * Filed by component type: a validator for Number[] sits under Number, so an Integer[] key
     * reaches it through Integer's superclass.
     */
    private final Map<Type, Class> arrayComponentMap = new ConcurrentHashMap<>();
    /**
     * Lets int.class resolve to a validator registered for Integer.
     */
    private final Map<Type, Class> primitiveToWrapper = new ConcurrentHashMap<Type, Class>() {
        {
            put(byte.class, Byte.class);
            put(short.class, Short.class);
            put(int.class, Integer.class);
            put(long.class, Long.class);
            put(float.class, Float.class);
            put(double.class, Double.class);
            put(char.class, Character.class);
            put(boolean.class, Boolean.class);
        }
    };
    /**
     * Used only for generic array targets, turning a primitive component into its array class as
     * the key.
     */
    private final Map<Type, Class> primitiveToArray = new ConcurrentHashMap<Type, Class>() {
        {
            put(byte.class, byte[].class);
            put(short.class, short[].class);
            put(int.class, int[].class);
            put(long.class, long[].class);
            put(float.class, float[].class);
            put(double.class, double[].class);
            put(char.class, char[].class);
            put(boolean.class, boolean[].class);
        }
    };

    /**
     * Registered in argument order; a later validator with the same target key replaces an earlier
     * one.
     */
    public CachingTargetResolver(Class... concretes) {
        for (Class concrete : concretes) {
            register(concrete);
        }
    }

    /**
     * Depth first: exact key, then the superclass chain, then each interface in declaration order,
     * so a superclass match wins over an interface match. Each branch stops at Object or an
     * interface, whose generic superclass is null.
     */
    private Class findInMap(Map<Type, Class> map, Class clazz) {
        if (map.containsKey(clazz)) {
            return map.get(clazz);
        }
        Class res = findInType(map, clazz.getGenericSuperclass());
        if (res != null) {
            return res;
        }
        for (Type type : clazz.getGenericInterfaces()) {
            res = findInType(map, type);
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    private Class findInType(Map<Type, Class> map, Type type) {
        if (type == null) {
            return null;
        }
        if (type instanceof Class) {
            Class res = findInMap(map, (Class) type);
            if (res != null) {
               return res;
            }
        }
        // A parameterized supertype such as Comparable<Integer> is looked up by its raw class;
        // other Type kinds find nothing.
        if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            if (!(pt.getRawType() instanceof Class)) {
                return null;
            }
            Class res = findInMap(map, (Class) pt.getRawType());
            if (res != null) {
                return res;
            }
        }
        return null;
    }

    private Class toWrapper(Class key) {
        return primitiveToWrapper.containsKey(key) ? primitiveToWrapper.get(key) : key;
    }

    private void register(Class clazz) {
        Type targetKey = TypeArguments.getValueTypeArgument(clazz);
        if(targetKey instanceof Class) {
            Class target = (Class) targetKey;
            // An array target is filed in both maps, by component type here and by the array class
            // itself below.
            if(target.isArray()) {
                arrayComponentMap.put(target.getComponentType(), clazz);
            }
        } else if(targetKey instanceof GenericArrayType) {
            GenericArrayType gact = (GenericArrayType) targetKey;
            Class key = (Class)gact.getGenericComponentType();
            if(!primitiveToArray.containsKey(key)) {
                return;
            }
            targetKey = primitiveToArray.get(key);
            classMap.put(targetKey, clazz);
            return;
        } else {
            return;
        }

        classMap.put(targetKey, clazz);
    }

    @Override
    public Class resolve(Class key) {
        if (key == null) {
            return null;
        }
        key = toWrapper(key);
        Class resolved;
        // A validator declared for Object answers every key that has no exact entry of its own.
        if (classMap.containsKey(key)) {
            resolved = classMap.get(key);
        } else if (classMap.containsKey(Object.class)) {
            resolved = classMap.get(Object.class);
        } else {
            if(key.isArray()) {
                resolved = findInType(arrayComponentMap, key.getComponentType());
            } else {
                resolved = findInType(classMap, key);
            }
            if (resolved != null) {
                classMap.put(key, resolved);
            }
        }
        return resolved;
    }
}

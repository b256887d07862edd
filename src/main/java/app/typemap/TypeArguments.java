package app.typemap;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class TypeArguments {

    /**
     * Precondition: the first interface the class implements is parameterized with at least two
     * type arguments. Otherwise the cast or the index below throws.
     */
    public static Type getValueTypeArgument(Class concreteClass) {
        ParameterizedType interfaceType = (ParameterizedType) concreteClass.getGenericInterfaces()[0];
        Type[] types = interfaceType.getActualTypeArguments();
        return types[1]; // second type argument of the first interface: the target type
    }
}

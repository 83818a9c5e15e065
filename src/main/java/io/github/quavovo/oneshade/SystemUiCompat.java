/*
 * Resolves classes, methods, fields and views inside the SystemUI process by reflection,
 * tolerating renamed members and reshaped signatures. Most lookups start at a given class and walk
 * up the superclass chain, stopping at Object or at any class whose name starts with "android." or
 * "java.", and they make each member they return accessible. Method names match exactly or with a
 * "$" plus digits suffix. Parameter lists match either in order or as a multiset, where Object
 * stands for any non-primitive slot. Resolvers try a fixed ladder of signatures and return the
 * first hit, and the pack helpers build argument arrays in the resolved method's own parameter
 * order.
 */
package io.github.quavovo.oneshade;

import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Reflection helpers for resolving SystemUI classes, methods and fields at hook time. */
final class SystemUiCompat {

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private SystemUiCompat() {
    }

    /** Match {@code base} or {@code base$N} with a numeric suffix (e.g. {@code onTouchEvent$1}). */
    static boolean matchesMethodName(String methodName, String base) {
        if (methodName.equals(base)) {
            return true;
        }
        int baseLen = base.length();
        // Requiring at least one character after "$" rejects a bare "onTouchEvent$" and keeps
        // charAt(baseLen) in range. For base "onTouchEvent": "onTouchEvent$12" passes,
        // "onTouchEventX" fails the '$' check, and "onTouchEvent$1a" fails the digit loop below.
        if (methodName.length() <= baseLen + 1
                || !methodName.startsWith(base)
                || methodName.charAt(baseLen) != '$') {
            return false;
        }
        for (int i = baseLen + 1; i < methodName.length(); i++) {
            char c = methodName.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * Passing initialize=false loads the class without running its static initializers.
     * LinkageError is caught as well, so a class that is found but cannot be linked is reported as
     * absent.
     */
    static Class<?> findClassOrNull(String name, ClassLoader cl) {
        try {
            return Class.forName(name, false, cl);
        } catch (ClassNotFoundException | LinkageError ignored) {
            return null;
        }
    }

    /**
     * Names are tried in array order and the first one that loads wins; an empty array or no
     * loadable name gives null.
     */
    static Class<?> findFirstClass(String[] names, ClassLoader cl) {
        for (String name : names) {
            Class<?> clazz = findClassOrNull(name, cl);
            if (clazz != null) {
                return clazz;
            }
        }
        return null;
    }

    static boolean isFrameworkBase(Class<?> c) {
        // Treating null and Object as the base is what ends every superclass walk that uses this
        // check.
        if (c == null || c == Object.class) {
            return true;
        }
        String n = c.getName();
        // Any platform or JDK class, and so also any field typed as one, is excluded from the
        // scans.
        return n.startsWith("android.") || n.startsWith("java.");
    }

    /**
     * Finds non-abstract methods matching {@code namePrefix} (exact name or {@code $N} suffix),
     * walking superclasses when {@code walk} is set.
     */
    static List<Method> findMethods(Class<?> clazz, String namePrefix, boolean walk) {
        List<Method> result = new ArrayList<>();
        // Keys are name plus parameter types, e.g. "onTouchEvent[class android.view.MotionEvent]".
        // Because subclasses are scanned first, an override hides the superclass method with the
        // same signature, and only the first one seen is made accessible and kept.
        Set<String> seen = new HashSet<>();
        Class<?> current = clazz;
        while (current != null && !isFrameworkBase(current)) {
            for (Method m : current.getDeclaredMethods()) {
                if (Modifier.isAbstract(m.getModifiers())) {
                    continue;
                }
                if (!matchesMethodName(m.getName(), namePrefix)) {
                    continue;
                }
                String key = m.getName() + Arrays.toString(m.getParameterTypes());
                if (seen.add(key)) {
                    m.setAccessible(true);
                    result.add(m);
                }
            }
            // With walk false the loop ends after the starting class.
            current = walk ? current.getSuperclass() : null;
        }
        return result;
    }

    /** Zero-arg variants; stops at the first class that has a match. */
    static List<Method> findZeroArgMethods(Class<?> clazz, String namePrefix, boolean walk) {
        List<Method> result = new ArrayList<>();
        Class<?> current = clazz;
        while (current != null && !isFrameworkBase(current)) {
            for (Method m : current.getDeclaredMethods()) {
                if (Modifier.isAbstract(m.getModifiers())) {
                    continue;
                }
                if (m.getParameterCount() != 0) {
                    continue;
                }
                if (matchesMethodName(m.getName(), namePrefix)) {
                    m.setAccessible(true);
                    result.add(m);
                }
            }
            // Unlike findMethods, the walk ends at the first class level with any match, so
            // variants declared further up are not added.
            if (!result.isEmpty()) {
                break;
            }
            current = walk ? current.getSuperclass() : null;
        }
        return result;
    }

    /** Find zero-arg method whose name matches and whose return type is assignable to any of {@code returnTypes}. */
    static Method findZeroArgReturning(Class<?> clazz, String namePrefix, Class<?>... returnTypes) {
        // preferred holds an exact-name match; candidate holds the last "$N" variant seen in the
        // current class, and candidateCount counts those variants.
        Method preferred = null;
        Method candidate = null;
        int candidateCount = 0;
        Class<?> current = clazz;
        while (current != null && !isFrameworkBase(current)) {
            for (Method m : current.getDeclaredMethods()) {
                if (Modifier.isAbstract(m.getModifiers())) {
                    continue;
                }
                if (m.getParameterCount() != 0) {
                    continue;
                }
                if (!matchesMethodName(m.getName(), namePrefix)) {
                    continue;
                }
                if (!matchesAnyType(m.getReturnType(), returnTypes)) {
                    continue;
                }
                m.setAccessible(true);
                if (m.getName().equals(namePrefix)) {
                    preferred = m;
                    // This break only leaves the inner loop; the check below then ends the walk.
                    break;
                }
                candidate = m;
                candidateCount++;
            }
            // The walk stops at the first class with any match, even an ambiguous one, so a
            // superclass is never consulted to break a tie.
            if (preferred != null || candidateCount >= 1) {
                break;
            }
            // Superclasses are always walked here; there is no walk flag.
            current = current.getSuperclass();
        }
        // An exact name wins whatever the declaration order. Otherwise exactly one variant is
        // required: with "get$1" and "get$2" in the same class and no plain "get", the result is
        // null.
        return preferred != null ? preferred : (candidateCount == 1 ? candidate : null);
    }

    private static boolean matchesAnyType(Class<?> type, Class<?>[] expected) {
        // A call with no return types passes an empty array, which accepts any return type.
        if (expected == null || expected.length == 0) {
            return true;
        }
        for (Class<?> e : expected) {
            // The check uses assignability, so a method declared to return a subclass matches a
            // supertype. A primitive boolean return does not match Boolean.class.
            if (e == type || e.isAssignableFrom(type)) {
                return true;
            }
        }
        return false;
    }

    /** Parameter index for a typed param; -1 if missing or ambiguous. */
    static int findParamIndex(Method method, Class<?> type, int preferredIndex) {
        Class<?>[] params = method.getParameterTypes();
        // A valid preferred index wins even if the same type also appears elsewhere in the list.
        if (preferredIndex >= 0 && preferredIndex < params.length && params[preferredIndex] == type) {
            return preferredIndex;
        }
        int firstIndex = -1;
        int count = 0;
        for (int i = 0; i < params.length; i++) {
            // Types are compared by identity, so subtypes do not count.
            if (params[i] == type) {
                if (firstIndex < 0) {
                    firstIndex = i;
                }
                count++;
            }
        }
        // For (float, boolean, boolean) with type boolean and no preferred index, the count is 2,
        // so the result is -1.
        return count == 1 ? firstIndex : -1;
    }

    /** Index of the boolean {@code expand} parameter, or -1 if there is no boolean. */
    static int findNotificationFlingExpandIndex(Method method) {
        Class<?>[] params = method.getParameterTypes();
        int firstBoolean = -1;
        int booleanCount = 0;
        for (int i = 0; i < params.length; i++) {
            if (params[i] == boolean.class) {
                if (firstBoolean < 0) {
                    firstBoolean = i;
                }
                booleanCount++;
            }
        }
        // With no boolean the index is -1; with a single boolean it is that boolean's position.
        if (booleanCount == 0) {
            return -1;
        }
        if (booleanCount == 1) {
            return firstBoolean;
        }
        // Two known multi-boolean shapes map to index 1: (float, boolean, boolean) and (float,
        // boolean, float, boolean).
        if (params.length == 3
                && params[0] == float.class
                && params[1] == boolean.class
                && params[2] == boolean.class) {
            return 1;
        }
        if (params.length == 4
                && params[0] == float.class
                && params[1] == boolean.class
                && params[2] == float.class
                && params[3] == boolean.class) {
            return 1;
        }
        // For other shapes with several booleans, a boolean at position 3 is used. For example,
        // (float, float, float, boolean, boolean) gives 3; anything else falls back to the first
        // boolean.
        if (params.length > 3 && params[3] == boolean.class) {
            return 3;
        }
        return firstBoolean;
    }

    /** Indices of the float and boolean parameters, or null if either is not found. */
    static int[] findEarlyTouchMoveIndices(Method method) {
        Class<?>[] params = method.getParameterTypes();
        // The fixed shape with a float first and a boolean third wins regardless of other floats
        // or booleans. The array is always {floatIndex, boolIndex}.
        if (params.length >= 3
                && params[0] == float.class
                && params[2] == boolean.class) {
            return new int[] {0, 2};
        }
        // Otherwise each type must occur exactly once; for example, (boolean, float) gives {1, 0}.
        int floatIdx = findParamIndex(method, float.class, -1);
        int boolIdx = findParamIndex(method, boolean.class, -1);
        if (floatIdx >= 0 && boolIdx >= 0) {
            return new int[] {floatIdx, boolIdx};
        }
        return null;
    }

    static Class<?> findTouchHandlerClass(Class<?> notificationContainerClass, ClassLoader cl) {
        // The search order is the nested class named "$TouchHandler", then any declared nested
        // class, then the types of declared fields up the chain. Each candidate must have both
        // touch methods.
        Class<?> handler = findClassOrNull(
                notificationContainerClass.getName() + "$TouchHandler",
                cl);
        if (handler != null && hasTouchHandlerMethods(handler)) {
            return handler;
        }
        // getDeclaredClasses has no defined order, so the first qualifying nested class is taken.
        for (Class<?> inner : notificationContainerClass.getDeclaredClasses()) {
            if (hasTouchHandlerMethods(inner)) {
                return inner;
            }
        }
        Class<?> c = notificationContainerClass;
        while (c != null && !isFrameworkBase(c)) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> type = f.getType();
                // Primitive fields and framework-typed fields, such as a View, are skipped.
                if (type.isPrimitive() || isFrameworkBase(type)) {
                    continue;
                }
                if (hasTouchHandlerMethods(type)) {
                    return type;
                }
            }
            c = c.getSuperclass();
        }
        return null;
    }

    private static boolean hasTouchHandlerMethods(Class<?> c) {
        // Both methods must resolve through findTouchMethod, so each needs the exact (MotionEvent)
        // to boolean shape.
        return findTouchMethod(c, "onInterceptTouchEvent") != null
                && findTouchMethod(c, "onTouchEvent") != null;
    }

    static Method findTouchMethod(Class<?> handlerClass, String name) {
        Class<?> current = handlerClass;
        while (current != null && !isFrameworkBase(current)) {
            for (Method m : current.getDeclaredMethods()) {
                if (Modifier.isAbstract(m.getModifiers())) {
                    continue;
                }
                // Only the exact name is accepted here; "$N" variants are not.
                if (!m.getName().equals(name)) {
                    continue;
                }
                Class<?>[] params = m.getParameterTypes();
                // The signature must be a single MotionEvent parameter with a primitive boolean
                // return.
                if (params.length == 1
                        && params[0] == MotionEvent.class
                        && m.getReturnType() == boolean.class) {
                    m.setAccessible(true);
                    return m;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Looks for boolean {@code getNtIsFullCollapsed()} on {@code $SeparateQSHost}, inner classes,
     * the class itself, its field types, then the Oplus {@code SeparateQSHost}.
     */
    static List<Method> findSeparateQsHostMethods(Class<?> statusBarClass, ClassLoader cl) {
        // findClassOrNull may return null, and findBooleanZeroArgMethods turns that into an empty
        // list, so each step can fall through to the next.
        List<Method> fullCollapsed = findBooleanZeroArgMethods(
                findClassOrNull(statusBarClass.getName() + "$SeparateQSHost", cl),
                "getNtIsFullCollapsed");
        if (!fullCollapsed.isEmpty()) {
            return fullCollapsed;
        }
        // Next, every declared nested class of the status bar class is tried in turn.
        for (Class<?> inner : statusBarClass.getDeclaredClasses()) {
            fullCollapsed = findBooleanZeroArgMethods(inner, "getNtIsFullCollapsed");
            if (!fullCollapsed.isEmpty()) {
                return fullCollapsed;
            }
        }

        fullCollapsed = findBooleanZeroArgMethods(statusBarClass, "getNtIsFullCollapsed");
        if (!fullCollapsed.isEmpty()) {
            return fullCollapsed;
        }

        // Then the types of instance and static fields up the chain are tried, skipping primitive
        // and framework types.
        Class<?> c = statusBarClass;
        while (c != null && !isFrameworkBase(c)) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> type = f.getType();
                if (type.isPrimitive() || isFrameworkBase(type)) {
                    continue;
                }
                fullCollapsed = findBooleanZeroArgMethods(type, "getNtIsFullCollapsed");
                if (!fullCollapsed.isEmpty()) {
                    return fullCollapsed;
                }
            }
            c = c.getSuperclass();
        }

        // The last step is a fixed fallback class name, which gives an empty list if that class is
        // not present either.
        return findBooleanZeroArgMethods(
                findClassOrNull("com.oplus.systemui.separate.SeparateQSHost", cl),
                "getNtIsFullCollapsed");
    }

    private static List<Method> findBooleanZeroArgMethods(Class<?> c, String namePrefix) {
        List<Method> out = new ArrayList<>();
        if (c == null) {
            return out;
        }
        // The return-type filter runs after findZeroArgMethods has stopped at the first class with
        // a name match. A boolean variant declared only higher up is therefore not reached if a
        // lower class has a non-boolean one.
        for (Method m : findZeroArgMethods(c, namePrefix, true)) {
            Class<?> ret = m.getReturnType();
            // Both the primitive and the boxed boolean return types are accepted.
            if (ret == boolean.class || ret == Boolean.class) {
                out.add(m);
            }
        }
        return out;
    }

    /**
     * Gives a zero or false value, boxed to match each primitive type, so a replaced call can
     * return something that unboxes. Reference types and void get null.
     */
    static Object defaultReturnValue(Class<?> returnType) {
        if (returnType == boolean.class) {
            return Boolean.FALSE;
        }
        if (returnType == byte.class) {
            return (byte) 0;
        }
        if (returnType == short.class) {
            return (short) 0;
        }
        if (returnType == int.class) {
            return 0;
        }
        if (returnType == long.class) {
            return 0L;
        }
        if (returnType == float.class) {
            return 0f;
        }
        if (returnType == double.class) {
            return 0d;
        }
        if (returnType == char.class) {
            return (char) 0;
        }
        return null;
    }

    static Field findFieldByNames(Class<?> clazz, String... names) {
        // Each name is searched through the whole chain before the next name is tried, so an
        // earlier name in a superclass beats a later name in a subclass. This walk goes all the
        // way up, including platform classes.
        for (String name : names) {
            Class<?> c = clazz;
            while (c != null) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f;
                } catch (NoSuchFieldException ignored) {
                    c = c.getSuperclass();
                }
            }
        }
        return null;
    }

    /**
     * Reads the first named field, else the single instance of {@code expectedType} held by
     * instance fields; ambiguous matches are rejected.
     */
    static Object findFieldValueByNameOrType(Object instance, Class<?> expectedType, String... orderedNames) {
        Field field = findFieldByNames(instance.getClass(), orderedNames);
        if (field != null) {
            Object value = readField(field, instance);
            // The named field is used only when its value is non-null and fits expectedType;
            // otherwise the type scan runs.
            if (value != null && (expectedType == null || expectedType.isInstance(value))) {
                return value;
            }
        }
        // Without an expected type there is nothing to scan for, so the result is null.
        if (expectedType == null) {
            return null;
        }

        Object sameObject = null;
        Class<?> c = instance.getClass();
        while (c != null && !isFrameworkBase(c)) {
            for (Field f : c.getDeclaredFields()) {
                // Static fields are ignored; only state held by this instance counts.
                if (Modifier.isStatic(f.getModifiers())) {
                    continue;
                }
                Class<?> t = f.getType();
                // Relation in either direction is allowed, so a field declared as a supertype,
                // such as Object, is still read. Its actual value is checked below.
                if (!expectedType.isAssignableFrom(t) && !t.isAssignableFrom(expectedType)) {
                    continue;
                }
                f.setAccessible(true);
                Object value = readField(f, instance);
                // Null values fail isInstance and are skipped.
                if (!expectedType.isInstance(value)) {
                    continue;
                }
                // Identity, not equals, is compared. If fields a and b both hold object X, the
                // result is X; if they hold X and Y, the result is null.
                if (sameObject == null) {
                    sameObject = value;
                } else if (sameObject != value) {
                    return null;
                }
            }
            c = c.getSuperclass();
        }
        return sameObject;
    }

    static Object readField(Field f, Object instance) {
        try {
            // Access failures are rethrown unchecked with the field name, so callers need no
            // checked-exception handling.
            return f.get(instance);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + f.getName(), e);
        }
    }

    static Object invokeMethod(Method method, Object instance, Object... args) {
        try {
            // An exception thrown by the target arrives as an InvocationTargetException and
            // becomes the cause of the IllegalStateException.
            return method.invoke(instance, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot call " + method.getName(), e);
        }
    }

    // ── Signature-permutation heuristics ──

    /** Exact-order match first; else the first multiset match via {@link #matchesSlot}. */
    static Method findMethodByPermutation(Class<?> clazz, String namePrefix, Class<?>... types) {
        Class<?> current = clazz;
        while (current != null && !isFrameworkBase(current)) {
            // best is reset for each class, so a multiset match in a subclass beats an exact-order
            // match in a superclass.
            Method best = null;
            for (Method m : current.getDeclaredMethods()) {
                if (Modifier.isAbstract(m.getModifiers())) {
                    continue;
                }
                if (!matchesMethodName(m.getName(), namePrefix)) {
                    continue;
                }
                Class<?>[] params = m.getParameterTypes();
                // The parameter count must equal the wanted count. With no wanted types, any
                // zero-parameter method with a matching name passes the exact-order check.
                if (params.length != types.length) {
                    continue;
                }
                // Within one class, an exact-order match returns at once, even after a multiset
                // match was recorded earlier in the scan.
                if (isExactOrder(params, types)) {
                    m.setAccessible(true);
                    return m;
                }
                // Only the first multiset match in getDeclaredMethods order is kept. For example,
                // wanting (boolean, float, String) accepts collapse(float, String, boolean).
                if (best == null && matchesMultiset(params, types)) {
                    best = m;
                }
            }
            if (best != null) {
                best.setAccessible(true);
                return best;
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /** Positional match; slot {@code Object.class} only accepts non-primitive actuals. */
    private static boolean isExactOrder(Class<?>[] params, Class<?>[] want) {
        for (int i = 0; i < params.length; i++) {
            if (!matchesSlot(params[i], want[i])) {
                return false;
            }
        }
        return true;
    }

    /** Order-agnostic: every declared param slot satisfied by a distinct want slot. */
    private static boolean matchesMultiset(Class<?>[] params, Class<?>[] want) {
        // The matching is greedy first-fit: each declared parameter claims the first unused wanted
        // slot it satisfies.
        boolean[] used = new boolean[want.length];
        for (Class<?> p : params) {
            boolean ok = false;
            for (int j = 0; j < want.length; j++) {
                if (used[j]) {
                    continue;
                }
                if (matchesSlot(p, want[j])) {
                    used[j] = true;
                    ok = true;
                    break;
                }
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private static boolean matchesSlot(Class<?> actualSlot, Class<?> wantSlot) {
        if (wantSlot == Object.class) {
            // Object acts as a wildcard for any reference type, such as String or View, but never
            // for a primitive.
            return !actualSlot.isPrimitive();
        }
        return actualSlot == wantSlot;
    }

    /** Fill {@code values} (indexed like {@code want}) into parameter array of length {@code m.getParameterCount()}. */
    static Object[] packPermutedArgs(Method m, Class<?>[] want, Object[] values) {
        Class<?>[] params = m.getParameterTypes();
        Object[] out = new Object[params.length];
        boolean[] used = new boolean[want.length];
        // This uses the same greedy first-fit order as matchesMultiset, so each value lands in the
        // slot that the match assigned to it. Unmatched slots stay null. For example, want
        // (boolean, float), values (true, 0.5f) and method (float, boolean) give [0.5f, true].
        for (int i = 0; i < params.length; i++) {
            for (int j = 0; j < want.length; j++) {
                if (used[j]) {
                    continue;
                }
                if (matchesSlot(params[i], want[j])) {
                    out[i] = values[j];
                    used[j] = true;
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Notification expansion setter. Tries {@code (Z)}, {@code ()}, then {@code (Z, Object)}.
     */
    static Method resolveExpandMethod(Class<?> handlerClass, String namePrefix) {
        // Each attempt walks the full chain, so a superclass match of an earlier shape beats a
        // subclass match of a later one. namePrefix also accepts "$N" variants.
        Method m = findMethodByPermutation(handlerClass, namePrefix, boolean.class);
        if (m != null) {
            return m;
        }
        m = findMethodByPermutation(handlerClass, namePrefix);
        if (m != null) {
            return m;
        }
        return findMethodByPermutation(handlerClass, namePrefix, boolean.class, Object.class);
    }

    /**
     * Notification collapse. Tries {@code (Z, F, String)}, {@code (Z, F)}, then 1-bool.
     */
    static Method resolveCollapseNotificationMethod(Class<?> handlerClass) {
        // The richest shape is tried first; the count must match exactly, so each step only finds
        // methods of that arity.
        Method m = findMethodByPermutation(
                handlerClass, "collapse", boolean.class, float.class, String.class);
        if (m != null) {
            return m;
        }
        m = findMethodByPermutation(handlerClass, "collapse", boolean.class, float.class);
        if (m != null) {
            return m;
        }
        return findMethodByPermutation(handlerClass, "collapse", boolean.class);
    }

    /**
     * QS collapse. Permutation tolerance with a descending shape preference:
     * (Z,Z,Z,Obj), 3-bool, (Z,Z,Obj), (Z,Z), (Z,Obj), (Z), ().
     */
    static Method resolveCollapseQsMethod(Class<?> handlerClass) {
        Class<?>[][] ladder = {
                {boolean.class, boolean.class, boolean.class, Object.class},
                {boolean.class, boolean.class, boolean.class},
                {boolean.class, boolean.class, Object.class},
                {boolean.class, boolean.class},
                {boolean.class, Object.class},
                {boolean.class},
                {},
        };
        // Shapes are tried in ladder order, and each one walks the whole chain before the next is
        // tried. Order matters only when several overloads of different shapes exist.
        for (Class<?>[] want : ladder) {
            Method m = findMethodByPermutation(handlerClass, "collapseQSPanel", want);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    /**
     * Pack actual values for a discovered {@code collapseQSPanel} target. The first boolean gets
     * {@code collapse}, the second true, the rest false; other slots get null.
     */
    static Object[] packCollapseQsArgs(Method m, boolean collapse) {
        Class<?>[] params = m.getParameterTypes();
        Object[] out = new Object[params.length];
        int boolSeen = 0;
        // Booleans are counted by position. For (boolean, boolean, boolean, Object) with collapse
        // true, the result is [true, true, false, null].
        for (int i = 0; i < params.length; i++) {
            if (params[i] == boolean.class) {
                boolean v;
                if (boolSeen == 0) {
                    v = collapse;
                } else if (boolSeen == 1) {
                    v = true;
                } else {
                    v = false;
                }
                out[i] = v;
                boolSeen++;
            } else {
                out[i] = null;
            }
        }
        return out;
    }

    /**
     * Prefers 4-arg {@code (F, Z, Z, F)} over 2-arg {@code (F, F)}.
     */
    static Method resolveGetChildAtPositionMethod(Class<?> stackClass) {
        // The four-argument form is tried before the two-float form; because matching is by
        // permutation, the floats may sit anywhere.
        Method m = findMethodByPermutation(
                stackClass, "getChildAtPosition",
                float.class, boolean.class, boolean.class, float.class);
        if (m != null) {
            return m;
        }
        return findMethodByPermutation(stackClass, "getChildAtPosition", float.class, float.class);
    }

    /** Fill x and y into the float slots in order; booleans default to false. */
    static Object[] packGetChildAtPositionArgs(Method m, float x, float y) {
        Class<?>[] params = m.getParameterTypes();
        Object[] out = new Object[params.length];
        int floatIdx = 0;
        // For (float, boolean, boolean, float) the result is [x, false, false, y]. Every float
        // after the first also gets y.
        for (int i = 0; i < params.length; i++) {
            if (params[i] == float.class) {
                out[i] = (floatIdx == 0) ? x : y;
                floatIdx++;
            } else if (params[i] == boolean.class) {
                out[i] = false;
            }
        }
        return out;
    }

    /** Walk superclasses to find {@code setTransitionAlpha(float)}. */
    static Method findTransitionAlphaMethod(Class<?> nsslContainerClass) {
        Class<?> klass = nsslContainerClass;
        // Unlike most lookups here, this walk continues into android.* classes and Object, so a
        // platform declaration is found too.
        while (klass != null) {
            try {
                Method m = klass.getDeclaredMethod("setTransitionAlpha", float.class);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException ignored) {
                klass = klass.getSuperclass();
            }
        }
        return null;
    }

    static View findView(View root, String idName) {
        if (root == null) {
            return null;
        }
        // getIdentifier returns 0 when the name is unknown. The SystemUI package is tried first,
        // then the view's own context package if that is a different one.
        int id = root.getResources().getIdentifier(idName, "id", "com.android.systemui");
        if (id == 0) {
            String pkg = root.getContext().getPackageName();
            if (!"com.android.systemui".equals(pkg)) {
                id = root.getResources().getIdentifier(idName, "id", pkg);
            }
        }
        if (id == 0) {
            return null;
        }
        // findViewById searches root and its descendants and can still return null.
        return root.findViewById(id);
    }
}

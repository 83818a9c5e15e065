/*
 * Tests SystemUiCompat's reflective lookups on small nested fixtures whose names, digit suffixes,
 * parameter orders and class hierarchies copy the shapes it must resolve, so each expected answer
 * traces to a declaration in this file. The Shapes interface holds one overload per parameter
 * shape, fetched by the helper s, and declaring reduces a found method to its class while passing
 * null through. The first group of tests runs each job once; the second pins the rules behind
 * them: suffix matching, where hierarchy walks stop, tie handling, preferred indices, search order
 * and how values are packed into permuted slots. The static initialised flag is the one piece of
 * shared state, read to show that a class lookup does not run static initialisers.
 */
package io.github.quavovo.oneshade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Each job and rule of SystemUiCompat, on small classes shaped like the ones it resolves. */
public class SystemUiCompatTest {

    /**
     * Nothing else names Initialising, so this stays false unless looking the class up initialises
     * it.
     */
    static boolean initialised;

    static class Initialising {
        static {
            initialised = true;
        }
    }

    /**
     * Base and Sub let a lookup's result be told apart by declaring class: Sub overrides go(),
     * redeclares get$1, adds get$2, and gives expand and m other shapes than Base's.
     */
    static class Base {
        private String a = "base";

        void go() {
        }

        void go$2() {
        }

        void go(int x) {
        }

        String get() {
            return null;
        }

        Object get$1() {
            return null;
        }

        void expand(boolean animate) {
        }

        void m(float f, boolean b) {
        }
    }

    static class Sub extends Base {
        private String b = "sub";

        @Override
        void go() {
        }

        Object get$1() {
            return null;
        }

        Object get$2() {
            return null;
        }

        void expand() {
        }

        void m(boolean b, float f) {
        }

        void collapse(String s, boolean b, float f) {
        }
    }

    /**
     * Declares m in both orders, so a permutation match has two candidates and the exact order
     * must decide.
     */
    static class Both {
        void m(float f, boolean b) {
        }

        void m(boolean b, float f) {
        }
    }

    /**
     * Only its Class is used and no test constructs it; it puts the platform View directly above a
     * user class.
     */
    static class Widget extends View {
        Widget() {
            super(null);
        }
    }

    static class Handler {
        boolean onInterceptTouchEvent(MotionEvent e) {
            return false;
        }

        boolean onTouchEvent(MotionEvent e) {
            return false;
        }
    }

    static class NotTouch {
        boolean onInterceptTouchEvent(MotionEvent e) {
            return false;
        }

        boolean onTouchEvent$1(MotionEvent e) {
            return false;
        }

        void onTouchEvent(MotionEvent e) {
        }
    }

    /**
     * Two nested Handler subclasses; only the one named TouchHandler is expected back.
     */
    static class Container {
        static class TouchHandler extends Handler {
        }

        static class Other extends Handler {
        }
    }

    static class FieldContainerBase {
        NotTouch notTouch;
        Handler handler;
    }

    static class FieldContainer extends FieldContainerBase {
        int count;
        View view;
    }

    /**
     * Returns primitive boolean, whereas BoxedHost offers a Boolean $1 and an int $2, letting
     * tests check which return types count.
     */
    static class Host {
        boolean getNtIsFullCollapsed() {
            return true;
        }
    }

    static class BoxedHost {
        Boolean getNtIsFullCollapsed$1() {
            return true;
        }

        int getNtIsFullCollapsed$2() {
            return 0;
        }
    }

    static class Bar1 extends Host {
        static class SeparateQSHost extends BoxedHost {
        }

        static class Other extends Host {
        }
    }

    static class Bar2 extends Host {
        static class Other extends BoxedHost {
        }
    }

    static class Bar3 extends Host {
        BoxedHost host;
    }

    static class Bar4Base {
        BoxedHost host;
    }

    static class Bar4 extends Bar4Base {
        View view;
    }

    /**
     * The static shared field must be skipped by the type search, and hidden is private for the
     * access-failure test.
     */
    static class Holder {
        static Handler shared = new Handler();
        Object named;
        Handler first;
        Object second;
        private int hidden;
    }

    static class Thrower {
        void fail() {
            throw new UnsupportedOperationException("boom");
        }
    }

    static class Panel {
        void expand$1(boolean animate) {
        }

        void collapseQSPanel() {
        }

        void collapseQSPanel(boolean a, boolean b) {
        }

        void collapseQSPanel(Object o, boolean a, boolean b) {
        }

        void collapse(boolean b, float f) {
        }

        void collapse(float f, String s, boolean b) {
        }
    }

    static class Shade {
        void expand() {
        }

        void expand(Object o, boolean b) {
        }

        void collapse(boolean b) {
        }

        void collapse(float f, boolean b) {
        }

        void collapseQSPanel(boolean a, Object o) {
        }

        void collapseQSPanel(boolean a, boolean b) {
        }
    }

    static class NsslBase {
        void getChildAtPosition(float x, float y) {
        }
    }

    static class Nssl extends NsslBase {
        void getChildAtPosition(float x, boolean a, float y, boolean b) {
        }
    }

    static class OwnAlpha extends Widget {
        @Override
        public void setTransitionAlpha(float alpha) {
        }
    }

    /**
     * Each overload of s is one parameter shape; tests fetch them by types through s and hand the
     * Method to index finders and packers, never calling it.
     */
    interface Shapes {
        void s(float f, boolean a, boolean b);

        void s(float f, boolean a, float g, boolean b);

        void s(float f, boolean a, float g, boolean b, float h);

        void s(boolean a, float f, boolean b);

        void s(boolean a, float f);

        void s(float f, float g, boolean b);

        void s(float f, float g);

        void s(float f);

        void s(boolean a, boolean b, boolean c, Object o);
    }

    private static Method s(Class<?>... params) throws Exception {
        return Shapes.class.getDeclaredMethod("s", params);
    }

    private static Class<?> declaring(Method m) {
        return m == null ? null : m.getDeclaringClass();
    }

    // ── One test a job ──

    @Test
    public void findsClassesWithoutInitialisingThem() {
        ClassLoader cl = getClass().getClassLoader();
        // Initialising is found by binary name, and the flag staying false shows its static block
        // has not run.
        assertSame(Initialising.class, SystemUiCompat.findClassOrNull(
                SystemUiCompatTest.class.getName() + "$Initialising", cl));
        assertFalse(initialised);
        // no.such.Clazz is skipped and String wins over Integer because names are tried in array
        // order.
        assertSame(String.class, SystemUiCompat.findFirstClass(
                new String[] {"no.such.Clazz", "java.lang.String", "java.lang.Integer"}, cl));
    }

    @Test
    public void findsMethodsByNameAndVariant() {
        List<Method> all = SystemUiCompat.findMethods(Sub.class, "go", true);
        // Three, not four: Sub.go() takes the place of the Base.go() it overrides, leaving
        // Sub.go(), Base.go$2() and Base.go(int).
        assertEquals(3, all.size());
        for (Method m : all) {
            if (m.getName().equals("go") && m.getParameterCount() == 0) {
                assertSame(Sub.class, m.getDeclaringClass());
            }
        }
        // Base.go$2() also takes no arguments, yet the single result is Sub's go().
        List<Method> zeroArg = SystemUiCompat.findZeroArgMethods(Sub.class, "go", true);
        assertEquals(1, zeroArg.size());
        assertSame(Sub.class, zeroArg.get(0).getDeclaringClass());
        // Base has get() and get$1(); the exact name is the one returned.
        assertEquals("get", SystemUiCompat.findZeroArgReturning(Base.class, "get").getName());
    }

    @Test
    public void findsParameterPositions() throws Exception {
        // Booleans sit at 1 and 2, so the type alone is ambiguous and the preferred index 2 is
        // returned.
        assertEquals(2, SystemUiCompat.findParamIndex(
                s(float.class, boolean.class, boolean.class), boolean.class, 2));
        // For (float, boolean, boolean) the flag is reported at index 1, the first boolean.
        assertEquals(1, SystemUiCompat.findNotificationFlingExpandIndex(
                s(float.class, boolean.class, boolean.class)));
        // The pair gives the float's index first and the boolean's second: (boolean, float) yields
        // {1, 0}.
        assertArrayEquals(new int[] {1, 0}, SystemUiCompat.findEarlyTouchMoveIndices(
                s(boolean.class, float.class)));
    }

    @Test
    public void findsTouchHandlerAndItsTouchMethods() {
        Class<?> handler = SystemUiCompat.findTouchHandlerClass(
                Container.class, getClass().getClassLoader());
        assertSame(Container.TouchHandler.class, handler);
        // onTouchEvent is declared only by Handler, so the search climbs from
        // Container.TouchHandler to its superclass.
        assertSame(Handler.class,
                declaring(SystemUiCompat.findTouchMethod(handler, "onTouchEvent")));
    }

    @Test
    public void findsSeparateQsHostGetters() {
        // Bar1's nested SeparateQSHost supplies BoxedHost's getters; the int-returning $2 is
        // dropped, leaving the Boolean $1.
        List<Method> found = SystemUiCompat.findSeparateQsHostMethods(
                Bar1.class, getClass().getClassLoader());
        assertEquals(1, found.size());
        assertSame(Boolean.class, found.get(0).getReturnType());
    }

    @Test
    public void readsFieldsByNameOrType() throws Exception {
        Holder holder = new Holder();
        holder.first = new Handler();
        // No field is named missing, so the type search runs: first is the one non-null instance
        // field holding a Handler.
        assertSame(holder.first,
                SystemUiCompat.findFieldValueByNameOrType(holder, Handler.class, "missing"));
        // Names are tried in order: a, inherited from Base, wins although Sub itself declares b.
        assertEquals("base", SystemUiCompat.readField(
                SystemUiCompat.findFieldByNames(Sub.class, "a", "b"), new Sub()));
    }

    @Test
    public void invokesMethodsAndStandsInForReplacedCalls() throws Exception {
        Method fail = Thrower.class.getDeclaredMethod("fail");
        try {
            // The thrown UnsupportedOperationException comes back two levels down, inside an
            // InvocationTargetException inside an IllegalStateException.
            SystemUiCompat.invokeMethod(fail, new Thrower());
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof InvocationTargetException);
            assertTrue(e.getCause().getCause() instanceof UnsupportedOperationException);
        }
        assertEquals(Boolean.FALSE, SystemUiCompat.defaultReturnValue(boolean.class));
    }

    @Test
    public void matchesPermutedSignatureAndPacksArguments() {
        // m is asked for as (boolean, float), yet Base declares only m(float, boolean); the match
        // ignores order.
        Method m = SystemUiCompat.findMethodByPermutation(
                Base.class, "m", boolean.class, float.class);
        assertArrayEquals(new Class<?>[] {float.class, boolean.class}, m.getParameterTypes());
        // Values are placed by type, not position: true goes to the boolean slot at 1 and 0.5f to
        // the float slot at 0.
        assertArrayEquals(new Object[] {0.5f, true}, SystemUiCompat.packPermutedArgs(
                m, new Class<?>[] {boolean.class, float.class}, new Object[] {true, 0.5f}));
    }

    @Test
    public void resolvesShadeExpandAndCollapseTargets() {
        // Panel has no plain expand, so the digit-suffixed expand$1 is resolved.
        assertEquals("expand$1",
                SystemUiCompat.resolveExpandMethod(Panel.class, "expand").getName());
        // Of collapse(boolean, float) and collapse(float, String, boolean), the three-parameter
        // form is chosen.
        assertArrayEquals(new Class<?>[] {float.class, String.class, boolean.class},
                SystemUiCompat.resolveCollapseNotificationMethod(Panel.class)
                        .getParameterTypes());
        // The (Object, boolean, boolean) form wins over () and (boolean, boolean); packing true
        // gives null for the Object and true for both booleans.
        Method qs = SystemUiCompat.resolveCollapseQsMethod(Panel.class);
        assertEquals(3, qs.getParameterCount());
        assertArrayEquals(new Object[] {null, true, true},
                SystemUiCompat.packCollapseQsArgs(qs, true));
    }

    @Test
    public void hitTestsNotificationStack() {
        // Nssl's own four-parameter form is picked over NsslBase's two-parameter one.
        Method m = SystemUiCompat.resolveGetChildAtPositionMethod(Nssl.class);
        assertEquals(4, m.getParameterCount());
        // x and y fill the two float slots in order and both booleans get false.
        assertArrayEquals(new Object[] {1f, false, 2f, false},
                SystemUiCompat.packGetChildAtPositionArgs(m, 1f, 2f));
    }

    @Test
    public void findsTransitionAlphaUpToPlatformClasses() {
        // Unlike findMethods, this search goes into the platform View class; an override in
        // OwnAlpha is preferred, and Object yields null.
        assertSame(View.class, declaring(SystemUiCompat.findTransitionAlphaMethod(Widget.class)));
        assertSame(OwnAlpha.class,
                declaring(SystemUiCompat.findTransitionAlphaMethod(OwnAlpha.class)));
        assertNull(SystemUiCompat.findTransitionAlphaMethod(Object.class));
    }

    // ── The rules the jobs rest on ──

    @Test
    public void classLookupReportsMissingAndUnlinkableAsNull() {
        // A loader that throws NoClassDefFoundError for every name mimics a class that exists but
        // cannot link; the lookup must return null instead of letting the error through.
        ClassLoader unlinkable = new ClassLoader(getClass().getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) {
                throw new NoClassDefFoundError(name);
            }
        };
        assertNull(SystemUiCompat.findClassOrNull("a.B", unlinkable));
        // A single missing name and an empty name array both give null.
        assertNull(SystemUiCompat.findFirstClass(new String[] {"a.B"}, getClass().getClassLoader()));
        assertNull(SystemUiCompat.findFirstClass(new String[0], getClass().getClassLoader()));
    }

    @Test
    public void methodNamesMatchExactlyOrWithDigitSuffix() {
        // A variant is the name, a $, then one or more digits and nothing else; each false case
        // breaks one part of that.
        assertTrue(SystemUiCompat.matchesMethodName("go$12", "go"));
        assertFalse(SystemUiCompat.matchesMethodName("go$", "go"));
        assertFalse(SystemUiCompat.matchesMethodName("goX1", "go"));
        assertFalse(SystemUiCompat.matchesMethodName("go$1a", "go"));
        assertFalse(SystemUiCompat.matchesMethodName("og", "go"));
    }

    @Test
    public void walksStopAtPlatformClassesAndAtTheStartWithoutWalk() {
        // Widget does not declare setAlpha and the walk stops at View, so nothing is found; a
        // start class that is itself a platform class, ArrayList, gives nothing at all.
        assertTrue(SystemUiCompat.findMethods(Widget.class, "setAlpha", true).isEmpty());
        assertTrue(SystemUiCompat.findMethods(ArrayList.class, "add", true).isEmpty());
        // Without the walk only Sub's own go() is seen.
        assertEquals(1, SystemUiCompat.findMethods(Sub.class, "go", false).size());
        // The requested name is the base name, so expand$1 does not match Sub's plain expand().
        assertTrue(SystemUiCompat.findZeroArgMethods(Sub.class, "expand$1", false).isEmpty());
        assertEquals(1, SystemUiCompat.findZeroArgMethods(Sub.class, "expand", false).size());
    }

    @Test
    public void zeroArgReturningPrefersExactNameAndRejectsTies() {
        // Sub's two variants tie, and Base's exact get() is never consulted.
        assertNull(SystemUiCompat.findZeroArgReturning(Sub.class, "get"));
        // Asked for CharSequence, only Base.get() returning String qualifies, since Sub's variants
        // return Object; the walk then reaches Base.
        assertSame(Base.class, declaring(
                SystemUiCompat.findZeroArgReturning(Sub.class, "get", CharSequence.class)));
        assertNull(SystemUiCompat.findZeroArgReturning(Sub.class, "get", Integer.class));
        // A primitive boolean return does not satisfy Boolean.class.
        assertNull(SystemUiCompat.findZeroArgReturning(Host.class, "getNtIsFullCollapsed",
                Boolean.class));
        // Of BoxedHost's two variants only $1 returns Boolean, so no tie arises.
        assertEquals("getNtIsFullCollapsed$1", SystemUiCompat.findZeroArgReturning(
                BoxedHost.class, "getNtIsFullCollapsed", Boolean.class).getName());
    }

    @Test
    public void parameterPositionsFollowPreferredSingleAndKnownShapes() throws Exception {
        Method fbb = s(float.class, boolean.class, boolean.class);
        // Same two booleans with preferred -1: no single match, so -1 comes back.
        assertEquals(-1, SystemUiCompat.findParamIndex(fbb, boolean.class, -1));
        // A lone float is returned at 0 whatever index is preferred.
        assertEquals(0, SystemUiCompat.findParamIndex(fbb, float.class, 2));
        // Boxed Float does not match a primitive float parameter.
        assertEquals(-1, SystemUiCompat.findParamIndex(fbb, Float.class, -1));

        // Known shapes and their answers: no boolean gives -1, a leading boolean gives 0, and
        // (float, boolean, float, boolean) gives 1 but 3 once one more float follows.
        assertEquals(-1, SystemUiCompat.findNotificationFlingExpandIndex(s(float.class)));
        assertEquals(0, SystemUiCompat.findNotificationFlingExpandIndex(
                s(boolean.class, float.class)));
        assertEquals(1, SystemUiCompat.findNotificationFlingExpandIndex(
                s(float.class, boolean.class, float.class, boolean.class)));
        assertEquals(3, SystemUiCompat.findNotificationFlingExpandIndex(
                s(float.class, boolean.class, float.class, boolean.class, float.class)));
        assertEquals(0, SystemUiCompat.findNotificationFlingExpandIndex(
                s(boolean.class, float.class, boolean.class)));

        // (float, float, boolean) yields float index 0 and boolean index 2; a shape with no
        // boolean or with two booleans yields null.
        assertArrayEquals(new int[] {0, 2}, SystemUiCompat.findEarlyTouchMoveIndices(
                s(float.class, float.class, boolean.class)));
        assertNull(SystemUiCompat.findEarlyTouchMoveIndices(s(float.class, float.class)));
        assertNull(SystemUiCompat.findEarlyTouchMoveIndices(
                s(boolean.class, float.class, boolean.class)));
    }

    @Test
    public void touchHandlerSearchOrderAndExactTouchShape() {
        ClassLoader cl = getClass().getClassLoader();
        // FieldContainer has no nested class, so the handler comes from a field type inherited
        // from FieldContainerBase; the NotTouch field is passed over.
        assertSame(Handler.class, SystemUiCompat.findTouchHandlerClass(FieldContainer.class, cl));
        // Bar4's fields are a BoxedHost and a View, neither with touch methods, so nothing is
        // found.
        assertNull(SystemUiCompat.findTouchHandlerClass(Bar4.class, cl));
        // Only an exact onTouchEvent returning boolean counts; NotTouch has a suffixed one and a
        // void one.
        assertNull(SystemUiCompat.findTouchMethod(NotTouch.class, "onTouchEvent"));
        // View's onTouchEvent is not reported because the search does not enter platform classes.
        assertNull(SystemUiCompat.findTouchMethod(Widget.class, "onTouchEvent"));
    }

    @Test
    public void separateQsHostStepsRunInOrder() {
        ClassLoader cl = getClass().getClassLoader();
        // Bar2 has no SeparateQSHost, but its nested Other still beats the getter Bar2 inherits
        // from Host.
        assertSame(BoxedHost.class, declaring(
                SystemUiCompat.findSeparateQsHostMethods(Bar2.class, cl).get(0)));
        // Bar3 declares its own getter and holds a field typed with another one.
        assertSame(Host.class, declaring(
                SystemUiCompat.findSeparateQsHostMethods(Bar3.class, cl).get(0)));
        // Bar4's getter sits in the type of a superclass field; $2 returns int and is dropped.
        List<Method> fromField = SystemUiCompat.findSeparateQsHostMethods(Bar4.class, cl);
        assertEquals(1, fromField.size());
        assertSame(BoxedHost.class, declaring(fromField.get(0)));
        // Holder has no getter anywhere the search looks, so the list is empty.
        assertTrue(SystemUiCompat.findSeparateQsHostMethods(Holder.class, cl).isEmpty());
    }

    @Test
    public void fieldLookupByNamesThenSingleInstanceOfType() {
        Holder holder = new Holder();
        Handler handler = new Handler();
        // The named value has the wrong type, and the static field is not counted.
        holder.named = "not a handler";
        // first and second hold the same instance, which counts as one match, so the type search
        // still succeeds.
        holder.first = handler;
        holder.second = handler;
        assertSame(handler,
                SystemUiCompat.findFieldValueByNameOrType(holder, Handler.class, "named"));
        holder.named = handler;
        holder.first = null;
        holder.second = new Handler();
        // The named field now holds a Handler and is returned, though named and second hold two
        // different Handlers.
        assertSame(handler,
                SystemUiCompat.findFieldValueByNameOrType(holder, Handler.class, "named"));
        // Without names those two distinct Handlers make the type search ambiguous.
        assertNull(SystemUiCompat.findFieldValueByNameOrType(holder, Handler.class));
        // A null type skips the type check and takes the named value as it is; with no such field
        // the result is null.
        assertSame(handler, SystemUiCompat.findFieldValueByNameOrType(holder, null, "named"));
        assertNull(SystemUiCompat.findFieldValueByNameOrType(holder, null, "missing"));
        // Equal but distinct values are still ambiguous.
        holder.named = new String("equal");
        holder.second = new String("equal");
        assertNull(SystemUiCompat.findFieldValueByNameOrType(holder, String.class));
        // Widget declares no fields, so mContext is found in View: the field lookup skips a
        // missing name and climbs into the platform superclass.
        assertEquals("mContext",
                SystemUiCompat.findFieldByNames(Widget.class, "missing", "mContext").getName());
        assertNull(SystemUiCompat.findFieldByNames(Holder.class, "missing"));
    }

    @Test
    public void inaccessibleMembersFailAsIllegalState() throws Exception {
        try {
            // Reading the private hidden field fails with IllegalAccessException, which reaches
            // the caller wrapped in IllegalStateException.
            SystemUiCompat.readField(Holder.class.getDeclaredField("hidden"), new Holder());
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getCause() instanceof IllegalAccessException);
        }
    }

    @Test
    public void defaultReturnValuesUnboxForEveryPrimitive() {
        // Each primitive maps to its boxed zero; void and the boxed Boolean map to null.
        assertEquals((byte) 0, SystemUiCompat.defaultReturnValue(byte.class));
        assertEquals((short) 0, SystemUiCompat.defaultReturnValue(short.class));
        assertEquals(0, SystemUiCompat.defaultReturnValue(int.class));
        assertEquals(0L, SystemUiCompat.defaultReturnValue(long.class));
        assertEquals(0f, SystemUiCompat.defaultReturnValue(float.class));
        assertEquals(0d, SystemUiCompat.defaultReturnValue(double.class));
        assertEquals((char) 0, SystemUiCompat.defaultReturnValue(char.class));
        assertNull(SystemUiCompat.defaultReturnValue(void.class));
        assertNull(SystemUiCompat.defaultReturnValue(Boolean.class));
    }

    @Test
    public void permutationPrefersExactOrderThenSubclassAndObjectTakesReferencesOnly() {
        // Both has both orders, and the one matching the request exactly is returned each time.
        assertArrayEquals(new Class<?>[] {boolean.class, float.class},
                SystemUiCompat.findMethodByPermutation(Both.class, "m", boolean.class, float.class)
                        .getParameterTypes());
        assertArrayEquals(new Class<?>[] {float.class, boolean.class},
                SystemUiCompat.findMethodByPermutation(Both.class, "m", float.class, boolean.class)
                        .getParameterTypes());
        // Sub's m(boolean, float) beats Base's exactly ordered m(float, boolean): the nearer class
        // decides before order does.
        assertSame(Sub.class, declaring(SystemUiCompat.findMethodByPermutation(
                Sub.class, "m", float.class, boolean.class)));
        // Object.class matches the String parameter, while boolean and float take their own slots.
        Method collapse = SystemUiCompat.findMethodByPermutation(
                Sub.class, "collapse", boolean.class, float.class, Object.class);
        assertArrayEquals(new Class<?>[] {String.class, boolean.class, float.class},
                collapse.getParameterTypes());
        // Two Object requests need two reference parameters, but collapse has only one; Object
        // never matches a primitive.
        assertNull(SystemUiCompat.findMethodByPermutation(
                Sub.class, "collapse", Object.class, Object.class, float.class));
        // true and "s" are placed by type; the float slot gets no value and is left null.
        assertArrayEquals(new Object[] {"s", true, null}, SystemUiCompat.packPermutedArgs(
                collapse, new Class<?>[] {boolean.class, Object.class}, new Object[] {true, "s"}));
    }

    @Test
    public void resolverLaddersKeepTheirOrderAndPackEachSlot() throws Exception {
        // A superclass (Z) beats the subclass's ().
        assertSame(Base.class, declaring(SystemUiCompat.resolveExpandMethod(Sub.class, "expand")));
        // Shade.expand() is chosen over expand(Object, boolean), as (float, boolean) and (boolean,
        // boolean) win in the next two ladders.
        assertEquals(0, SystemUiCompat.resolveExpandMethod(Shade.class, "expand")
                .getParameterCount());
        assertArrayEquals(new Class<?>[] {float.class, boolean.class},
                SystemUiCompat.resolveCollapseNotificationMethod(Shade.class).getParameterTypes());
        assertArrayEquals(new Class<?>[] {boolean.class, boolean.class},
                SystemUiCompat.resolveCollapseQsMethod(Shade.class).getParameterTypes());
        // Packing false into (boolean, boolean, boolean, Object) puts false, true, false in the
        // booleans and null in the Object slot.
        assertArrayEquals(new Object[] {false, true, false, null},
                SystemUiCompat.packCollapseQsArgs(
                        s(boolean.class, boolean.class, boolean.class, Object.class), false));
        // NsslBase alone offers only the two-parameter form, which is then returned.
        assertEquals(2, SystemUiCompat.resolveGetChildAtPositionMethod(NsslBase.class)
                .getParameterCount());
        // With a trailing float, y fills both later float slots, so the five-parameter shape gets
        // 1f, false, 2f, false, 2f.
        assertArrayEquals(new Object[] {1f, false, 2f, false, 2f},
                SystemUiCompat.packGetChildAtPositionArgs(s(float.class, boolean.class,
                        float.class, boolean.class, float.class), 1f, 2f));
    }
}

/*
 * The short example: resolves a panel and a notification stack the way the module's hook code
 * does, then calls what it found. The nested Panel and Stack classes stand in for SystemUI's own,
 * with renamed members and reshaped signatures.
 */
package io.github.quavovo.oneshade;

import android.view.MotionEvent;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Runs SystemUiCompat's finders and resolvers on stand-ins for SystemUI classes. */
public final class Example {

    /**
     * Holds only main, so no instance is ever made.
     */
    private Example() {
    }

    /** Stands in for SystemUI's notification panel. */
    static class Panel {
        /**
         * Named mStack, not the mNotificationStackScroller that main asks for, so main's lookup
         * can only reach it through the Stack type it also passes.
         */
        private final Stack mStack = new Stack();

        static class TouchHandler {
            boolean onInterceptTouchEvent(MotionEvent event) {
                return false;
            }

            boolean onTouchEvent(MotionEvent event) {
                return true;
            }
        }

        /**
         * The $1 suffix is the digit-suffixed variant form that resolveExpandMethod accepts when
         * asked for expand.
         */
        void expand$1(boolean animate) {
            System.out.println("  expand$1 received animate=" + animate);
        }

        /**
         * Its parameters run float, String, boolean while main lists boolean, float, String;
         * packPermutedArgs sends each value to the slot of its own type, so the call in main packs
         * (1.5f, "example", false).
         */
        void collapse(float speedUpFactor, String reason, boolean delayed) {
            System.out.println("  collapse received speedUpFactor=" + speedUpFactor
                    + " reason=" + reason + " delayed=" + delayed);
        }

        /**
         * For this shape packCollapseQsArgs with true gives (null, true, true), as
         * SystemUiCompatTest expects, so source prints null.
         */
        void collapseQSPanel$2(Object source, boolean collapse, boolean animate) {
            System.out.println("  collapseQSPanel$2 received source=" + source
                    + " collapse=" + collapse + " animate=" + animate);
        }
    }

    /** Stands in for SystemUI's notification stack. */
    static class Stack {
        /**
         * main ignores the returned value; only the printed parameters show which slots the two
         * coordinates landed in.
         */
        Object getChildAtPosition(boolean requireMinHeight, float touchX, float touchY,
                boolean ignoreDecors) {
            System.out.println("  getChildAtPosition received touchX=" + touchX
                    + " touchY=" + touchY + " requireMinHeight=" + requireMinHeight
                    + " ignoreDecors=" + ignoreDecors);
            return null;
        }
    }

    public static void main(String[] args) {
        ClassLoader cl = Example.class.getClassLoader();
        // Names are tried in order; when the SystemUI class cannot be loaded, the lookup moves on
        // to Panel's binary name.
        Class<?> panelClass = SystemUiCompat.findFirstClass(
                new String[] {"com.android.systemui.shade.NotificationPanelViewController",
                        Panel.class.getName()}, cl);
        // Made directly rather than from panelClass, so the reflective calls below work only when
        // panelClass resolved to Panel.
        Panel panel = new Panel();
        System.out.println("panel class: " + panelClass.getName());

        Class<?> handler = SystemUiCompat.findTouchHandlerClass(panelClass, cl);
        System.out.println("touch handler: " + handler.getName());
        System.out.println("  " + SystemUiCompat.findTouchMethod(handler, "onInterceptTouchEvent"));
        System.out.println("  " + SystemUiCompat.findTouchMethod(handler, "onTouchEvent"));

        Method expand = SystemUiCompat.resolveExpandMethod(panelClass, "expand");
        System.out.println("expand: " + expand);
        SystemUiCompat.invokeMethod(expand, panel, SystemUiCompat.packPermutedArgs(
                expand, new Class<?>[] {boolean.class}, new Object[] {true}));

        Method collapse = SystemUiCompat.resolveCollapseNotificationMethod(panelClass);
        System.out.println("collapse: " + collapse);
        Class<?>[] want = {boolean.class, float.class, String.class};
        Object[] values = {false, 1.5f, "example"};
        // Arrays.copyOf trims types and values to the resolved arity: with three parameters all
        // three go in, while a two-parameter collapse would get only the boolean and the float.
        int n = collapse.getParameterCount();
        SystemUiCompat.invokeMethod(collapse, panel, SystemUiCompat.packPermutedArgs(
                collapse, Arrays.copyOf(want, n), Arrays.copyOf(values, n)));

        Method collapseQs = SystemUiCompat.resolveCollapseQsMethod(panelClass);
        System.out.println("collapseQSPanel: " + collapseQs);
        SystemUiCompat.invokeMethod(collapseQs, panel,
                SystemUiCompat.packCollapseQsArgs(collapseQs, true));

        Object stack = SystemUiCompat.findFieldValueByNameOrType(panel, Stack.class,
                "mNotificationStackScroller");
        Method childAt = SystemUiCompat.resolveGetChildAtPositionMethod(stack.getClass());
        System.out.println("stack: " + stack.getClass().getName() + ", getChildAtPosition: "
                + childAt);
        // 120f and 340f go in as x and y; the printed touchX and touchY show which float slots
        // received them.
        SystemUiCompat.invokeMethod(childAt, stack,
                SystemUiCompat.packGetChildAtPositionArgs(childAt, 120f, 340f));
    }
}

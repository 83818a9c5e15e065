/*
 * Exercises findView on a real FrameLayout under Robolectric: a child carrying
 * android.R.id.content is found by its id name alone, while an unknown name and a null root each
 * give null.
 */
package io.github.quavovo.oneshade;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** findView needs real Views; the context says "android" so that framework ids resolve. */
@RunWith(RobolectricTestRunner.class)
public class FindViewTest {

    @Test
    public void findsViewByIdNameInTheViewsOwnPackage() {
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "android";
            }
        };
        FrameLayout root = new FrameLayout(context);
        // Both views use the overriding context, so findView sees the package android when it
        // turns the name content into an id.
        View child = new View(context);
        child.setId(android.R.id.content);
        root.addView(child);
        assertSame(child, SystemUiCompat.findView(root, "content"));
        assertNull(SystemUiCompat.findView(root, "no_such_id_name"));
        assertNull(SystemUiCompat.findView(null, "content"));
    }
}

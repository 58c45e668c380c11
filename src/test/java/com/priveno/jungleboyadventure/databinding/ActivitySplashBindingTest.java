/*
 * Checks the generated view binding for the splash layout in two ways. Inflating it gives a root
 * that directly holds splashActivityImage, and binding an empty ConstraintLayout fails with a
 * NullPointerException that names the missing view by its full resource name.
 */
package com.priveno.jungleboyadventure.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashBindingTest {

    @Test
    public void bindsSplashLayoutAndNamesMissingView() {
        Application app = RuntimeEnvironment.getApplication();
        ActivitySplashBinding binding = ActivitySplashBinding.inflate(LayoutInflater.from(app));
        assertSame(binding.getRoot(), binding.splashActivityImage.getParent());

        // The empty layout has no child with the required id, so bind fails at once instead of
        // returning a partial binding.
        NullPointerException e = assertThrows(NullPointerException.class,
                () -> ActivitySplashBinding.bind(new ConstraintLayout(app)));
        assertEquals("Missing required view with ID: com.priveno.jungleboyadventure:id/splash_activity_image", e.getMessage());
    }
}

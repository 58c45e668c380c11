// Stands in for the ad renderer's appearance-receiver interface (obfuscated io.bidmachine.rendering.internal.f).
package io.bidmachine.rendering.internal;

import io.bidmachine.rendering.model.AppearanceParams;

public interface f {
    void a(AppearanceParams appearance);
}

/*
 * Binds the widget layout, a LinearLayout root holding one image view, to typed fields. The
 * inflate overloads create the views and hand them to bind, which looks the image up by ID and
 * throws if it is absent, so a built binding never has a null view.
 */
package com.priveno.jungleboyadventure.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.priveno.jungleboyadventure.R;

public final class WidgetLayoutBinding implements ViewBinding{

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView imageView1;

    private WidgetLayoutBinding(@NonNull LinearLayout rootView,
                                @NonNull ImageView imageView1) {
        this.rootView = rootView;
        this.imageView1 = imageView1;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetLayoutBinding inflate(@NonNull LayoutInflater inflater,
                                              ViewGroup parent, boolean attachToParent) {
        // The layout is never attached by the inflater itself; when attachToParent is true,
        // addView attaches it and parent must not be null.
        View root = inflater.inflate(R.layout.widget_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetLayoutBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block gives the failed lookup one exit to the exception below.
        missingId: {
            id = R.id.imageView1;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            // The cast fails with a ClassCastException unless the layout's root is a LinearLayout.
            return new WidgetLayoutBinding((LinearLayout) rootView, imageView1);
        }
        // getResourceName converts the ID into its resource name so the exception message says
        // which view could not be found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

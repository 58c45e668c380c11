// Stands in for androidx.viewbinding's ViewBinding: a generated binding exposes its root view.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}

// Stands in for the notification SDK's notification builder (obfuscated b.f.e.g_2), built on android.app.Notification.Builder.
package b.f.e;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

public class g_2 {
    /** Holds the small icon and post time. */
    public Notification w = new Notification();
    /** Custom content view. */
    public RemoteViews r;
    /** Group key. */
    public String m;
    /** Priority (used below Android O). */
    public int j_2 = Notification.PRIORITY_DEFAULT;
    /** Content intent. */
    public PendingIntent g;

    private final Notification.Builder builder;

    public g_2(Context context, String channelId) {
        builder = new Notification.Builder(context, channelId);
    }

    public g_2 e(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public g_2 d(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public g_2 f(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public g_2 c(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public g_2 g(Uri sound) {
        builder.setSound(sound);
        return this;
    }

    public Notification a() {
        builder.setSmallIcon(w.icon).setWhen(w.when).setPriority(j_2).setGroup(m).setContentIntent(g);
        if (r != null) {
            builder.setCustomContentView(r);
        }
        return builder.build();
    }
}

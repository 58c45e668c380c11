// Stands in for the notification SDK's queued background-work service (obfuscated b.f.e.c_2): work is started as a service and handled off the main thread.
package b.f.e;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class c_2 extends Service {
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());

    /** Enqueues the work Intent for the service class cls. */
    public static void a(Context context, Class<?> cls, int jobId, Intent work) {
        work.setComponent(new ComponentName(context, cls));
        context.startService(work);
    }

    /** Handles one work item on the worker thread. */
    public abstract void d(Intent intent);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        worker.execute(() -> {
            try {
                d(intent);
            } finally {
                main.post(() -> stopSelf(startId));
            }
        });
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

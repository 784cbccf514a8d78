// Stands in for the device running the app's own services: Robolectric only records startService and
// bindService. Here, for a service of the app's package, startService creates it once (onCreate) and calls
// onStartCommand; bindService creates it if needed, calls onBind once and delivers the binder to
// onServiceConnected on the main looper; stopService and the last unbindService (onUnbind) destroy it once
// nothing keeps it started or bound. A fired service PendingIntent (an alarm) starts its service through
// here too. Other packages' services keep Robolectric's behaviour. HostInstrumentation forgets the running
// services each time an Application is created.
package host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostServices extends ShadowContextImpl {

    /** A running service, what keeps it running, and the binder its onBind gave. */
    private static final class Running {
        Service service;
        boolean started;
        int lastStartId;
        Intent bindIntent;
        IBinder binder;
        final List<ServiceConnection> clients = new ArrayList<>();
    }

    private static final Map<ComponentName, Running> running = new HashMap<>();

    static void forget() {
        running.clear();
    }

    private static boolean own(Intent intent) {
        ComponentName c = intent.getComponent();
        return c != null && c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static Running run(Intent intent) throws ClassNotFoundException {
        Running r = running.get(intent.getComponent());
        if (r == null) {
            r = new Running();
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            r.service = Robolectric.buildService(type, intent).create().get();
            running.put(intent.getComponent(), r);
        }
        return r;
    }

    private static void destroyIfUnused(ComponentName c, Running r) {
        if (!r.started && r.clients.isEmpty()) {
            running.remove(c);
            r.service.onDestroy();
        }
    }

    @Implementation
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        if (own(intent)) {
            try {
                Running r = run(intent);
                r.started = true;
                r.service.onStartCommand(intent, 0, ++r.lastStartId);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
        return name;
    }

    @Implementation
    protected boolean stopService(Intent intent) {
        boolean stopped = super.stopService(intent);
        if (!own(intent)) {
            return stopped;
        }
        Running r = running.get(intent.getComponent());
        if (r == null || !r.started) {
            return false;
        }
        r.started = false;
        destroyIfUnused(intent.getComponent(), r);
        return true;
    }

    @Implementation
    protected boolean bindService(Intent intent, final ServiceConnection connection, int flags) {
        if (!own(intent)) {
            return super.bindService(intent, connection, flags);
        }
        final ComponentName c = intent.getComponent();
        final Running r;
        try {
            r = run(intent);
        } catch (ClassNotFoundException e) {
            return false;
        }
        if (r.bindIntent == null) {
            r.bindIntent = intent;
            r.binder = r.service.onBind(intent);
        }
        r.clients.add(connection);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (r.clients.contains(connection) && r.binder != null) {
                    connection.onServiceConnected(c, r.binder);
                }
            }
        });
        return true;
    }

    @Implementation
    protected void unbindService(ServiceConnection connection) {
        for (Map.Entry<ComponentName, Running> e : running.entrySet()) {
            Running r = e.getValue();
            if (r.clients.remove(connection)) {
                if (r.clients.isEmpty()) {
                    r.service.onUnbind(r.bindIntent);
                    destroyIfUnused(e.getKey(), r);
                }
                return;
            }
        }
        super.unbindService(connection);
    }
}

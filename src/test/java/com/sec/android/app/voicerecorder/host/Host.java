package com.sec.android.app.voicerecorder.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.sec.android.app.voicerecorder.service.VoiceRecorderService;

/**
 * The host glue: what a phone gives the app and Robolectric does not. Shared by the start and the tests.
 * External storage mounted with free space, the media-store stand-in and the device's media (DeviceMedia),
 * and the app's service created, bound and listed as running, as the system would.
 */
public class Host {
    public static final long FREE_BYTES = 4L << 30;

    public static final List<ServiceController<? extends Service>> services = new ArrayList<>();

    /** Sets up the device; call first in each test (and in the start), before any activity is built. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (FREE_BYTES / 4096) * 2,
                (int) (FREE_BYTES / 4096), (int) (FREE_BYTES / 4096));
        DeviceMedia.install(app);
        // the app refuses a record tap within 900 ms of its start; a phone has been up longer than that
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        start(VoiceRecorderService.class);
    }

    /** Creates a service, registers its binder for bindService and lists it as running. */
    public static <T extends Service> T start(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName cn = new ComponentName(app, cls);
        ServiceController<T> c = Robolectric.buildService(cls, new Intent().setComponent(cn)).create();
        services.add(c);
        shadowOf(app).setComponentNameAndServiceForBindService(cn, c.get().onBind(new Intent().setComponent(cn)));
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (ServiceController<? extends Service> s : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, s.get().getClass());
            info.started = true;
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(running);
        return c.get();
    }

    /** Destroys the services; call after each test. */
    public static void tearDown() {
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
        services.clear();
    }
}

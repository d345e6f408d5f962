package com.sec.android.app.voicerecorder.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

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

    private static final Map<Field, Object> statics = new HashMap<>();
    private static long sBootTime;

    /** The phone's wall clock: the real time at setUp, advanced with the host's clock (SystemClock), as waits run it. */
    public static long currentTimeMillis() {
        return sBootTime + SystemClock.uptimeMillis();
    }

    /** Sets up the device; call first in each test (and in the start), before any activity is built. */
    public static void setUp() {
        resetStatics();
        sBootTime = System.currentTimeMillis() - SystemClock.uptimeMillis();
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (FREE_BYTES / 4096) * 2,
                (int) (FREE_BYTES / 4096), (int) (FREE_BYTES / 4096));
        DeviceMedia.install(app);
        AudioManager audio = app.getSystemService(AudioManager.class); // music at half volume, as a phone is left
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, 0);
        // the app refuses a record tap within 900 ms of its start; a phone has been up longer than that
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        start(VoiceRecorderService.class);
    }

    /**
     * The app keeps state in static fields, which outlive a test in Robolectric's sandbox: on the first call this
     * notes their first values, later calls put them back (and empty the collections), as a new process would.
     */
    private static void resetStatics() {
        if (!statics.isEmpty()) {
            for (Map.Entry<Field, Object> e : statics.entrySet()) {
                try {
                    e.getKey().set(null, e.getValue());
                    if (e.getValue() instanceof Collection) ((Collection<?>) e.getValue()).clear();
                    if (e.getValue() instanceof Map) ((Map<?, ?>) e.getValue()).clear();
                } catch (ReflectiveOperationException ignored) {
                }
            }
            return;
        }
        try (Stream<Path> files = Files.walk(Paths.get(ClassLoader.getSystemResource(
                "com/sec/android/app/voicerecorder/service/VoiceRecorderService.class").toURI()).getParent().getParent())) {
            for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".class"))::iterator) {
                String name = f.toString().substring(f.toString().indexOf("com/sec/")).replace('/', '.');
                try {
                    for (Field field : Class.forName(name.substring(0, name.length() - 6)).getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                            field.setAccessible(true);
                            statics.put(field, field.get(null));
                        }
                    }
                } catch (Throwable ignored) {
                    // a class whose initialiser needs what this host lacks keeps its state
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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

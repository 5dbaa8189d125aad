package com.weldalio.djpongpongremixfullbass;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the app's services as Android does: the intents its parts start are delivered to their
 * services, an IntentService's worker finishes, and the local broadcasts that follow arrive.
 */
final class AppRunner {
    private AppRunner() {
    }

    /**
     * Forgets the local broadcast receivers of earlier tests: LocalBroadcastManager keeps one
     * instance for the process, and Robolectric gives each test a new application.
     */
    static void forgetReceivers() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Delivers every started intent, and those that their results start, until none is left. */
    static void runStartedServices() {
        idleMain();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            ServiceController<? extends Service> service = start(intent);
            finish(service);
            service.destroy();
            idleMain();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Service> ServiceController<T> start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until an IntentService's worker has handled all it was given. */
    static void finish(ServiceController<? extends Service> service) {
        if (service.get() instanceof IntentService) {
            Looper looper = ReflectionHelpers.getField(service.get(), "mServiceLooper");
            shadowOf(looper).idle();
        }
        idleMain();
    }

    static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Collects the local broadcasts of the given actions. */
    static List<Intent> record(String... actions) {
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }
}

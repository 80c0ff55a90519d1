/*
 * Runs a context engine on its own looper thread named "Denali", either as an Android service or,
 * through startWithoutService, inside a caller's context. When the thread starts, it prepares a
 * looper, builds a handler and posts message 1 to itself. That message creates and starts a
 * DenaliContextEngineTask and then marks the service ready. Public plugin calls block in
 * waitUntilReady until that point, then post runnables as message 2, so all task work runs in
 * order on the one thread. A name-keyed map holds registered plugins, and the binder hands
 * in-process clients the service instance.
 */
package com.qualcomm.denali.contextEngineService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.HashMap;
import java.util.List;

public class DenaliContextEngineService extends Service implements Runnable {

    public final static com.ralrelix.logging.Logger privateLogger = ProximityPreferences.createLogger(DenaliContextEngineService.class.getName());

    Context context;

    DenaliContextEngineTask task;

    private Looper looper;
    private Handler handler;
    private boolean ready;
    /**
     * Registry keyed by name: put replaces an earlier plugin of the same name, and get returns
     * null for an unknown one.
     */
    private final HashMap<String, DenaliContextEnginePlugin> plugins = new HashMap<String, DenaliContextEnginePlugin>();

    public void registerPlugin(String name, DenaliContextEnginePlugin plugin) {
        plugins.put(name, plugin);
    }

    public void unregisterPlugin(String name) {
        plugins.remove(name);
    }

    public DenaliContextEnginePlugin getPlugin(String name){
        return plugins.get(name);
    }

    @Override
    public void onCreate() {
        context = this;

        startForeground(0,null);


        startLooper();
    }

    /**
     * Starts the engine thread with the application context instead of the service context, so the
     * engine can run without the system starting or binding the service.
     */
    public LocalBinder startWithoutService(Context context){
        this.context = context.getApplicationContext();
        startLooper();
        return binder;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper first drops runnables that are still queued, so none of them runs
        // after the task is stopped.
        stopLooper();
        // Stop the task.
        if (task != null) {
            task.Stop();

            // Stop us from being a foreground service.
            stopForeground(false);
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        if (task != null) task.OnLowMemory();
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

    public class LocalBinder extends Binder {
        private DenaliContextEngineService service;

        public LocalBinder() {
            service = DenaliContextEngineService.this;
        }

        public DenaliContextEngineService getService() {
            return service;
        }
    }


    /**
     * This is the object that receives interactions from clients.
     */
    private final LocalBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }





    public synchronized void startLooper() {
        // The looper field is set by run on the new thread, not here, so this check only sees a
        // thread that has already prepared its looper.
        if(looper == null){
            new Thread(this, "Denali").start();
        }
    }

    public synchronized void stopLooper() {
        Looper looper = this.looper;
        if(looper != null){
            looper.quit();
            // Clearing the handler makes runOnDenaliThread drop later work. The looper field stays
            // set, so a later startLooper does not start a new thread.
            handler = null;
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();

        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                // Message 1 is sent once from run and builds the task; message 2 carries a
                // Runnable in obj from runOnDenaliThread.
                switch (msg.what) {
                    case 1:
                        task = new DenaliContextEngineTask();
                        task.Start(DenaliContextEngineService.this, context);
                        // Ready is set only after task.Start returns, so the runnables posted by
                        // enablePlugins and the other plugin calls find a non-null task.
                        markReady();
                        break;
                    case 2:
                        ((Runnable)msg.obj).run();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        // This message is queued before loop starts, so creating the task is the first thing the
        // thread handles.
        handler.sendEmptyMessage(1);

        Looper.loop();
    }

    //------------- Thread coordination toolbox

    private synchronized void waitUntilReady() {
        try {
            while(!ready) wait();
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the wait ends, so the caller goes on even if
            // the service is not ready.
            Thread.currentThread().interrupt();
        }
    }

    final synchronized void markReady() {
        ready = true;
        notifyAll();
    }


    public void enablePlugins(final List<String> pluginNames) {
        waitUntilReady();

        runOnDenaliThread(new Runnable() {
            @Override
            public void run() {
                task.enablePlugins(pluginNames);
            }
        });
    }

    public void disablePlugins(final List<String> pluginNames) {
        waitUntilReady();

        runOnDenaliThread(new Runnable() {
            @Override
            public void run() {
                task.disablePlugins(pluginNames);
            }
        });
    }

    public void disablePluginsAndDropDatabase(final List<String> pluginNames) {
        waitUntilReady();

        runOnDenaliThread(new Runnable() {
            @Override
            public void run() {
                task.disablePluginsAndDropDatabase(pluginNames);
            }
        });
    }

    public Context getContext() {
        return context;
    }

    /**
     * Runnables run one at a time on the Denali thread, in the order they were sent; none runs
     * once the looper has been stopped.
     */
    public void runOnDenaliThread(Runnable runnable) {
        waitUntilReady();

        Handler handler = this.handler;
        // After stopLooper the work is dropped, as the quit looper drops what is still queued.
        if (handler == null) return;
        Message msg = handler.obtainMessage(2);
        msg.obj = runnable;
        handler.sendMessage(msg);
    }
}

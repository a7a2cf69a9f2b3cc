/*
 * Singleton connection to RadioService that forwards play, stop and state queries. The bound
 * service is kept statically and stays null until binding completes and after unbinding.
 */
package com.torlelin.services;

import android.content.*;
import android.os.IBinder;

public class RadioPlayer implements ServiceConnection {

    private static final RadioPlayer instance = new RadioPlayer();

    private static RadioService service;

    public static RadioPlayer getInstance() {
        return instance;
    }

    public static RadioService getService() {
        return service;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((RadioService.LocalBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
    }

    public void bind(Context context) {
        // Binding through the application context keeps the service bound after the calling
        // activity is destroyed; BIND_AUTO_CREATE creates the service if needed.
        context.getApplicationContext().bindService(new Intent(context, RadioService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void unbind(Context context) {
        context.getApplicationContext().unbindService(this);
        service = null;
    }

    public void playOrStop(String url) {
        // The same address while playing stops; any other address starts playing, and play stops
        // the old stream first.
        if (isPlaying() && url.equals(service.getStreamUrl()))
            service.stop();
        else
            service.play(url);
    }

    public boolean isPlaying() {
        return service != null && service.isPlaying();
    }
}

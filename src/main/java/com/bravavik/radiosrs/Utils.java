package com.bravavik.radiosrs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.FutureTask;

import okhttp3.Call;

public class Utils {

    /** Base address of the football data API; the system property football.api points it elsewhere. */
    public static final String API_BASE = System.getProperty("football.api", "https://api-football-v1.p.rapidapi.com/v2");

    /**
     * Runs the call on a worker thread, since Android refuses network on the main thread, and
     * waits for its body. A failed call throws, its error wrapped in an ExecutionException.
     */
    public static String fetch(Call call) throws Exception {
        FutureTask<String> task = new FutureTask<>(() -> call.execute().body().string());
        new Thread(task).start();
        return task.get();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed here.
     * An I/O error ends the copy and is thrown to the caller.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException
    {
        final int buffer_size=1024;
        try
        {
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){ throw ex; }
    }

    /**
     * True when the active network is Wi-Fi, mobile or WiMAX, whatever its state, or any other
     * type that is CONNECTED. False when no network is active or the lookup throws.
     */
    public static boolean isNetworkOnline(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getType()== ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (netInfo != null && netInfo.getType()
                    == ConnectivityManager.TYPE_MOBILE) {
                return true;
            } else if (netInfo != null && netInfo.getType() ==
                    ConnectivityManager.TYPE_WIMAX) {
                return true;
            }
            if (netInfo != null && netInfo.getState() ==
                    NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return false;
    }
}

package in.gov.meldato.shramadhan.utilities;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one request queue that every screen sends its portal requests through. Each new Volley queue
 * starts cache and network threads that are never stopped, so the queue is made once, on the
 * application context, and kept for the life of the process.
 */
public class PortalRequestQueue {
    private static RequestQueue queue;

    public synchronized static RequestQueue get(Context context) {
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        return queue;
    }
}

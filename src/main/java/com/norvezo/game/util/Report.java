/*
 * Sends usage reports as HTTP GET requests on background threads. The constructor builds a fixed
 * query suffix holding the device id, the app version name, and a stored update version. report
 * joins the caller's parameters, that suffix, the stored uid, and a millisecond timestamp onto the
 * host URL. It then hands the request to asyncExec, which runs it on a new thread against the one
 * shared client.
 */
package com.norvezo.game.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.norvezo.game.JGame;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Report {

    Context mCtx = null;
    HttpClient mHttp = null;
    String mReportHost = "http://log.example/quiz/index.php";
    String mParamTail = null;

    public Report(Context ctx) {
        if (ctx != null) {
            // The application context is kept rather than the given one, so the reporter does not
            // hold an activity.
            mCtx = ctx.getApplicationContext();
            mHttp = new DefaultHttpClient();
            try {
                PackageInfo info = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
                // Values are URI-encoded here, so the suffix can be appended to the query as is.
                mParamTail = makeParam("did", JGame.getUDID());
                mParamTail += appendParam("cv", info.versionName);
                mParamTail += appendParam("sv", JGame.loadSharedString("update", "version", ""));
            } catch (PackageManager.NameNotFoundException e) {
                mParamTail = null;
            }
        }
    }

    public boolean report(String params) {
        // Blank or whitespace-only params are rejected and return false. A true result means only
        // that a request was queued, not that it succeeded.
        if (params != null && !"".equals(params.trim())) {
            StringBuilder sb = new StringBuilder(mReportHost);

            // Uses "&" if the host URL already has a query, otherwise "?".
            sb.append((mReportHost.indexOf('?') >= 0) ? "&" : "?");
            sb.append(params).append("&").append(mParamTail);
            sb.append("&uid=").append(Uri.encode(JGame.loadSharedString("gamedata", "uid", "-1")));
            sb.append("&ts=").append(Uri.encode(makeTimstamp()));

            Log.d("zzm-update", sb.toString());
            final HttpGet get = new HttpGet(sb.toString());

            asyncExec(get);

            return true;
        }
        return false;
    }

    public void asyncExec(final HttpGet get) {
        // Each request gets its own thread. Locking the shared client makes those requests run one
        // at a time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (mHttp) {
                        // Consuming the response entity fully releases the connection for the next
                        // request.
                        EntityUtils.consume(mHttp.execute(get).getEntity());
                    }
                    Log.d("zzm-update", "update ok");
                } catch (Exception e) {
                    Log.d("zzm-update", "update error");
                }
            }
        }).start();
    }

    private String makeParam(String key, String val) {
        return key + "=" + Uri.encode(val);
    }

    private String appendParam(String key, String val) {
        return "&" + key + "=" + Uri.encode(val);
    }

    private String makeTimstamp() {
        // A new formatter is built on each call, because SimpleDateFormat instances are not
        // thread-safe. The output is local time to milliseconds.
        SimpleDateFormat nowTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        return nowTime.format(new Date());
    }
}

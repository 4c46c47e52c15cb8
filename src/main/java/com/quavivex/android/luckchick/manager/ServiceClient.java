/*
 * Holds the latest client update information and fetches it from the server. checkUpdate runs on
 * the ServiceUtils thread pool and stores the parsed result before notifying the listener.
 * ServiceAccount.quickStartConnect also writes this field through the setter, so readers get
 * whichever of the two finished last.
 */
package com.quavivex.android.luckchick.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quavivex.android.luckchick.Config;
import com.quavivex.android.luckchick.model.ClientVersionUpdateInfo;
import com.quavivex.android.luckchick.net.RequestClient;
import com.quavivex.android.luckchick.net.ResponseData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ServiceClient {
    private static final String LOG_TAG = ServiceClient.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * Created by the first getInstance call and shared afterwards.
     */
    private static ServiceClient sServiceClient;

    /**
     * Null until checkUpdate succeeds or quick start supplies a value; stays unchanged if a
     * request fails.
     */
    private ClientVersionUpdateInfo clientVersionUpdateInfo;

    private ServiceClient() {
    }

    public static ServiceClient getInstance() {
        if (sServiceClient == null) {
            sServiceClient = new ServiceClient();
        }
        return sServiceClient;
    }

    /**
     * 检查更新
     *
     * @param context
     * @param serviceEventListener
     */
    public void checkUpdate(final Context context,
                            final IServiceExecuteListener serviceEventListener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    PackageInfo packageInfo = context
                            .getPackageManager()
                            .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                    ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
                    // Version, platform and channel let the server pick the update meant for this
                    // build.
                    postParams.add(new BasicNameValuePair("clientVersion", packageInfo.versionName));
                    postParams.add(new BasicNameValuePair("platformFlag", Config.PLATFORM_FLAG_ANDROID));
                    postParams.add(new BasicNameValuePair("channelFlag",Config.CHANNEL_FLAG));
                   
                    RequestClient requestClient = new RequestClient(context);
                    ResponseData responseData = requestClient.postRequest(
                            Config.URL_CHECK_VERSION, postParams,false);
                    JSONObject respJson = responseData.getResponseJsonObject();
                    // Parses the whole response, whereas quick start parses only its nested
                    // checkVersionInfo object.
                    clientVersionUpdateInfo = ClientVersionUpdateInfo
                            .parseClientVersionUpdateInfoByJson(respJson);
                    // Called on the pool thread after the field is stored, so the listener can
                    // read getClientVersionUpdateInfo right away.
                    if (serviceEventListener != null) {
                        serviceEventListener.onServiceExecuteSuccess(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (serviceEventListener != null) {
                        serviceEventListener.onServiceExecuteFailed(null);
                    }
                }
            }
        };
        ServiceUtils.getThreadPool().execute(runnable);
    }

    public ClientVersionUpdateInfo getClientVersionUpdateInfo() {
        return clientVersionUpdateInfo;
    }

    public void setClientVersionUpdateInfo(ClientVersionUpdateInfo clientVersionUpdateInfo) {
        this.clientVersionUpdateInfo = clientVersionUpdateInfo;
    }
}

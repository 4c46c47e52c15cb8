/*
 * Sends form-encoded POST requests with retries and a shared authentication token, and downloads
 * files to disk. postRequest appends the token from the static authID field and retries transport
 * failures. It then keeps resending while the parsed ResponseData asks for a new token or a delay.
 * A token refusal goes through processAuth, which posts to the auth endpoint with needAuth false
 * and stores the decrypted tokenId. loadFileFromUrl does not use the token and reports through the
 * given callback.
 */
package com.quavivex.android.luckchick.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quavivex.android.luckchick.Config;
import com.quavivex.android.luckchick.LuckChickApplication;
import com.quavivex.android.luckchick.activity.ActivityMain;
import com.quavivex.android.luckchick.manager.ServiceAccount;
import com.quavivex.android.luckchick.util.DES;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * 此类用于执行http请求，并处理TOKEN认证过程，并处理网络延时到达的问题。<br>
 * 使用DefaultHttpClient进行HTTP Post请求。设置超时时间，失败的话，会进行3次重试，重试间隔2秒。
 */
public class RequestClient
{

    private static final String POST_PARAM_LABEL_AUTH_ID = "authId";

    /**
     * Shared by all instances, so one token serves every request. It is set by processAuth or
     * setAuthID and read when each authenticated request is built.
     */
    private static String authID;

    private Context mContext;

    public RequestClient( Context context )
    {
        mContext = context;
    }

    public ResponseData postRequest( String url, List<NameValuePair> postParams )
        throws Exception
    {
        // Defaults to needAuth true, so a token is fetched first if none is held yet.
        return postRequest( url, postParams, true );
    }

    /**
     * 根据参数url构造一个post请求，并附加postParams中的post字段， 执行这个post请求，并返回服务器返回的内容。
     * 
     * @param url
     *            要请求的url路径
     * 
     * @return 返回服务器返回的内容
     * @throws Exception
     */
    public ResponseData postRequest( String url, List<NameValuePair> postParams, boolean needAuth )
        throws Exception
    {

        // An empty or null url skips everything and returns null without any network access.
        if( !TextUtils.isEmpty( url ) )
        {
            BasicHttpParams httpParameters = new BasicHttpParams();
            // 超时设置

            int timeout = LuckChickApplication.getProxy() == null ? 40000 : 5000;
            /* 连接超时设置 */
            HttpConnectionParams.setConnectionTimeout( httpParameters, timeout );

            /* 请求超时设置 */
            HttpConnectionParams.setSoTimeout( httpParameters, timeout );

            // Connect and socket-read timeouts are both 5000 ms when the application has a proxy
            // and 40000 ms otherwise.
            HttpClient httpClient = new DefaultHttpClient( httpParameters );

            if( LuckChickApplication.getProxy() != null )
            {
                httpClient.getParams().setParameter( ConnRoutePNames.DEFAULT_PROXY, LuckChickApplication.getProxy() );
            }

            HttpPost httpPost = new HttpPost( url );

            // 添加POST参数
            List<NameValuePair> allParams = new ArrayList<NameValuePair>();
            // The caller's list is copied into allParams and never modified, so the caller can
            // reuse it.
            if( postParams != null )
            {
                allParams.addAll( postParams );
            }
            // The token is appended last, and the refresh step relies on this when it replaces the
            // final element after an auth refusal.
            if( needAuth )
            {
                String authID = getAuthID();
                allParams.add( new BasicNameValuePair( POST_PARAM_LABEL_AUTH_ID, authID ) );
            }
            // 设置params为UTF-8编码
            httpPost.setEntity( new UrlEncodedFormEntity( allParams, HTTP.UTF_8 ) );

            String response = null;
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // With CONNECT_TRY_COUNT at 3 there are up to four attempts. Each failure sleeps 2000
            // ms and decrements the count. On the fourth failure the post-decrement check sees 0,
            // tryCount becomes -1, and control falls through to the exception.
            int tryCount = CONNECT_TRY_COUNT;
            while( true )
            {
                try
                {
                    // BasicResponseHandler throws for status codes 300 and above, so HTTP errors
                    // are retried just like connection failures.
                    response = httpClient.execute( httpPost, responseHandler );

                }
                catch( Exception e )
                {
                    e.printStackTrace();
                    if( tryCount-- > 0 )
                    {
                        Thread.sleep( 2000 );
                        continue;
                    }
                }

                // Only a failure after the last retry ends here; a last retry that succeeds goes on.
                if( tryCount < 0 )
                {
                    throw new RuntimeException( "can not connect to net!" );
                }

                // tryCount is not reset here, so transport retries used before an auth or delay
                // response stay spent for later rounds.
                ResponseData responseData = ResponseData.ParseResponseData( response );

                // 3：TOKEN认证失败，2：需要延时后自动重试
                if( responseData.getResponseStatus() == ResponseData.RESPONSE_STATUS_AUTH )
                {
                    Thread.sleep( 500 );
                    // The refused token goes to processAuth, which fetches a new one unless another
                    // request already has; the form is then sent again with the current token.
                    processAuth( allParams.get( allParams.size() - 1 ).getValue() );
                    allParams.set( allParams.size() - 1, new BasicNameValuePair( POST_PARAM_LABEL_AUTH_ID, authID ) );
                    httpPost.setEntity( new UrlEncodedFormEntity( allParams, HTTP.UTF_8 ) );
                }
                else if( responseData.getResponseStatus() == ResponseData.RESPONSE_STATUS_DELAY )
                {
                    // Waits the delay given by the server, then resends the same entity. No cap
                    // limits how many auth or delay rounds the loop performs.
                    Thread.sleep( responseData.getDelayTime() );
                }
                else
                {
                    return responseData;
                }
            }
        }
        return null;

    }

    public static long loadFileFromUrl( String fileUrl, String toFileName, ActivityMain.DownloadUpdateFinishCB downloadUpdateFinishCB )
    {
        int dataSize = 0;
        HttpURLConnection conn = null;
        try
        {
            if( LuckChickApplication.getProxy() != null )
            {
                String host = "";
                String servlet = "";
                int pos_host_beg = fileUrl.indexOf( "//" );
                int pos_host_end = fileUrl.indexOf( "/", pos_host_beg + 2 );
                if( -1 == pos_host_end )// no servlet
                {
                    host = fileUrl.substring( pos_host_beg + 2 );
                }
                else
                {
                    host = fileUrl.substring( pos_host_beg + 2, pos_host_end );
                    servlet = fileUrl.substring( pos_host_end );
                }

                URL url = new URL( "http://10.0.0.172" + servlet );// get the proxy-host name
                conn = (HttpURLConnection)url.openConnection();
                conn.setRequestProperty( "X-Online-Host", host );
            }
            else
            {
                URL url = new URL( fileUrl );
                conn = (HttpURLConnection)url.openConnection();
            }
            // 连接失败
            if( conn.getResponseCode() == -1 )
            {
                // getResponseCode is -1 when the reply is not valid HTTP; the callback is told of
                // the failure and -1 is returned instead of a byte count.
                downloadUpdateFinishCB.doFail();
                return -1;
            }
            else
            {
                InputStream in = conn.getInputStream();

                File tempFile = new File( toFileName );

                // Any existing file at toFileName is deleted before writing, so its old content is
                // never kept.
                if( tempFile.exists() )
                {
                    tempFile.delete();
                }

                FileOutputStream writer = new FileOutputStream( tempFile );

                byte[] buffer = new byte[256];
                int readLen = 0;
                while( true )
                {
                    if( ( readLen = in.read( buffer ) ) == -1 )
                    {
                        break;
                    }
                    // dataSize counts every byte written in reads of up to 256 bytes; doSuccess is
                    // called only after both streams are closed.
                    dataSize += readLen;
                    writer.write( buffer, 0, readLen );
                }

                writer.close();
                in.close();
                downloadUpdateFinishCB.doSuccess();
            }
        }
        catch( Exception e )
        {
            // On any exception the callback gets doFail and the method returns the bytes counted
            // so far, not -1.
            downloadUpdateFinishCB.doFail();
            e.printStackTrace();
        }
        finally
        {
            if( conn != null )
            {
                conn.disconnect();
            }
        }
        return dataSize;
    }

    /**
     * 取得TOKEN认证ID
     */
    private String getAuthID()
    {
        // A token is fetched only when none is held; otherwise the cached one is reused without
        // contacting the server.
        if( TextUtils.isEmpty( authID ) )
        {
            processAuth( null );
        }
        return authID;
    }

    private synchronized void processAuth( String tempAuthID )
    {
        // getAuthID passes null, so its call fetches when authID is null. A refusal passes the
        // token that was sent, and equals is false once authID has changed since then, which skips
        // the fetch.
        if( authID == null || authID.equals( tempAuthID ) )
        {
            // needAuth false on this nested request keeps it from calling getAuthID and entering
            // processAuth again.
            RequestClient idRequestClient = new RequestClient( mContext );
            ResponseData responseData = null;
            try
            {
                // 取得当前安装apk的版本号

                PackageInfo info = mContext.getPackageManager().getPackageInfo( mContext.getPackageName(), PackageManager.GET_ACTIVITIES );
                List<NameValuePair> authParm = new ArrayList<NameValuePair>( 2 );
                authParm.add( new BasicNameValuePair( "clientVersion", info.versionName ) );
                authParm.add( new BasicNameValuePair( "platformFlag", Config.PLATFORM_FLAG_ANDROID ) );
                authParm.add( ServiceAccount.getInstance().getAccountInfo().generatePostParams() );
                responseData = idRequestClient.postRequest( "http://api.example:8080/service/auth/startConnect.do",
                    authParm, false );
                // The tokenId field goes through DES.decryptDES before it is stored. On any
                // failure authID keeps its previous value and the exception is only printed, so
                // the caller continues with that value.
                authID = DES.decryptDES( responseData.getResponseJsonObject().getString( "tokenId" ), "DES_KEY_PLACEHOLDER" );
            }
            catch( Exception e )
            {
                e.printStackTrace();
            }
        }
    }

    public static void setAuthID( String authID )
    {
        // Lets other code replace or clear the shared token; null makes the next authenticated
        // request fetch a new one.
        RequestClient.authID = authID;
    }

    private static final String LOG_TAG = "RequestClient";
    private static final boolean DEBUG = false;
    
    /**
     * Counts retries after the first attempt, not total attempts.
     */
    private static final int CONNECT_TRY_COUNT = 3;
}

/*
 * Static helpers that fetch text, JSON and images over HTTP. Text and JSON go through an
 * HttpURLConnection opened by openConnection, which routes through the application's proxy when
 * one is set. Image downloads instead use a new DefaultHttpClient with no proxy setting, and
 * getImageSizeByUrl reads only the Content-Length header. Every method catches its own exceptions
 * and reports failure as null, or 0 for the size, so callers must check the return value.
 */
package com.quavivex.android.luckchick.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.quavivex.android.luckchick.LuckChickApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网络相关的工具类
 */
public class NetUtils
{
    // LOG
    private static final String TAG = "NetUtils";

    /**
     * 对访问的Webpage进行配置。
     * @param url 待请求资源对应的URL
     * @return 如果执行成功则返回访问该资源的管道；否则返回null。
     */
    private static HttpURLConnection openConnection(String url)
    {
        // Returns null when the string is not a valid URL; opening the connection is delegated to
        // the URL overload.
        HttpURLConnection conn = null;
        try
        {
            URL resource = new URL(url);
            conn = openConnection(resource);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return conn;
    }
    
    private static HttpURLConnection openConnection(URL url)
    {
        HttpURLConnection conn = null;
        try
        {
            if(LuckChickApplication.getProxy() != null)
            {
                // The proxy host name is resolved here, which can block. Port 80 is always used,
                // whatever port the proxy names. An unknown host is an IOException and ends with a
                // null return.
                InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(LuckChickApplication.getProxy().getHostName()), 80);
                // The APN proxy is an HTTP proxy for every scheme: there is no Proxy.Type "HTTPS".
                Proxy.Type type = Proxy.Type.HTTP;
                Proxy proxy = new Proxy(type, addr); 
                conn = (HttpURLConnection)url.openConnection(proxy);
            }
            else
            {
                conn = (HttpURLConnection)url.openConnection();       
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // The returned connection has not contacted the server yet; the request is sent when a
        // caller reads a response.
        return conn;
    }
    
    /**
     * 获得指定网页的源码。
     * @param url 要访问网页的URL地址(以http://开头)
     * @return 如果访问成功则返回网页的源码，否则返回null
     */
    public static String loadWebPage(String url)
    {
        BufferedReader reader = null;
        HttpURLConnection conn = 
                openConnection(url);
        String webSourceCode = null;
        StringBuffer stringBuffer;
        
        if(conn != null)
        {
            reader = null;
            try
            {
                reader = new BufferedReader 
                        (new InputStreamReader(conn.getInputStream()));
                stringBuffer = new StringBuffer();
                String line = null;
                // readLine strips each line ending and a '\n' is appended after every line, so
                // "a\r\nb" comes back as "a\nb\n": all endings become LF and the text always ends
                // with one. Bytes are decoded with the platform default charset.
                while ((line = reader.readLine()) != null)
                {
                    stringBuffer.append(line).append('\n');
                }
                webSourceCode = stringBuffer.toString();
            }
            catch (Exception e)
            {
                // Any read failure returns null rather than partial text, because webSourceCode is
                // set only after the loop completes.
                e.printStackTrace();
            }
            finally
            {
                if(reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                
                // Disconnect runs whenever a connection was obtained, after the reader is closed,
                // whether or not reading succeeded.
                conn.disconnect();
            }
        }
        return webSourceCode;
    }
    
    public static JSONObject getJSONObjectFromUrl( String requestUrl ) 
    {
        JSONObject jsonObject = null;
        try
        {
            // A null page from loadWebPage and text that is not a JSON object both throw here and
            // end as a null result.
            jsonObject = new JSONObject( loadWebPage( requestUrl ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    public static JSONArray getJSONArrayFromUrl( String requestUrl ) 
    {
        JSONArray jsonArray = null;
        try
        {
            // Works like getJSONObjectFromUrl, but the body must be a JSON array; an object body
            // also yields null.
            jsonArray = new JSONArray( loadWebPage( requestUrl ) );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return jsonArray;
    }
    
    
    public static Bitmap downloadImageByUrl( String setUrl, File tempFile )
    {
        Bitmap bitmap = null;

        URL url;
        try
        {
            url = new URL( setUrl );
            bitmap = downloadImageByUrl( url, tempFile );
        }
        catch( MalformedURLException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        return bitmap;
    }
    
    public static Bitmap downloadImageByUrl( URL url, File tempFile )
    {
        Bitmap bitmap = null;
        
        // Creates its own client without the proxy used by openConnection and builds the request
        // from url.toString().
        HttpClient httpClient = new DefaultHttpClient();

        HttpGet httpGet = new HttpGet( url.toString() );
        try
        {
            // 执行 Get 请求
            HttpResponse hr = httpClient.execute( httpGet );
            // 获取状态行
            StatusLine sl = hr.getStatusLine();
            // 判断状态码是否为 200 OK SC_OK = 200;
            int sCode = sl.getStatusCode();
            // Any status other than 200 leaves the result null without reading the body.
            if( sCode == HttpStatus.SC_OK )
            {
                // 获取响应消息实体并解码为图片
                InputStream inputStream = hr.getEntity().getContent();
                if( tempFile != null )
                {
                    // 先保存到给定的文件，再从文件解码
                    FileOutputStream out = new FileOutputStream( tempFile );
                    byte[] buffer = new byte[1024];
                    for( int len; ( len = inputStream.read( buffer ) ) != -1; )
                    {
                        out.write( buffer, 0, len );
                    }
                    out.close();
                    // decodeFile and decodeStream return null when the bytes are not a decodable
                    // image, so a 200 response can still yield null.
                    bitmap = BitmapFactory.decodeFile( tempFile.getPath() );
                }
                else
                {
                    bitmap = BitmapFactory.decodeStream( inputStream );
                }
            }
            
        }
        catch( ClientProtocolException e )
        {
            e.printStackTrace();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            // 关闭连接 ,释放资源
            httpClient.getConnectionManager().shutdown();
        }
        
        return bitmap;
        
    }
    
    public static int getImageSizeByUrl( URL url )
    {
        int rval = 0;
        HttpURLConnection conn = null;
        conn = openConnection(url);
        if( conn != null)
        {
            // getContentLength is -1 when the server sends no length, while 0 is returned only
            // when no connection could be opened. Calling it sends the request and waits for the
            // headers.
            rval = conn.getContentLength();
            conn.disconnect();
        }
        return rval;
    }
}

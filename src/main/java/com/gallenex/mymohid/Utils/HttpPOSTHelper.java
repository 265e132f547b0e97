/*
 * Sends one HTTP or HTTPS POST in the background and reports the outcome to an Activity.
 * doInBackground splits an Authorization code off the body for subscription posts and then tries
 * the request up to three times. The last server response or exception text is stored in errType,
 * and onPostExecute hands that value to the payment screen when postType is 2. The returned list
 * is never filled, so callers get the result only through errType and that callback.
 */
package com.gallenex.mymohid.Utils;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.gallenex.mymohid.FCM.FCMInstanceIDListenerService;
import com.gallenex.mymohid.MainPaymentFormActivity;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

/**
 * Each instance runs one request, because doInBackground writes errType and retryRequired as it
 * works.
 */
public class HttpPOSTHelper extends AsyncTask<String, Integer, ArrayList<String>> {
    private Activity mActivity=null;
    /**
     * Ends up as the joined response body or the exception's toString from the last attempt, and
     * stays "SUCCESS" only if no attempt reached logError.
     */
    private String errType="SUCCESS";

    public static final int HTTP_TIMEOUT = 30 * 1000;
    private static final int SOCKET_TIMEOUT = 15 * 1000;
    private boolean retryRequired=true;
    private int postType=0;


    public HttpPOSTHelper(Activity activity, int postType) {
        mActivity=activity;
        errType="SUCCESS";
        this.postType=postType;
    }

    /**
     * mActivity stays null here, so the result callback in onPostExecute works only with the
     * Activity constructor.
     */
    public HttpPOSTHelper(FCMInstanceIDListenerService service, int postType) {
        errType="SUCCESS";
        this.postType=postType;
    }

    @Override
    protected ArrayList<String> doInBackground(String... args0) {
        ArrayList<String> responseArray=new ArrayList<>();
        String response="";
        URL url;
        HttpURLConnection conn = null;
        HttpsURLConnection conns=null;

        // args0 must hold at least the URL and the body, in that order.
        String url_string = args0[0];
        String urlParameters = args0[1];
        String authCode="";

        // Subscription requests carry "authCode-parameters"
        if (postType==MyMV.FETCH_TYPE_SUBSCRIBE){
            // A body with no '-' throws ArrayIndexOutOfBoundsException. Only the first '-' splits,
            // so "abc-{x-1}" gives authCode "abc" and body "{x-1}".
            String[] separated = urlParameters.split("-", 2);
            authCode=separated[0];
            urlParameters=separated[1];
        }

        // retryRequired is cleared once the body is sent, so only a failure before that leads to
        // another of the three attempts; a post the server may have taken is not sent again.
        for(int i=0;i<3;i++) {
            retryRequired=true;
        try {
            url = new URL(url_string);

            if (!connectionIsHttps(url_string)) {
                Log.d("MMHD", "SENDING HTTP ==========");

                conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                // The declared length has to match the bytes PrintWriter writes; both use the
                // platform default charset, so a body with non-ASCII characters still lines up.
                conn.setFixedLengthStreamingMode(urlParameters.getBytes().length);

                //Time out control
                conn.setConnectTimeout(SOCKET_TIMEOUT);
                conn.setReadTimeout(HTTP_TIMEOUT);

                if (postType==MyMV.FETCH_TYPE_SUBSCRIBE){
                    conn.setRequestProperty("Content-Type","application/json");
                    conn.setRequestProperty("Authorization",authCode);
                }

                PrintWriter out = new PrintWriter(conn.getOutputStream());
                out.print(urlParameters);
                out.close();
                retryRequired=false;

                Scanner inStream = new Scanner(conn.getInputStream());

                while (inStream.hasNextLine())
                    response += inStream.nextLine();

                logError(response);
            } else {
                Log.d("MMHD", "SENDING HTTPS-------");
                conns = (HttpsURLConnection) url.openConnection();
                conns.setDoOutput(true);
                conns.setRequestMethod("POST");
                conns.setFixedLengthStreamingMode(urlParameters.getBytes().length);
                //Time out control
                conns.setConnectTimeout(SOCKET_TIMEOUT);
                conns.setReadTimeout(HTTP_TIMEOUT);

                if (postType==MyMV.FETCH_TYPE_SUBSCRIBE){
                    conns.setRequestProperty("Content-Type","application/json");
                    conns.setRequestProperty("Authorization",authCode);
                }

                PrintWriter out = new PrintWriter(conns.getOutputStream());
                out.print(urlParameters);
                out.close();
                retryRequired=false;

                Scanner inStream = new Scanner(conns.getInputStream());

                while (inStream.hasNextLine())
                    response += inStream.nextLine();

                logError(response);

            }



        } catch (UnsupportedEncodingException e) {
           logError(e.toString());
        } catch (MalformedURLException e) {
            logError(e.toString());
        } catch (SocketTimeoutException e) {
            logError(e.toString());
        } catch (PortUnreachableException e) {
            logError(e.toString());
        } catch (BindException e) {
            logError(e.toString());
        } catch (IOException e) {
            // The catches above all end in logError and fall through to the retry check, so each
            // failure ends the attempt the same way.
            logError(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
            if (!retryRequired) {
                break;
            }

    }
        return responseArray;

    }
    private void logError(String err){
        errType=err;
    }

    @Override
    protected void onPostExecute(ArrayList<String> responseArray) {

        // Only postType 2 triggers the callback, and the cast needs mActivity to be a
        // MainPaymentFormActivity.
        if(postType==2){
            ((MainPaymentFormActivity)mActivity).processTransactionResult(errType);
        }

        Log.d("MMHD", " EXITING DOINBACKGROUND ....");

    }

    public static Boolean connectionIsHttps(String url){
        return url.regionMatches(0,"https",0,5);
    }
}

/*
 * Runs GET requests off the UI thread for each URL passed to execute, collecting one response
 * string per successful URL in request order. HTTPS requests also write a body, while plain HTTP
 * ones only read. A failed URL adds nothing, so the list can be shorter than the URL list and its
 * positions shift. onPostExecute then hands the list to the delegate method chosen by the type
 * given to the constructor.
 */
package com.gallenex.mymohid.Utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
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

public class HttpGETHelper extends AsyncTask<String, Integer, ArrayList<String>> {
	/**
	 * Both timeouts are in milliseconds: 15 s to connect and 30 s to read.
	 */
	private static final int SOCKET_TIMEOUT = 15000;
	private static final int HTTP_TIMEOUT = 30000;
	public AsyncResponse delegate = null;
	/**
	 * Holds the last string passed to logError, either a response body or an exception's text; it
	 * starts as SUCCESS.
	 */
	private String errType = "SUCCESS";
	private boolean retryRequired = true;
    private int getType = 0;

    public HttpGETHelper(AsyncResponse delegate, int type) {
        errType = "SUCCESS";
        this.getType = type;
        this.delegate = delegate;
    }
	@Override
	protected ArrayList<String> doInBackground(String... params) {
		ArrayList<String> returnedJSON = new ArrayList<String>();
		String response = "";
		// Counts URLs only for the log lines.
		int i = 0;
		HttpURLConnection conn = null;
		for (String urlString : params) {
			URL obj = null;
			// Over https the body sent is params[0] for every URL, except type 8, which sends an
			// empty body. Plain http requests send no body.
			String postParams = params[0];
            if (getType == MyMV.FETCHSALAT_TIMINGS_API){
                postParams = "";
            }
			try {
				response = "";
				obj = new URL(urlString);
				if (connectionIsHttps(urlString)) {
					Log.d("FHD_SLT","SENDING HTTPS["+ i +"]-------:"+  urlString);
					HttpsURLConnection sConn = (HttpsURLConnection) obj.openConnection();
					sConn.setDoOutput(true);
					sConn.setRequestMethod("GET");
					// The streaming length must equal the body's byte count, e.g. 0 for the empty
					// body sent for type 8.
					sConn.setFixedLengthStreamingMode(postParams.getBytes().length);
					sConn.setConnectTimeout(SOCKET_TIMEOUT);
					sConn.setReadTimeout(HTTP_TIMEOUT);
					//write the parameters to the request body
					PrintWriter out = new PrintWriter(sConn.getOutputStream());
					out.print(postParams);
					out.close();
					// This branch keeps line breaks by adding "\n" after each line, while the HTTP
					// branch joins lines with nothing between them.
					Scanner s = new Scanner(sConn.getInputStream());
					while (s.hasNextLine()) {
						response += s.nextLine() + "\n";
					}
					returnedJSON.add(response);
					// errType now holds the body itself, so after a success it no longer reads
					// SUCCESS.
					logError(response);

				} else {
					Log.d("FHD_SLT","SENDING HTTP["+ i +"]-------:"+  urlString);
					conn = (HttpURLConnection) obj.openConnection();

					conn.setRequestMethod("GET");
					conn.setConnectTimeout(SOCKET_TIMEOUT);
					conn.setReadTimeout(HTTP_TIMEOUT);
					BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line;
					while ((line = br.readLine()) != null) {
						sb.append(line);
					}
					br.close();
					response = sb.toString();
					returnedJSON.add(response);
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
                logError(e.toString());
			} finally {
				// conn is set only in the HTTP branch and is never cleared, so after one HTTP
				// request it stays set for the rest of the loop.
				if (conn != null)
					conn.disconnect();
			}
			i++;
		}
		return returnedJSON;
	}
	private void logError(String str){
		errType = str;
	}

	@Override
	protected void onPostExecute(ArrayList<String> returnedJSON) {
		// The list is replaced by a single marker only when errType is exactly TIMEOUT or
		// EXCEPTION.
		if (errType.equals("TIMEOUT") || errType.equals("EXCEPTION")) {
			returnedJSON.clear();
			returnedJSON.add(errType);
		}
        // A type that matches none of these branches calls no delegate method.
        if (getType == MyMV.UPDATE_TYPE_ALL){
            delegate.processInfo(returnedJSON);
        } else if (getType == MyMV.UPDATE_TYPE_PR){
            delegate.processPrInfo(returnedJSON);
        } else if (getType == MyMV.UPDATE_TYPE_CAT){
            delegate.processCatInfo(returnedJSON);
        } else if (getType == MyMV.UPDATE_TYPE_FR){
            delegate.processFrInfo(returnedJSON);
        } else if (getType == MyMV.FETCH_TYPE_DEMO){
            delegate.processDemoList(returnedJSON);
        } else if (getType == MyMV.FETCH_TYPE_SUBSCRIBE){
            delegate.processSubscribeList(returnedJSON);
        } else if (getType == MyMV.FETCHSALAT_TIMINGS_API){
            delegate.processAlAdhanApi(returnedJSON);
        } else if (getType == MyMV.UPDATE_TYPE_YEARLY_TIMES){
            delegate.processYearlyData(returnedJSON);
        }
		Log.d("FHD_BG", "EXITING DOINBACKGROUND ...." + errType);
	}
	// -----------------------------------------------------
	public static Boolean connectionIsHttps(String urlString) {
		return urlString.regionMatches(0, "https", 0, 5);
	}
}

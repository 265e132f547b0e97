/*
 * Callbacks that HttpGETHelper calls on the UI thread, one method per request type, each receiving
 * the response strings collected for that request.
 */
package com.gallenex.mymohid.Utils;

import java.util.ArrayList;

public interface AsyncResponse {
    void processDemoList(ArrayList<String> al);
    void processCatInfo(ArrayList<String> catInfo);
    void processPrInfo(ArrayList<String> prInfo);
    void processInfo(ArrayList<String> info);
    void processFrInfo(ArrayList<String> al);
    void processSubscribeList(ArrayList<String> al);
    void processAlAdhanApi(ArrayList<String> al);
    void processYearlyData(ArrayList<String> al);
}

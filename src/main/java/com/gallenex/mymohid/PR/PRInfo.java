/*
 * Holds one program parsed from a JSON string, with every value kept as text, and requests a
 * registration-expiry PendingIntent through AlarmHelper once parsing succeeds. The constructor
 * stores the context and alarm index before parsing, because setExpiryAlarm needs both.
 */
package com.gallenex.mymohid.PR;

import android.app.PendingIntent;
import android.content.Context;

import com.gallenex.mymohid.Utils.AlarmHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class PRInfo {

    public String prog_title = "";
    public String prog_id = "0";
    public String start_date = "";
    public String end_date = "";
    public String start_time = "";
    public String end_time = "";
    public String reg_end = "";
    public String pr_fee = "";
    public String is_rec = "";
    public String rec_months ="";
    public String rec_amount ="";
    public String pr_days ="";
    public String pr_venue ="";
    public String pr_instr ="";
    public String pr_adl_info ="";

    private Context cntxt;
    private PendingIntent expiryIntent = null;
    private int prIdx = 0;

    /**
     * Null until parsing gets through every key.
     */
    public PendingIntent getExpiryIntent(){return expiryIntent;}


    public PRInfo(Context context, String jsonStr, int alarmIndex){

        prIdx = alarmIndex;
        cntxt = context;

        parsePRinfo(jsonStr);
    }

    private void parsePRinfo(String prData){
        // A missing key throws JSONException. Fields read before it keep their parsed values,
        // later ones keep their defaults, and no expiry alarm is requested.
        try {

            JSONObject prog;

            prog = new JSONObject(prData);

            prog_title = prog.getString("pr_title");
            prog_id = prog.getString("pr_id");
            reg_end = prog.getString("reg_end");
            pr_fee = prog.getString("pr_fee");
            is_rec = prog.getString("is_rec");
            rec_months = prog.getString("rec_months");
            rec_amount = prog.getString("rec_amnt");

            // The instructor may arrive under "pr_instr" or "pr_inst".
            if(prog.has("pr_instr"))
            pr_instr = prog.getString("pr_instr");
            else  pr_instr = prog.getString("pr_inst");

            pr_venue = prog.getString("pr_venue");
            pr_adl_info = prog.getString("pr_adl_info");
            start_date= prog.getString("pr_str_date");
            end_date = prog.getString("pr_end_date");

            // Dashes become colons, so "10-30" is stored as "10:30".
            start_time = prog.getString("pr_str_time").replace("-", ":");
            end_time = prog.getString("pr_end_time").replace("-", ":");

            pr_days = prog.getString("pr_days");

            setExpiryAlarm();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }




    private void setExpiryAlarm() {

      expiryIntent =  new AlarmHelper().addPrExpiryAlarm(cntxt, reg_end,prIdx, prog_title, prog_id);

    }

}

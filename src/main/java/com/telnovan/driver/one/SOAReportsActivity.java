/*
 * Shows a statement of account that arrives as a JSON string in the intent, and lets the driver
 * ask for it by email. onCreate parses the JSON and shows the opening and final balances rounded
 * to two places by getFormatedAmount. It turns each "Account" entry into an SOA object in
 * records_list and binds BaseItemAdapter to the list only when at least one entry was read. The
 * share button runs AsyncTaskForSendingRemportToEmail with the stored driver and session IDs and
 * the intent's start and end dates. The reply is handled with the same authorize/success/message
 * pattern as the job screens, including SessionExpired on authorize "0".
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.objModel.SOA;
import com.telnovan.utils.AppConstants;
import com.telnovan.utils.AppUtility;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOAReportsActivity extends Activity {

    /**
     * Intent extra keys the launching screen must use; the two dates are passed unchanged to the
     * share request as fromDate and toDate.
     */
    public static final String REPORTS_JSON = "reports_json_string";
    public static  final String START_DATE = "start_date";
    public static  final String END_DATE = "end_date";

    private ImageView img_back;
    private ListView list_reports;
    private TextView txt_begin, txt_end, txt_begin_label, txt_end_label, txt_share;
    /**
     * Backing list for BaseItemAdapter; it is filled once in onCreate and not changed afterwards.
     */
    private ArrayList<SOA> records_list = new ArrayList<SOA>();
    /**
     * Stays null when the JSON cannot be parsed; the balances and the list are then left empty.
     */
    private JSONObject reports_obj;
    private String start_date ;
    private String end_date ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.soa_layout);
        img_back = (ImageView)findViewById(R.id.soa_back);
        list_reports = (ListView)findViewById(R.id.soa_listview);
        txt_begin = (TextView)findViewById(R.id.soa_txt_begin);
        txt_end = (TextView)findViewById(R.id.soa_txt_end);
        txt_begin_label = (TextView)findViewById(R.id.soa_txt_label_begin);
        txt_end_label = (TextView)findViewById(R.id.soa_txt_label_end);
        txt_share = (TextView)findViewById(R.id.soa_txt_share);

        Intent intent = getIntent();
        if(intent != null){
            String reports_str = intent.getStringExtra(REPORTS_JSON);
            start_date =  intent.getStringExtra(START_DATE);
            end_date =  intent.getStringExtra(END_DATE);
            // Only JSONException is caught; on that failure reports_obj stays null and the screen
            // shows no data.
            try{
                reports_obj = new JSONObject(reports_str);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }


        if(reports_obj != null){
            // Balances arrive as strings and are rounded for display; for example, "150.5" shows
            // as 150.50.
            String begin_balance = reports_obj.optString("BalancePrev");
            String final_balance = reports_obj.optString("BalanceFinal");

            txt_begin.setText("" + getFormatedAmount(begin_balance));
            txt_end.setText("" + getFormatedAmount(final_balance));

            // When "Account" is missing or empty, the list gets no adapter, and the share button
            // then does nothing.
            JSONArray records = reports_obj.optJSONArray("Account");
            if(records != null && records.length() > 0){
                records_list.clear();
                for(int i=0 ; i<records.length(); i++){
                    SOA soa = new SOA();
                    try{
                        JSONObject record_obj = (JSONObject)records.get(i);

                        // optString turns a missing key into "", so a record with missing text
                        // fields still produces a row.
                        soa.setTransactionDate(record_obj.optString("TranDate"));
                        // A missing amount gives NaN, which getFormatedAmount cannot parse.
                        soa.setAmount(record_obj.optDouble("Amount"));
                        soa.setDescription(record_obj.optString("Description"));
                        soa.setRemark(record_obj.optString("Remark"));
                        soa.setTypeName(record_obj.optString("TypeName"));

                        records_list.add(soa);

                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }

                // The adapter is set only when records were read; the share handler treats a null
                // adapter as nothing to share.
                if(records_list.size() > 0){
                    list_reports.setAdapter(new BaseItemAdapter());
                }
            }
        }

        // Labels use the shared bold typeface and values use the light one; both are static fields
        // on AppUtility.
        txt_begin_label.setTypeface(AppUtility.APP_BOLD_TF);
        txt_end_label.setTypeface(AppUtility.APP_BOLD_TF);

        txt_begin.setTypeface(AppUtility.APP_LIGHT_TF);
        txt_end.setTypeface(AppUtility.APP_LIGHT_TF);

        txt_share.setTypeface(AppUtility.APP_LIGHT_TF);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

        txt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on share is ignored without any message when no statement rows were
                // loaded.
                if(list_reports.getAdapter() != null){
                    if (AppUtility.isConnectivityAvailable(SOAReportsActivity.this)) {
                        // The driver and session IDs are read from preferences at click time, not
                        // when the screen was created.
                        new AsyncTaskForSendingRemportToEmail(
                                PreferenceUtils.getDriverID(SOAReportsActivity.this),
                                PreferenceUtils.getSessionID(SOAReportsActivity.this), start_date, end_date
                        ).execute();
                    }else{
                        AppUtility.showAlertDialog(
                                "Application requires working internet connection.",
                                SOAReportsActivity.this, true);
                    }
                }
            }
        });
    }



    /**
     * Posts the driver, session and date range to the share-report endpoint and shows the server's
     * reply. Its start_date and end_date fields hide the activity's fields of the same names.
     */
    class AsyncTaskForSendingRemportToEmail extends AsyncTask<Void, Void, Void> {
        private ProgressDialog mProgressDialog;
        /**
         * Stays "" when the request throws; parsing then fails and the generic server error is
         * shown.
         */
        private String mResponseStr = "";
        private String DriverID; 
        private String SessionId;

        private String start_date = "";
        private String end_date = "";

        public AsyncTaskForSendingRemportToEmail(String pDriverID, String psessionId, String pstart_date, String pend_date)
        {
            this.DriverID = pDriverID; 
            this.SessionId = psessionId;
            this.start_date = pstart_date;
            this.end_date = pend_date;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = ProgressDialog.show(SOAReportsActivity.this, "", "Loading..", true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                List<BasicNameValuePair> params_arr = new ArrayList<BasicNameValuePair>();
                params_arr.add(new BasicNameValuePair("JobDrvID", DriverID));
                params_arr.add(new BasicNameValuePair("SessionId", SessionId));
                params_arr.add(new BasicNameValuePair("fromDate", start_date));
                params_arr.add(new BasicNameValuePair("toDate", end_date));
                // Any exception here is dropped, and mResponseStr keeps its "" value.
                mResponseStr = WebRequest.driverSOAShareReport(params_arr);
            } catch (Exception e) {

            }
            return null;
        }



        @Override
        protected void onPostExecute(Void result) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            try {
                JSONObject mResponseJson = new JSONObject(mResponseStr)
                        .getJSONObject("response");

                // optString returns "" for a missing key and never null, so a reply without
                // authorize goes to the success branch.
                if(mResponseJson.optString("authorize") != null && mResponseJson.optString("authorize").equalsIgnoreCase("0")){
                    new SessionExpired(SOAReportsActivity.this);
                }else{

                    // Both branches show the server's message in the same dialog. A missing
                    // "message" throws JSONException, which shows the server error message.
                    if (mResponseJson.optString("success") != null && mResponseJson.optString("success")
                            .equalsIgnoreCase("0")) {
                        AppUtility.showAlertDialog(
                                mResponseJson.getString("message"),
                                SOAReportsActivity.this, true);
                    } else  {
                        AppUtility.showAlertDialog(
                                mResponseJson.getString("message"),
                                SOAReportsActivity.this, true);
                    }
                }
            } catch (Exception ex) {
                Log.e("", ex.toString());
                // A non-JSON body, a missing "response" object or a missing "message" all end in
                // this generic message.
                AppUtility.showAlertDialog(AppConstants.MSG_SERVER_ERROR, SOAReportsActivity.this, true);
            }
        }
    }

    /*
    * This class is used to show statement of account records to user
    * */

    private class BaseItemAdapter extends BaseAdapter {

        /**
         * The inflater is obtained from the activity once per adapter and reused for every row.
         */
        LayoutInflater mInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {

            return records_list.size();
        }

        @Override
        public Object getItem(int position) {

            return records_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the ID, because records carry no stable identifier.
            return position;
        }

        /**
         * Recycled rows are reused through the ViewHolder kept in the view's tag, so the lookups
         * and typeface setup run only when a row is first inflated.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if(convertView == null){
                convertView = mInflater.inflate(R.layout.row_soa_record, parent, false);

                holder = new ViewHolder();

                holder.txt_description = (TextView)convertView.findViewById(R.id.row_soa_txt_description);
                holder.txt_amount = (TextView)convertView.findViewById(R.id.row_soa_txt_amount);
                holder.txt_remark = (TextView)convertView.findViewById(R.id.row_soa_txt_remark);

                holder.txt_description.setTypeface(AppUtility.APP_BOLD_TF);
                holder.txt_amount.setTypeface(AppUtility.APP_LIGHT_TF);
                holder.txt_remark.setTypeface(AppUtility.APP_LIGHT_TF);

                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            SOA soa = records_list.get(position);

            holder.txt_description.setText(soa.getDescription());
            // "" + double uses Double.toString, which switches to exponent form from 10^7. For
            // example, 12345678.0 gives "1.2345678E7", which BigDecimal accepts and shows as
            // 12345678.00.
            holder.txt_amount.setText("" + getFormatedAmount("" + soa.getAmount()));
            // Every apostrophe is removed and a space is added after every comma; for example,
            // "Fuel,'toll'" becomes "Fuel, toll".
            holder.txt_remark.setText(soa.getRemark().replace("'", "").replace(",",", "));

            return convertView;
        }
    }

    /**
     * Holds the three row TextViews so that reused rows skip findViewById.
     */
    private class ViewHolder{
        TextView txt_description, txt_amount, txt_remark;
    }

    /**
     * Parses the text as a BigDecimal and rounds it to exactly two decimal places, with halves
     * rounded away from zero. For example, "12.345" gives 12.35, "-1.005" gives -1.01 and "7"
     * gives 7.00. The text must be a number BigDecimal accepts; otherwise NumberFormatException
     * reaches the caller.
     */
    public static BigDecimal getFormatedAmount(String amount_str){

        BigDecimal final_amount = null;

        final BigDecimal input_amount = new BigDecimal(amount_str);

        final_amount = input_amount.setScale(2, BigDecimal.ROUND_HALF_UP);

        return final_amount;
    }


}

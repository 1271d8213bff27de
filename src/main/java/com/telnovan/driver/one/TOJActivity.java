/*
 * Lets a driver submit a car plate and contact number for a job passed in by the launching intent,
 * then posts them to the server in the background. onClick checks that both fields are filled, and
 * AsyncTaskTOJ sends them along with the stored driver and session IDs. onPostExecute parses the
 * JSON reply and shows either a success dialog, whose Ok returns to JobListActivity, or an error
 * dialog. The back image, the back key and the success dialog all open JobListActivity and finish
 * this screen.
 */
package com.telnovan.driver.one;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.telnovan.utils.AppConstants;
import com.telnovan.utils.PreferenceUtils;
import com.telnovan.webservice.WebRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TOJActivity extends Activity implements View.OnClickListener {
	private EditText  editTextCarplateNo;
	private Button buttonTOJ;
	private ImageView toj_backBtn;
	private EditText editTextMobileNo;
	private String JobNo = "";
	private String company = "";
	private String mobileNo = "";
	private String carplateNo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toj_activity);
		// The launching intent must carry extras, because getExtras returns null otherwise and
		// these lines throw. A missing key leaves its field null.
		JobNo = this.getIntent().getExtras().getString("jobNo");
		company = this.getIntent().getExtras().getString("company");
		insaliztion();

		buttonTOJ.setOnClickListener(this);
		toj_backBtn.setOnClickListener(this);
	}

	private void insaliztion() {
		editTextMobileNo = (EditText) findViewById(R.id.editTextMobileNo);
		editTextCarplateNo = (EditText) findViewById(R.id.editTextCarplateNo);
		buttonTOJ = (Button) findViewById(R.id.buttonTOJ);
		toj_backBtn=(ImageView)findViewById(R.id.toj_backBtn);
	}

	@Override
	public void onClick(View v) {

		if (v == buttonTOJ) {

			// Stored in fields before the task starts because doInBackground reads them from its
			// own thread.
			carplateNo = editTextCarplateNo.getText().toString().trim();
			mobileNo = editTextMobileNo.getText().toString().trim();

			// Values are trimmed first, so input of only spaces counts as empty.
			if (carplateNo.equalsIgnoreCase("")|| mobileNo.equalsIgnoreCase("")) {
				showDialog("Feilds are required");
			} else {
				// call service
				new AsyncTaskTOJ().execute();
			}

		}
		else if(v==toj_backBtn){
			Intent objIntent = new Intent(TOJActivity.this,JobListActivity.class);
			startActivity(objIntent);
			finish();
		}
	}

	class AsyncTaskTOJ extends AsyncTask<Void, Void, Void> {

		private String mResponseStr = "";
		private ProgressDialog mProgressDialog;

		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(TOJActivity.this, "",  "Loading.."
					, true);
		};

		@Override
		protected Void doInBackground(Void... arg0) {
			// Any failure here, including one from WebRequest.tojJob, is swallowed and leaves
			// mResponseStr as "". That then fails JSON parsing in onPostExecute, which shows the
			// server-error message.
			try {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("DriverID", PreferenceUtils
						.getDriverID(TOJActivity.this)));
				params.add(new BasicNameValuePair("CarPlateNumber", carplateNo));
                params.add(new BasicNameValuePair("ContactNumber", mobileNo));
				params.add(new BasicNameValuePair("company", company));
				params.add(new BasicNameValuePair("JobNo", JobNo));
				params.add(new BasicNameValuePair("SessionId", PreferenceUtils
						.getSessionID(TOJActivity.this)));

				mResponseStr = WebRequest.tojJob(params);

			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			mProgressDialog.dismiss();
			JSONObject jsonObject = null;
			try {
				// Expects an object whose "response" member holds "success" and "message". Only a
				// success value equal to "1" (ignoring case) counts as success; any other value
				// shows the message as an error.
				jsonObject = new JSONObject(mResponseStr);
				jsonObject = jsonObject.getJSONObject("response");
				if (jsonObject.getString("success").equalsIgnoreCase("1")) {
					String statusString = jsonObject.getString("message");
					showDoneTojDialog(statusString);
				} else {
					String statusString = jsonObject.getString("message");
					showDialog(statusString);
				}

			} catch (Exception e) {
				Log.e("", e.toString());
				showDialog(AppConstants.MSG_SERVER_ERROR);
			}

		};

	}

	public void showDialog(String mess) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Error");
		b.setMessage(mess);
		// Retry only closes the dialog; the user must tap the submit button again to resend.
		b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.show();
	}

	public void showDoneTojDialog(String mess) {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("Success");
		b.setMessage(mess);
		b.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent objIntent = new Intent(TOJActivity.this,JobListActivity.class);
				startActivity(objIntent);
				finish();
			}
		});
		b.setIcon(android.R.drawable.ic_dialog_alert);
		b.show();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity; the list screen is then started explicitly.
		super.onBackPressed();
		Intent objIntent = new Intent(TOJActivity.this,JobListActivity.class);
		startActivity(objIntent);
		finish();
	}
}

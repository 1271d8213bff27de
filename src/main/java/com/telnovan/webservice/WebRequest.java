/*
 * Wraps each driver-side server operation as a static call that posts name-value pairs as a
 * multipart form over HTTPS and returns the reply text. Every endpoint method forwards to
 * commonWebRequest, which builds the multipart entity, and then to sendPostRequest, which opens
 * the connection, writes the entity and reads the body only on HTTP 200. Separate helpers install
 * a default TLS socket factory for HttpsURLConnection and fetch a response stream for an image
 * address. No state is kept between calls.
 */
package com.telnovan.webservice;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class WebRequest {
	public static final int REQUEST_TYPE_POST = 0;
	public static final int REQUEST_TYPE_GET = 1;

	// /////////////////////////////Method To Get The Server Data////////////////

	public static String doLogin(List<BasicNameValuePair> mPostData) {
		// Each endpoint method below differs only in the path it posts to; results follow
		// commonWebRequest: empty for a null list, null when the request fails or the server
		// answers other than 200.
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-login.aspx");
	}

	public static String doLogOut(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-logout.aspx");
	}

	public static String getProfile(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-profile-detail.aspx");
	}

	public static String getVehical() {
		// Passes an empty list rather than null, because commonWebRequest sends nothing for null;
		// an empty list still posts a multipart body with no parts.
		return commonWebRequest(new ArrayList<BasicNameValuePair>(), "https://api.example/modules/webservice/driver-vehicle-types.aspx");
	}

	public static String setProfile(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-update-profile.aspx");
	}

	public static String startTrip(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-job-start-trip1.aspx");
	}

	public static String signageJob(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/FlagSignage.aspx");
	}

	public static String stopTrip(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-job-end-trip.aspx");
	}

	public static String getDriverJobList(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-job-listing-app-update1.aspx");
	}

	public static String updatePassword(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-change-password.aspx");
	}

	public static String tojJob(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/toj-driver-detail.aspx");
	}

	public static String getJobDetail(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-job-detail.aspx");
	}

	public static String getImageUpload(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-job-image.aspx");
	}

	public static String getNominatedDrivers(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/nominated-driver-list.aspx");
	}

	public static String jobAcceptReject(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-update-job-status.aspx");
	}

	public static String jobPagingAcceptReject(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-update-job-status-paging.aspx");
	}

	public static String jobDriverPagingAcceptReject(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-paging-job-accept.aspx");
	}

	public static String driverPagingJob(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-pageout-job.aspx");
	}

	public static String jobTojAcceptReject(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-update-job-status-toj.aspx");
	}

	public static String jobdriverPagingAcceptReject(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData,
				"https://api.example/modules/webservice/driver-update-job-status-driver-paging.aspx");
	}

	public static String getNotificationList(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-notification-listing.aspx");
	}

	public static String feedBackCheck(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-job-feedback-check.aspx");
	}

	public static String getDataForSMS(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/message-from-driver.aspx");
	}

	public static String pendingMarkCompleteJobs(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData,
				"https://api.example/modules/webservice/driver-job-listing-app-need-complete.aspx");
	}

	public static String noted(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-noted-job.aspx");
	}

	public static String driverTracking(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/Driver-Location-Tracking.aspx");
	}

	public static String checkNominatedDrivers(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/nominated-driver-check.aspx");
	}

	public static String cronService(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData,
				"https://api.example/modules/webservice/driver-job-cron-reminder-acknowledge.aspx");
	}

	public static String sendFeedBack(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-job-feedback.aspx");
	}

	public static String driverSOA(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-soa.aspx");
	}

	public static String driverSOAShareReport(List<BasicNameValuePair> mPostData) {
		return commonWebRequest(mPostData, "https://api.example/modules/webservice/driver-soa-email.aspx");
	}

	// /////////////////////////////mtd to Set RequestPArameter...............//////////////

	private static String commonWebRequest(List<BasicNameValuePair> mPostData, String url) {
		// Stays empty only when mPostData is null or building the parts throws; otherwise it takes
		// sendPostRequest's result, which may be null.
		String mResponseData = "";
		try {
			if (mPostData != null) {
				MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
				multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				for (int index = 0; index < mPostData.size(); index++) {
					// Each pair becomes one text/plain part named after the pair, in list order,
					// with its value encoded in that type's ISO-8859-1 charset; repeated names
					// give repeated parts, not one merged value.
					multipartEntityBuilder.addPart(mPostData.get(index).getName(), new StringBody(mPostData.get(index).getValue(), ContentType.TEXT_PLAIN));
				}
				mResponseData = sendPostRequest(url, multipartEntityBuilder);
			}
		} catch (Exception e) {
			// A failure while building parts is printed and leaves the empty result.
			e.printStackTrace();
		}
		return mResponseData;
	}

	@SuppressWarnings("resource")
	private static String sendPostRequest(String url, MultipartEntityBuilder builder) {
		String responseBody = null;
		// Built once up front so its length and boundary-bearing content type can be copied into
		// the headers before the same entity is written as the body.
		HttpEntity entity = builder.build();
		try {
			HttpsURLConnection conn;
			conn = (HttpsURLConnection) new URL(url).openConnection();
			// Read timeout 60 s and connect timeout 25 s, both in milliseconds; a timeout throws
			// into the outer catch and the result is null.
			conn.setReadTimeout(60000);
			conn.setConnectTimeout(25000);
			conn.setRequestMethod("POST");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			// Output must be enabled before getOutputStream is called, or writing the body fails.
			conn.setDoOutput(true);

			conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; rv:26.0) Gecko/20100101 Firefox/26.0");
			// Length comes from the built entity; these text parts have known sizes, while an
			// entity of unknown length would report -1.
			conn.addRequestProperty("Content-length", entity.getContentLength() + "");
			// Copies the entity's Content-Type, which carries the generated boundary, so the
			// server can split the parts.
			conn.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());

			try {
				// Platform default trust managers and host name verification apply
				SSLContext sslContext = SSLContext.getInstance("SSL");
				sslContext.init(null, null, new SecureRandom());

				// If getting or initialising the context fails, the exception is printed and the
				// connection keeps its default socket factory rather than aborting.
				conn.setSSLSocketFactory(sslContext.getSocketFactory());

			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			// Opening the output stream starts the connection, so the entity is sent here and the
			// later connect() has no further effect.
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();

			conn.connect();

			// Only 200 yields a body; any other status, such as 201 or 404, returns null without
			// reading the reply.
			if (conn.getResponseCode() == HttpStatus.SC_OK) {
				responseBody = inputSteamToString(conn.getInputStream());
			}
		} catch (Exception e) {
			Log.e("MainActivity", "multipart post error " + e + "(" + url + ")");
		}
		// Null means a failure or a non-200 status; a 200 with an empty body also gives null
		// through inputSteamToString.
		return responseBody;
	}

	/**
	 * Replaces the process-wide default socket factory for HttpsURLConnection instances created
	 * afterwards, using default trust managers; a failure is printed and leaves the previous
	 * default in place.
	 */
	public static void setDefaultSslSocketFactory(HttpsURLConnection con) {
		try {
			// Platform default trust managers and host name verification apply
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts an empty body and returns the live response stream, which the caller must close;
	 * returns null on any exception, including a status of 400 or above, for which getInputStream
	 * throws.
	 */
	public static InputStream getImageStream(String url) {

		URL imageUrl;
		try {
			imageUrl = new URL(url);
			HttpsURLConnection conn = (HttpsURLConnection) imageUrl.openConnection();
			conn.setRequestMethod("POST");

			// Send post request
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			conn.setDoOutput(true);
			try {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, null, new SecureRandom());
				conn.setSSLSocketFactory(sslContext.getSocketFactory());
			} catch (NoSuchAlgorithmException | KeyManagementException e) {
				e.printStackTrace();
			}
			// The stream is opened, flushed and closed with nothing written, so the POST carries a
			// zero-length body.
			DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
			wr.flush();
			wr.close();
			conn.connect();
			return conn.getInputStream();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decodes the bytes read so far with the platform default charset, so a character split between
	 * two reads stays whole. Returns null, not an empty string, when the stream ends before any byte
	 * arrives.
	 */
	private static String inputSteamToString(InputStream inputStream) throws IOException {
		ByteArrayOutputStream outputString = new ByteArrayOutputStream();
		byte[] buffer = new byte[4028];
		int bytesRead;
		String item = null;
		// Only the first bytesRead bytes of the reused buffer are appended, so leftovers from a
		// longer earlier read never reach the result.
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputString.write(buffer, 0, bytesRead);
			item = new String(outputString.toString());
		}
		return item;
	}
}

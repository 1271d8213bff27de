/*
 * Sends requests to a server and returns each response body as a string, logging caught failures
 * and handing back an empty string instead of throwing. One path posts a JSON object through the
 * Apache HTTP client and decodes the reply with a private stream-to-string helper. The other
 * builds a multipart form body by hand over HttpURLConnection, streaming each listed file in turn.
 * Nothing is kept between calls beyond constant log tags.
 */
package com.telnovan.webservice;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class ServerCommunication {

	private final String REQUEST = "Request", RESPONSE = "Response",ERROR="Error";
	

	/**
	 * Posts the JSON object as the request body (UTF-8) to url, although the method is named httpGet.
	 * An exception inside the try is logged and leaves the result as the empty string.
	 */
	public String httpGet(JSONObject requestJson,String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		String rsEntity = "";
        Log.d(REQUEST, requestJson.toString());
		try {
			StringEntity stringEntity = new StringEntity(requestJson.toString(), HTTP.UTF_8);
			stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
			httpPost.setEntity(stringEntity);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			InputStream inputStream = null;
			if (httpResponse != null) {
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
			}
			rsEntity = inputSteamToString(inputStream);
			} catch (Exception e) {
			Log.e("Error In doPost ", e.toString());
		}
		// Runs after success and after a caught failure alike, releasing the connections of this
		// call's own client, which is never reused.
		httpclient.getConnectionManager().shutdown();
		Log.d(RESPONSE, rsEntity.toString());
		return rsEntity;
	}
	
	/**
	 * Decodes the bytes read so far with the platform default charset, so a character split between
	 * two reads stays whole. Returns an empty string when the stream ends before any byte arrives.
	 */
	private String inputSteamToString(InputStream inputStream)throws IOException {
		ByteArrayOutputStream outputString = new ByteArrayOutputStream();
		byte[] buffer = new byte[4028];
		int bytesRead ;
		String item = "";
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputString.write(buffer, 0, bytesRead);
			// Each pass overwrites the previous string, so only the one built after the final
			// chunk is returned, and the decoding work rises with every extra read.
			item = new String(outputString.toString());
			Log.d(item, item);
		}
		return item;
	}

	public String doPostWithFile(String urlString,ArrayList<String> imageUpload,String jsonString)
		{
		
		  String result="";
		  int bytesRead, bytesAvailable, bufferSize;
		  byte[] buffer;
		  int maxBufferSize=1*1024;
		  String lineEnd = "\r\n";
		  String twoHyphens = "--";
		  // The same boundary goes in the Content-Type header and between the parts, so changing
		  // it means changing both; it must not appear inside any file's bytes.
		  String boundary =  "0xKhTmLbOuNdArY";
		  InputStream inputStream = null;
		  try
	     {
		  URL url = new URL(urlString);
	      HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
	      httpUrlConnection.setDoInput(true);
	      httpUrlConnection.setDoOutput(true);
	      httpUrlConnection.setUseCaches(true);
	      httpUrlConnection.setRequestMethod("POST");
	      httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
	      httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
	      DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());
	      request.writeBytes(twoHyphens + boundary + lineEnd);
	  
	      for(int i=0;i<imageUpload.size();i++)
	      {
	        String pathToOurFile = imageUpload.get(i);
	        File sourceFile = new File(pathToOurFile);
		  	  
		    // A missing or unreadable file throws FileNotFoundException, an IOException, which
		    // abandons the whole upload and returns the empty result.
		    inputStream = new FileInputStream(sourceFile);
		    // Every part uses the field name filename, with the file's own name as filename, and
		    // no Content-Type header is sent for the part.
		    request.writeBytes( "Content-Disposition: form-data; name=\"filename\";filename=\"" + sourceFile.getName()+"\"" + lineEnd);
	        request.writeBytes(lineEnd);
		    bytesAvailable = inputStream.available();
	        bufferSize = Math.min(bytesAvailable, maxBufferSize);
	        buffer = new byte[bufferSize];
	        bytesRead = inputStream.read(buffer, 0, bufferSize);
	        // available() on a file gives the bytes left, so a 2500-byte file is read as 1024,
	        // 1024 and 452; then available() is 0, a zero-length read returns 0 and the loop
	        // stops; an empty file writes nothing.
	        while (bytesRead > 0)
	         {
	               request.write(buffer, 0, bytesRead);
	               bufferSize = Math.min(inputStream.available(), maxBufferSize);
	               bytesRead = inputStream.read(buffer, 0, bufferSize);
	         }
	             // send multipart form data necesssary after file data...
	         if(i!=imageUpload.size()-1)
	         {
	        	 request.writeBytes(lineEnd);
	        	 request.writeBytes(twoHyphens + boundary + lineEnd);
	         }
	        inputStream.close();
	    }
	      // After the last file, CRLF and the boundary with trailing hyphens close the body; with
	      // two files the order is delimiter, part one, CRLF, delimiter, part two, CRLF, closing
	      // delimiter.
	      request.writeBytes(lineEnd);
	      request.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	      request.flush();
	      // Reading the response completes the request; a status of 400 or above makes this throw,
	      // which lands in the IOException handler.
	      InputStream responseStream = httpUrlConnection.getInputStream();
	      ByteArrayOutputStream b = new ByteArrayOutputStream();
	          while ((bytesRead = responseStream.read()) != -1)
	          {
	              // The bytes are decoded together at the end, so multi-byte text comes back whole.
	              b.write(bytesRead);
	          }
	          String response = b.toString();
	          result=response;
	          responseStream.close();
	          httpUrlConnection.disconnect();
	       request.close();
	    } catch (MalformedURLException ex) {
	    	  Log.e("Error In doPostWithFile ", ex.toString());
	    	  
	    }
	    catch (IOException ioe) {
	    	  Log.e("Error In doPostWithFile ", ioe.toString());
	    }
		
         return result;
	}
}

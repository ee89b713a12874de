/*
 * Fetches a URL with HTTP GET on an AsyncTask background thread, reads the whole body into memory
 * and parses it as a JSON object, or as the first object of a JSON array when parseAsObject is
 * false. The listener is told before the request starts. Afterwards it gets the parsed object on
 * the UI thread, or null on any non-200 status, I/O failure or JSON failure. It gets cancel() if
 * the task is cancelled. Set parseAsObject before execute(), because doInBackground reads it.
 */
package jp.co.cyterix.movieplayer.webmov.videoplayer;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFetchTask extends AsyncTask<String, Integer, JSONObject> {

	private JsonFetchListener listener = null;
	
	// trueならレスポンスをJSONオブジェクトとして、falseならJSON配列の先頭要素として解析する。
	public boolean parseAsObject = false;
	
	public JsonFetchTask(JsonFetchListener listener) {
		this.listener = listener;
	}
	
	@Override
	protected JSONObject doInBackground(String... params) {
		HttpURLConnection con = null;
		InputStream is = null;
		try {
			//URL の設定 
			URL url = new URL(params[0]);

			//URL へ接続
			con = (HttpURLConnection)url.openConnection();
			con.setRequestMethod("GET"); 

			//コネクション
			con.connect();

			//レスポンスコード
			int response = con.getResponseCode();
			
			// Any status other than 200 becomes an IOException, so it takes the same path as a
			// network failure and the task yields null.
			if (response != HttpURLConnection.HTTP_OK) {
				throw new IOException();
			}
			
			is = new BufferedInputStream(con.getInputStream());

			//正常に受信した場合
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();

			int r = -1;
			byte[] b = new byte[1024];

			while((r = is.read(b)) != -1){
				if(r > 0){
					outStream.write(b, 0, r);

				}
			}

			// Bytes are decoded with the platform default charset. An empty array, or a first
			// element that is not an object, throws JSONException and so also yields null.
			return parseAsObject ? new JSONObject(new String(outStream.toByteArray())) : new JSONArray(new String(outStream.toByteArray())).getJSONObject(0);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		
		this.listener.onResult(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		
		this.listener.onProgress(values[0]);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
		this.listener.cancel();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		this.listener.onStart();
	}

	public static interface JsonFetchListener {
        void onStart();
        void onProgress(int progress);
        void onResult(JSONObject result);
        void cancel();
    }
}

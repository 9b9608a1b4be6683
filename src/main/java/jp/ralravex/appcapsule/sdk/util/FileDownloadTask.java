/*
 * Downloads one URL on a background thread into the app's private files directory under
 * getCacheFileName(url), then hands the result to the creating context on the UI thread. The
 * constructor stores the URL. doInBackground goes through runDownload to downloadFile, and
 * onPostExecute passes the result through deliverResult to the callback. The result array holds
 * the URL, then "1" when the whole body was written or "0" otherwise.
 */
package jp.ralravex.appcapsule.sdk.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * ファイルをダウンロードするタスク
 */
public class FileDownloadTask extends AsyncTask<String, Void, String[]>{
	DownloadCallback listener;
	Context context;
	String url;

	/**ダウンロード完了時に実行されるIF （download結果を引数にとる）*/
	public interface DownloadCallback{
		public void onDownloadResult(String[] result);
	}

	public FileDownloadTask(Context context, String url){
		this.context = context;
		this.url = url;
		// The context must implement DownloadCallback or this cast throws ClassCastException.
		listener = (DownloadCallback)context;
	}

	/**
	 * httpでのconnectionを開き、ファイルをダウンロードして内部ストレージへ保存する。
	 * @param url
	 * @return String[0] : url
	 * String[1] : ダウンロード成功=1 もしくは失敗=0
	 */
	public String[] downloadFile(String url){
		DefaultHttpClient httpClient = new DefaultHttpClient();
		//HttpGetオブジェクトを生成する
		HttpGet httpGet = new HttpGet(url);

		String[] result = new String[]{url, "0"};
		HttpResponse response;
		HttpEntity entity;
		try{
			response = httpClient.execute(httpGet);
			// A non-200 status, a missing body or a request error all return the prefilled {url,
			// "0"}.
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
				httpClient.getConnectionManager().shutdown();
				return result;
			}

			entity = response.getEntity();
			if(entity == null){
				return result;
			}
		} catch(Exception e){
			httpGet.abort();

			return result;
		}

		InputStream content = null;
		FileOutputStream fos = null;

		try{
			try{
				byte[] byteArray = new byte[4096];
				content = entity.getContent();
				fos = context.openFileOutput(AppUtils.getCacheFileName(url), Context.MODE_PRIVATE);
				BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
				int n = 0;
				while ((n = content.read(byteArray, 0, byteArray.length)) != -1){
					bos.write(byteArray, 0, n);
				}
				bos.flush();
				bos.close();
				// Set only after every byte is flushed, so "1" means the file is complete.
				result[1] = "1";

			} finally{
				if(fos != null){
					fos.close();
				}
				if(content != null){
					content.close();
				}
				entity.consumeContent();
			}
		} catch(Exception e){
			httpGet.abort();
		}
		return result;
	}

	protected String[] runDownload(String... urls) {
		// Ignores the execute arguments and downloads the URL given to the constructor.
		return downloadFile(url);
	}

	protected void deliverResult(String[] result) {
		listener.onDownloadResult(result);
	}

	@Override
	protected String[] doInBackground(String... params) {
		return runDownload(params);
	}

	@Override
	protected void onPostExecute(String[] result) {
		deliverResult(result);
	}
}

/*
 * Static helpers shared across the SDK: storing downloaded data and bitmaps in the app's private
 * files directory, parsing XML status replies and colour strings, reformatting dates, building
 * query strings and naming cache files. No state is kept between calls, apart from the constant
 * tag and the shared Volley filter. Files are written and read under names that getCacheFileName
 * derives from an MD5 of the source, so fileExists, loadBitmap and saveBitmap find what a download
 * stored under the same name. Logging goes through logVerbose and logError, which print only when
 * AppConfig.debug is set.
 */
package jp.ralravex.appcapsule.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import jp.ralravex.appcapsule.sdk.util.ApiConstants.ApiMethod;
import jp.ralravex.appcapsule.sdk.util.ApiConstants.ContentParam;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class AppUtils {
	/** ログとリクエストのタグ */
	public static final String TAG = "appcapsule";

	/** キャッシュにあるかどうかを判定する */
	static public Boolean fileExists(String fileName, Context context){
		// Scans only the top level of the private files directory and compares exact names, so
		// pass the same name that getCacheFileName or saveBitmap used.
		File dir = context.getFilesDir();
		File f[] = dir.listFiles();

		for (int i=0; i < f.length; i++){
			if (f[i].getName().equals(fileName)){
				return true;
			}
		}
		return false;
	}

	public static Class<?> loadClassByName(Context context, String classname) {
		Class<?> c = null;
		try {
			// Class names are resolved relative to the app's own package, so "MainActivity"
			// becomes "<package>.MainActivity"; when no such class exists the trace is printed and
			// null is returned, so callers must check for null.
			c = Class.forName(context.getPackageName() + "." + classname);
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
		}
		return c;
	}
	
	/**
	 * Matches every request, so handing it to RequestQueue.cancelAll cancels everything in the
	 * queue regardless of tag.
	 */
	public static RequestQueue.RequestFilter acceptAllFilter = new RequestQueue.RequestFilter() {
	    @Override
	    public boolean apply(Request<?> request) {
	        return true;
	    }
	};

	/** デバイスのタイプを取得する */
	static public String getDeviceType(Context context){
		String deviceType = "";
		//API 13未満は画面サイズ区分で判定を行う
		int scLayoutSize;
		// Below API 13 smallestScreenWidthDp is not available, so the coarse size bucket is used:
		// small and normal layouts count as phones, large and xlarge as tablets.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2 ){
			scLayoutSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			if(scLayoutSize < Configuration.SCREENLAYOUT_SIZE_LARGE){
				deviceType = "phone";
			} else{
				deviceType = "tablet";
			}
		} else{
			// From API 13 on, the 600dp smallest-width threshold decides, so a device whose
			// shorter side is exactly 600dp is a tablet.
			if (context.getResources().getConfiguration().smallestScreenWidthDp < 600){
				deviceType = "phone";
			} else{
				deviceType = "tablet";
			}
		}
		return deviceType;
	}


	/** パラメータ文字列にセットする形に変換し、targetに & を付けて繋げる */
	public static String appendParam(Object target, ContentParam stringB){
		// target must actually be a String or the cast throws; the enum name is appended as is, so
		// "a" and text give "a&text".
		return (String) target + "&" + stringB.toString();
	}

	public static String joinParams(String formerStr, Object backStr){
		// Unlike appendParam, this takes any object and uses its toString, so a null backStr
		// throws.
		return formerStr + "&" + backStr.toString();
	}

	/** APIメソッド名をパスへ変換する（__ を / へ変換するだけ） */
	public static String toApiPath(ApiMethod targetMethod){
		// For example, shop__get_list becomes "shop/get_list"; single underscores are kept, and
		// names without a double underscore, such as shop_list, pass through unchanged.
		return targetMethod.toString().replace("__", "/");
	}

	/** 子要素のid属性とテキストを読み取り、Mapを作る */
	public static Map<String, String> parseChildTexts(Element root){

		NodeList list = root.getChildNodes();
		Element elm;
		Node aNode;
		Map<String, String> items = new HashMap<String, String>();
		// Only direct element children are read; text and comment nodes are skipped, and a later
		// child with the same id overwrites the earlier value.
		for (int i = 0; i < list.getLength(); i++) {
			aNode = list.item(i);
			if (aNode.getNodeType() == Node.ELEMENT_NODE) {
				elm = (Element) aNode;
				items.put(elm.getAttribute("id"), elm.getTextContent()); 
			}
		}
		return items;
	}
	
	/** キーボードを隠す */
	public static void hideKeyboard(Activity activity) {

	    InputMethodManager inputMethodManager =
	         (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

	    // Hiding needs the window token of the focused view, so nothing happens when no view has
	    // focus.
	    if (activity.getWindow().getCurrentFocus() != null) {

	        inputMethodManager.hideSoftInputFromWindow(
	                activity.getWindow().getCurrentFocus().getWindowToken(), 0);
	    }
	}

	/** デザインファイルを内部ストレージへ保存する */
	public static void saveToInternalStorage(Context context, InputStream is, String fileName){
		AppUtils.logVerbose("saveDesingFileToInternalStorage");
		// Any old file is removed first so the new content fully replaces it.
		File file = context.getFileStreamPath(fileName);
		if(file.exists()){
			file.delete();
		}

		FileOutputStream fos = null;
		try {
			byte[] byteArray = new byte[4096];
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
			int n = 0;
			// Copies in 4 KB chunks until read returns -1; the input stream is left open, so
			// closing it remains the caller's job.
			while ((n = is.read(byteArray, 0, byteArray.length)) != -1){
				bos.write(byteArray, 0, n);
			}
			bos.flush();
			bos.close();
		} catch(Exception e){
			// Failures are logged and not rethrown, so the caller gets no signal of whether the
			// file was written.
			CrashHandler.getInstance().logException(e);
		} finally {
			// Closing bos already closes fos; this close matters on the failure path, where
			// bos.close was never reached.
			if (fos != null){
				try {
					fos.close();
				} catch (IOException e){
				}
			}
		}
	}

	/** VERBOSEレベルのログ出力 */
	public static void logVerbose(String msg){
		if (AppConfig.debug){
			Log.v("appcapsule", msg);
		}
	}

	/** Bitmapを保存する */
	public static boolean saveBitmap(String fileName, Bitmap bmp, Context context){
		Bitmap tmpBm = null;
		OutputStream fos = null;
		boolean result = true;

		//アプリ固有のストレージにビットマップを保存する
		try{
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// The bitmap is copied into a mutable ARGB_8888 copy, and that copy, not the caller's
			// bitmap, is compressed and then recycled in the finally block, so the caller's bitmap
			// stays usable.
			tmpBm = bmp.copy(Bitmap.Config.ARGB_8888, true);
			// PNG is lossless, so the quality argument 100 does not change the output; result is
			// false if compression fails or anything throws.
			result = tmpBm.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch(Exception e){
			result = false;
		} finally{
			if (tmpBm != null){
				tmpBm.recycle();
			}

			// If openFileOutput failed, fos is null, and the resulting exception is swallowed here
			// as well.
			try{
				fos.close();
			} catch(Exception e){
			}
		}
		return result;
	}

	/**appstatus 、msgを抜き出す*/
	public static String[] parseStatusXml(byte[] is){
		// Wraps the bytes in a memory stream so both overloads share one parser.
		return parseStatusXml(new ByteArrayInputStream(is));
	}

	/** appstatus 、msgを抜き出す */
	public static String[] parseStatusXml(InputStream is){
		String statusMessages[] = new String[2];
		Document xmldom = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// DOCTYPE宣言（外部エンティティ）を受け付けない。未対応のパーサでは無視する
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
			}
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			xmldom = db.parse(is);

			NodeList nl;
			// The status comes from the first tag present in the order appstatus, status_code,
			// result; only the text of the first matching element is used, wherever it sits in the
			// tree.
			if (xmldom.getElementsByTagName("appstatus") != null && xmldom.getElementsByTagName("appstatus").getLength() != 0){
				nl = xmldom.getElementsByTagName("appstatus");
				statusMessages[0] = nl.item(0).getTextContent();
			} else if (xmldom.getElementsByTagName("status_code") != null && xmldom.getElementsByTagName("status_code").getLength() != 0){
				nl = xmldom.getElementsByTagName("status_code");
				statusMessages[0] = nl.item(0).getTextContent();
			} else if (xmldom.getElementsByTagName("result") != null && xmldom.getElementsByTagName("result").getLength() != 0) {
				nl = xmldom.getElementsByTagName("result");
				statusMessages[0] = nl.item(0).getTextContent();
			}

			// The message is read independently of which status tag was found.
			if (xmldom.getElementsByTagName("message") != null && xmldom.getElementsByTagName("message").getLength() != 0){
				nl = xmldom.getElementsByTagName("message");
				statusMessages[1] = nl.item(0).getTextContent();
			}
		} catch (ParserConfigurationException | SAXException | IOException e) {
			CrashHandler.getInstance().logException(e);
		}

		// Missing tags and parse failures both end as empty strings, so callers always receive two
		// non-null entries: index 0 the status, index 1 the message.
		if (statusMessages[0] == null){
			statusMessages[0] = "";
		}

		if (statusMessages[1] == null){
			statusMessages[1] = "";
		}
		return statusMessages;
	}

	/** 数値キーの順に並べた値の配列を作る */
	public static String[] toSortedArray(Map<String, String> map){
		if (map == null){
			return null;
		}
		// Keys are parsed as integers so that "10" sorts after "2", which plain string order would
		// not do; a non-numeric key throws NumberFormatException. For example, {"2"="b", "10"="c",
		// "1"="a"} gives ["a", "b", "c"].
		TreeMap<Integer, String> sortMap = new TreeMap<Integer, String>();
		Iterator<String> it = map.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			sortMap.put(Integer.valueOf(key), map.get(key));
		}

		String[] values = new String[map.size()];
		Iterator<Integer> sortedIt = sortMap.keySet().iterator();
		int i = 0;
		while(sortedIt.hasNext()){
			values[i++] = sortMap.get(sortedIt.next());
		}
		return values;
	}

	/** カラーのutil */
	public static int parseColor(String color, String color2){
		int result;
		// A null or empty color falls back to color2, and an empty color2 gives black; color2
		// itself must not be null.
		if (color == null || color.equals("")){
			if (color2.equals("")){
				result = Color.parseColor("#000000");
			} else{
				result = Color.parseColor(color2);
			}
		} else{
			// Any string containing "#" goes to Color.parseColor, which accepts forms such as
			// "#RRGGBB" and "#AARRGGBB".
			if (color.contains("#")){
				result = Color.parseColor(color);
			} else{
				// Otherwise the value is read as "rgba(r, g, b, a)": "rgba(255, 0, 0, 0.5)" splits
				// into 255, 0, 0 and 0.5, and alpha becomes (int)(0.5*255) = 127, giving argb(127,
				// 255, 0, 0).
				String[] rgba = color.replace("rgba(", "").replace(")", "").replace(" ", "").split(","); 
				int red = Integer.parseInt(rgba[0]);
				int green = Integer.parseInt(rgba[1]);
				int blue = Integer.parseInt(rgba[2]);
				float float_opaque = Float.parseFloat(rgba[3]);
				int opaque = (int) (float_opaque * 255);
				result = Color.argb(opaque, red, green, blue);
			}
		}

		return result;
	}

	/** カラーのutil(デフォルト色なし)*/
	public static int parseColorValue(String color){
		// Passing "" as the fallback makes a missing color black.
		return AppUtils.parseColor(color, "");
	}

	/** BitmapをinternalStorageから取得する */
	public static Bitmap loadBitmap(Context context, String filename){
		Bitmap bm;
		InputStream in = null;
		try {
			in = context.openFileInput(filename);
			// Returns null when the file does not exist; decodeStream itself returns null if the
			// bytes are not a decodable image.
			bm = BitmapFactory.decodeStream(in);
			return bm;
		} catch (FileNotFoundException e) {
			return null;
		} finally {
			if (in != null){
				try {
					in.close();
				} catch (IOException e){
				}
			}
		}
	}

	/** ネット接続状態チェック判定を行う */
	public static Boolean isNetworkAvailable(Context context) {
		NetworkInfo info = null;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connectivityManager.getActiveNetworkInfo();
		} catch(Exception e){
		}

		// Reports true whenever the system returns active network info; any exception while asking
		// counts as no network.
		return (info != null);
	}

	/** 指定された日付データを yyyy/MM/dd形式にフォーマットする。フォーマットに失敗した場合は空文字を返す。 */
	public static String formatDate(String date){
		String formatedDate = "";
		// Input must match "yyyy-MM-dd HH:mm:ss" and is read in the device's default time zone; on
		// a parse error the empty string is returned.
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy/MM/dd");

		try {
			formatedDate = sdfOutput.format(sdfInput.parse(date));
		} catch (ParseException e) {
		} 
		return formatedDate;
	}
	
	/** 指定された日付データを yyyy/MM/dd HH:mm:ss形式にフォーマットする。フォーマットに失敗した場合は空文字を返す。 */
	public static String formatDateTime(String date){
		String formatedDate = "";
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

		try {
			formatedDate = sdfOutput.format(sdfInput.parse(date));
		} catch (ParseException e) {
		} 
		return formatedDate;
	}
	
	/** 指定された日付データをミリ秒のlong値に変換する。変換に失敗した場合は0を返す。 */
	public static long parseDateMillis(String date){
		long dateMillis = 0;
		
		if(date != null && !date.equals("")){
			SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
			try {
				// Null or empty input skips parsing and returns 0, as does a parse failure, so a
				// result of 0 cannot be told apart from the epoch itself.
				dateMillis = sdfInput.parse(date).getTime();
			} catch (ParseException e) {
			} 
		}
		
		return dateMillis;
	}
	
	/** 指定された日付文字列をyyyy年MM月dd日 HH:mm形式にフォーマットする */
	public static String formatDateJapanese(String date){
		String formatedDate = "";
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

		try {
			// Unlike formatDate, a parse error prints its stack trace before the empty string is
			// returned.
			formatedDate = sdfOutput.format(sdfInput.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return formatedDate;
	}
	
	/** 指定された日付文字列をyyyy/MM/dd HH:mm形式にフォーマットする */
	public static String formatDateMinutes(String date){
		String formatedDate = "";
		SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyy/MM/dd HH:mm");

		try {
			formatedDate = sdfOutput.format(sdfInput.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		} 
		return formatedDate;
	}

	/** ステータスコード判定を行う */
	public static Boolean isValidStatusCode(String targetCode){
		// The first five characters, or the whole id when it is shorter (the EC page types).
		String resCode = targetCode.substring(0, Math.min(5, targetCode.length()));
		// For example, "1100100101" is cut to "11001", which is listed, so it is valid; "EC3"
		// stays whole and matches directly.
		for (String statusCode : ApiConstants.statusCodes){
			if(statusCode.equals(resCode)){
				return true;
			}
		}
		return false;
	}

	/** キャッシュファイル命名メソッド(MD5をつける) */
	public static String getCacheFileName(String data){
		// md5 returns "" only when MD5 is unavailable, so the name is normally "ac_" plus 32 hex
		// characters and is the same every time for the same input.
		String hashStr = AppUtils.md5(data);
		if(hashStr.equals("")){
			return "";
		} else{
			String fileName = "ac_" + hashStr;
			return fileName;
		}
	}

	/** queryStringを作る */
	public static String buildQuery(Map<String, String> params){
		if (params == null){
			return null;
		}

		StringBuffer queryBuffer = new StringBuffer();
		// Keys are sorted so the same parameters always produce the same string; each pair is
		// prefixed with "&", so {b=2, a=1} gives "&a=1&b=2" and an empty map gives "".
		Object[] keys = params.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++){
			queryBuffer.append("&");
			queryBuffer.append(keys[i]);
			queryBuffer.append("=");
			queryBuffer.append(params.get(keys[i]));
		}

		return queryBuffer.toString();
	}

	/** MD5 Hash */
	public static String md5(String target){
		String hash = "";
		try{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// getBytes uses the platform default charset, so the hash of non-ASCII text depends on
			// that charset.
			digest.update(target.getBytes());
			byte[] hash_byteArray = digest.digest();

			StringBuffer stringBuffer = new StringBuffer();
			for (int j  = 0; j  < hash_byteArray.length ; j ++){
				// Masking with 0xff turns the signed byte into 0..255, and %02x pads it, so each
				// byte becomes exactly two lowercase hex digits.
				stringBuffer.append(String.format("%02x", hash_byteArray[j]&0xff));
			}
			hash = stringBuffer.toString();
		} catch(NoSuchAlgorithmException e){
			e.printStackTrace();
			hash= "";
		}
		return hash;
	}

	/** 空判定を行う(nullと空文字のみ) */
	public static Boolean isEmpty(String target){
		// Only null and zero length count as empty; a string of spaces does not.
		if (target ==null){
			return true;
		}else if(target.length() == 0){
			return true;
		}else{
			return false;
		}
	}

	/** URLエンコードしたqueryStringを作る */
	public static String buildEncodedQuery(Map<String, String> params){
		if (params == null){
			return null;
		}

		StringBuffer queryBuffer = new StringBuffer();
		Object[] keys = params.keySet().toArray();
		Arrays.sort(keys);
		for (int i = 0; i < keys.length; i++){
			queryBuffer.append("&");
			queryBuffer.append(keys[i]);
			queryBuffer.append("=");
			queryBuffer.append(params.get(keys[i]));
		}

		//URLエンコードをする
		String encodedQuery = null;
		try {
			// The whole string, separators included, is encoded, so "&a=1" becomes "%26a%3D1";
			// null is returned if UTF-8 is unsupported.
			encodedQuery = URLEncoder.encode(queryBuffer.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encodedQuery;
	}

	/** アプリのバージョンを返す */
	public static String getAppVersion(Context context){
		final PackageManager packageManager = context.getPackageManager();
		final String packageName = context.getPackageName();
		// Returned when the package cannot be looked up.
		String fullVersion = "unknown";

		try{
			final PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			fullVersion = packageInfo.versionName;
		} catch(PackageManager.NameNotFoundException e){
		}

		return fullVersion;
	}

	/** ERRORレベルのログ出力 */
	public static void logError(String msg){
		if (AppConfig.debug){
			Log.e("appcapsule", msg);
		}
	}

}

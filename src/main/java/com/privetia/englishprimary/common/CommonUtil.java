/*
 * Static helpers for an Android app, covering time, percentage and free-space formatting, file and
 * folder creation, copying and recursive deletion, and small text files on external storage that
 * hold a download index, two user lines and a list of entries. initDirAndPath reads or derives a
 * short device prefix stored through PrefUtil and writes it into the Constant path fields, so it
 * has to run before other code reads those paths. changeUriIp and changeOtherUriIp rewrite the
 * shared Constant server fields in a fixed ring. Device identity comes from ANDROID_ID and is
 * cached through PrefUtil.
 */
package com.privetia.englishprimary.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Toast;

import com.privetia.englishprimary.query.QDTCProtect;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CommonUtil {

	/**
	 * Key handed to ThreeDes.decryptMode in jiemi; changing it changes every string jiemi decodes.
	 */
	public static final byte[] mainkey = "000000000000000000000000".getBytes();

	public static String jiemi(String msg) {
		// The input is read as hex text, and half its character count is passed as the byte count,
		// so 48 characters pass 24. The decrypted bytes become a String in the platform default
		// charset.
		msg = new String (ThreeDes.decryptMode(mainkey, CryptHelper.DSP_2_HEX(msg.getBytes(),msg.length()/ 2)));
		return msg;
	}

	/**
	 * Minutes are ms / 60000 and seconds come from the remainder, each padded to two digits, so
	 * 125000 gives "02:05". Minutes are not capped at 59, so 3600000 gives "60:00".
	 */
	public static String msecToTime(int ms) {
		String str = "";
		int minuteTemp = ms / 60000;
		int secondTemp = (ms - minuteTemp * 60000) / 1000;
		if (minuteTemp < 10) {
			str += "0" + minuteTemp + ":";
		} else {
			str += minuteTemp + ":";
		}
		if (secondTemp < 10) {
			str += "0" + secondTemp;
		} else {
			str += secondTemp + "";
		}
		return str;
	}
	
	  /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     * 
     * @param context
     * @param dpValue
     * @return
     */
    public static int dip2px(Context context, float dpValue) {
            // Density is the pixels-per-dp factor of the current screen.
            final float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive results to the nearest pixel, so 3 dp
            // at density 1.5 gives 4.5 + 0.5 = 5.
            return (int) (dpValue * scale + 0.5f);
    }

	/**
	 * Same formatting as the int overload, for durations held in a long.
	 */
	public static String msecToTime(long ms) {
		String str = "";
		long minuteTemp = ms / 60000;
		long secondTemp = (ms - minuteTemp * 60000) / 1000;
		if (minuteTemp < 10) {
			str += "0" + minuteTemp + ":";
		} else {
			str += minuteTemp + ":";
		}
		if (secondTemp < 10) {
			str += "0" + secondTemp;
		} else {
			str += secondTemp + "";
		}
		return str;
	}

	public static void startQQ(final Activity act) {
		try {
			// Opens a chat screen through a custom URI scheme. If no installed app handles it,
			// startActivity throws, and the catch shows a short toast instead.
			act.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001")));
		} catch (Exception e) {
			Toast.makeText(act, "QQ启动失败", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * A null input gives a single space. A longer string keeps len - 3 characters plus "...", so
	 * the result is exactly len long: "abcdefgh" with 6 gives "abc...". A longer string with len
	 * below 3 makes substring throw.
	 */
	public static String clipStr(String str, int len) {
		if (str == null) {
			return " ";
		}

		if (str.length() <= len) {
			return str;
		} else {
			return str.substring(0, len - 3) + "...";
		}

	}

	public static void changeUriIp(Context ctx) {
		// Moves Constant.URL_IP one step around a ring of four fixed addresses, and any unknown
		// value restarts at the first. The new value is saved through PrefUtil, so later reads of
		// the preference see it.
		if (Constant.URL_IP.equals("http://203.0.113.1:8080")) {
			Constant.URL_IP = "http://203.0.113.3:8080";
		} else if (Constant.URL_IP.equals("http://203.0.113.3:8080")) {
			Constant.URL_IP = "http://203.0.113.2:8080";
		} else if (Constant.URL_IP.equals("http://203.0.113.2:8080")) {
			Constant.URL_IP = "http://203.0.113.4:8080";
		} else {
			Constant.URL_IP = "http://203.0.113.1:8080";
		}
		PrefUtil.save_URL_IP_USE(ctx, Constant.URL_IP);
	}

	public static void changeOtherUriIp(Context ctx) {
		// Same four-address ring for the second server field, but the result is kept only in
		// Constant and is not saved.
		if (Constant.URL_IP_OTHER.equals("http://203.0.113.1:8080")) {
            Constant.URL_IP_OTHER = "http://203.0.113.3:8080";
        } else if (Constant.URL_IP_OTHER.equals("http://203.0.113.3:8080")) {
        	Constant.URL_IP_OTHER = "http://203.0.113.2:8080";
        } else if (Constant.URL_IP_OTHER.equals("http://203.0.113.2:8080")) {
        	Constant.URL_IP_OTHER = "http://203.0.113.4:8080";
        } else {
        	Constant.URL_IP_OTHER = "http://203.0.113.1:8080";
        }
	}

	public static boolean checkSdStorge(int minMb) {
		long freespace = getSdStorge();
		// Compares the free MiB from getSdStorge() with the threshold, with both values in MiB.
		return freespace >= minMb;
	}

	/**
	 * Only makes the parent directories. The file itself appears when a FileOutputStream is later
	 * opened on the path. A path with no '/' makes substring throw.
	 */
	public static void createFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			return;
		} else {
			String dirPath = path.substring(0, path.lastIndexOf("/"));
			File dirFile = new File(dirPath);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
		}
	}

	public static void creatFile(String path) {
		File f = new File(path);
		if (f.exists()) {
			return;
		} else {
			String dirPath = path.substring(0, path.lastIndexOf("/"));
			File dirFile = new File(dirPath);
			// Calls mkdirs even when the directory exists, which then just returns false.
			dirFile.mkdirs();
		}
	}

	public static long getSdStorge() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(sdcardDir.getPath());
		long availCount = sf.getAvailableBlocks();
		long blockSize = sf.getBlockSize();
		// Available blocks times block size gives bytes, computed in long so large cards don't
		// overflow int, and the two divisions by 1024 give whole MiB.
		long freespace = availCount * blockSize / 1024 / 1024;// MIB单位
		return freespace;
	}

	public static long getSdStorge_full() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		StatFs sf = new StatFs(sdcardDir.getPath());
		// Uses the total block count, so this is the card's full capacity rather than its free
		// space.
		long availCount = sf.getBlockCount();
		long blockSize = sf.getBlockSize();
		long freespace = availCount * blockSize / 1024 / 1024;// MIB单位
		return freespace;
	}

	public static String getSdStorge(String path) {
		try {
			File sdcardDir = new File(path);
			StatFs sf = new StatFs(sdcardDir.getPath());
			long availCount = sf.getAvailableBlocks();
			long blockSize = sf.getBlockSize();
			long freespace = availCount * blockSize / 1024 / 1024;// MIB单位
			String str = "";
			// Up to 1024 MiB is shown in M. Above that it is shown in G with one decimal, so 2560
			// MiB gives 2.5 and "[ 剩余2.5 G ]".
			if (freespace <= 1024) {
				str = "[ 剩余" + freespace + " M ]";
			} else {
				DecimalFormat df = new DecimalFormat("#.0");
				float f = freespace / 1024f;
				str = "[ 剩余" + df.format(f) + " G ]";
			}

			return str;
		} catch (Exception e) {
			// Any failure, such as a path StatFs cannot read, yields an empty label.
			return "";
		}
	}

	/**
	 * Depth-first removal. Children are deleted before their directory because File.delete does
	 * not remove a non-empty directory. A path that does not exist is left alone.
	 */
	public static void delete(String delpath) {
		File file = new File(delpath);
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File files[] = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
				return;
			}
			for (int i = 0; i < files.length; i++) {
				delete(files[i].getAbsolutePath());
			}
			file.delete();
		}
	}

	public static String removeSpace(String str) {
		// The full-width space is turned into ASCII spaces because trim only strips characters at
		// or below U+0020.
		String s = str.replace("　", "  ");
		s = s.trim();
		int startIndex = 0;
		for (int i = 0; i < s.length(); i++) {
			char cc = s.charAt(i);

			// Skips leading characters that are in none of the four classes. If no character
			// matches, startIndex stays 0 and the trimmed string is returned whole. A null input
			// throws.
			if (isEnglish(cc) || isNumber(cc) || isHanzi(cc) || isFu(cc)) {
				startIndex = i;
				break;
			}

		}
		return s.substring(startIndex);
	}

	public static int getFolderExistFileCount(String path) {
		try {
			File f = new File(path);
			if (!f.exists()) {
				return 0;
			}
			if (!f.isDirectory()) {
				return 0;
			}
			if (f.listFiles() == null) {
				return 0;
			}
			// Counts every entry, subdirectories included, and gives 0 when the path is missing,
			// is a file or cannot be listed.
			return f.listFiles().length;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 判断是否数字
	 * 
	 * @param cc
	 * @return
	 */
	public static boolean isNumber(char cc) {
		if (cc >= '0' && cc <= '9') {
			return true;
		}
		return false;
	}

	public static boolean isEnglish(char cc) {
		if ((cc >= 'a' && cc <= 'z') || (cc >= 'A' && cc <= 'Z')) {
			return true;
		}
		return false;
	}

	public static boolean isHanzi(char cc) {
		// Any character at or above '~' counts, which includes '~' itself and every non-ASCII
		// character, not only CJK.
		if (cc >= '~') {
			return true;
		}
		return false;
	}

	public static boolean isFu(char cc) {
		// Matches both full-width and ASCII opening brackets, so removeSpace keeps text that
		// starts with them.
		if (cc == '（' || cc == '【' || cc == '[' || cc == '(') {
			return true;
		}
		return false;
	}

	public static String getPercentStr(long current, long len) {
		// Truncates rather than rounds, so 511 of 1024 gives 49%. When len is 0, 0/0 is NaN and
		// casts to 0.
		int f = (int) ((current / (float) len) * 100f);
		if (f == 100)
			f = 99;
		return f + "%";
	}

	public static String getLocalMacInfo(Context context) {
		// Returns the identifier cached by PrefUtil when present. Otherwise getLocalMacAdd creates
		// and caches one.
		String uuid = PrefUtil.getUUID(context);
		if (TextUtils.isEmpty(uuid)) {
			return getLocalMacAdd(context);
		} else {
			return uuid;
		}

	}

	private static String getLocalMacAdd(Context context) {
		String mac = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// When ANDROID_ID is empty, the current time in milliseconds stands in. Saving the value
		// makes later calls return the same string.
		if (TextUtils.isEmpty(mac)) {
			long time = System.currentTimeMillis();
			mac = time + "";
		}

		PrefUtil.saveUUID(context, mac);
		return mac;
	}

	public static String getVersionName(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			// "-1.0" marks a failed package lookup.
			return "-1.0";
		}
	}

	public static String getOSModel() {
		String modelType = android.os.Build.MODEL;
		try {
			// URL-encoded so model names with spaces or symbols can go into a query string. On
			// failure the raw model is kept.
			modelType = URLEncoder.encode(modelType, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return modelType;
	}

	public static int getAndroidSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static int getVersionCode(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			int version = info.versionCode;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			// -1 marks a failed package lookup.
			return -1;
		}
	}

	// MD5 签名
	public static String getMD5Pwd(String pwd) {
		String result = "";
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return result;
		}
		// Hashes the platform-default bytes of pwd.
		md.update(pwd.getBytes());
		byte[] num = md.digest();
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < num.length; i++) {
			// Each signed byte is moved into 0..255 and padded to two hex digits, so -1 becomes
			// "ff" and 10 becomes "0a". The result is 32 lowercase hex characters.
			int tmp = num[i];
			if (tmp < 0)
				tmp += 256;

			if (tmp < 16)
				sb.append("0");
			sb.append(Integer.toHexString(tmp));
		}

		result = sb.toString();

		return result;
	}

	public static boolean isHavePermissonSd(Context ctx) {
		// Below API 23, permissions are granted at install time, so no runtime check is made.
		if (android.os.Build.VERSION.SDK_INT < 23) {
			return true;
		} else {
			return isHavePermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
	}

	public static boolean isHavePermission(Context context, String Permission) {
		return context.getPackageManager().checkPermission(Permission,
                context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Runs in three steps: resolve a prefix ending in '_', create the base directories, then build
	 * every prefixed path in Constant from WORDS_DIR_PATH.
	 */
	public static void initDirAndPath(Context ctx) {
		String uniqueStr = getOnlyUniqueStr(ctx);
		// With no stored prefix, the code tries to recover one from the names of existing entries
		// in WORDS_DIR_PATH, skipping .db files.
		if (uniqueStr == null) {
			try {
				File f = new File(Constant.WORDS_DIR_PATH + "/");
				if (!f.exists()) {
					uniqueStr = CommonUtil.getUniqueStr(ctx);
				} else {
					File[] tempandres = f.listFiles();
					for (int i = 0; i < tempandres.length; i++) {
						// the part of the file name before '_' is the stored prefix
						String n = tempandres[i].getName();
						if (n.endsWith(".db")) {
							continue;
						}
						if (n.contains("_")) {
							if (n.startsWith(".")) {
								// For ".ab12_rjb" the dot is skipped and uniqueStr becomes
								// "ab12_", while "ab12" without the underscore is saved. Every
								// matching name is saved, so if no match ends the loop early, the
								// last match wins.
								uniqueStr = n.substring(1, n.indexOf("_") + 1);
							} else {
								uniqueStr = n.substring(0, n.indexOf("_") + 1);
							}
							if (n.startsWith(".")) {
								PrefUtil.save_UNIQUE_STR(ctx,
										n.substring(1, n.indexOf("_")));
							} else {
								PrefUtil.save_UNIQUE_STR(ctx,
										n.substring(0, n.indexOf("_")));
							}
							// a 4-char prefix or "u" (plus '_') is the one getLocalMacAdd_unique makes
							if (uniqueStr != null
									&& (uniqueStr.length() == 5 || uniqueStr
											.equalsIgnoreCase("u_"))) {
								// Stops at the first prefix of the shape getLocalMacAdd_unique
								// makes. The catch below swallows any failure, such as listFiles
								// returning null, and leaves the fallback to the check that
								// follows.
								break;
							}
						}

					}
				}
			} catch (Exception e) {
			}
		}
		if (uniqueStr == null) {
			// Nothing was stored or recovered, so a new prefix is derived from ANDROID_ID and
			// saved.
			uniqueStr = CommonUtil.getUniqueStr(ctx);
		}


		File f_apk = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/apk/");
		if (!f_apk.exists()) {
			f_apk.mkdirs();
		}

		File file = new File(Constant.WORDS_DIR_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		File file_record = new File(Constant.WORDS_DIR_PATH + "/record/");
		if (!file_record.exists()) {
			file_record.mkdirs();
		}

		// The database directory is fixed and does not depend on the prefix.
		Constant.DB_DIR_PATH = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/.sys_li_enjjb";

		// Every path is WORDS_DIR_PATH + "/." + prefix + suffix. This gives hidden folders whose
		// names the scan above can split back into the prefix.
		Constant.STORAGE_PATH_ROOT_PREFIX_X_RJB = Constant.WORDS_DIR_PATH
				+ "/." + uniqueStr + "_rjb";

		Constant.STORAGE_PATH_ROOT_PREFIX_X_WYS = Constant.WORDS_DIR_PATH
				+ "/." + uniqueStr + "_wys";

		Constant.STORAGE_PATH_ROOT_PREFIX_X_NJB = Constant.WORDS_DIR_PATH
                + "/." + uniqueStr + "_njb";

        Constant.STORAGE_PATH_ROOT_PREFIX_X_YIQI_RJB = Constant.WORDS_DIR_PATH
				+ "/." + uniqueStr + "_yiqi_rjb";

		Constant.STORAGE_PATH_ROOT_PREFIX_X_YIQI_WYS = Constant.WORDS_DIR_PATH
				+ "/." + uniqueStr + "_yiqi_wys";

		Constant.STORAGE_PATH_ROOT_PREFIX_X_JTB = Constant.WORDS_DIR_PATH
				+ "/." + uniqueStr + "_jtb";

		Constant.STORAGE_PATH_ROOT_PREFIX_X_JJB = Constant.WORDS_DIR_PATH
				+ "/." + uniqueStr + "_jjb";
		
		Constant.STORAGE_PATH_ROOT_PREFIX_X_HJB = Constant.WORDS_DIR_PATH
                + "/." + uniqueStr + "_hjb";

		Constant.STORAGE_PATH_ROOT_PREFIX_X_EXAM_WORD = Constant.WORDS_DIR_PATH
				+ "/." + uniqueStr + "_examword";

		Constant.STORAGE_PATH_ROOT_PREFIX_X_LISTEN = Constant.WORDS_DIR_PATH
				+ "/." + uniqueStr + "_listen";

		Constant.STORAGE_PATH_ROOT_PREFIX_X_SPEAK = Constant.WORDS_DIR_PATH
				+ "/." + uniqueStr + "_speak";
		
		Constant.STORAGE_PATH_ROOT_PREFIX_X_EXAM_WORD_ZIMU = Constant.WORDS_DIR_PATH
				+ "/." + uniqueStr + "_wordzimu";
	
		
		Constant.STORAGE_PATH_ROOT_PREFIX_BOOK_JJB_VIDEO = Constant.WORDS_DIR_PATH
                + "/." + uniqueStr + "_video_jjb";
		
        Constant.STORAGE_PATH_ROOT_PREFIX_GRAMMER_VIDEO = Constant.WORDS_DIR_PATH
                + "/." + uniqueStr + "_video_grammer";
	}

	public static String getOnlyUniqueStr(Context ctx) {
		String str = PrefUtil.get_UNIQUE_STR(ctx);
		if (str != null) {
			// Appends '_' so callers get a ready path prefix. Null means no prefix has been stored
			// yet.
			return str + "_";
		} else {
			return null;
		}
	}

	public static String getUniqueStr(Context ctx) {
		// getUUID_unique returns the stored prefix or creates one, so this never returns null.
		String str = getUUID_unique(ctx) + "_";
		return str;
	}

	public static String getUUID_unique(Context ctx) {
		String str = PrefUtil.get_UNIQUE_STR(ctx);
		if (str != null) {
			return str;
		} else {
			return getLocalMacAdd_unique(ctx);
		}
	}

	private static String getLocalMacAdd_unique(Context context) {
		String mac = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		String xian = "u";
		// Takes the first four characters of ANDROID_ID. An empty ID, or one of four characters or
		// fewer, gives "u". The result is saved so later calls return the same prefix.
		if (!TextUtils.isEmpty(mac) && mac.length() > 4) {
			xian = mac.substring(0, 4);
		}

		PrefUtil.save_UNIQUE_STR(context, xian);
		return xian;
	}

	public static String getDrawableFilePath(Context ctx, int id) {
		Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), id);
		FileOutputStream out = null;
		// The PNG is named after the resource id inside WORDS_DIR_PATH, so each id maps to one
		// file that is overwritten on every call.
		String fileName = Constant.WORDS_DIR_PATH + "/" + id + ".png";
		try {
			out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			// On any failure, including a resource that cannot be decoded and leaves bitmap null,
			// the method returns null instead of a path.
			fileName = null;
			e.printStackTrace();
		}

		return fileName;
	}

	/**
	 * 从文件中读取用于继续下载的index
	 */
	public static int loadDonwloadCountFromFile() {
		int downCount = 0;
		try {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/.qqbookxxyy_hujiaoban/temp.txt";

			File f = new File(path);
			FileInputStream fi = new FileInputStream(f);
			InputStreamReader an = new InputStreamReader(fi, "utf-8");

			BufferedReader b = new BufferedReader(an);

			try {
				// Only the first line is read. A missing file, an empty file or non-numeric text
				// falls to the catch and gives 0.
				downCount = Integer.valueOf(b.readLine().trim()).intValue();
			} finally {
				b.close();
				an.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return downCount;
	}

	/**
	 * 保存用于继续下载的index到文件
	 * 
	 * @param downCount
	 */
	public static void inputDownloadCountToFile(int downCount) {
		try {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/.qqbookxxyy_hujiaoban/temp.txt";

			// 新建文件
			File f = new File(path);
			if (!f.exists()) {
				// createFile only makes the parent folder. The FileOutputStream below creates or
				// truncates the file, so only the latest count is kept.
				CommonUtil.createFile(path);
			}

			FileOutputStream output = new FileOutputStream(path);
			OutputStreamWriter foostr = new OutputStreamWriter(output, "utf-8");

			BufferedWriter bw = new BufferedWriter(foostr);

			bw.write(downCount + "");

			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 从文件中读取用户信息
	 */
	public static String[] loadUserInfoFromFile() {
		try {
			String[] result = new String[2];
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/qqloliyu/temp.txt";

			File f = new File(path);
			if (!f.exists()) {
				// Falls back to the second location when the first is missing. That second
				// location is the one saveUserInfoToFile writes.
				path = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/.qqloliyu02/temp.txt";
				f = new File(path);
			}
			if (!f.exists()) {
				return null;
			}
			FileInputStream fi = new FileInputStream(f);
			InputStreamReader an = new InputStreamReader(fi, "utf-8");

			BufferedReader b = new BufferedReader(an);

			String str = b.readLine();
			String str2 = b.readLine();
			// Holds the first two lines, and either one is null if the file has fewer lines. Null
			// is returned when neither file exists or reading fails.
			result[0] = str;
			result[1] = str2;
			b.close();
			an.close();

			return result;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void saveUserInfoToFile(String name, String pwd) {
		try {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/.qqloliyu02/temp.txt";
			// 新建文件
			File f = new File(path);
			if (!f.exists()) {
				CommonUtil.createFile(path);
			}

			FileOutputStream output = new FileOutputStream(path);
			OutputStreamWriter foostr = new OutputStreamWriter(output, "utf-8");

			BufferedWriter bw = new BufferedWriter(foostr);

			// Name and pwd are written as two lines in the order loadUserInfoFromFile reads them
			// back, replacing any earlier content.
			bw.write(name + "\n" + pwd);

			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void saveDestoryToFile(String name) {
		try {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/des_li/temp.txt";
			// 新建文件
			File f = new File(path);
			if (!f.exists()) {
				CommonUtil.createFile(path);
			}

			// The append flag adds one line per call instead of replacing the file.
			FileOutputStream output = new FileOutputStream(path, true);
			OutputStreamWriter foostr = new OutputStreamWriter(output, "utf-8");

			BufferedWriter bw = new BufferedWriter(foostr);

			bw.write(name + "\n");

			bw.flush();
			bw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<String> loadDestoryFromFile() {
		ArrayList<String> result = new ArrayList<String>();
		try {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/des_li/temp.txt";

			File f = new File(path);
			if (!f.exists()) {
				return result;
			}

			FileInputStream fi = new FileInputStream(f);
			InputStreamReader an = new InputStreamReader(fi, "utf-8");

			BufferedReader b = new BufferedReader(an);

			String str = b.readLine();
			while (str != null) {
				// Lines of four characters or fewer are left out.
				if (str.length() > 4)
					result.add(str);
				str = b.readLine();
			}
			b.close();
			an.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Linear search with exact string equality. A null list gives false, and a null des throws
	 * once the list has an element.
	 */
	public static boolean isUserDesotry(ArrayList<String> source, String des) {
		if (source == null) {
			return false;
		}

		for (int i = 0; i < source.size(); i++) {
			String str = source.get(i);
			if (des.equals(str)) {
				return true;
			}
		}
		return false;
	}

	public static String removeSecret(String s) {
		StringBuffer sb = new StringBuffer();
		char[] ch = s.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			// Moves each character down by one code unit, the inverse of addSecret(s), so "b"
			// becomes "a".
			sb.append("" + (char) (c - 1));
		}
		return sb.toString();
	}

	public static String addSecret(String s) {
		StringBuffer sb = new StringBuffer();
		char[] ch = s.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			sb.append("" + (char) (c + 1));
		}
		return sb.toString();
	}

	public static String addSecret(String s, int bet) {
		StringBuffer sb = new StringBuffer();
		char[] ch = s.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char c = ch[i];
			// Adding bet and casting back to char wraps modulo 65536, so any shift can be undone
			// by subtracting the same amount.
			sb.append("" + (char) (c + bet));
		}
		return sb.toString();
	}

	public static String addSecretAndEncode(String s) {
		String r = "";
		// Shifts each character up by 4, then URL-encodes. r stays empty if encoding fails.
		s = addSecret(s, 4);
		try {
			r = URLEncoder.encode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return r;
	}

	public static String removeAndDecode(String s) {
		try {
			s = URLDecoder.decode(s, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// URL-decodes, then shifts each character down by one through removeSecret.
		return removeSecret(s);
	}

	public static String getSpeedStr_listen(Context ctx) {
		if (Build.VERSION.SDK_INT < 23) {
			return "";
		}

		float f = PrefUtil.get_PLAY_SPEED_LISTEN(ctx);

		// Exact float comparison against the preference value, so only these four stored speeds
		// get a label. Any other value, or API below 23, gives an empty string.
		if (f == 1.3f) {
			return "快速";
		} else if (f == 1.0f) {
			return "标准语速";
		} else if (f == 0.8f) {
			return "慢速";
		} else if (f == 0.6f) {
			return "慢速×2";
		}
		return "";
	}

	public static boolean isHaveLoadOurApp(Context ctx) {
		// Reports true as soon as any listed package is installed.
		String[] names = new String[] { "com.privetia.primary" };
		for (int i = 0; i < names.length; i++) {
			boolean is = isPkgInstalled(ctx, names[i]);
			if (is) {
				return true;
			}
		}
		return false;

	}
	
	public static int getPercentId(int percent) {
		// Returns its input unchanged.
		return percent;
	}
	
	/**
	 * 隐去ip等显示
	 * @param msg
	 * @return
	 */
	public static String getExceptionShowStr(String msg) {
		String result = "";
		try {
			if (msg == null) {
				return "";
			}
			// Replaces the four server addresses with ip1 to ip4 and removes a name fragment.
			result = msg.replace("203.0.113.1", "ip1")
					.replace("203.0.113.2", "ip2").replace("203.0.113.3", "ip3")
					.replace("203.0.113.4", "ip4").replace("privetia_en_primary", "");
			// Keeps the text from the first ':' onward, so "SomeException: timeout" becomes ":
			// timeout". Text with no ':' is kept whole.
			int index = result.indexOf(":");
			if (index != -1) {
				result = result.substring(index);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	public static boolean isPkgInstalled(Context ctx, String pkgName) {
		if (pkgName == null || "".equals(pkgName)) {
			return false;
		}
		try {
			// A missing package makes getApplicationInfo throw NameNotFoundException, which is
			// turned into false.
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
					pkgName, 0);
			if (info != null) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return false;
	}

	@QDTCProtect
	public static boolean isAble(Context ctx) {
		boolean yes = false;
		try {
			// True only when the installed app carries the debuggable flag.
			if ((ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				return yes = true;
			}
		} catch (Exception e) {
			yes = false;
		}

		return yes;
	}

	public static boolean copyFileFolder(String sourceFilePath,
			String desFilePath) {
		File f = new File(sourceFilePath);
		if (!f.exists()) {
			return false;
		}
		// Copies entries one at a time, recursing into subfolders. The first failed copy returns
		// false and leaves whatever was already copied in place.
		File[] succ = f.listFiles();

		File des = new File(desFilePath);
		if (!des.exists()) {
			des.mkdirs();
		}
		boolean res;
		for (int i = 0; i < succ.length; i++) {
			if (succ[i].isDirectory()) {
				res = copyFileFolder(succ[i].getPath() + File.separator, desFilePath
						+ File.separator + succ[i].getName() + File.separator);
				if (!res) {
					return false;
				}
			} else {
				res = copyFile(succ[i].getPath(), desFilePath + File.separator
						+ succ[i].getName());

				if (!res) {
					return false;
				}

			}
		}

		return true;

	}

	/**
	 * 拷贝一个文件,srcFileName为源文件绝对路径,destFileName为目标文件绝对路径
	 */

	public static boolean copyFile(String srcFileName, String destFileName) {
		// Makes the destination's parent folders first. The try-with-resources closes both streams
		// even when a read or write fails.
		creatFile(destFileName);

		// 出错时也关闭两个文件
		try (// 源文件
				FileInputStream is = new FileInputStream(srcFileName);
				// 目标文件
				FileOutputStream os = new FileOutputStream(destFileName)) {
			byte[] buf = new byte[1024];
			int bytesRead = 0;
			// Copies in 1 KB chunks until read returns -1 at end of file. Any exception returns
			// false.
			while ((bytesRead = is.read(buf)) > 0)
				os.write(buf, 0, bytesRead);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}

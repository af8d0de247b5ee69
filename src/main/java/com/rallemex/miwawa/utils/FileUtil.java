/*
 * Saves bitmaps or bytes to files, caches JSON text in the app cache directory, and fetches
 * user-info JSON over the network. Bitmap saves all end in the byte-array saveFile: the bitmap
 * becomes JPEG bytes, which are written under a given folder or a default dated external-storage
 * folder, and the call returns the path or an empty string on failure. getJson tries the cached
 * file named by the id first. Only when that file is missing does it start a network request,
 * whose response reaches the static json field through the static handler.
 */
package com.rallemex.miwawa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.rallemex.miwawa.manager.ThreadManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtil {
	/**
	 * Holds the last response delivered by the handler; each new message overwrites it.
	 */
	private static String json = null;

	/**
	 * 保存图片到sd卡 saveFile ( 上下文,文件名 , bitmap)
	 * 
	 * @param c
	 * @param fileName
	 * @param bitmap
	 * @return 绝对路径
	 */
	public static String saveFile(Context c, String fileName, Bitmap bitmap) {
		// The empty path makes the byte-array overload pick its default dated folder.
		return saveFile(c, "", fileName, bitmap);
	}

	/**
	 * 保存文件图片到sd卡 saveFile (上下文, 文件地址,文件名, bitmap )
	 * 
	 * @param c
	 * @param filePath
	 * @param fileName
	 * @param bitmap
	 * @return 绝对路径
	 */
	public static String saveFile(Context c, String filePath, String fileName,
			Bitmap bitmap) {
		byte[] bytes = bitmapToBytes(bitmap);
		return saveFile(c, filePath, fileName, bytes);
	}

	/**
	 * bitmap转换成byte
	 * 
	 * @param bm
	 * @return JPEG格式的字节数组
	 */
	public static byte[] bitmapToBytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 keeps the most detail, and the whole compressed image is held in memory
		// before it is written.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 保存文件
	 * 
	 * @param c
	 * @param filePath
	 *            文件存放路径：不带 文件名称 的路径
	 * @param fileName
	 * @param bytes
	 * @return 绝对路径,失败时为空字符串
	 */
	public static String saveFile(Context c, String filePath, String fileName,
			byte[] bytes) {
		FileOutputStream fos = null;
		String fileFullName = "";
		// The date gives an eight-digit year-month-day folder name, so saves on different days go
		// to different folders.
		String date = new SimpleDateFormat("yyyyMMdd", Locale.CHINA)
				.format(new Date());
		try {
			String end = "";
			// A null or blank path falls back to a "bingou" folder on external storage, with one
			// subfolder per day.
			if (filePath == null || filePath.trim().length() == 0) {
				filePath = Environment.getExternalStorageDirectory() + "/bingou/" + date+ "/";
			}
			File file = new File(filePath);
			if (!file.exists()) {//判断父文件是否存在
				// The result of mkdirs is not checked; if the folder cannot be made, opening the
				// stream below throws and the method returns "".
				file.mkdirs();
			}
			File fl = new File(filePath, fileName + end);
			fileFullName = fl.getPath();
			// An existing file with the same name is overwritten. end is always empty, so fileName
			// is used exactly as given.
			fos = new FileOutputStream(new File(filePath, fileName + end));
			fos.write(bytes);
		} catch (Exception e) {
			// Any failure, including a null bitmap's bytes or missing storage, returns "", and the
			// finally block still closes the stream.
			return "";
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					// 关闭失败视为保存失败
					fileFullName = "";
				}
			}
		}
		return fileFullName;
	}

	/**
	 * A Handler built with no Looper uses the Looper of the thread that first loads FileUtil, so
	 * handleMessage runs on that thread.
	 */
	private static Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			json = (String) msg.obj;
		};

	};

	/**
	 * 根据文件名称将json保存到本地
	 * 
	 * @param fileName
	 */
	public static void saveJsonToLocal(String json, String fileName) {
		/*
		 * context.openFileOutput()方法 打开的是当前应用的缓存目录（内容存储区)的文件，文件具有私有操作权限，通常我们
		 * 会把打开输出流时会把MODE模式改变为系统通常预置的操作权限：Context.MODE_APPEND或Context
		 * .MODE_PRIVATE，文件存放在 data/data/<package name>/files目录下。
		 * getFilesDir()返回context.openFileOutput()方法所建立的文件所存放目录的绝对路径。
		 * /data/ 里面存放的是应用程序使用的数据文件。在这个目录下还有一个文件夹名字是应用程序的包名，
		 * 我需要的缓存文件就存放在这个文件夹里面。 通过getDir()获得的File 值得操作是一个目录。
		 * getCacheDir()方法用于获得应用程序的缓存文件夹 /data/data/<application package>/cache 目录 来存放缓存的数据
		 */
		BufferedWriter bw = null;
		// The file lives in the app's cache directory, which the system may clear, so readers must
		// handle it being gone.
		File file = new File(UIUtils.getContext().getCacheDir(), fileName);
		try {
			// FileWriter truncates any earlier content. A null json throws inside the try and is
			// only printed.
			bw = new BufferedWriter(new FileWriter(file));
			bw.write(json.toCharArray());//内容
			bw.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(bw);
		}
	}

	/**
	 * 从 /data/data/包名/cache 中获取json的jong格式的字符串
	 */
	public static String getJsonFromLocal(String fileName) {
		File file = new File(UIUtils.getContext().getCacheDir(), fileName);
		BufferedReader br=null;

		try {
			//读取本地的json文件
			br = new BufferedReader(new FileReader(file));
			String line = "";
			StringBuffer sb = new StringBuffer();
			// readLine drops line breaks, so a file holding "{" and "}" on two lines comes back as
			// "{}".
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.close(br);
		}
		// Reached when the file is missing or unreadable, so null means there is no cached copy.
		return null;

	}

	public static String getJson(final String id, final boolean isParent) {
		// 先从本地获取
		String json = getJsonFromLocal(id);// key为id
		// With no cached copy this call returns null at once. The fetched text arrives later in
		// the static json field and is not written to the cache here.
		if (json == null) {
			// 从网络获取
			getJsonFromNet(id, isParent);
		}
		return json;
	}

	/**
	 * 从网络上获取信息
	 */
	private static String getJsonFromNet(final String index , final boolean isParent ) {
		// The request is handed to ThreadManager, so this method returns before any response
		// exists and always returns null.
		ThreadManager.getInstance().excute(new Runnable() {

			@Override
			public void run() {
				// Both branches query by id with an EQ filter; they differ only in the entityClass
				// sent for parents and for other users.
				if (isParent) {
					OkHttpClientManager.Param[] params = {
							new OkHttpClientManager.Param("entityClass", "com.app.miwawa.api.app.entity.mycenter.AppUser"),
							new OkHttpClientManager.Param("and[0][operator]", "EQ"),
							new OkHttpClientManager.Param("and[0][fieldName]", "id"),
							new OkHttpClientManager.Param("and[0][fieldValue]", index) };
					String json;
					try {
						// The response string is posted to the handler. An IOException is only
						// printed, so no message is sent and json keeps its old value.
						json = OkHttpClientManager.postAsString(UrlConstant.GET_USER_INFO, params);
						Message msg = Message.obtain(handler);
						msg.obj = json;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}

				} else {
					OkHttpClientManager.Param[] params = {
							new OkHttpClientManager.Param("entityClass", "com.app.miwawa.api.system.entity.User"),
							new OkHttpClientManager.Param("and[0][operator]", "EQ"),
							new OkHttpClientManager.Param("and[0][fieldName]", "id"),
							new OkHttpClientManager.Param("and[0][fieldValue]", index) };
					String json;
					try {
						json = OkHttpClientManager.postAsString(UrlConstant.GET_USER_INFO, params);
						Message msg = Message.obtain(handler);
						msg.obj = json;
						handler.sendMessage(msg);
					} catch (IOException e) {
						e.printStackTrace();
					}
				
				}
			}
		});

		return null;
	}

	public static void saveJsonToLocal(String result, String id, boolean b) {

	}

}

/*
 * Stores LocalViewCache objects as Java-serialized files, one file per key, in a fixed directory
 * resolved through StoragePaths. load reads a file and then deletes it, so a saved snapshot can be
 * read back at most once. save overwrites any file already under the key, and delete removes a
 * single key. clearAll deletes every file beneath the directory. createDrawHelper copies the
 * fields of a TextPageCache into a new SerPageDrawHelper. Errors are printed and swallowed, so
 * callers see only a null result or nothing written.
 */
package com.tormelin.bookread.text.localviewcache;

import android.text.TextUtils;

import com.tormelin.bookread.setting.ReadSettings;
import com.tormelin.bookread.text.textpanel.TextPageCache;
import com.tormelin.commonlib.storage.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;

public class LocalViewCacheStore {
	public static final String cacheDir = StoragePaths
			.resolvePath("/download/backup/bookviewcache");

	/**
	 * 加载缓存
	 */
	public static LocalViewCache load(String key) {
		LocalViewCache result = null;
		// The key is used directly as the file name, so saving and loading with the same key
		// resolve to the same file.
		File file = new File(cacheDir + File.separator + key);
		if (file.exists()) {
			FileInputStream fis = null;
			ObjectInputStream ois = null;
			try {
				fis = new FileInputStream(file);
				ois = new ObjectInputStream(fis);

				// A missing file or any failure while reading or casting leaves result null.
				result = (LocalViewCache) ois.readObject();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (ois != null) {
					try {
						ois.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// 加载后删除缓存数据
				file.delete();
			}
		}
		return result;
	}

	/**
	 * 保存缓存
	 */
	public static void save(String key, LocalViewCache cache) {
		if (TextUtils.isEmpty(key))
			return;
		if (cache == null)
			return;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		File file = new File(cacheDir + File.separator + key);
		if (!file.exists()) {
			try {
				// A failure here is only printed; the FileOutputStream below still tries to open
				// the path.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			// Opening the stream truncates an existing file, so the new object replaces the old
			// contents.
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(cache);
			oos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除缓存
	 */
	public static void delete(String key) {
		if (TextUtils.isEmpty(key))
			return;
		File file = new File(cacheDir + File.separator + key);
		if (file.exists()) {
			file.delete();
		}
	}

	public static SerPageDrawHelper createDrawHelper(TextPageCache textPageCache){
		SerPageDrawHelper drawHelper = new SerPageDrawHelper();
		// Page mode 0 sets the UD flag to true, and any other mode sets it to false.
		drawHelper.setUD(ReadSettings.getInstance().getPageMode()==0?true:false);
		drawHelper.setContent(textPageCache.getText(-1));
		drawHelper.setPositon(textPageCache.getPositions(-1));
		
		drawHelper.setKeyWordString(textPageCache.getExtraText());
		drawHelper.setKeyWordPos(textPageCache.getExtraPositions());
        drawHelper.setKeyWordColor(textPageCache.getExtraColor());
        
        drawHelper.setLinePos(textPageCache.getLines());
		drawHelper.setLineCount(textPageCache.getLineCount());
		
		drawHelper.setLastestPage(textPageCache.isDirty());  //是否为最后一页
		drawHelper.setDrawString(textPageCache.getCachedText());
		
		return drawHelper;
	}

	/**
	 * 清除目录下的文件
	 */
	public static void clearAll() {
		File file = new File(cacheDir);
		if (file.exists()) {
			deleteRecursive(file);
		}
	}

	private static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isFile())
			fileOrDirectory.delete();
		else if (fileOrDirectory.isDirectory()) {
			File[] files = fileOrDirectory.listFiles();
			// Both an empty directory and a directory that cannot be listed end here.
			if (files == null || files.length == 0)
				return;
			// Only files are deleted, so the directory tree is left in place with no files in it.
			for (int i = 0; i < files.length; i++)
				deleteRecursive(files[i]);
		}
	}

}

/*
 * Delivers and unpacks a Google Play expansion (OBB) archive and reports each stage to native
 * code. After the constructor stores the activity, InitObbFile sets the public key, storage root
 * and version code, checks free space and removes the previous archive. downLoadObbFromGoogle then
 * starts or reconnects the downloader service and validates the archive. Validation checks entry
 * CRCs on a background task; on success, uncompression copies the entries into <root>/package,
 * writes lock.txt and deletes the app's OBB folder. The activity, stub, root path and file list
 * are static, so all instances share them.
 */
package com.fennolor.obb;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Messenger;
import android.os.SystemClock;
import android.util.Log;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

public class OBB implements IDownloaderClient {

	private static final String LOG_TAG = "OBB_PROCESS";
	private static Activity mActivity;
	/**
	 * First argument of onProgress, telling native code whether progress comes from CRC validation
	 * (0) or copying (1).
	 */
	private static final int VALID_PROGRESS = 0;
	private static final int UNCOMPRESS_PROGRESS = 1;
	private static IStub mDownloaderClientStub;
	private IDownloaderService mRemoteService;

	public native void onDownLoadStateChange(int newState);

	/**
	 * Called on the UI thread from onProgressUpdate; by the tasks' arithmetic, speed is in bytes
	 * per millisecond and timeRemaining in milliseconds.
	 */
	public native void onProgress(int progressType, float currentSpeed, long timeRemaining, long overallTotal, long overallProgress);

	public native void onFinishDownLoad();

	public native void onFinishValidFile();

	public native void onFinishCopy();

	/**
	 * Weight of each new speed sample in the running average: with an average of 100 bytes/ms and
	 * a sample of 200, the new average is 0.005*200 + 0.995*100 = 100.5.
	 */
	private static final float SMOOTHING_FACTOR = 0.005F;
	/**
	 * VALID_SUCCEED is sent only in check-only mode; VALID_FAILED follows any failed validation in
	 * either mode.
	 */
	private static final int VALID_SUCCEED = 1;
	private static final int VALID_FAILED = 2;

	public native void setValidationResult(int result);

	/**
	 * Root for lock.txt and the extracted package folder; InitObbFile replaces it with a non-empty
	 * destination path. deleteObbFile does not use it.
	 */
	private static String mSDCardRootDir = Environment.getExternalStorageDirectory().getPath();

	/**
	 * One expansion archive: main or patch, the version code in its file name, and the size handed
	 * to Helpers.doesFileExist, which this class always sets to -1.
	 */
	private static class XAPKFile {
		XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}

		public boolean mIsMain;
		public int mFileVersion;
		public long mFileSize;
	}

	/**
	 * A single main archive; InitObbFile overwrites its version with the current version code, so
	 * lookups before that use version 0.
	 */
	private static final XAPKFile[] xAPKS = { new XAPKFile(true, 0, -1) };

	/**
	 * Binds a new downloader stub to this client, replacing any earlier one in the static field;
	 * the stub is not connected here.
	 */
	private void initializeDownloadUI() {
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, GooglePlayDownloadService.class);
	}

	/**
	 * Runs on the UI thread. Without a network it stops after a dialog; otherwise it connects any
	 * existing stub, asks the library to start the download service, makes a fresh stub and starts
	 * a full validation.
	 */
	private void _downLoadObbFromGoogle() {
		Log.i(LOG_TAG, "OBB InitObbFile download ObbFile from Sever! ");

		// Both checks returning 0 means neither mobile data nor Wi-Fi is available; nothing is
		// started and no validation runs.
		if (Utils.isHave3G2G(mActivity) == 0 && Utils.isHaveWifi(mActivity) == 0) {
			Utils.showExitDialog(mActivity, "warning", "not setting network!", "quit", "cancle");
			return;
		}
		boolean stubCreated = false;

		// Only a stub from an earlier call is connected here; on the first call the field is still
		// null, and a stub created below is connected by a later onResume.
		connectObbServer();

		try {
			Intent launchIntent = mActivity.getIntent();
			Intent intentToLaunchThisActivityFromNotification = new Intent(mActivity, mActivity.getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());
			if (launchIntent.getCategories() != null) {
				for (String category : launchIntent.getCategories()) {
					intentToLaunchThisActivityFromNotification.addCategory(category);
				}
			}
			// Build PendingIntent used to open this activity from
			// Notification
			PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

			// NO_DOWNLOAD_REQUIRED means the library found the archive already present; any other
			// result means the service was started.
			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mActivity, pendingIntent, GooglePlayDownloadService.class);
			Log.i(LOG_TAG, "OBB InitObbFile startDownloadServiceIfRequired:  " + Integer.toString(startResult));
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				initializeDownloadUI();
				stubCreated = true;
			}

		}

		catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
			e.printStackTrace();
		}

		if (stubCreated == false) {

			initializeDownloadUI();
		}

		Log.i(LOG_TAG, "OBB connectObbServer BBBBBBBBBBBBBBBB! ");
		// Runs at once even while a download is just starting; if the archive is not there yet,
		// this reports VALID_FAILED, and a completed download reruns it through
		// onDownloadStateChanged.
		validateXAPKZipFiles(false);

	}

	private void connectObbServer() {

		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(mActivity);
		}

	}

	private void finishCopy() {
		// Order matters. lock.txt is written before the OBB folder is removed, and the folder stays
		// when it could not be written. A later shouldCopyFile then sees a matching version and
		// skips extraction.
		if (writeFlagFile()) {
			deleteObbFile();
		}
		onFinishCopy();
	}

	/**
	 * lock.txt holds the current version code as plain text, which shouldCopyFile reads back. Any
	 * write error leaves no flag file and returns false.
	 */
	private boolean writeFlagFile() {
		String flagFilePath = mSDCardRootDir + "/package/lock.txt";
		File flagFile = new File(flagFilePath);
		// The old flag is removed first, so a failed write cannot leave an earlier version code
		// for shouldCopyFile to read.
		if (flagFile.exists()) {
			flagFile.delete();
		}

		try {
			int curVerCode = getCurVersionCode();
			String versionCode = Integer.toString(curVerCode);
			Log.i(LOG_TAG, "OBB writeFlagFile curVersionCode !: " + Integer.toString(curVerCode));
			OutputStream out = new FileOutputStream(flagFile);
			out.write(versionCode.getBytes());
			out.close();
			return true;
		}

		catch (IOException e) {

		}

		catch (Exception e) {

		}
		return false;
	}

	/**
	 * Runs on a worker thread. Every archive in xAPKS must exist, and each entry's data must match
	 * its stored CRC. With onlyCheck true it only reports the result; with false, success sends
	 * onFinishValidFile and starts uncompressXAPKZipFile.
	 */
	public void validateXAPKZipFiles(final boolean onlyCheck) {
		Log.i(LOG_TAG, "OBB validateXAPKZipFiles!  is called :" + Boolean.toString(onlyCheck));
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
			protected void onPreExecute() {
				Log.i(LOG_TAG, "OBB validateXAPKZipFiles! onPreExecute:");
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				Log.i(LOG_TAG, "OBB validateXAPKZipFiles! doInBackground:");
				for (XAPKFile xf : xAPKS) {
					String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
					if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false))
						return false;
					fileName = Helpers.generateSaveFileName(mActivity, fileName);
					ZipResourceFile zrf;
					byte[] buf = new byte[1024 * 256];
					RandomAccessFile raf = null;
					try {
						zrf = new ZipResourceFile(fileName);
						ZipEntryRO[] entries = zrf.getAllEntries();
						/**
						 * First calculate the total compressed length
						 */
						long totalCompressedLength = 0;
						for (ZipEntryRO entry : entries) {
							totalCompressedLength += entry.mCompressedLength;
						}
						float averageVerifySpeed = 0;
						long totalBytesRemaining = totalCompressedLength;
						/**
						 * Then calculate a CRC for every file in the
						 * Zip file, comparing it to what is stored in
						 * the Zip directory.
						 */
						for (ZipEntryRO entry : entries) {
							if (-1 != entry.mCRC32) {
								long length = entry.mCompressedLength;
								CRC32 crc = new CRC32();
								// A new handle per entry, closed after its check; the catch below
								// closes only the latest one.
								raf = new RandomAccessFile(fileName, "r");

								// The CRC of mCompressedLength bytes from the data offset is
								// compared with the stored CRC of the uncompressed data, so an
								// entry passes only when stored without compression.
								raf.seek(entry.getOffset());
								long startTime = SystemClock.uptimeMillis();
								while (length > 0) {
									// Example: an entry of 600000 bytes is read as 262144, 262144
									// and 75712 bytes.
									int chunkSize = (int) (length > buf.length ? buf.length : length);
									raf.readFully(buf, 0, chunkSize);
									crc.update(buf, 0, chunkSize);
									length -= chunkSize;
									totalBytesRemaining -= chunkSize;
									long currentTime = SystemClock.uptimeMillis();
									long timePassed = currentTime - startTime;
									// Chunks that finish within the same millisecond are skipped
									// for the speed sample, which avoids dividing by zero; their
									// bytes are already counted above.
									if (timePassed > 0) {
										// Bytes per millisecond for this chunk: 262144 bytes in 4
										// ms gives 65536.
										float currentSpeedSample = (float) chunkSize / timePassed;
										// An average of 0 means no sample yet, so the first sample
										// seeds it instead of being scaled by the smoothing
										// factor.
										if (0 != averageVerifySpeed) {
											averageVerifySpeed = SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR) * averageVerifySpeed;
										} else {
											averageVerifySpeed = currentSpeedSample;
										}
										// Milliseconds left: 1310720 remaining bytes at 65536
										// bytes/ms gives 20.
										long timeRemaining = (long) (totalBytesRemaining / averageVerifySpeed);
										this.publishProgress(new DownloadProgressInfo(totalCompressedLength, totalCompressedLength - totalBytesRemaining, timeRemaining, averageVerifySpeed));
									}
									// Reset after every chunk so each sample measures only that
									// chunk's read time.
									startTime = currentTime;
								}

								if (crc.getValue() != entry.mCRC32) {
									Log.e("LVLDL", "CRC does not match for entry: " + entry.mFileName);

									Log.e("LVLDL", "In file: " + entry.getZipFileName());
									raf.close();
									return false;
								}
								raf.close();
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						closeQuietly(raf);
						return false;
					}
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				onProgress(VALID_PROGRESS, values[0].mCurrentSpeed, values[0].mTimeRemaining, values[0].mOverallTotal, values[0].mOverallProgress);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Log.i(LOG_TAG, "OBB validateXAPKZipFiles! onPostExecute:" + Boolean.toString(result.booleanValue()));
				if (result.booleanValue()) {
					if (onlyCheck) {
						setValidationResult(VALID_SUCCEED);
					}

					else {
						onFinishValidFile();
						uncompressXAPKZipFile();
					}
				} else {
					setValidationResult(VALID_FAILED);
				}

				super.onPostExecute(result);
			}

		};

		// Each call makes a new cached thread pool instead of AsyncTask's shared serial executor,
		// so this task does not queue behind other AsyncTasks.
		validationTask.executeOnExecutor(Executors.newCachedThreadPool(), new Object());

	}

	/**
	 * Copies each non-empty entry whose CRC is not -1 into <root>/package on a worker thread,
	 * reporting UNCOMPRESS_PROGRESS. Success runs finishCopy; failure reports nothing to native
	 * code.
	 */
	public void uncompressXAPKZipFile() {
		AsyncTask<Object, DownloadProgressInfo, Boolean> uncompressTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
			protected void onPreExecute() {
				Log.i(LOG_TAG, "OBB UncompressXAPKZipFile! onPreExecute:");
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				Log.i(LOG_TAG, "OBB UncompressXAPKZipFile! doInBackground:");
				for (XAPKFile xf : xAPKS) {
					String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
					if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false))
						return false;

					Log.i(LOG_TAG, "OBB UncompressXAPKZipFile! doInBackground11111:" + fileName + " File Size:" + Long.toString(xf.mFileSize));
					fileName = Helpers.generateSaveFileName(mActivity, fileName);
					ZipResourceFile zrf;
					byte[] buf = new byte[1024 * 256];
					RandomAccessFile raf = null;
					OutputStream out = null;
					try {
						zrf = new ZipResourceFile(fileName);
						ZipEntryRO[] entries = zrf.getAllEntries();
						/**
						 * First calculate the total compressed length
						 */
						long totalCompressedLength = 0;
						for (ZipEntryRO entry : entries) {
							totalCompressedLength += entry.mCompressedLength;
						}

						float averageUncompressSpeed = 0;
						long totalBytesRemaining = totalCompressedLength;
						raf = new RandomAccessFile(fileName, "r");

						for (ZipEntryRO entry : entries) {
							if (-1 != entry.mCRC32) {
								long length = entry.mCompressedLength;
								/*
								 * Skip empty entries such as folders
								 */
								if (0 == length) {
									continue;
								}
								long offset = entry.getOffset();
								// Drops everything up to the first '/': 'assets/a.dat' becomes
								// 'a.dat', and a name with no '/' stays whole because indexOf
								// gives -1 and the substring starts at 0.
								String filename = entry.mFileName.substring(entry.mFileName.indexOf("/") + 1);
								Log.i(LOG_TAG, "OBB UncompressXAPKZipFile! doInBackground OBB fileName: " + filename);
								// Only this package folder is created, so a remaining name with
								// subfolders needs them to exist already, or FileOutputStream
								// throws and the task returns false.
								String destpath = mSDCardRootDir + "/" + "package";
								String destFilePathName = destpath + "/" + filename;
								File destDir = new File(destpath);
								if (!destDir.exists()) {
									if (!destDir.mkdirs()) {
										Log.i(LOG_TAG, "OBB UncompressXAPKZipFile! doInBackground Dest Path don't exit ");
									}
								}
								File outFile = new File(destFilePathName);
								// Entries that resolve outside the package folder are skipped:
								// 'data/../other.txt' becomes '../other.txt', which points at
								// <root>/other.txt.
								if (!isInsideDirectory(destDir, outFile)) {
									Log.e(LOG_TAG, "OBB UncompressXAPKZipFile! doInBackground entry outside Dest Path: " + entry.mFileName);
									continue;
								}
								if (outFile.exists() && outFile.isFile()) {
									outFile.delete();
								}
								out = new FileOutputStream(outFile);
								raf.seek(offset);
								long startTime = SystemClock.uptimeMillis();
								while (length > 0) {
									int chunkSize = (int) (length > buf.length ? buf.length : length);
									raf.readFully(buf, 0, chunkSize);
									// Bytes are copied raw, with no inflating, so the output
									// equals the original file only for entries stored without
									// compression, the same entries that pass the CRC check.
									out.write(buf, 0, chunkSize);
									length -= chunkSize;
									totalBytesRemaining -= chunkSize;
									long currentTime = SystemClock.uptimeMillis();
									long timePassed = currentTime - startTime;
									if (timePassed > 0) {
										float currentSpeedSample = (float) chunkSize / timePassed;
										if (0 != averageUncompressSpeed) {
											averageUncompressSpeed = SMOOTHING_FACTOR * currentSpeedSample + (1 - SMOOTHING_FACTOR) * averageUncompressSpeed;
										} else {
											averageUncompressSpeed = currentSpeedSample;
										}
										long timeRemaining = (long) (totalBytesRemaining / averageUncompressSpeed);
										this.publishProgress(new DownloadProgressInfo(totalCompressedLength, totalCompressedLength - totalBytesRemaining, timeRemaining, averageUncompressSpeed));
									}
									startTime = currentTime;
								}

								Log.i(LOG_TAG, "OBB UncompressXAPKZipFile! doInBackground Fininsh Copy file: " + filename);
								out.close();
							}
						}
						/**
						 * Close the archive after all entries are copied
						 */
						raf.close();
						Log.i(LOG_TAG, "OBB UncompressXAPKZipFile! doInBackground All is already Copied ");
					} catch (IOException e) {
						e.printStackTrace();
						closeQuietly(out);
						closeQuietly(raf);
						return false;
					}
				}
				return true;
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				onProgress(UNCOMPRESS_PROGRESS, values[0].mCurrentSpeed, values[0].mTimeRemaining, values[0].mOverallTotal, values[0].mOverallProgress);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				Log.i(LOG_TAG, "OBB UncompressXAPKZipFile! onPostExecute:" + Boolean.toString(result.booleanValue()));
				// On false nothing is sent, lock.txt is left as it was, and a later shouldCopyFile
				// reads it as before.
				if (result.booleanValue()) {
					finishCopy();
				}
				super.onPostExecute(result);
			}

		};

		Log.i(LOG_TAG, "OBB UncompressXAPKZipFile! ");
		uncompressTask.executeOnExecutor(Executors.newCachedThreadPool(), new Object());
	}

	/**
	 * Compares canonical paths, which resolve '..' and symbolic links. The added separator keeps
	 * /sd/packageX/a from matching base /sd/package. An IOException here fails the copy task.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Posts the download flow to the UI thread, where the dialog, stub and AsyncTask are created;
	 * without an activity it does nothing.
	 */
	public void downLoadObbFromGoogle() {

		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_downLoadObbFromGoogle();
				}

			});
		}

	}

	/**
	 * Must run before download or validation so that xAPKS carries the current version code. A
	 * null desPath throws from isEmpty. Below 500 MiB (524288000 bytes) free, it shows an exit
	 * dialog and returns before the old archive is removed.
	 */
	public void InitObbFile(String publKey, String desPath) throws Exception {
		Log.i(LOG_TAG, "OBB InitObbFile!~~~~~ publKey:" + publKey + " desPath:" + desPath);
		if (mActivity != null) {
			GooglePlayDownloadService.setPubKey(publKey);

			if (!desPath.isEmpty()) {
				mSDCardRootDir = desPath;
			}
			Log.i(LOG_TAG, "OBB InitObbFile! mSDCardRootDir : ##" + mSDCardRootDir);
			int vercode = getCurVersionCode();
			Log.i(LOG_TAG, "OBB InitObbFile " + Integer.toString(vercode));

			for (XAPKFile xf : xAPKS) {
				xf.mIsMain = true;
				xf.mFileVersion = vercode;
				xf.mFileSize = -1;
			}

			long availableSize = Utils.getSDCardAvailSize();
			Log.i(LOG_TAG, "OBB InitObbFile getSDCardAvailSize! " + Long.toString(availableSize));
			if (availableSize < 500 * 1024 * 1024) {
				Utils.showExitDialog(mActivity, "warning", "Please ensure SDCard has more than 500 dMB space!", "quit", "cancle");
				return;

			}

			// Only the main archive of exactly the previous version is removed: with version 42,
			// the one for 41; older ones stay.
			int oldvercode = vercode - 1;

			String oldObbFileName = Helpers.getExpansionAPKFileName(mActivity, true, oldvercode);
			File oldObbFile = new File(Helpers.generateSaveFileName(mActivity, oldObbFileName));
			if (oldObbFile.exists()) {
				oldObbFile.delete();
			}
		}
		else
		{
			Log.i(LOG_TAG, "OBB InitObbFile mActivity is empty!");
		}
	}

	/**
	 * True only when every archive in xAPKS exists under its configured version, which is 0 before
	 * InitObbFile.
	 */
	public boolean expansionFilesDelivered() {
		for (XAPKFile xf : xAPKS) {
			String fileName = Helpers.getExpansionAPKFileName(mActivity, xf.mIsMain, xf.mFileVersion);
			Log.i(LOG_TAG, "OBB expansionFilesDelivered! filname: " + fileName + " IsMain :" + Boolean.toString(xf.mIsMain) + " File Version :" + Integer.toString(xf.mFileVersion));
			if (!Helpers.doesFileExist(mActivity, fileName, xf.mFileSize, false))

				return false;
		}
		return true;
	}

	/**
	 * Returns false only when lock.txt exists and its first line parses to the current version
	 * code: '42' with version 42 gives false, '41' gives true. A missing or empty file (readLine
	 * gives null and Integer.valueOf throws) or any read error gives true.
	 */
	public boolean shouldCopyFile() {
		String flagFilePath;
		String versionLine;
		try {
			flagFilePath = mSDCardRootDir + "/package/lock.txt";
			File flagFile = new File(flagFilePath);
			if (flagFile.exists()) {
				FileReader fReader = new FileReader(flagFile);
				BufferedReader bReader = new BufferedReader(fReader);
				versionLine = bReader.readLine();
				fReader.close();
				int versionCodeInFile = Integer.valueOf(versionLine);
				int curVersionCode = getCurVersionCode();
				Log.i(LOG_TAG, "OBB shouldCopyFile versionCodeInFile !: " + Integer.toString(versionCodeInFile) + " curVersionCode: " + Integer.toString(curVersionCode));
				if (versionCodeInFile == curVersionCode) {
					return false;
				}
			}
		}

		catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Accepts null and prints a close error instead of rethrowing it, so the catch blocks that
	 * call it still reach their return false.
	 */
	private static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses external storage directly, not mSDCardRootDir. Returns true whenever the folder
	 * existed, without checking what Utils.delete removed.
	 */
	public boolean deleteObbFile() {
		String path = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + mActivity.getPackageName();
		Log.i(LOG_TAG, "OBB deleteObbFile! " + path);
		File dirfile = new File(path);
		if (dirfile.exists()) {
			Utils.delete(false, dirfile);
			return true;
		}
		return false;
	}

	public int getCurVersionCode() throws Exception {
		return Utils.getCurVersionCode(mActivity);
	}
	
	public String getCurPackageName() {
		return Utils.getCurPackageName(mActivity);
	}

	/**
	 * Called once the stub has connected: wraps the service messenger in a proxy and registers
	 * this client's stub messenger, so the service sends its updates here.
	 */
	@Override
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	/**
	 * Every state goes to native code; only STATE_COMPLETED also sends onFinishDownLoad and starts
	 * a full validation, which extracts on success.
	 */
	@Override
	public void onDownloadStateChanged(int newState) {
		Log.i(LOG_TAG, "OBB onDownloadStateChanged!:" + Integer.toString(newState));
		onDownLoadStateChange(newState);

		switch (newState) {
		case STATE_COMPLETED:
			onFinishDownLoad();
			validateXAPKZipFiles(false);
			break;
		default:
			break;
		}

	}

	/**
	 * Download progress is dropped; native code gets progress only from validation and copying.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {

	}

	/**
	 * Stores the activity and this instance in static fields, so the newest instance replaces any
	 * earlier one.
	 */
	public OBB(Activity activity) {
		Log.i(LOG_TAG, "OBB init");
		mActivity = activity;
		obbInstance = this;

	}

	public static OBB obbInstance = null;

	/**
	 * Reconnects the stub when the activity resumes; before downLoadObbFromGoogle has created a
	 * stub, it does nothing.
	 */
	public static void onResume() {
		Log.i(LOG_TAG, "OBB onResume!");
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(mActivity);
		}
	}

	public static void onStop() {
		Log.i(LOG_TAG, "OBB onStop!");
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(mActivity);
		}
	}

}

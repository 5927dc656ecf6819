/*
 * Downloads a URL into a file, creating the target directory if it is absent. The data is copied
 * in 256-byte chunks, and a percentage is posted to a handler after each read. DownloadApkThread
 * calls it and forwards the result.
 */
package com.solvefen.ane;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownload {
	// Returns 1 on success, 0 on failure; progress is posted as what=11, arg1=percent
	public static int downLoadFile(String httpUrl,String fileName,String path,Handler progressHandler){
		File tmpFile = new File(path);
		// mkdir creates only the last directory level. A missing parent leaves the directory
		// absent, and opening the file then throws.
		if(!tmpFile.exists()){
		     tmpFile.mkdir();
		}
		final File file=new File(path+"/"+fileName);
		URL myURL = null;
		try {
			myURL = new URL(httpUrl);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
			// A malformed URL returns 0 before any connection or file is opened.
			return 0;
		}
		HttpURLConnection conn=null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) myURL.openConnection();
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buf = new byte[256];
			conn.connect();
			int length = conn.getContentLength();
			double count    = 0;
			double received = 0;
			Log.e("down","length"+ length + "bytes");
			if (conn.getResponseCode() >= 400) {
				System.out.println("nono");
				// Returning here still runs the finally block, which releases the connection and
				// streams.
				return 0;
			} else {
				while (count <= 100 && is != null) {
					int numRead = is.read(buf);
					received += numRead;
					// For example, length 1000 with 256 bytes received gives 25.
					int progress = (int) (((float) received / length) * 100);
					Message message = new Message();
					message.what =11;
					message.arg1 = progress;
					progressHandler.sendMessage(message);
					// The progress message is posted before this check, so the end-of-stream read
					// also sends one.
					if (numRead <= 0) {
						break;
					} else {
						fos.write(buf, 0, numRead);
					}
				}

				conn.disconnect();
				fos.close();
				is.close();
			}
			// Reached after a normal copy. The finally block still runs afterwards.
			return 1;

		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Reached only when an IOException was caught above.
		return 0;
	}
}

package com.NorveZo.popularize;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class Download {
	public static final int DOWNLOADRESULT_SUCCESS = 20000;
	public static final int DOWNLOADRESULT_FAIL = 20001;
	public static final int DOWNLOADRESULT_FINISH = 20002;
	private static final Object mDownloaderObject = new Object();
	private static final Object mPicDownloaderObject = new Object();
	private static ArrayList<Thread> mDownloader = new ArrayList<Thread>();
	private static ArrayList<Thread> mPicDownloader = new ArrayList<Thread>();
	
	public static Boolean isDownloadingPackage(Thread thread){
		synchronized (mDownloaderObject) {
			if(null == thread)
				return false;
			int index = mDownloader.indexOf(thread);
			return index != -1 && mDownloader.get(index).isAlive();
		}
	}
	
	public static Boolean isDownloadingPicture(Thread thread){
		synchronized (mPicDownloaderObject) {
			if(null == thread)
				return false;
			int index = mPicDownloader.indexOf(thread);
			return index != -1 && mPicDownloader.get(index).isAlive();
		}
	}
	
	public static Thread downloadPackage(final Context ctx,final String url,final String localFile,final String MD5,final DownloadListener downloadListener){
		File fLocalFile = new File(localFile);
		if(fLocalFile.exists() && MD5.equalsIgnoreCase(PopularizeUtil.calcFileMD5(localFile))){
			downloadListener.onProgress(100);
			downloadListener.onFinsh(DOWNLOADRESULT_SUCCESS, "");
			return null;
		}else{
			final Context f_ctx = ctx.getApplicationContext();
			synchronized (mDownloaderObject) {
				mDownloader.add(new Thread(new Runnable() {
					public void run() {
						try {
							downloadListener.onStart();
							downFile(f_ctx, url, localFile, downloadListener);
							synchronized (mDownloaderObject) {
								mDownloader.remove(Thread.currentThread());
							}
							File fLocalFile = new File(localFile);
							if(fLocalFile.exists() && MD5.equalsIgnoreCase(PopularizeUtil.calcFileMD5(localFile)))
								downloadListener.onFinsh(DOWNLOADRESULT_SUCCESS, "");
							else{
								fLocalFile.delete();
								downloadListener.onFinsh(DOWNLOADRESULT_FAIL,"");
							}
						} catch (IOException e) {
							e.printStackTrace();
							synchronized (mDownloaderObject) {
								mDownloader.remove(Thread.currentThread());
							}
							downloadListener.onFinsh(DOWNLOADRESULT_FAIL, e.getMessage());
						}
					}
				}));
				int index = mDownloader.size()-1;
				mDownloader.get(index).start();
				return mDownloader.get(index);
			}
		}
	}
	
	public static Thread downloadPicture(final Context ctx,final String url,final String localFile,final String MD5,final DownloadListener downloadListener){
		File fLocalPicture = new File(localFile);
		if(fLocalPicture.exists() && MD5.equalsIgnoreCase(PopularizeUtil.calcFileMD5(localFile))){
			downloadListener.onFinsh(DOWNLOADRESULT_SUCCESS, "");
			return null;
		}else{
			final Context f_ctx = ctx.getApplicationContext();
			synchronized (mPicDownloaderObject) {
				mPicDownloader.add(new Thread(new Runnable() {
					public void run() {
						try {
							if(url.length()>0){
								downloadListener.onStart();
								downFile(f_ctx, url, localFile, downloadListener);
								File fLocalPicture = new File(localFile);
								synchronized (mPicDownloaderObject) {
									mPicDownloader.remove(Thread.currentThread());
								}
								if(fLocalPicture.exists() && MD5.equalsIgnoreCase(PopularizeUtil.calcFileMD5(localFile)))
									downloadListener.onFinsh(DOWNLOADRESULT_SUCCESS, "");
								else{
									fLocalPicture.delete();
									downloadListener.onFinsh(DOWNLOADRESULT_FAIL,"");
								}
							}else{
								synchronized (mPicDownloaderObject) {
									mPicDownloader.remove(Thread.currentThread());
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							synchronized (mPicDownloaderObject) {
								mPicDownloader.remove(Thread.currentThread());
							}
							downloadListener.onFinsh(DOWNLOADRESULT_FAIL, e.getMessage());
						}
					}
				}));
				int index = mPicDownloader.size()-1;
				mPicDownloader.get(index).start();
				return mPicDownloader.get(index);
			}
		}
		
	}
	
	// resumes from the current local file size and stops as soon as wifi is gone
	private static void downFile(Context ctx,String url,String fileName,DownloadListener download) throws IOException {
		RandomAccessFile file = new RandomAccessFile(fileName,"rwd");
		long startPos = file.length();
		file.seek(startPos);
		URLConnection connTest = (new URL(url)).openConnection();
		connTest.connect();
		int fileSize = connTest.getContentLength();
		if(fileSize<=0)
		{
			file.close();
			throw new IOException("无法获知文件大小");
		}
		if (startPos < fileSize) {
			HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Range", "bytes=" + startPos + "-"+ fileSize); 
			conn.connect();
			InputStream is = conn.getInputStream();
			if(is==null)
			{
				file.close();
				throw new IOException("无法获取文件");
			}
			byte buf[] = new byte[1024*16];
			while (isWifi(ctx)) {
				int numread = is.read(buf);
				if (numread == -1)
					break;
				file.write(buf, 0, numread);
				download.onProgress((int) (file.length()*1.0/fileSize*100));
				if(download.onCancel())
					break;
			}
			is.close();
		}
		file.close();
	}
	
	public static interface DownloadListener {
		public void onStart();
		public void onFinsh(int iResult,String errmsg);
		public void onProgress(int progress);
		public boolean onCancel();
	}

    private static Boolean isWifi(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo net = cm.getActiveNetworkInfo();  
        if (net!=null && net.getType() == ConnectivityManager.TYPE_WIFI) {  
            return true;  
        }else {  
            return false;  
        } 
    }
}

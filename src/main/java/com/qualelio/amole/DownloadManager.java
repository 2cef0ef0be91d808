/*
 * Runs the app update flow. updateConfirm turns a numeric version into dotted text, then probes
 * the APK URL on a background thread to learn its size. It posts either a confirmation dialog
 * (code 9) or an error (code 19) to the handler. After confirmation, doNewVersionUpdate fixes the
 * target file in the app's files directory and streams the download on another thread, posting
 * show (18), progress (20) and hide (7) messages. When the download finishes it hands off to the
 * handler's thread to start the package installer. The static fields are shared with
 * AndroidControl's dialogs.
 */
package com.qualelio.amole;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class DownloadManager {
		private Context mContext;
		/**
		 * Set by getAPKName and read by the download thread and install.
		 */
		private static String apkName = "";
		private static String apkDirectory = "";
		private Handler mHandler = null;
		public static String apkUrl = "";
		public static String apkVer = "";
		public static String apkVerOriginal = "";
		public static long apkSize =0; 

		public DownloadManager(Context context, Handler handler) {
			mContext = context;
			mHandler = handler;
		}
		
		
		public static void updateConfirm(final String url, String newVersion ,final Handler handler){
			// A non-numeric version string throws NumberFormatException here, on the caller's
			// thread.
			long newVer = Long.valueOf(newVersion);
			apkVerOriginal = newVersion;
			apkVer =  Long.toString(newVer & 0xffffffff, 16);
			// The hex string is split into two-digit groups from the right, and each group's
			// leading zero is dropped. For example, 66051 becomes hex "10203", then "102.03", then
			// "1.02.03", then "1.02.3", then "1.2.3". Strings of four digits or fewer stay as raw
			// hex.
			if(apkVer.length() > 4){
				StringBuffer sb = new StringBuffer(apkVer);
				sb.insert(apkVer.length()-2, ".");
				// apkVer is still the unmodified string. Inserting the first dot to the right of
				// this index leaves the index valid.
				sb.insert(apkVer.length()-4, ".");
				for(int i = 0 ; i < 2; i++){
					int index = sb.length()-(i+1)*2;
					if(sb.charAt(index) == '0'){
						sb.deleteCharAt(index);
					}
				}
				apkVer = sb.toString(); 
			}
			
			apkUrl = url;
			
			new Thread(){
				@Override
				public void run(){
					HttpClient httpclient = new DefaultHttpClient();
					HttpGet httpget = new HttpGet(url);
					try{
						HttpResponse response = httpclient.execute(httpget);
						HttpEntity entity = response.getEntity();
						// Integer division truncates. For example, 5,500,000 bytes shows as 5M,
						// and anything under 1 MiB shows as 0M.
						apkSize = entity.getContentLength() / 1024 / 1024;
						Message msg = new Message();
						// A missing or unknown length, which is -1, is treated like a failure and
						// leads to the retry dialog.
						if(entity.getContentLength() > 0){
							msg.what = 9;
							msg.obj = new ActionDialogMessage(AndroidControl.DIALOG_TAG_UPDATE_CONFIRM,AndroidControl.getStringValue("app_update_title"),
																									   AndroidControl.getStringValue("app_update_version")+apkVer+"\n"+
																									   AndroidControl.getStringValue("app_update_size")+apkSize+"M\n"+
																									   AndroidControl.getStringValue("app_update_content"),
																									   AndroidControl.getStringValue("app_update_confirm_yes"),
																									   AndroidControl.getStringValue("app_update_confirm_no"));
						}else{
							msg.what = 19;
							msg.obj = url;
						}
						handler.sendMessage(msg);
					}catch(ClientProtocolException e){
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 19;
						msg.obj = url;
						handler.sendMessage(msg);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						Message msg = new Message();
						msg.what = 19;
						msg.obj = url;
						handler.sendMessage(msg);
					}finally{
						// The connection is released on success and on failure alike.
						httpclient.getConnectionManager().shutdown();
					}
				}
			}.start();
		}
		
		
		public void doNewVersionUpdate(String url) {
			// Returns silently, so no dialog is shown, if any input is missing.
			if ((url == null) || (mContext == null) || (mHandler == null)) {
				return;
			}
			getAPKName(url);
			downFile(url);
		}
		
		
		void showActionDialog(int tag,String title, String message, String positiveButton, String negativeButton)
		{
			Message msg = new Message();
			msg.what = 9;
			msg.obj = new ActionDialogMessage(tag,title,message,positiveButton,negativeButton);
			mHandler.sendMessage(msg);
		}
		
		void showDownloading()
		{
			Message msg = new Message();
			msg.what = 18;
			
			mHandler.sendMessage(msg);
		}
		
		
		void setDownloadingProgress(int progress){
			Message msg = new Message();
			msg.what = 20;
			msg.obj = progress;
			mHandler.sendMessage(msg);
		}

		void hideDownloading() {	
			Message msg = new Message();
			msg.what = 7;
			mHandler.sendMessage(msg);
		}
		
		
		void closeApp(){
			Message msg = new Message();
			msg.what = 13;
			mHandler.sendMessage(msg);
		}
		
		void showUpdateErrorDialog(String url){
			
			Message msg = new Message();
			msg.what = 19;
			msg.obj = url;
			mHandler.sendMessage(msg);
		}
		
		
		void getAPKName(String url) {
			// The update always overwrites the same fixed file name inside the app's private files
			// directory.
			apkName = "MoleVillage_Update.apk";
			
			apkDirectory = mContext.getFilesDir().getAbsolutePath();
			
		}

		void downFile(final String url) {
			// The progress dialog is requested before the thread starts, so it is already queued
			// when the first progress message arrives.
			showDownloading();
			new Thread() {
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					try {
						HttpResponse response = client.execute(get);
						HttpEntity entity = response.getEntity();
						long length = entity.getContentLength();
						
						if(length > 0){
						 
							InputStream is = entity.getContent();
							FileOutputStream fileOutputStream = null;
							if (is != null) {
			
								File file = new File(apkDirectory, apkName);
								// Any earlier partial or old download is removed first.
								if (file.exists()) {
									file.delete();
								}
								fileOutputStream = new FileOutputStream(file);
	
								byte[] buf = new byte[1024];
								int ch = -1;
								int count = 0;
								while ((ch = is.read(buf)) != -1) {
									fileOutputStream.write(buf, 0, ch);
									count += ch;
									// A progress message is sent for every 1 KB chunk. For
									// example, 512000 of 2048000 bytes gives (int) 25.0, which is
									// 25.
									if (length > 0) {	
										setDownloadingProgress((int) (count * 100f / length));
									}
								}
								is.close();
								
							}
							fileOutputStream.flush();
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
							// Only a positive content length reaches this point. Every other path
							// hides the progress dialog and offers a retry.
							done();
						} else {
						hideDownloading();
						showUpdateErrorDialog(url);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						hideDownloading();
						showUpdateErrorDialog(url);
					} catch (IOException e) {
						e.printStackTrace();
						hideDownloading();
						showUpdateErrorDialog(url);
					} 
					catch(Exception e)
					{
						e.printStackTrace();
						hideDownloading();
						showUpdateErrorDialog(url);
					}
					finally
					{
						client.getConnectionManager().shutdown();
					}
				}
			}.start();

		}

		void done() {
			// Posting to the handler moves hiding the dialog and starting the installer off the
			// download thread.
			mHandler.post(new Runnable() {
				public void run() {
					
					hideDownloading();
					install();
				}
			});
		}

		void install() {
			// Makes the file in the private files directory readable by the installer, which runs
			// as another app. Errors here are only printed, and the install intent is sent anyway.
			String command = "chmod 644 " + apkDirectory + "/" + apkName;
			try {
				Runtime.getRuntime().exec(command);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The file URI with the package-archive MIME type opens the system package installer.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(apkDirectory, apkName)),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
		}
}

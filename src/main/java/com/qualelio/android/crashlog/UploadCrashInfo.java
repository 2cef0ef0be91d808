/*
 * Finds a crash dump under the app's private dump directory, whose subdirectories are named by
 * version, and uploads the first dump found as a multipart POST on a background thread. upload
 * scans the directories, removes an older version directory when two exist, and fills uploadfile
 * and versionNumber. The thread passes these to doUploadImage, which builds the body and uses
 * write to copy the file into it. The file is deleted only after a send that does not throw. Every
 * failure is swallowed without a message.
 */
package com.qualelio.android.crashlog;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UploadCrashInfo {
	private boolean mIsDebugMode;
	private File uploadfile;
	private String versionNumber;
	private final String severUrl_test = "http://10.1.1.101:8966/iapAd/crashit/trunk/index.php";
	private final String severUrl_release = "http://upload.example/crashit/upload.php";
	private boolean deleteFlag = false;
	public UploadCrashInfo(){
		
	}
	public void upload(Context context,String appName,boolean isDebugMode){
		mIsDebugMode = isDebugMode;
		try{
			String packageName = context.getPackageName();
			// Resolves to /data/data/<package>/dump; each child directory's name is sent as the
			// version.
			File crashFile = new File("/data/data/" + packageName + "/dump");
			if(crashFile.exists()){
				File[] files = crashFile.listFiles();
				// listFiles gives null when the path is not a directory; the resulting exception
				// is swallowed by the outer catch.
				int filecount = files.length;
				String[] fileArry = crashFile.list();
				for(int i = 0; i < filecount; i++){
					if(files[i].exists()){
						//上传文件在files[i]下的崩溃文件中
						String[] dumpFilesList = files[i].list();
						// The first non-empty version directory wins and the break ends the scan,
						// so at most one dump is sent per call.
						if(dumpFilesList.length > 0){
							uploadfile = new File(files[i],dumpFilesList[0]);
							versionNumber = files[i].getName();
							break;
						}
						//如果版本目录多于1个,则删除版本号较低的目录
						if(filecount > 1 && deleteFlag == false && fileArry.length > 1){
							try{
								// For names "3" and "5", first < second, so files[0] is removed;
								// otherwise files[1] is removed only when it holds no files.
								int first = Integer.parseInt(fileArry[0]);
								int second = Integer.parseInt(fileArry[1]);
								try{
									if(first < second){
										files[0].delete();
										deleteFlag = true;
									}
									else if(files[1].list().length == 0){
										files[1].delete();
										deleteFlag = true;
									}
								}catch(Exception e){
									
								}
							}catch(Exception e){
								//如果文件名包含英文,按String比较
								if(fileArry[0].compareTo(fileArry[1]) < 0){
									files[0].delete();
									deleteFlag = true;
								}else{
									if(files[1].list().length == 0){
										files[1].delete();
										deleteFlag = true;
									}
								}
							}
							
						}
					}
				}
				
				if(uploadfile != null && uploadfile.exists()){
					final Map<String,String> params = new HashMap<String,String>();
					params.put("c", "app");
					params.put("a", "upload_dumpfile");
					params.put("app", appName);
					params.put("version", versionNumber);
					// The network work runs off the calling thread. The thread reads the
					// uploadfile field, which is already set when it starts.
					new Thread(){
						@Override
						public void run(){
							try{
								doUploadImage(params,uploadfile);
								// Skipped when doUploadImage throws, including on an error status
								// from getInputStream, so the dump stays for the next launch.
								uploadfile.delete();
							}catch(Exception e){
		
							}
						}
					}.start();
				}
			}

		}catch(Exception e){

		}
	}
	/**
	 * Buffers the whole body in memory, in order: the form fields, the file part header, the file
	 * bytes and the closing boundary. It then sends the body and returns the response as UTF-8
	 * text; upload ignores the returned text.
	 */
	private String doUploadImage(Map<String, String> params, File file) throws Exception {
		
		URL severUrl;
		// The flag given to upload picks the test endpoint or the release endpoint.
		if(mIsDebugMode){
			severUrl = new URL(severUrl_test);
		}else{
			severUrl = new URL(severUrl_release);
		}
		HttpURLConnection con = (HttpURLConnection)severUrl.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setRequestMethod("POST");
		con.setConnectTimeout(24000);
		// The same boundary delimits every part and forms the closing marker written below.
		String boundary = "0xKhTmLbOuNdArYcC";
		con.addRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		StringBuilder sb = new StringBuilder();
		// Each field becomes "--boundary\r\nContent-Disposition: form-data;
		// name=\"key\"\r\n\r\nvalue\r\n".
		for(Map.Entry<String, String> entry : params.entrySet()){
			sb.append("--");
			sb.append(boundary);
			sb.append("\r\n");
			sb.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
			sb.append(entry.getValue());
			sb.append("\r\n");
		}
		baos.write(sb.toString().getBytes("UTF-8"));                    
         
        String contenttype = "application/octet-stream";
        String filename = "crash.dmp";
        String tmp = "--" + boundary + "\r\n";
        tmp += "Content-Disposition: form-data; name=\"" + "file" + "\"; filename=\"" + filename + "\"\r\n";
        tmp += "Content-Type: "+ contenttype +"\r\n\r\n";
        baos.write(tmp.getBytes("UTF-8"));
        write(file, baos);
         
        // The closing delimiter ends in "--", which marks the last part.
        tmp = "\r\n--" + boundary +"--\r\n";
        baos.write(tmp.getBytes("UTF-8"));
         
        // Memory use grows with the dump size, since the body is written only here.
        baos.writeTo(con.getOutputStream());
        
        
        byte[] rawData = new byte[1024];
        int size = 0;
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        
        InputStream inStr = con.getInputStream();
        while ((size = inStr.read(rawData)) > 0) {
            response.write(rawData, 0, size);
        }
        inStr.close();
        con.disconnect();
        return response.toString("UTF-8");
	}
	private void write(File file, OutputStream out) throws Exception {
		// A null file or stream writes nothing, leaving the file part empty.
		if(file == null || out == null){
			return;
		}
        FileInputStream in = new FileInputStream(file);
        byte[] buff = new byte[1024];
        int len = 0;
        // read returns -1 at end of file, which ends the loop; it returns 0 only for an empty
        // buffer.
        while ((len = in.read(buff)) > 0) {
        	out.write(buff, 0, len);
        }
        in.close();
    }  
}

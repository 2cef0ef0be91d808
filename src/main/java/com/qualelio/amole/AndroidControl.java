/*
 * Bridges native game code and the Android UI. The static entry points wrap their arguments in a
 * Message with a numeric code and send it to mHandler, which is built around this instance.
 * Instance overloads that take the same message objects then create dialogs, EditTexts, progress
 * bars and intents. User events such as dialog clicks, editor actions, music completion and
 * screenshot completion go the other way: they are queued on the GLSurfaceView's render thread and
 * passed to the native methods at the bottom. The constructor fills the static context, view,
 * handler and EditText map, so it must run before any static method is called.
 */
package com.qualelio.amole;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AndroidControl implements ActionDialog.ActionDialogListener,EditTextWrapper.EditTextActionListener
{
	/**
	 * Dialog tags that this class handles itself during the app update flow. Other tags are only
	 * forwarded to native code.
	 */
	public static final int DIALOG_TAG_UPDATE_CONFIRM = 1001;
	public static final int DIALOG_TAG_NETWORK_CONFIRM = 1002;
	
	/**
	 * These static fields are overwritten by each new instance, so every static entry point acts
	 * on the most recently constructed controller.
	 */
	private static Context context;
	private static GLSurfaceView glView;
	private static ACHandler mHandler;
	private RelativeLayout layout;
	private ProgressDialog progressDialog;
	/**
	 * Keys are the decimal string of the native tag, for example tag 7 is stored under "7". A
	 * concurrent map is used because the static getters and the keyboard-closing helper read it
	 * directly, outside the handler, while the handler-side methods add and remove entries.
	 */
	private static Map<String,EditTextWrapper> editTextMap;
	/**
	 * Holds the only ActionDialog currently on screen, so a new one can replace it.
	 */
	private Dialog commonDialog;
	
	public AndroidControl(Context c,RelativeLayout layout,GLSurfaceView glView)
	{
		AndroidControl.context = c;
		this.layout = layout;
		AndroidControl.glView = glView;
		mHandler = new ACHandler(this);
		editTextMap = new ConcurrentHashMap<String,EditTextWrapper>();
		progressDialog = null;
		commonDialog= null;
	}
	
	public static void onMusicCompletion()
	{
		// queueEvent runs the callback on the GL render thread, where the native side expects to
		// be called.
		glView.queueEvent(new Runnable(){
			@Override
			public void run()
			{
				nativeOnMusicCompletion();
			}
		});
	}
	
	@Override
	public void onDialogPositiveClick(final ActionDialog dialog) 
	{
		// Drop the reference so a later showActionDialog does not try to dismiss this dialog
		// again.
		commonDialog = null;
		if(dialog.getDialogTag()==DIALOG_TAG_UPDATE_CONFIRM)
		{
			// On Wi-Fi the update starts at once. Otherwise the user is first warned of the
			// download size in whole megabytes and must confirm through
			// DIALOG_TAG_NETWORK_CONFIRM, which lands in the branch below.
			if(isWifiAvailable()==true){
				doDownload(DownloadManager.apkUrl);
			}else{
				showActionDialog(DIALOG_TAG_NETWORK_CONFIRM,getStringValue("network_confirm_title"),getStringValue("network_confirm_content_size")+DownloadManager.apkSize+"M,"+getStringValue("network_confirm_content"),getStringValue("network_confirm_yes"),getStringValue("network_confirm_no"));
			}
		}else if(dialog.getDialogTag()==DIALOG_TAG_NETWORK_CONFIRM){
			doDownload(DownloadManager.apkUrl);
		}
		// Every tag reaches native code, including the two update tags that were already handled
		// above.
		glView.queueEvent(new Runnable(){
			@Override
			public void run() 
			{
				nativeDialogPositiveClick(dialog.getDialogTag());
			}
		});
	}

	@Override
	public void onDialogNegativeClick(final ActionDialog dialog) 
	{
		commonDialog = null;
		// Declining the update, or declining to download over mobile data, both end the app. This
		// makes the update mandatory once it has been offered.
		if(dialog.getDialogTag()==DIALOG_TAG_UPDATE_CONFIRM)
		{
			closeApp();
		}else if(dialog.getDialogTag() == DIALOG_TAG_NETWORK_CONFIRM){
			closeApp();
		}
		glView.queueEvent(new Runnable(){
			@Override
			public void run() 
			{
				nativeDialogNegativeClick(dialog.getDialogTag());
			}
		});
	}

	@Override
	public void onEditorAction(final int editorTag) 
	{
		glView.queueEvent(new Runnable(){
			@Override
			public void run() 
			{
				nativeOnEditorAction(editorTag);
			}
		});
	}
	
	public static void showActionDialog(int tag,String title, String message, String positiveButton, String negativeButton)
	{
		// Code 9 is also the code DownloadManager uses to request the update confirmation dialog.
		Message msg = new Message();
		msg.what = 9;
		msg.obj = new ActionDialogMessage(tag,title,message,positiveButton,negativeButton);
		mHandler.sendMessage(msg);
	}
	void showActionDialog(ActionDialogMessage message)
	{
		// Only one action dialog is kept. An existing one is dismissed before its replacement is
		// shown.
		if(commonDialog != null)
		{
			commonDialog.dismiss();
			commonDialog = null;
		}
		ActionDialog actionDialog = ActionDialog.newInstance(this,message);
		commonDialog = actionDialog.createDialog(context);
		commonDialog.show();
	}
	
	/**
	 * 新建一个EditText输入框
	 */
	public static void createEditText(int tag,int x,int y,int width,int height,int fontSize,int maxLength,String hint,String text,int inputMode,int inputFlag,int returnType,boolean isTransparentBackground,String hintColorId,String textColorId)
	{
		// Only the Message is built here. The view itself is created when the handler calls the
		// EditTextMessage overload below.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = new EditTextMessage(tag,x,y,width,height,fontSize,maxLength,hint,text,inputMode,inputFlag,returnType,isTransparentBackground,hintColorId,textColorId);
		mHandler.sendMessage(msg);
	}
	void createEditText(EditTextMessage message)
	{
		EditTextWrapper editTextWrapper = new EditTextWrapper(context,layout,message,this);
		editTextWrapper.createEditText();
		// A second create with the same tag replaces the map entry. The earlier wrapper is then no
		// longer reachable through any tag.
		editTextMap.put(Integer.toString(message.tag), editTextWrapper);
	}
	
	/**
	 * 移除一个EditText
	 */
	public static void removeEditText(int tag)
	{
		// The keyboard is closed right away on the calling thread, before the view is removed
		// later by the handler.
		closeEditTextKeyboard(tag);
		Message msg = new Message();
		msg.what = 2;
		msg.obj = Integer.toString(tag);
		mHandler.sendMessage(msg);
	}
	void removeEditText(String tagString)
	{
		if(editTextMap.containsKey(tagString))
		{
			EditTextWrapper editTextWrapper = editTextMap.get(tagString);
			editTextWrapper.removeEditText();
			// Focus returns to the GL view so that key input goes back to the game.
			glView.requestFocus();
			//从输入框列表中移除
			editTextMap.remove(tagString);
		}
	}
	
	/**
	 * 获得输入框内容
	 */
	public static String getEditTextContent(int tag)
	{
		// Reads straight from the map instead of going through the handler, so the current text is
		// returned at once. An unknown tag gives "".
		String tagString = Integer.toString(tag);
		if(editTextMap.containsKey(tagString))
		{
			EditTextWrapper editTextWrapper = editTextMap.get(tagString);
			return editTextWrapper.getEditTextContent();
		}
		else
		{
			return "";
		}
	}
	
	/**
	 * 设置输入框内容
	 */
	public static void setEditTextContent(int tag,String text)
	{
		// Closing the keyboard first keeps a visible IME from fighting with the text being
		// replaced.
		closeEditTextKeyboard(tag);
		Message msg = new Message();
		msg.what = 14;
		msg.obj = new SetEditTextMessage(tag,text);
		mHandler.sendMessage(msg);
	}
	void onSetEditText(SetEditTextMessage message)
	{
		String tagString = Integer.toString(message.tag);
		if(editTextMap.containsKey(tagString))
		{
			EditTextWrapper editTextWrapper = editTextMap.get(tagString);
			editTextWrapper.setEditTextContent(message.text);
		}
	}
	
	/**
	 * 清空输入框内容
	 */
	public static void clearEditText(int tag)
	{
		closeEditTextKeyboard(tag);
		Message msg = new Message();
		msg.what = 3;
		msg.obj = Integer.toString(tag);
		mHandler.sendMessage(msg);
	}
	void clearEditText(String tagString)
	{
		if(editTextMap.containsKey(tagString))
		{
			EditTextWrapper editTextWrapper = editTextMap.get(tagString);
			editTextWrapper.clearEditText();
			glView.requestFocus();
		}
	}
	
	/**
	 * 显示输入框
	 */
	public static void showEditText(int tag,boolean needFocus,String text)
	{
		// Unlike the other EditText operations, showing does not close the keyboard, since
		// needFocus may want it open.
		Message msg = new Message();
		msg.what = 4;
		msg.obj = new ShowEditTextMessage(tag,needFocus,text);
		mHandler.sendMessage(msg);
	}
	void showEditText(ShowEditTextMessage message)
	{
		String tagString = Integer.toString(message.tag);
		if(editTextMap.containsKey(tagString))
		{
			EditTextWrapper editTextWrapper = editTextMap.get(tagString);
			editTextWrapper.showEditText(message.needFocus,message.text);
			// When the field is shown without focus, the GL view keeps input focus.
			if(message.needFocus==false)
			{
				glView.requestFocus();
			}
		}
	}
	
	/**
	 * 隐藏输入框
	 */
	public static void hideEditText(int tag)
	{
		closeEditTextKeyboard(tag);
		Message msg = new Message();
		msg.what = 5;
		msg.obj = Integer.toString(tag);
		mHandler.sendMessage(msg);
	}
	void hideEditText(String tagString)
	{
		if(editTextMap.containsKey(tagString))
		{
			EditTextWrapper editTextWrapper = editTextMap.get(tagString);
			editTextWrapper.hideEditText();
			glView.requestFocus();
		}
	}
	
	/**
	 * 隐藏所有输入框
	 */
	public static void hideAllEditText()
	{
		Message msg = new Message();
		msg.what = 10;
		mHandler.sendMessage(msg);
	}
	void onHideAllEditText()
	{
		// Iterating a ConcurrentHashMap does not fail if tags are added or removed meanwhile.
		// Hidden fields stay in the map and can be shown again.
		for(String tag:editTextMap.keySet())
		{
			EditTextWrapper editTextWrapper = editTextMap.get(tag);
			editTextWrapper.hideEditText();
		}
		glView.requestFocus();
	}
	
	/**
	 * Does nothing when the tag has no EditText.
	 */
	private static void closeEditTextKeyboard(int tag)
	{
		String tagString = Integer.toString(tag);
		if(editTextMap.containsKey(tagString))
		{
			EditTextWrapper editTextWrapper = editTextMap.get(tagString);
			editTextWrapper.closeKeyboard();
		}
	}
	
	public static void setNotification(int type,int timeout,String contentTitle,String contentText)
	{
		Message msg = new Message();
		msg.what = 8;
		msg.obj = new NotificationMessage(type,timeout,contentTitle,contentText);
		mHandler.sendMessage(msg);
	}
	void onSetNotification(NotificationMessage message)
	{
		Intent intent = new Intent(getStringValue("action_set_one_alarm"));
		intent.putExtra("type", message.type);
		// timeout is in seconds. For example, a timeout of 60 stores now plus 60000 ms as the
		// alarm time. The service is addressed by an action string read from the app's string
		// resources.
		intent.putExtra("time", System.currentTimeMillis()+message.timeout*1000);
		intent.putExtra("title", message.title);
		intent.putExtra("txt", message.text);
		context.startService(intent);
	}
	
	public static void showLoading()
	{
		Message msg = new Message();
		msg.what = 6;
		mHandler.sendMessage(msg);
	}
	public static void hideLoading()
	{
		Message msg = new Message();
		msg.what = 7;
		mHandler.sendMessage(msg);
	}
	
	void showProgressDialog()
	{
		// Loading and download progress share one ProgressDialog. Whichever is shown first wins,
		// and a second show is ignored until hideProgressDialog runs.
		if(progressDialog==null)
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getStringValue("loading"));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// While the dialog is up, touches that reach the custom layout are consumed whenever
			// it has children.
			CustomRelativeLayout.isInterceptTouch = true;
		}
	}
	
	void showDownloadProgressDialog(){
		if(progressDialog==null)
		{
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(getStringValue("app_update_title"));
			// apkVer and apkSize were set by DownloadManager.updateConfirm before this dialog can
			// be requested.
			progressDialog.setMessage(getStringValue("app_update_version")+DownloadManager.apkVer+"\n"+
									  getStringValue("app_update_size")+DownloadManager.apkSize+"M\n");
			progressDialog.setCancelable(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();
			CustomRelativeLayout.isInterceptTouch = true;
		}
	}
	
	void setDownloadProgress(Integer progress){
		if(progressDialog != null){
			// Progress is a percentage, 0 to 100, computed in DownloadManager.downFile. It is
			// ignored when no dialog exists.
			progressDialog.setProgress(progress);
		}
	}
	
	void hideProgressDialog()
	{
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		// The touch flag is reset even when no dialog was showing.
		CustomRelativeLayout.isInterceptTouch = false;
	}
	
	public static void takeScreenshot()
	{
		// Touches are blocked as soon as the request is made. The flag is cleared only on the GL
		// thread in onTakeScreenShotCompleted.
		CustomRelativeLayout.isForceInterceptTouch = true;
		Message msg = new Message();
		msg.what = 11;
		mHandler.sendMessage(msg);
	}

	
	void onTakeScreenshot()
	{
		Screenshot.doScreenshot();
	}
	
	public static void onTakeScreenShotCompleted(final String picturePath)
	{
		glView.queueEvent(new Runnable(){
			@Override
			public void run() {
				// The flag is cleared just before native code is told that the screenshot is
				// complete.
				CustomRelativeLayout.isForceInterceptTouch = false;
				nativeOnTakeScreenshotCompleted(picturePath);
			}
		});
	}
	
	public static void saveOpenglPixelToFile()
	{
		Message msg = new Message();
		msg.what = 15;
		mHandler.sendMessage(msg);
	}
	
	protected void onSaveOpenglPixelToFile()
	{
		Screenshot.onScreenshotCompleted();
	}
	public static void openBrowser(String url)
	{
		Message msg = new Message();
		msg.what = 12;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}
	
	protected void onOpenBrowser(String url)
	{
		Uri uri = Uri.parse(url);  
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		// First targets the stock browser component explicitly.
		intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");  
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// If that browser is absent, the explicit component is cleared and any app that
			// handles ACTION_VIEW for the URL is used. A failure on this second attempt is not
			// caught.
			intent.setComponent(null);
			context.startActivity(intent);
		}
	}
	
	public static void startDownload(final String url,String version){
		// Only the version check and size probe start here. The actual download waits for the
		// user's confirmation.
		DownloadManager.updateConfirm(url, version ,mHandler);
	}
	
	public static void doDownload(String url){
		DownloadManager downloader = new DownloadManager(context , mHandler);
		downloader.doNewVersionUpdate(url);
	}
	
	public static String getStringValue(String key)
	{
		int id = SystemInfo.getStringId(key);
		// A resource id of 0 means the key is not found, and an empty string is returned in that
		// case.
		if(id != 0)
		{
			return context.getString(id);
		}else{
			return "";
		}
	}
	
	/**
	 * Sums file sizes recursively. listFiles returns null for a plain file, so the recursion stops
	 * there and the file's own length is used.
	 */
	public static long getFileSize(File f) throws Exception{   
	    long size = 0;   
	    File flist[] = f.listFiles();   
	    if (flist == null) {
	        return f.length();
	    }
	    for (int i = 0; i < flist.length; i++){   
	        if (flist[i].isDirectory()){   
	            size = size + getFileSize(flist[i]);   
	        }else{   
	            size = size + flist[i].length();   
	        }   
	    }   
	    return size;   
	}
	
	
	public static boolean isWifiAvailable(){
		
	        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

	        if(connectivityManager != null){
	            // Returns true as soon as any Wi-Fi network is connected or still connecting.
	            // Mobile data never counts.
	            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
	            if(info != null){
	                for(int i = 0; i < info.length; i++){
	                    if(info[i].getType() == ConnectivityManager.TYPE_WIFI && info[i].isConnectedOrConnecting()){
	                   	    	return true;
	                    }
	                }
	            }
	        }
	        return false;
	}
	
	public static void closeApp(){
		Message msg = new Message();
		msg.what = 13;
		mHandler.sendMessage(msg);
	}
	
	protected void onCloseApp(){
		Intent intent = new Intent();
	    // Only broadcasts the custom "ExitApp" action. Closing the app is left to whatever
	    // receives it.
	    intent.setAction("ExitApp");
	    context.sendBroadcast(intent);
	}
	
	public static void showUpdateError(String url){
		Message msg = new Message();
		msg.what = 19;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}
	
	protected void onShowUpdateError(final String url){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(AndroidControl.getStringValue("download_fail"));
		builder.setMessage(AndroidControl.getStringValue("download_retry"));
		// Retry runs the whole flow again from updateConfirm, with the original numeric version
		// string, so the size is fetched again and the confirm dialog reappears. The dialog has no
		// negative button.
		builder.setPositiveButton(AndroidControl.getStringValue("retry"), new DialogInterface.OnClickListener(){  
	            @Override
	            public void onClick(DialogInterface dialog, int which) {  
	            	dialog.dismiss();
					AndroidControl.startDownload(url, DownloadManager.apkVerOriginal);
	            }    
	        }); 
		builder.create().show();
	}
	
	public static void showToast(String text){
		Message msg = new Message();
		msg.what = 16;
		msg.obj = text;
		mHandler.sendMessage(msg);
	}
	
	protected void onShowToast(String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * These set the same flag that takeScreenshot uses, so they interact with a screenshot that is
	 * in progress.
	 */
	public static void beginForceInterceptTouch(){
		CustomRelativeLayout.isForceInterceptTouch = true;
	}
	
	public static void endForceInterceptTouch(){
		CustomRelativeLayout.isForceInterceptTouch = false;
	}
	
	public static void showHelpView(String htmlPath){
		Message msg = new Message();
		msg.what = 17;
		msg.obj = htmlPath;
		mHandler.sendMessage(msg);
	}
	
	protected void onShowHelpView(String htmlPath){
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View helpView = layoutInflater.inflate(SystemInfo.getLayoutId("mole_help"), null);
        final Dialog dialog = new Dialog(context,SystemInfo.getStyleId("fullScreen"));     
        dialog.setContentView(helpView);
        Button closeButton = (Button)helpView.findViewById(SystemInfo.getId("help_close")); 
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   dialog.dismiss();
            }
        });
        WebView webView = (WebView)helpView.findViewById(SystemInfo.getId("help_webview"));
        // htmlPath is relative to the APK's assets folder.
        webView.loadUrl("file:///android_asset/"+htmlPath);
        dialog.show();
	}
	
	private static native void nativeOnMusicCompletion();
	
	private static native void nativeDialogPositiveClick(int dialogTag);
	
	private static native void nativeDialogNegativeClick(int dialogTag);
	
	private static native void nativeOnEditorAction(int editorTag);
	
	private static native void nativeOnTakeScreenshotCompleted(String picturePath);

}

/*
 * Screen for composing a new ticket. The user picks one of three feed types, enters a title,
 * message and contact, and may attach a JPEG from a content picker. Submit is a two-step exchange:
 * it first asks TicketNewService for a ticket id. When MyHandler receives MSG_TICKETID_SUC, it
 * sends the ticket using the fields captured at submit time. A picked image is previewed and its
 * file path is handed to the service before submit.
 */
package com.qualelio.android.feedback.control;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.android.feedback.common.CommonProgressDialog;
import com.qualelio.android.feedback.common.GlobalVars;
import com.qualelio.android.feedback.common.Util;
import com.qualelio.android.feedback.service.TicketNewService;

import java.io.FileNotFoundException;
import java.io.IOException;

public class TicketNewActivity extends Activity {

	private Button submit;
	private Button cancel;
	private ImageView photoesButton;
	private ImageView photo;

	private TextView bugfeedback;
	private TextView consult;
	private TextView suggest;

	private EditText titleEditText;
	private EditText messageEditText;
	private EditText contactEditText;

	private String title;
	private String message;
	private String contact;

	private TicketNewService ticketNewService;

	/**
	 * 1, 2 and 3 match the bugfeedback, consult and suggest tabs; it starts at 1, the bug tab.
	 */
	private byte feedType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(getResources().getIdentifier("feedback_ticket_new", "layout", Util.getPackageName(this)));

		cancel = (Button) findViewById(getResources().getIdentifier("cancel", "id", Util.getPackageName(this)));
		submit = (Button) findViewById(getResources().getIdentifier("submit", "id", Util.getPackageName(this)));

		bugfeedback = (TextView) findViewById(getResources().getIdentifier("bugfeedback", "id", Util.getPackageName(this)));
		consult = (TextView) findViewById(getResources().getIdentifier("consult", "id", Util.getPackageName(this)));
		suggest = (TextView) findViewById(getResources().getIdentifier("suggest", "id", Util.getPackageName(this)));
		
		photoesButton = (ImageView) findViewById(getResources().getIdentifier("photoesButton", "id", Util.getPackageName(this)));
		photo = (ImageView) findViewById(getResources().getIdentifier("photo", "id", Util.getPackageName(this)));

		titleEditText = (EditText) findViewById(getResources().getIdentifier("title", "id", Util.getPackageName(this)));
		messageEditText = (EditText) findViewById(getResources().getIdentifier("message", "id", Util.getPackageName(this)));
		contactEditText = (EditText) findViewById(getResources().getIdentifier("contact", "id", Util.getPackageName(this)));

		cancel.setOnClickListener(currentOnclickListener);
		submit.setOnClickListener(currentOnclickListener);

		bugfeedback.setOnClickListener(currentOnclickListener);
		consult.setOnClickListener(currentOnclickListener);
		suggest.setOnClickListener(currentOnclickListener);
		
		// The message hint is prefixed with the current userid from GlobalVars.
		messageEditText.setHint(GlobalVars.userid + " 问题(500字)");
		
		photoesButton.setOnClickListener(currentOnclickListener);
		
		ticketNewService = new TicketNewService(this);
	}

	/**
	 * As in FAQDialog, every id is looked up by name on each click. Cancel finishes with
	 * RESULT_OK, which is what the caller's startActivityForResult receives.
	 */
	private View.OnClickListener currentOnclickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int cancelId = getResources().getIdentifier("cancel", "id", Util.getPackageName(TicketNewActivity.this));
			int submitId = getResources().getIdentifier("submit", "id", Util.getPackageName(TicketNewActivity.this));
			int bugfeedbackId = getResources().getIdentifier("bugfeedback", "id", Util.getPackageName(TicketNewActivity.this));
			int consultId = getResources().getIdentifier("consult", "id", Util.getPackageName(TicketNewActivity.this));
			int suggestId = getResources().getIdentifier("suggest", "id", Util.getPackageName(TicketNewActivity.this));
			int photoesButtonId = getResources().getIdentifier("photoesButton", "id", Util.getPackageName(TicketNewActivity.this));
			if (v.getId() == cancelId) {
				setResult(RESULT_OK);
				finish();
			} else if (v.getId() == submitId) {
				
				// Each field falls back to "" when getText() returns null, so the values sent are
				// never null.
				title = titleEditText.getText() == null ? "": titleEditText.getText().toString();
				message = messageEditText.getText() == null ? "": messageEditText.getText().toString();
				contact = contactEditText.getText() == null ? "": contactEditText.getText().toString();
				// Only the message is required; an empty title or contact is sent as "".
				if ("".equals(message)) {
					Util.myToast(TicketNewActivity.this, "请输入内容", Toast.LENGTH_SHORT);
					return;
				}
				// The new instance is not kept; what gets shown is the static
				// CommonProgressDialog.progressDialog field.
				new CommonProgressDialog(TicketNewActivity.this);
				CommonProgressDialog.progressDialog.show();
				// A fresh MyHandler is attached on each submit before the id request, so the reply
				// is delivered back to this activity.
				ticketNewService.setContext(TicketNewActivity.this);
				ticketNewService.setHandler(new MyHandler());
				ticketNewService.doTicketIdRequest();
			} else if (v.getId() == bugfeedbackId) {
				// The selected tab gets the lighter grey and the other two the dark grey; this
				// colour is the only visible sign of the current feedType.
				bugfeedback.setBackgroundColor(Color.parseColor("#a1a3a6"));
				consult.setBackgroundColor(Color.parseColor("#3e4145"));
				suggest.setBackgroundColor(Color.parseColor("#3e4145"));
				feedType = 1;
			} else if (v.getId() == consultId) {
				bugfeedback.setBackgroundColor(Color.parseColor("#3e4145"));
				consult.setBackgroundColor(Color.parseColor("#a1a3a6"));
				suggest.setBackgroundColor(Color.parseColor("#3e4145"));
				feedType = 2;
			} else if (v.getId() == suggestId) {
				bugfeedback.setBackgroundColor(Color.parseColor("#3e4145"));
				consult.setBackgroundColor(Color.parseColor("#3e4145"));
				suggest.setBackgroundColor(Color.parseColor("#a1a3a6"));
				feedType = 3;
			} else if (v.getId() == photoesButtonId) {
			    // The picked image comes back through onActivityResult, which treats any returned
			    // Intent as a picked image.
			    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);   
			    intent.setType("image/jpeg");  
			    //调用该意图的应用程序将返回的结果  
			    startActivityForResult(intent, 0);    
			}

		}
		
	};



	@Override
    protected void onActivityResult(int requestCode, int resultCode,  
            Intent data)  
    {  
        super.onActivityResult(requestCode, resultCode, data);  
        // A cancelled pick usually returns null data, which leaves the preview and the stored path
        // unchanged.
        if (data != null)  
        {  
            Uri uri = data.getData();  
            ContentResolver cr = this.getContentResolver();  
            try {  
                //获取图片
            	Bitmap bitmap = MediaStore.Images.Media.getBitmap(cr, uri);
            	String[] proj = { MediaStore.Images.Media.DATA };  
            	Cursor cursor = cr.query(uri, proj, null, null, null);  
            	String picPath = null;
            	// A document or cloud provider may give no cursor, or no file path column.
            	if (cursor != null) {
            		int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            		if (column_index != -1 && cursor.moveToFirst()) {
            			picPath = cursor.getString(column_index);
            		}
            		cursor.close();
            	}
            	// With no file there is nothing to upload: handled as an image that cannot be read.
            	if (picPath == null) {
            		throw new FileNotFoundException(uri.toString());
            	}
            	
            	// The path is stored and the preview updated only after a path is found, so a
            	// failed pick keeps any earlier image.
            	ticketNewService.setPicPath(picPath);
            	photo.setImageBitmap(bitmap);  
            } catch (FileNotFoundException e) {  
                e.printStackTrace();  
                Util.myToast(this, "图片读取失败", Toast.LENGTH_SHORT);
            } catch (IOException e) {  
                e.printStackTrace();  
                Util.myToast(this, "图片读取失败", Toast.LENGTH_SHORT);
            }  
        }  
    }  

	/**
	 * Only the ticket-id reply is acted on. It sends feedType, title, message and contact as
	 * captured at submit, so edits made while waiting for the reply are not sent.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GlobalVars.MSG_TICKETID_SUC:
				ticketNewService.doTicketNewRequest(feedType, title, message,
						contact);
				break;
			default:
				break;
			}
		}
	}
}

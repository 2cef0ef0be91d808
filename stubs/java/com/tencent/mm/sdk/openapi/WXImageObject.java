/* Stand-in for WeChat's SDK: an image file as a message's content. */
package com.tencent.mm.sdk.openapi;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}

	@Override
	public boolean checkArgs() {
		return imagePath != null && new File(imagePath).isFile();
	}
}

/* Stand-in for WeChat's SDK: a message with its title, description, thumbnail and content. */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	/** The content of a message: a webpage or an image. */
	public interface IMediaObject {
		boolean checkArgs();
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}

/*
 * Holds an image's URL, its string form and its ImageSize, with a getter and a setter for each and
 * no checks or conversions.
 */
package com.zalsavo.faar.service.image;

import com.dorrizo.usercontext.model.ImageSize;

public class ImageContent {
	private String imageUrl;
	private String imageInString;
	private ImageSize imageSize;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageInString() {
		return imageInString;
	}

	public void setImageInString(String imageInString) {
		this.imageInString = imageInString;
	}

	public ImageSize getImageSize() {
		return imageSize;
	}

	public void setImageSize(ImageSize imageSize) {
		this.imageSize = imageSize;
	}
}

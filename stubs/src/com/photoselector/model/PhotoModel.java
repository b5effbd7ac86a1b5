// Stand-in for the PhotoSelector library's picked photo: the local file path of an image.
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

	private final String originalPath;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}
}

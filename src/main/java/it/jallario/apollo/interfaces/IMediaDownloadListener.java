/*
 * Callback asked to load a named image, full or thumbnail, from a base URL into a view.
 */
package it.jallario.apollo.interfaces;

import android.content.Context;
import android.widget.ImageView;

public interface IMediaDownloadListener {
	void setPic(ImageView asImageView, String asBaseUrl, String asImageName, boolean abThumb);
    Context getCurContext();
}

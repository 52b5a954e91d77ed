package com.pellevex.decimator.view.image;

import javax.swing.ImageIcon;

/**
 * The application's logo, when the build has one, together with its name; the name is shown
 * where there is no logo.
 */
public class AppLogoOrAppName
{
	private ImageIcon _imageIcon;
	private String _appName;

	public AppLogoOrAppName(ImageIcon imageIcon, String appName)
	{
		_imageIcon = imageIcon;
		// The name is kept even when there is a logo, so a caller can fall back to it when the
		// logo is null.
		_appName = appName;
	}

	/**
	 * @return the logo, or null when there is none
	 */
	public ImageIcon getImageIcon()
	{
		return _imageIcon;
	}

	public String getAppName()
	{
		return _appName;
	}
}

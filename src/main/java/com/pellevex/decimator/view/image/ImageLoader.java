package com.pellevex.decimator.view.image;

import com.pellevex.decimator.product.CurrentProduct;
import com.pellevex.decimator.util.DecimatorLogger;
import com.pellevex.decimator.util.PropertiesManager;

import java.net.URL;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Loads the logos shown in the button column and written into the HTML report, from the
 * classpath.
 */
public class ImageLoader
{
	private static final String CORPORATE_LOGO = "com/pellevex/decimator/view/image/corporateLogo.png";

	/**
	 * Property naming the classpath resource of the application logo; empty or absent means the
	 * build has no logo and the application name is shown instead.
	 */
	private static final String APP_LOGO_PROPERTY = "appLogo";

	private static Logger _logger = DecimatorLogger.getLogger(ImageLoader.class.getName());

	/**
	 * Every card shows the same bundled corporate logo.
	 * 
	 * @param cardIp address of the connected card
	 * @return the corporate logo, or null if it cannot be loaded
	 */
	public static ImageIcon getCorporateImageIcon(String cardIp)
	{
		return loadImageIcon(CORPORATE_LOGO);
	}

	/**
	 * @return the application logo named by the appLogo property, if any, and the application name
	 */
	public static AppLogoOrAppName getAppLogoOrAppName()
	{
		ImageIcon imageIcon = null;
		// When the property is absent, the default has length 0, the same as an empty value, so no
		// load is attempted and no warning is logged.
		String appLogo = PropertiesManager.instance().getProperty(APP_LOGO_PROPERTY, "");
		if (appLogo.length() > 0)
		{
			imageIcon = loadImageIcon(appLogo);
		}
		return new AppLogoOrAppName(imageIcon, CurrentProduct.instance().getAppName());
	}

	private static ImageIcon loadImageIcon(String resourceName)
	{
		ImageIcon imageIcon = null;
		// ClassLoader.getResource resolves names from the classpath root, so resource names take
		// no leading slash.
		URL url = ImageLoader.class.getClassLoader().getResource(resourceName);
		if (url != null)
		{
			imageIcon = new ImageIcon(url);
		}
		else
		{
			// A missing resource is logged and gives null rather than an exception, so callers
			// must handle null.
			_logger.warning("Image not found: " + resourceName);
		}
		return imageIcon;
	}
}

package com.pellevex.decimator.util;

public class AppTypeManager
{
    /**
     * The app type is held in a static field, so every instance, not only this one, shares the
     * same value.
     */
    private static final AppTypeManager _instance = new AppTypeManager();
    private static AppType _appType = AppType.SPECTRUM_ANALYZER;


    /**
      Returns this class' single instance.
    */
    public static AppTypeManager instance()
    {
        return _instance;
    }


    /*
       ===================
         PUBLIC METHODS
       ===================
    */

    /**
      Sets the application type for the Decimator application.
      @param appType the app type
    */
    public void setAppType(AppType appType)
    {
        // Writes the static field; a null argument is stored as is.
        this._appType = appType;
    }


    /**
      Returns the application type for the Decimator application.
    */
    public AppType getAppType()
    {
        return _appType;
    }
}

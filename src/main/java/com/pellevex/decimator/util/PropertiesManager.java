package com.pellevex.decimator.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * APIs for retrieving configuration settings.
 *
 */
public class PropertiesManager {
    
    /**
     * The value that signifies a property key is a macro.
     */
    public static final String MACRO_PREFIX = "@";
    
    /**
     * The value that signifies that the property should be read from the system property or set into the system property.
     */
    public static final String SYSTEM_PREFIX = "SYSTEM.";
    
    /**
     * The extention of a properties file.
     */
    public static final String PROPERTIES_FILE_FILTER = ".properties";
    
    /**
     * If present, contains a whitespace-separated
     * list of other properties files that should also be loaded.
     */
    public static final String FILE_LIST_PROPERTY = "propertyFileList";
    
    private static final PropertiesManager _instance = new PropertiesManager();
    private Properties _manuallyAddedProperties = new Properties();
    private ArrayList<ResourceBundle> _bundles = new ArrayList<ResourceBundle>();
    private ArrayList<String> _bundleNames = new ArrayList<String>();
    private ArrayList<String> _macros = new ArrayList<String>();
    private boolean _macrosNeedUpdating = false;
    protected static Logger _logger = DecimatorLogger.getLogger(PropertiesManager.class.getName());
    
    /**
     * This singleton instance must be used by all clients needing access to properties.
     * @return the singleton instance
     */
    public static PropertiesManager instance() {
        return _instance;
    }
    
    /**
     * This singleton instance must be used by all clients needing access to properties.
     * This version of instance also loads the specified properties file.
     * The FILE_LIST_PROPERTY mechanism is also supported.
     * @param baseName name of the file
     * @return the singleton instance
     */
    public static PropertiesManager instance(String baseName) {
        _instance.loadResourceBundle(baseName);
        return _instance;
    }
    
    
    private PropertiesManager() {
        setDefaultProperties();
    }
    
    public TreeSet<Object> getKeySet() {
        Properties properties = _manuallyAddedProperties;
        ArrayList<ResourceBundle> bundles = _bundles;
        TreeSet<Object> propertyKeys = new TreeSet<Object>();

        // The keys maintained in the runtime properties object
        // are added directly
        propertyKeys.addAll(properties.keySet());

        // Add the keys that are contained in each of
        // the resource bundles.
        for (ResourceBundle bundle : bundles) {
            PropertyResourceBundle propertyBundle = (PropertyResourceBundle) bundle;
            Enumeration<String> keys = propertyBundle.getKeys();
            while (keys.hasMoreElements()) {
                propertyKeys.add(keys.nextElement());
            }
        }

        return propertyKeys;
    }
    
    public synchronized void addProperty(String propertyName, String propertyValue) {
        if (StringUtilities.isEmpty(propertyName) || StringUtilities.isEmpty(propertyValue)) {
            throw new IllegalArgumentException("Key or value cannot be empty");
        }
        if (getProperty(propertyName) != null) {
            final String MSG = "Property is already defined. Property: " + propertyName + ", new value: " + propertyValue + ", old value: " + getProperty(propertyName);
            throw new IllegalStateException(MSG);
        }
        Properties dupProperties = (Properties) _manuallyAddedProperties.clone();
        dupProperties.setProperty(propertyName, propertyValue);
        
        // Swap in the old copy with the new copy of
        // the properties
        _manuallyAddedProperties = dupProperties;
        if (propertyName.startsWith(MACRO_PREFIX)) {
            updateMacros();
        } else if (propertyName.startsWith(SYSTEM_PREFIX)) {
            setSystemProperty(propertyName, propertyValue);
        }
    }
    
    /**
     * Registers a resource bundle at the "top" of the list of bundles.
     * @param bundle to add
     */
    private void addResourceBundle(String name, ResourceBundle bundle) {
        ArrayList<String> newBundleNames = new ArrayList<String>(_bundleNames);
        ArrayList<ResourceBundle> newBundles = new ArrayList<ResourceBundle>(_bundles);
        int index = newBundleNames.indexOf(name);
        if (index >= 0) {
            newBundleNames.remove(index);
            newBundles.remove(index);            
        }
        checkForSystemProperties(bundle); // read/write if needed
        newBundleNames.add(0, name);
        newBundles.add(0, bundle);
        _macrosNeedUpdating = true;     
        // Swap in the new lists
        _bundleNames = newBundleNames;
        _bundles = newBundles;
    }
    
    /**
     * Check a resource bundle to see if it contains any system properties that
     * either indicate that the system property should be read or that it should
     * be set.
     * @param bundle whose properties should be checked
     */
    private void checkForSystemProperties(ResourceBundle bundle) {
        PropertyResourceBundle propertyBundle = (PropertyResourceBundle) bundle;
        for (Enumeration<String> systemKeys = propertyBundle.getKeys(); systemKeys.hasMoreElements();) {
            String systemKey = systemKeys.nextElement();
            if (systemKey.startsWith(SYSTEM_PREFIX)) {
                setSystemProperty(systemKey, bundle.getString(systemKey));
            }
        }
    }
    
    
    /**
     * Returns the name that a bundle will have when added to <CODE>_bundles</CODE>.
     * @param file whose name we're interested in
     * @return the name of the property bundle
     */
    private String getNameFromFile(File file) {
        return file.getPath();
    }
    
    /**
     * The properties object is read as if the value found for the
     * key was composed of multiple key/value pairs
     */
    public Properties getProperties(String key) {
        Properties returnProperties = null;
        String propertyList = getProperty(key);
        if (propertyList != null) {
            returnProperties = new Properties();
            StringTokenizer tokenizer = new StringTokenizer(propertyList);
            int count = tokenizer.countTokens();
            count = count - count % 2; // guard against misalignment
            for (int i = 0; i < count; i += 2) {
                returnProperties.put(tokenizer.nextToken(), tokenizer.nextToken());
            }
        }
        return returnProperties;
    }
    
    
    /**
     * Get the list of properties that have keys that start with
     * the given string. 
     * @param starting the "root" of the property keys desired
     * @return a set of property keys that start with starting
     */
    public SortedSet<Object> getPropertiesStartingWith(String starting) {
        return getKeySet().subSet(starting + '\u0000', starting + '\uFFFF');
    }
    
    public String getProperty(String propertyName) {
        return getProperty(propertyName, null);
    }
    
    public String getProperty(String propertyName, String defaultValue) {

        // Save local copies of the properties and the list of bundles
        Properties properties = _manuallyAddedProperties;
        ArrayList<ResourceBundle> bundles = _bundles;
        if (propertyName.startsWith(SYSTEM_PREFIX)) {
            return System.getProperty(propertyName.substring(SYSTEM_PREFIX.length()), defaultValue);
        }

        String value = properties.getProperty(propertyName, null);

        // Loop through the resource bundles, looking for a resouce with this key
        if (value == null) {
            for (ResourceBundle bundle : bundles) {
                try {
                    value = bundle.getString(propertyName);
                    break;
                } catch (MissingResourceException e) {
                    // Continue looking
                }
            }
        }
        if (value == null) {
            return substituteMacro(defaultValue);
        }
        return substituteMacro(value);
    }

    public String[] getPropertyAsTokens(String propertyName) {
        String value = getProperty(propertyName);

        if (value == null) {
            return StringUtilities.EMPTY_STRING_ARRAY;
        }
        return StringUtilities.tokenizeValue(value, ",");
    }

    /**
     * If the file is actually a directory, then all files in the directory that end
     * with PROPERTIES_FILE_FILTER will be loaded. The
     * FILE_LIST_PROPERTY mechanism is also supported.
     * @param file to load
     * @exception FileNotFoundException if the properties file cannot be found
     * @exception IOException if errors occur while reading the file
     */
    public synchronized void loadPropertiesFile(File file)
    throws FileNotFoundException, IOException {
        if (file.isDirectory()) {
            File[] contents = file.listFiles(new FileFilterEndsWith(PROPERTIES_FILE_FILTER));
            
            for (int i = 0; i < contents.length; i++) {
                loadPropertiesFileRecursive(contents[i]);
            }
        } else {
            loadPropertiesFileRecursive(file);
        }
        updateMacrosIfNeeded();
    }
    
    /**
     * Load a specified properties file. It immediately looks for a
     * FILE_LIST_PROPERTY entry, which is expected to be a whitespace-separated list of
     * properties files that should also be loaded.
     *
     * @param file properties file to load
     * @exception FileNotFoundException if the file could not be found
     * @exception IOException if errors occurred during reading
     */
    private void loadPropertiesFileRecursive(File file)
    throws FileNotFoundException, IOException {
        PropertyResourceBundle bundle = new PropertyResourceBundle(new FileInputStream(file));
        addResourceBundle(getNameFromFile(file), bundle);
        try {
            String fileList = bundle.getString(FILE_LIST_PROPERTY);
            if (fileList != null) {
                StringTokenizer tokenizer = new StringTokenizer(fileList);
                while (tokenizer.hasMoreTokens()) {
                    loadPropertiesFileRecursive(new File(tokenizer.nextToken()));
                }
            }
        } catch (MissingResourceException e) {
            // Missing resource exception is OK
        }
    }
    
    /**
     * Loads a properties file that is present on the CLASSPATH using the 
     * Resource Bundle mechanism. The baseName specified is NOT
     * allowed to contain a file suffix.
     * @param baseName of the file to locate on the CLASSPATH
     */
    public synchronized void loadResourceBundle(String baseName) {        
        loadResourceBundleRecursive(baseName);
        updateMacrosIfNeeded();
    }
    
    /**
     * Loads the named resource bundle and, recursively, the bundles
     * listed in its FILE_LIST_PROPERTY entry.
     */
    private void loadResourceBundleRecursive(String baseName) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(baseName);
            addResourceBundle(baseName, bundle);
            try {
                String fileList = bundle.getString(FILE_LIST_PROPERTY);
                if (fileList != null) {
                    StringTokenizer tokenizer = new StringTokenizer(fileList);
                    while (tokenizer.hasMoreTokens()) {
                        loadResourceBundleRecursive(tokenizer.nextToken());
                    }
                }
            } catch (MissingResourceException e) {
                // Missing Resource Exception is OK
            }
        } catch (MissingResourceException e) {
            // Ignore missing resource bundles
        }
    }

    
    private void removeResourceBundle(String name) {
        ArrayList<String> newBundleNames = new ArrayList<String>(_bundleNames);
        ArrayList<ResourceBundle> newBundles = new ArrayList<ResourceBundle>(_bundles);
        int index = newBundleNames.indexOf(name);
        if (index >= 0) {
            newBundleNames.remove(index);
            newBundles.remove(index);
            _macrosNeedUpdating = true;
        }
        // Swap in the new lists
        _bundleNames = newBundleNames;
        _bundles = newBundles;
    }
    
    private static String replace(String source, String pattern, String replacement) {
        final StringBuilder sb = new StringBuilder();
        int index = source.indexOf(pattern);
        final int patternLength = pattern.length();
        while (index >= 0) {
            sb.append(source.substring(0, index)).append(replacement);
            source = source.substring(index + patternLength);
            index = source.indexOf(pattern);
        }
        sb.append(source);
        return sb.toString();
    }
    
    private synchronized void setDefaultProperties() {

    }
    
    /**
     * @deprecated in favor of addProperty. If client
     * code is still using the old value this can lead to inconsistencies.
     */
    @Deprecated
    synchronized public void setProperty(String propertyName, String newValue) {
        String oldValue = getProperty(propertyName);
        if (oldValue == null) {
            _logger.warning("PropertiesManager.setProperty is deprecated. Change your code to use addProperty instead.\n    Key:       "
                    + propertyName + "\n    Old value: null" + "\n    New value: " + newValue);
        } else {
            _logger.warning("PropertiesManager.setProperty is deprecated. You are changing an existing property, clients may still be using the old value. Consider refactoring to use addProperty.\n    Key:       "
                    + propertyName + "\n    Old value: " + oldValue + "\n    New value: " + newValue);
        }
        Properties dupProperties = (Properties) _manuallyAddedProperties.clone();
        dupProperties.setProperty(propertyName, newValue);
        
        // Swap in the old copy with the new copy of
        // the properties
        _manuallyAddedProperties = dupProperties;
        
        if (propertyName.startsWith(MACRO_PREFIX)) {
            updateMacros();
        } else if (propertyName.startsWith(SYSTEM_PREFIX)) {
            setSystemProperty(propertyName, newValue);
        }
    }
    
    
    private void setSystemProperty(String propertyName, String value) {
        if (propertyName.startsWith(SYSTEM_PREFIX)) {
            propertyName = propertyName.substring(SYSTEM_PREFIX.length());
            System.setProperty(propertyName, value);
        }
    }
    
    
    /**
     * Perform substition on the input String. It looks for defined macro patterns and
     * expands the macros, if defined.
     * @param s input String to parse for substitution
     * @return the substituted String
     */
    public String substituteMacro(String s) {
        ArrayList<String> macros = _macros;
        
        if ((s != null) && (s.indexOf(MACRO_PREFIX) >= 0)) {
            for (String macroName: macros) {
                if (s.indexOf(macroName) >= 0) {
                    // Need to substitute
                    s = replace(s, macroName, getProperty(macroName));
                }
            }
        }
        return s;
    }
    
    /**
     * Return a String representation of this PropertiesManager. 
     * Note that the string returned is (potentially) large
     * and calculating the string can be time consuming.
     *
     * @return String
     */
    public String toString() {
        StringBuilder s = new StringBuilder(2000);
        TreeSet<?> propertyKeys = getKeySet();
        String value;
        long totalKeyLen = 0, totalValueLen = 0, count = 0;
    
        for (Iterator<?> iter = propertyKeys.iterator(); iter.hasNext(); ) {
            Object keyObj = iter.next();
            String key = keyObj.toString();
            value = getProperty(key);
            s.append(keyObj);
            s.append(" = ");
            s.append(value);
            s.append("\n");
            count++;
            totalKeyLen += key.length();
            totalValueLen += value.length();
        }
        s.append("\n\n$$$$$$$$$$");
        s.append("avg keylen: " + (count == 0 ? 0 : totalKeyLen / count));
        s.append("avg valuelen: " + (count == 0 ? 0 : totalValueLen / count));
        return s.toString();
    }
    
    
    /**
     * Deregisters a properties file that was previously loaded.
     * Note that bundles loaded using loadResourceBundle cannot
     * be unloaded with this API.
     * @param file which was previously registered
     */
    public synchronized void unloadPropertiesFile(File file) {
        unloadResourceBundle(getNameFromFile(file));
    }
    
    /**
     * Deregisters a resource bundle by specifying the base name of the 
     * bundle to unload. This API should be used to unload files that were
     * loaded using loadResourceBundle and cannot be used to unload bundles
     * that were loaded using loadPropertiesFile.
     * @param baseName of the bundle to unload
     */
    public synchronized void unloadResourceBundle(String baseName) {
        removeResourceBundle(baseName);
        updateMacrosIfNeeded();
    }
    
    
    /**
     * Unconditionally updates _macros with all of the macros in the set of resource bundles.
     */
    @SuppressWarnings("unchecked")
    private void updateMacros() {
        TreeSet<String> propertyKeys = (TreeSet<String>) (TreeSet<?>) getKeySet();
        ArrayList<String> newMacros = new ArrayList<String>();
        
        newMacros.clear();
        for (String key: propertyKeys) {
            if (key.startsWith(MACRO_PREFIX)) {
                newMacros.add(key);
            }
        }
        
        // Sort the macros in reverse order. This has the effect of evaluating them
        // in "tree" order. Lets say we have the following macros:
        //    @ROOT = /home
        //    @ROOT.log = @ROOT/logfile.log
        //    @ROOT.config = @ROOT/config
        //
        // The reverse sort will ensure that the children are "resolved" before the
        // parents.
        Collections.reverse(newMacros);
        
        // Swap in the new list of macros
        _macros = newMacros;
    }
    
    synchronized private void updateMacrosIfNeeded() {
        if (_macrosNeedUpdating) {
            updateMacros();
            _macrosNeedUpdating = false;
        }
    }
    
}

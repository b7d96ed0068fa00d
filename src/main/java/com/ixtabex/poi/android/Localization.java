/*
 * Keeps one process-wide language code, 'nl' or 'en', taken from the device locale. init must run
 * first: it reads the last stored code from default shared preferences, sets the current code from
 * the context's configuration locale, and raises a flag when the two differ. Callers then check
 * isLanguageChanged and call synchronizeLanguage to store the current code and clear the flag.
 */
package com.ixtabex.poi.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

/** Компонента локализации приложения. */
public final class Localization {

    /** Идентификаторы локализации (коды языков). */
    public static final String ENGLISH_LANGUAGE = GlobalProperties.DEFAULT_LANGUAGE;
    public static final String DUTCH_LANGUAGE = "nl";

    /** Информационное сообщение. */
    private static final String TAG = "Localization";

    /**
     * Created eagerly; until init runs, the language is 'en' and the changed flag is true, so
     * synchronizeLanguage called first would store 'en'.
     */
    private static final Localization INSTANCE = new Localization();
    
    /** Признак, изменился ли язык приложения. */
    private boolean isLanguageChanged = true;
	/** Установленный/используемый язык приложения. */
	private String applicationLanguage = GlobalProperties.DEFAULT_LANGUAGE;

    public static Localization getInstance() {
        return INSTANCE;
    }

	private Localization() {
	}
	
    /** Инициализация локализации. */
	public static void init(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // получаем установленный язык из настроек (т.е. последний из установленных)
        String previouslyDefinedLanguage = sp.getString(GlobalProperties.LANGUAGE_KEY, GlobalProperties.DEFAULT_LANGUAGE);
        
        // устанавливаем язык приложения из ресурсов
        INSTANCE.setLanguage(context.getResources().getConfiguration().locale);
        // Example: a stored 'en' with a Dutch device locale gives 'nl', so the flag becomes true;
        // matching codes give false.
        INSTANCE.isLanguageChanged = !previouslyDefinedLanguage.equals(INSTANCE.getLanguage());
	}
	
	private void setLanguage(Locale locale) {
        if (locale != null) {
            String ll = locale.getLanguage();
            // Matches by prefix on the locale's language code, and any code starting with neither
            // 'nl' nor 'en' falls back to 'en'. A null locale keeps the previous language.
            if (ll.startsWith(DUTCH_LANGUAGE)) {
                Log.d(TAG, "DUTCH language");
                applicationLanguage = DUTCH_LANGUAGE;
            } else if (ll.startsWith(ENGLISH_LANGUAGE)) {
                Log.d(TAG, "ENGLISH language");
                applicationLanguage = ENGLISH_LANGUAGE;
            } else { // default
                Log.d(TAG, "DEFAULT language");
                applicationLanguage = GlobalProperties.DEFAULT_LANGUAGE;
            }
        }
	}
	
	
	public String getLanguage() {
	    return applicationLanguage;
	}
	
	public boolean isLanguageChanged() {
	    Log.d(TAG, "isLanguageChanged: " + isLanguageChanged);
	    return isLanguageChanged;
	}

	public void synchronizeLanguage(Context context) {
	    // Writes only while the flag is set; commit is synchronous, and clearing the flag
	    // afterwards makes later calls do nothing until init finds another difference.
	    if (isLanguageChanged) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
	        preferences.edit().putString(GlobalProperties.LANGUAGE_KEY, getLanguage()).commit();
	        isLanguageChanged = false;
	    }
	}
}

/*
 * Resolves the app language from the stored ELD record. When none is stored, it falls back to the
 * device locale and saves that fallback through EldBL.AddEld. It applies the language by returning
 * a context whose configuration uses that locale. getLanguage also refills three parallel static
 * lists of display names, keys and ids, so the list getters return data only after it has run.
 */
package utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import bussinessLogic.EldBL;

import java.util.ArrayList;
import java.util.Locale;

import modelClasses.ELD;

public class LocaleManager {

    private static ArrayList<String> languageOptions = new ArrayList<String>();
    private static ArrayList<String> lenOption = new ArrayList<String>();
    private static ArrayList<Integer> lenId = new ArrayList<Integer>();

    public static Integer getLangId(){
        Integer langId;
        ELD eld;
        String langKey;

        eld = MySingleton.getInstance().getEld();
        if (eld != null) {
            langKey = eld.getLanguage();
            // A null or empty stored language is replaced by the device language and saved before
            // the mapping below.
            if (langKey == null || langKey.length() <= 0) {
                eld.setLanguage(Locale.getDefault().getLanguage());
                EldBL.AddEld(eld);
                langKey = Locale.getDefault().getLanguage();
            }
        } else {
            eld = new ELD();

            eld.setLanguage(Locale.getDefault().getLanguage());
            EldBL.AddEld(eld);
            langKey = Locale.getDefault().getLanguage();
        }

        // Maps keys to ids: es 1, en 2, fr 3, pl 4. Any other key, such as de, falls back to 2,
        // the same id as en.
        switch (langKey){
            case "es": langId = 1;
                break;
            case "en": langId = 2;
                break;
            case "fr": langId = 3;
                break;
            case "pl": langId = 4;
                break;
            default: langId = 2;
                break;
        }

        return langId;
    }

    /**
    * Obtiene la clave del idioma actual seleccionado para la aplicación.
    * */
    public static String getLanguage() {
        String key;

        // The lists are cleared first, so repeated calls keep exactly three entries. A position
        // refers to the same language in all three lists: index 1 is Español, es, 1.
        languageOptions.clear();
        lenOption.clear();
        lenId.clear();

        languageOptions.add("English");
        lenOption.add("en");
        lenId.add(2);

        languageOptions.add("Español");
        lenOption.add("es");
        lenId.add(1);

        languageOptions.add("Français");
        lenOption.add("fr");
        lenId.add(3);

        ELD eld = MySingleton.getInstance().getEld();
        if (eld != null) {
            key = eld.getLanguage();
            if (key != null && key.length() > 0) {
                return key;
            }
        } else {
            eld = new ELD();
        }

        // Si no se ha descargado el idioma configurado en plataforma, se utilizará el del dispositivo.
        eld.setLanguage(Locale.getDefault().getLanguage());
        EldBL.AddEld(eld);
        return Locale.getDefault().getLanguage();

    }

    /**
     * Obtiene la lista de las claves de idioma.
     * */
    public static ArrayList<String> getLenOption() {
        return lenOption;
    }

    public static ArrayList<String> getLenguageOption() {
        return languageOptions;
    }

    private static void persistLanguage(String language) {
        // Requires the singleton to already hold an ELD, since getEld() is used without a null
        // check.
        MySingleton.getInstance().getEld().setLanguage(language);
        EldBL.AddEld(MySingleton.getInstance().getEld());
    }

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage());
    }

    public static Context setNewLocale(Context context, String language) {
        persistLanguage(language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        if (language == null || language.length() <= 0) {
            return context;
        }

        Locale locale = new Locale(language);
        // Also changes the JVM-wide default locale. Later Locale.getDefault() calls, including the
        // fallbacks above, return it.
        Locale.setDefault(locale);

        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // The original context is left unchanged. Callers must use the returned context to get
        // resources in the new language.
        context = context.createConfigurationContext(config);
        return context;
    }
}

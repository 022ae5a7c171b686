/*
 * Starts the application: a fresh start sets up the Russian dictionary, derives store keys from
 * one base name, loads the general settings and may show a progress form, then a background thread
 * loads the remaining settings and tables before opening the root menu. A resume after pausing
 * only clears the paused flag. Confirming passes first to the active navigator list and may save
 * history.
 */
package pelrenex;

import java.util.Hashtable;

import lcdui.MenuList;
import lcdui.ProgressForm;

import local.ru.RussianStrings;

import navigator.HistoryList;
import navigator.NavigatorList;
import navigator.NotesSettingsScreen;
import navigator.RecordListScreen;
import navigator.RootMenu;
import navigator.SettingsMenu;
import navigator.ViewSettingsScreen;

public class Start extends lcdui.Start implements Runnable {
    
    private ProgressForm loadingScreen;    
    public static int timeoutMillis = 500;
    public static int retryMillis = 500;
    
    public static String basePackage;
    public static String placeKey;
    public static String historyKey;
    /**
     * When this stays null, onConfirm skips saving history.
     */
    public static Hashtable historyCache;    
    
    public static Hashtable places;    
    
    /**
     * The active list confirms first; history is saved only when a history cache exists, and both
     * happen before the base confirm runs.
     */
    public final void onConfirm() {
        if(NavigatorList.activeInstance != null){
            NavigatorList.activeInstance.onConfirm();
            if(historyCache != null){
                HistoryList.saveHistory(historyKey, true, display, display.getCurrent());           
            }
        }
        super.onConfirm();  
    }    
    
    public final void run(){
        // The loading bar advances by a fifth of its maximum after each stage.
        int step = 0;
        if(loadingScreen != null){            
           // Integer division, so a maximum of 100 gives 20 per stage and the five increments
           // below total exactly 100.
           step = loadingScreen.getMaxProgress() / 5;
           loadingScreen.setProgress(loadingScreen.getProgress() + step);
        }           
        ViewSettingsScreen.loadSettings(display, null);         
        if(loadingScreen != null){            
            loadingScreen.setProgress(loadingScreen.getProgress() + step);
        }
        NotesSettingsScreen.loadSettings(display, null);
        if(loadingScreen != null){            
           loadingScreen.setProgress(loadingScreen.getProgress() + step);
        }             
        super.run();               
        if(loadingScreen != null){                
            loadingScreen.setProgress(loadingScreen.getProgress() + step);
        }              
        // The title comes from the dictionary that startApp set before starting this thread.
        String title = dictionary.translate("SAMIS_SECURITY");        
        RecordListScreen.loadTables((byte) 1, display);           
        if(loadingScreen != null){
            loadingScreen.setProgress(loadingScreen.getProgress() + step);
            loadingScreen.finish();               
        }                
        new RootMenu(title, MenuList.IMPLICIT, listener, display, null);       
    }
    
    public final void startApp() {
        // A resume skips all initialisation, so the loaded settings and the dictionary are kept.
        if(paused){
            paused = false;
            return;
        }
        super.startApp();
        new RussianStrings(display);
        dictionary = RussianStrings.dictionary;
        basePackage = "SaMIS.navigator";
        // Keys share the base prefix, so placeKey becomes "SaMIS.navigator.place".
        placeKey = basePackage + ".place"; 
        historyKey = basePackage + ".history"; 
        storeName = basePackage + ".system"; 
        SettingsMenu.loadSettings(display, null);                 
        // The form exists only when loadEnabled equals 1; otherwise run leaves loadingScreen null
        // and skips every progress update.
        if(SettingsMenu.loadEnabled == 1){
            loadingScreen = new ProgressForm(dictionary.translate("SAMIS_SECURITY"), dictionary.translate("LOADING"), listener, display, null, true);            
        }
        // Loading then runs off the startApp call, and run must not start before dictionary and
        // the keys above are set.
        new Thread(this).start();
    }
}

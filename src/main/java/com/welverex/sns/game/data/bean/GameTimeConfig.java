/*
 * Holds one app-wide game timing config and notifies registered listeners whenever a new one is
 * accepted. The single instance lives in a nested holder class, so it is created on first use with
 * a default ConfigEntity. Static set validates a config and passes it to setConfig, which stores
 * it and sends it to every observer as the argument. Listeners join through addOnChangeListener
 * and leave through removeOnChange or clear.
 */
package com.welverex.sns.game.data.bean;

import android.util.Log;

import java.util.Observable;
import java.util.Observer;

/**
 * 功能：游戏用户设置
 */
public class GameTimeConfig {
    /**
     * 游戏的时间设置
     */
    public interface OnGameConfigChange extends Observer{

    }

    protected static final class GameHelper {
        protected static final GameTimeConfig GAME_CONFIG = new GameTimeConfig();
    }
    public static void addOnChangeListener(OnGameConfigChange configChange){
        GameTimeConfig.GameHelper.GAME_CONFIG.addChangeListener(configChange);
    }

    private GameBean.ConfigEntity config;
    // Observable only notifies after setChanged(), which is protected
    private Observable observable = new Observable() {
        @Override
        public void notifyObservers(Object arg) {
            // Marks the state changed on every call, so observers are notified even when an equal
            // config is set again.
            setChanged();
            super.notifyObservers(arg);
        }
    };

    private GameTimeConfig() {
        config= new GameBean.ConfigEntity(36,26);
    }

    public static void removeOnChange(OnGameConfigChange onGameConfigChange) {
        GameTimeConfig.GameHelper.GAME_CONFIG.remove(onGameConfigChange);

    }

    public static GameBean.ConfigEntity get() {
        return GameTimeConfig.GameHelper.GAME_CONFIG.config;
    }

    public static void set(GameBean.ConfigEntity config) {
        // Rejects null, non-positive times, and an end time not greater than the bet save time.
        // With end 36 and bet 26 it passes; with end 20 and bet 26 the config is dropped without
        // any notification.
        if (config != null && config.getEnd_time() > 0 && config.getBet_save_time() > 0
                &&config.getEnd_time()>config.getBet_save_time()) {
            GameTimeConfig.GameHelper.GAME_CONFIG.setConfig(config);
        }
    }

    public  void setConfig(GameBean.ConfigEntity config) {
        this.config = config;
        observable.notifyObservers(this.config);
        Log.d("GameTimeConfig", "end-time="+config.getEnd_time()+",bet-time="+config.getBet_save_time());
    }

    public void addChangeListener(OnGameConfigChange configChange){
        observable.addObserver(configChange);

    }
    public void remove(OnGameConfigChange configChange){
        observable.deleteObserver(configChange);
    }
    public  void clearAll(){
        observable.deleteObservers();
    }
    public static void clear(){
        GameTimeConfig.GameHelper.GAME_CONFIG.clearAll();
    }

}

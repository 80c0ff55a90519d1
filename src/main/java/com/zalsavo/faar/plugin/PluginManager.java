/*
 * Turns the comma-separated application capabilities into plugin class names, creates each plugin
 * by reflection through a constructor taking a Context, and initializes them, in that order,
 * inside the constructor. Names whose plugin cannot be created are dropped, so pluginNames and
 * plugins end up the same size and in the same order. The manager listens for user application
 * revocation and forwards it to each plugin, and it offers lookups over the created plugins.
 */
package com.zalsavo.faar.plugin;

import android.app.Activity;
import android.content.Context;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.plugin.api.Plugin;
import com.zalsavo.faar.plugin.api.Sensor;
import com.zalsavo.faar.service.user.registration.UserApplicationApi;
import com.zalsavo.faar.service.user.registration.UserApplicationListener;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.core.ContextHolder;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Plugin manager maintains dynamic state of plugins for a particular user application.
 */
public class PluginManager implements UserApplicationListener {
	
    private final Context context;
  private final List<String> pluginNames = new ArrayList<String>();
  private final List<Plugin> plugins = new ArrayList<Plugin>();
   private Logger logger;
   

  public PluginManager(Context context, UserContextProperties properties,UserApplicationApi userClient) {
      ProximityPreferences.createLogger(PluginManager.class.getName());
      this.logger = ProximityPreferences.createLogger(PluginManager.class.getName());
      this.context = context;     
      userClient.addListener(this);
      loadCapabilities(properties);
      instantiatePlugins();
      initPlugins();

  }

  /**
   * The manager the running core holds.
   */
  public static PluginManager getInstance(Context context) {
      // The context argument is not used; the instance comes from the components held in
      // ContextHolder.
      return ContextHolder.components.getSdkController();
  }
  
  
  private void initPlugins() {
    for (Plugin plugin : plugins) {
      try {
        plugin.init();
      } catch (Exception e) {
        // A failing plugin is logged and stays in the list; the remaining plugins are still
        // initialized.
        logger.warn("Plugin initialization failed: {}", plugin.getClass().getSimpleName(), e);
      }
    }
  }

  @Override
  public final void notifyAppRevoked() {
    for (Plugin plugin : plugins) {
      try {
        plugin.appRevoked();
      } catch (Exception e) {
        // Each plugin is notified even if an earlier one throws.
        logger.warn("Plugin app revocation failed: {}", plugin.getClass().getSimpleName(), e);
      }
    }
  }

 
  public final List<Plugin> getPlugins() {
    // Returns the internal list itself, so changes made by a caller alter the manager's plugins.
    return plugins;
  }

 
  public final Plugin getPlugin(String pluginClassName) {
    for (Plugin plugin : plugins) {
      // Matches on the fully qualified class name, for example
      // com.dorrizo.usercontext.plugin.FooPlugin, and returns the first match or null.
      if (pluginClassName.equals(plugin.getClass().getName())) {
        return plugin;
      }
    }
    return null;
  }

  private void instantiatePlugins() {
	    for (ListIterator<String> pluginIterator = pluginNames.listIterator(); pluginIterator.hasNext();) {
	      String pluginClassName = pluginIterator.next();
	      try {
	        Plugin plugin = createPlugin(pluginClassName);
	        plugins.add(plugin);
	      } catch (Exception e) {
	        logger.warn("Plugin instantiation failed: {}", pluginClassName, e);
	        // Removing through the iterator keeps pluginNames in step with plugins and avoids a
	        // ConcurrentModificationException.
	        pluginIterator.remove();
	      }
	    }
   }
  
  /**
   * Example: "Foo, Bar,Foo" yields com.dorrizo.usercontext.plugin.FooPlugin and
   * com.dorrizo.usercontext.plugin.BarPlugin, and the repeated Foo is skipped. Blank entries,
   * including an empty property, add nothing.
   */
  private void loadCapabilities(UserContextProperties properties) {
      String appCapabilities[] = properties.getApplicationCapabilities().split(",");
      for (String rawCapability : appCapabilities) {

          String capability = rawCapability.trim();
          String pluginClassName = "com.dorrizo.usercontext.plugin." + capability + "Plugin";

          if (pluginNames.contains(pluginClassName)) {
              logger.info("app.capabilities contains duplicate capability: ", capability);
              continue;
          }
          if (capability == null || capability.trim().length() == 0) {
              continue;
          }
          pluginNames.add(pluginClassName);
      }
  }
  
  private Plugin createPlugin(String pluginClassName) {
	    try {
	      Class<?> pluginClass = Class.forName(pluginClassName);
	      // A plugin class must have a public constructor taking a Context. A missing class, a
	      // missing constructor or a throwing constructor all surface wrapped in the exception
	      // below, which instantiatePlugins catches.
	      Constructor<?> pluginConstructor = pluginClass.getConstructor(Context.class);
	      return (Plugin) pluginConstructor.newInstance(context);
	    } catch (Exception e) {
	      throw new NetworkException(e);
	    }
	  }
  
  public final List<String> getPluginNames() {
	    return pluginNames;
 }

  
  public final List<Sensor> getRecommendedSensors(Activity ctx) {  
    List<Sensor> list  = new ArrayList<Sensor>();
    for(Plugin plg : plugins){
  
    // Plugins returning null are skipped; with no plugins the result is an empty list.
    if(plg.getRecommendedSensors(ctx)!= null){ 
        list.addAll(plg.getRecommendedSensors(ctx));    
    }
  }
    return list;

  }
  
  public final boolean hasPrivacyControl() {
	 
      for (Plugin plugin : plugins) {
          // True as soon as one plugin has a privacy control; false when none does or when there
          // are no plugins.
          if(plugin.getPrivacyControl() != null){
              return true;
          }
        }
	return false;

  }
  
}

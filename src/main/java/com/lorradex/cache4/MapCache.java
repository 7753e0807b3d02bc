/*
 * Lazily creates one shared MapCache and hands out named maps from a static table, creating and
 * storing an empty map the first time a name is requested so later callers with that name share
 * it.
 */
package com.lorradex.cache4;

import java.util.HashMap;
import java.util.Map;

import com.lorradex.meta.ClassMeta;

@ClassMeta(value = {0, 1, 1538, 19})
public class MapCache {
  /**
   * 单例模式：双重检查锁（DCL）实现
   * volatile: 禁止指令重排，确保多线程下实例的可见性
   */
  public static volatile MapCache instance;
  public static Map<String,Map<String,Object>> cache = new HashMap<>();
  private MapCache() {
  
  }
  
  public static MapCache getInstance(){
    if(null != instance){
      return instance;
    }
    
    synchronized (MapCache.class){
      // Re-check under the class lock so two threads that both saw null still create only one
      // instance.
      if(null != instance){
        return instance;
      }
      instance = new MapCache();
      return instance;
    }
  }
  
  // Synchronized on the single instance, so concurrent first requests for one name get the same
  // map.
  public synchronized Map<String,Object> getOrCreateMap(String s){
    Map<String,Object> pm = cache.get(s);
    if(null != pm){
      return pm;
    }
    
    pm = new HashMap<>();
    cache.put(s,pm);
    
    return pm;
  }
  
}

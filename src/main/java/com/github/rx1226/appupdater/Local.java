/*
 * Holds shared constants: the "current version" label in Traditional Chinese, Simplified Chinese
 * and English, plus string codes naming error kinds.
 */
package com.github.rx1226.appupdater;

public interface Local {
  public static final String[] versions = new String[] { "目前版本", "当前版本", "Current Version" };
  
  /**
   * Each code's value is identical to its field name.
   */
  public static interface ErrorMessage {
    public static final String CONNECT_ERROR = "CONNECT_ERROR";
    
    public static final String PARSE_ERROR = "PARSE_ERROR";
    
    public static final String NETWORK_NOT_AVAILABLE = "NETWORK_NOT_AVAILABLE";
    
    public static final String APP_PAGE_ERROR = "APP_PAGE_ERROR";
    
    public static final String UPDATE_VARIES_BY_DEVICE = "UPDATE_VARIES_BY_DEVICE";
  }
}

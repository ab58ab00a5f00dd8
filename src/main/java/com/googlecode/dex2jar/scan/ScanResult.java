package com.googlecode.dex2jar.scan;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of scanning one APK with AdScanner.
 */
public class ScanResult {
    /** Names of the ad platforms found. */
    public List<String> platforms = new ArrayList<String>();
    /** Names of their behaviours, each once. */
    public List<String> behaviours = new ArrayList<String>();
    /** Their ad display styles, each once. */
    public List<String> styles = new ArrayList<String>();
    /** One "platform name|behaviour codes" entry per platform found. */
    public List<String> platformCodes = new ArrayList<String>();
}

package com.googlecode.dex2jar.b;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of scanning one APK with g.
 */
public class f {
    /** Names of the ad platforms found. */
    public List b = new ArrayList();
    /** Names of their behaviours, each once. */
    public List c = new ArrayList();
    /** Their ad display styles, each once. */
    public List d = new ArrayList();
    /** One "platform name|behaviour codes" entry per platform found. */
    public List e = new ArrayList();
}

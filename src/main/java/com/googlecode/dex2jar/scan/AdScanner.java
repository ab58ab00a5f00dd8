/*
 * Finds ad SDKs in an APK. The constructor parses the rule library into five-field rules. scan
 * then gathers every type descriptor from all top-level classesN.dex entries into one set and
 * reports each rule that has a prefix matching some descriptor. Matching is a plain string prefix
 * test on descriptors, so whether a look-alike package name matches depends only on the prefix
 * text in the library. Results keep rule order: platforms and platformCodes get one entry per
 * matching rule, while behaviours and styles are merged across rules without repeats.
 */
package com.googlecode.dex2jar.scan;

import com.syrerex.util.ProtocolUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The ad-platform scanner. It loads the rule library (librule.dat) and finds the platforms whose
 * classes an APK's dex files refer to.
 *
 * The library holds one platform a line, its fields split by "|":
 * name|descriptor prefixes|behaviour codes|behaviour names|display styles, the lists inside a field
 * split by ",". Blank lines and lines starting with "#" are skipped.
 */
public class AdScanner {

    /**
     * Each entry holds one line split into exactly five fields, indexed 0 to 4 in the order listed
     * above, and is only read after the constructor.
     */
    private final List<String[]> rules = new ArrayList<String[]>();

    /**
     * A library that cannot be read gives a scanner with no rules.
     */
    public AdScanner(File librule) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(librule), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    // The -1 limit keeps trailing empty fields, so "A|L/x/|1||" still gives five
                    // fields and is kept, not three.
                    String[] fields = line.split("\\|", -1);
                    // A line with any other field count is dropped without notice.
                    if (fields.length == 5) {
                        rules.add(fields);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // The exception is only printed, so rules read before a failure partway through stay
            // in the list.
            e.printStackTrace();
        }
    }

    /**
     * Scans the APK at apkPath. Throws IOException when it is missing or not a zip.
     */
    public ScanResult scan(String apkPath) throws IOException {
        Set<String> types = new HashSet<String>();
        ZipFile zip = new ZipFile(apkPath);
        try {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // The regex must match the whole entry name, so classes.dex and classes2.dex
                // qualify but a dex under a folder such as assets/ does not.
                if (entry.getName().matches("classes\\d*\\.dex")) {
                    // All dex files feed one set, so a descriptor repeated across them is counted
                    // once.
                    readTypes(ProtocolUtil.readAllBytes(zip.getInputStream(entry)), types);
                }
            }
        } finally {
            zip.close();
        }

        ScanResult result = new ScanResult();
        for (String[] rule : rules) {
            // An empty prefix field splits into one empty string, which refersTo skips, so such a
            // rule never matches.
            if (!refersTo(types, rule[1].split(","))) {
                continue;
            }
            result.platforms.add(rule[0]);
            result.platformCodes.add(rule[0] + "|" + rule[2]);
            addOnce(result.behaviours, rule[3]);
            addOnce(result.styles, rule[4]);
        }
        return result;
    }

    private static boolean refersTo(Set<String> types, String[] prefixes) {
        for (String type : types) {
            for (String prefix : prefixes) {
                // Every string starts with the empty string, so without this check an empty prefix
                // would match any APK.
                if (prefix.length() > 0 && type.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void addOnce(List<String> list, String field) {
        for (String item : field.split(",")) {
            // Keeps first-seen order. For example, [a] with the field "b,a,,c" becomes [a, b, c].
            if (item.length() > 0 && !list.contains(item)) {
                list.add(item);
            }
        }
    }

    /**
     * Adds the descriptor of every type in the dex's type_ids table, such as "Lcom/example/ads/Ad;".
     * A file that is not a dex adds nothing.
     */
    static void readTypes(byte[] dex, Set<String> types) {
        // 0x70 is the dex header size, so shorter or non-dex input returns before any offset is
        // read.
        if (dex.length < 0x70 || dex[0] != 'd' || dex[1] != 'e' || dex[2] != 'x') {
            return;
        }
        // In the dex header, string_ids_off is at 0x3C, type_ids_size at 0x40 and type_ids_off at
        // 0x44.
        int stringIdsOff = readInt(dex, 0x3C);
        int typeIdsSize = readInt(dex, 0x40);
        int typeIdsOff = readInt(dex, 0x44);
        for (int i = 0; i < typeIdsSize; i++) {
            // Each type_id is a 4-byte index into string_ids, and each string_id is the 4-byte
            // file offset of that string's data.
            int descriptorIdx = readInt(dex, typeIdsOff + 4 * i);
            int dataOff = readInt(dex, stringIdsOff + 4 * descriptorIdx);
            // string_data_item: the length as uleb128, then the MUTF-8 bytes ending in 0.
            while ((dex[dataOff] & 0x80) != 0) {
                dataOff++;
            }
            int start = ++dataOff;
            while (dex[dataOff] != 0) {
                dataOff++;
            }
            // MUTF-8 and UTF-8 agree on ASCII, so plain descriptors decode exactly.
            types.add(new String(dex, start, dataOff - start, java.nio.charset.StandardCharsets.UTF_8));
        }
    }

    private static int readInt(byte[] b, int off) {
        // Reads little-endian, as dex header fields are. For example, the bytes 70 00 00 00 give
        // 0x70.
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }
}

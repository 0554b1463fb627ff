/*
 * Compresses text into a URI-safe string and decompresses a base64-alphabet string, both in the
 * LZ-string layout. The compressor builds an LZW dictionary of code-unit strings starting at code
 * 3. It writes codes through emit, with a bit width that grows as the dictionary fills, then packs
 * the bits six to a character. Reader undoes that packing, and decompress rebuilds the same
 * dictionary in step. Codes 0 and 1 announce a new 8-bit or 16-bit character, and 2 ends the
 * stream.
 */
package com.lanrevik.knight.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The LZ-string data format: LZW over UTF-16 code units, packed into 6-bit characters. The version
 * file is read in its base64 form and the searchlight reports are written in its URI-safe form.
 */
public class LZString {
    private static final String KEY_BASE64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
    private static final String KEY_URI_SAFE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+-$";

    public static String compressToEncodedURIComponent(String input) {
        if (input == null) return "";
        StringBuilder out = new StringBuilder();
        // Each 6-bit value is one character of the URI-safe alphabet.
        int dataVal = 0;
        int dataPosition = 0;
        Map<String, Integer> dictionary = new HashMap<>();
        Set<String> dictionaryToCreate = new HashSet<>();
        String w = "";
        int enlargeIn = 2;
        // Codes 0, 1 and 2 are reserved markers, so the first dictionary entry gets 3.
        int dictSize = 3;
        // Codes start two bits wide; enlargeIn counts the codes left before the width grows by
        // one.
        int numBits = 2;
        List<int[]> codes = new ArrayList<>();
        for (int i = 0; i < input.length(); i++) {
            String c = String.valueOf(input.charAt(i));
            if (!dictionary.containsKey(c)) {
                dictionary.put(c, dictSize++);
                dictionaryToCreate.add(c);
            }
            String wc = w + c;
            // w grows to the longest string already in the dictionary; w is written out only when
            // wc is new.
            if (dictionary.containsKey(wc)) {
                w = wc;
                continue;
            }
            int[] state = emit(w, dictionary, dictionaryToCreate, codes, enlargeIn, numBits);
            enlargeIn = state[0];
            numBits = state[1];
            // wc is added after w's code is written, so the decoder learns it one step later, from
            // the next code.
            dictionary.put(wc, dictSize++);
            w = c;
        }
        // w is empty only for empty input, which then yields just the end marker.
        if (!w.isEmpty()) {
            int[] state = emit(w, dictionary, dictionaryToCreate, codes, enlargeIn, numBits);
            numBits = state[1];
        }
        // End of stream marker.
        codes.add(new int[]{2, numBits});
        for (int[] code : codes) {
            int value = code[0];
            for (int i = 0; i < code[1]; i++) {
                // Each code goes out lowest bit first, while dataVal fills from the top, so a
                // code's first bit becomes the high bit of its 6-bit character.
                dataVal = (dataVal << 1) | (value & 1);
                value >>= 1;
                if (dataPosition == 5) {
                    out.append(KEY_URI_SAFE.charAt(dataVal));
                    dataPosition = 0;
                    dataVal = 0;
                } else {
                    dataPosition++;
                }
            }
        }
        // Flush the last character, padded with zero bits.
        while (true) {
            // Shifts in zeros until six bits are filled. If the data ended exactly on a character
            // boundary, this still adds one all-zero character.
            dataVal = dataVal << 1;
            if (dataPosition == 5) {
                out.append(KEY_URI_SAFE.charAt(dataVal));
                break;
            }
            dataPosition++;
        }
        return out.toString();
    }

    /**
     * Adds the codes for w (a new single character is written as a marker, then its code unit)
     * and returns the updated {enlargeIn, numBits}.
     */
    private static int[] emit(String w, Map<String, Integer> dictionary, Set<String> dictionaryToCreate,
                              List<int[]> codes, int enlargeIn, int numBits) {
        // A character's first use is written as a marker plus its raw code unit, and enlargeIn
        // drops twice: once for the new entry, once for the usual step. Example: for input "a"
        // both drops take enlargeIn from 2 to 0, so the width becomes 3. The end marker then goes
        // out as 3 bits, 13 bits in all, packed into three characters.
        if (dictionaryToCreate.contains(w)) {
            int ch = w.charAt(0);
            if (ch < 256) {
                codes.add(new int[]{0, numBits});
                codes.add(new int[]{ch, 8});
            } else {
                codes.add(new int[]{1, numBits});
                codes.add(new int[]{ch, 16});
            }
            if (--enlargeIn == 0) {
                enlargeIn = 1 << numBits;
                numBits++;
            }
            dictionaryToCreate.remove(w);
        } else {
            codes.add(new int[]{dictionary.get(w), numBits});
        }
        if (--enlargeIn == 0) {
            enlargeIn = 1 << numBits;
            numBits++;
        }
        return new int[]{enlargeIn, numBits};
    }

    /**
     * Returns "" for null input and null for empty or malformed input.
     */
    public static String decompressFromBase64(String input) {
        if (input == null) return "";
        if (input.isEmpty()) return null;
        return new Reader(input).decompress();
    }

    private static class Reader {
        private final String input;
        private int val;
        /**
         * position is the mask for the next bit of val, starting at 32, the top bit of a 6-bit
         * value; index is the next character to load.
         */
        private int position = 32;
        private int index = 1;

        Reader(String input) {
            this.input = input;
            this.val = valueAt(0);
        }

        private int valueAt(int i) {
            // Characters outside the base64 alphabet, and reads past the end, both count as 0.
            return i < input.length() ? Math.max(KEY_BASE64.indexOf(input.charAt(i)), 0) : 0;
        }

        private int readBits(int count) {
            int bits = 0;
            // Runs count times and fills bits from the lowest up, the reverse of the packing in
            // the compressor.
            for (int power = 1; power != 1 << count; power <<= 1) {
                int resb = val & position;
                position >>= 1;
                if (position == 0) {
                    position = 32;
                    val = valueAt(index++);
                }
                bits |= (resb > 0 ? 1 : 0) * power;
            }
            return bits;
        }

        String decompress() {
            List<String> dictionary = new ArrayList<>();
            for (int i = 0; i < 3; i++) dictionary.add("");
            // The state the compressor reaches after its first character: width 3, with four codes
            // left before it grows.
            int enlargeIn = 4;
            int numBits = 3;
            StringBuilder result = new StringBuilder();
            int first = readBits(2);
            if (first == 2) return "";
            String w = String.valueOf((char) readBits(first == 0 ? 8 : 16));
            dictionary.add(w);
            result.append(w);
            while (true) {
                // Running out of input before the end marker gives an empty string, not the
                // partial text.
                if (index > input.length()) return "";
                int c = readBits(numBits);
                if (c == 2) return result.toString();
                // A new character becomes the next entry, and its code is then used as c.
                if (c < 2) {
                    dictionary.add(String.valueOf((char) readBits(c == 0 ? 8 : 16)));
                    c = dictionary.size() - 1;
                    enlargeIn--;
                }
                if (enlargeIn == 0) {
                    enlargeIn = 1 << numBits;
                    numBits++;
                }
                String entry;
                if (c < dictionary.size()) {
                    entry = dictionary.get(c);
                } else if (c == dictionary.size()) {
                    entry = w + w.charAt(0);
                } else {
                    // Any code beyond the next entry is malformed.
                    return null;
                }
                result.append(entry);
                dictionary.add(w + entry.charAt(0));
                enlargeIn--;
                w = entry;
                if (enlargeIn == 0) {
                    enlargeIn = 1 << numBits;
                    numBits++;
                }
            }
        }
    }
}

/*
 * Applies one of several unrelated one-argument functions, picked by mode. Modes 0 and 4, and any
 * mode other than 1, 2 and 3, format a Byte as two lowercase hex digits. Mode 1 replaces a regex
 * match that looks like an IPv6 address with <ip>. Mode 2 narrows a coroutine context element to
 * its dispatcher. Mode 3 prunes day-stamped set preferences down to today. The mode is fixed at
 * construction.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.coroutines.CoroutineContext;
import kotlin.text.MatchResult;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineDispatcher;

public final class SwitchFunction implements Transformer {
    public final int mode;

    /**
     * The DailyPruner argument is ignored; it only selects mode 3.
     */
    public SwitchFunction(DailyPruner dailyPruner) {
        mode = 3;
    }

    @Override
    public final Object apply(Object input) {
        switch (this.mode) {
            case 0: {
                Object[] args = new Object[1];
                Byte value = (Byte) input;
                args[0] = value;
                value.byteValue();
                // Formats one boxed byte as two hex digits, so (byte) 10 gives 0a; a negative byte
                // such as -1 gives ff because %x treats a Byte as unsigned.
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            case 1: {
                MatchResult matchHolder = (MatchResult) input;
                matchHolder.getClass();
                String group = matchHolder.getValue();
                group.getClass();
                // Trim surrounding square brackets from both ends
                char[] brackets = {'[', ']'};
                // start and end walk inward; an all-bracket value such as [] leaves start past end
                // and yields an empty string.
                int end = group.length() - 1;
                int start = 0;
                boolean startTrimmed = false;
                while (start <= end) {
                    // The front is scanned first until a non-bracket character appears, then the
                    // back.
                    char charAt = group.charAt(!startTrimmed ? start : end);
                    int bracketIndex = 0;
                    while (true) {
                        if (bracketIndex >= 2) {
                            // -1 marks a character that is neither bracket.
                            bracketIndex = -1;
                            break;
                        }
                        if (charAt == brackets[bracketIndex]) {
                            break;
                        }
                        bracketIndex++;
                    }
                    boolean isBracket = bracketIndex >= 0;
                    if (!startTrimmed) {
                        if (!isBracket) {
                            startTrimmed = true;
                        } else {
                            start++;
                        }
                    } else if (!isBracket) {
                        break;
                    } else {
                        end--;
                    }
                }
                String trimmed = group.subSequence(start, end + 1).toString();
                // Drops a zone suffix after %, so fe80::1%eth0 becomes fe80::1; without a % the
                // whole string is kept.
                String address = StringsKt.substringBefore(trimmed, '%', trimmed);
                int colons = 0;
                for (int index = 0; index < address.length(); index++) {
                    if (address.charAt(index) == ':') {
                        colons++;
                    }
                }
                // Decide whether the match looks like an IPv6 address
                boolean masked = false;
                if (colons >= 2) {
                    boolean hasNoLetterOrDigit = true;
                    for (int index = 0; index < address.length(); index++) {
                        if (Character.isLetterOrDigit(address.charAt(index))) {
                            hasNoLetterOrDigit = false;
                            break;
                        }
                    }
                    // Text made only of colons and punctuation, such as ::, is kept.
                    if (!hasNoLetterOrDigit) {
                        // Masking rules are tried in order: a :: run, then any hex letter a-f or
                        // A-F, then exactly seven colons; for example, 10:30:45 has two colons,
                        // digits only and no ::, so it is returned unchanged.
                        if (StringsKt.contains(address, "::", false)) {
                            masked = true;
                        } else {
                            boolean hasHexLetter = false;
                            for (int index = 0; index < address.length(); index++) {
                                char charAt = address.charAt(index);
                                if (('a' <= charAt && charAt < 'g') || ('A' <= charAt && charAt < 'G')) {
                                    hasHexLetter = true;
                                    break;
                                }
                            }
                            if (hasHexLetter) {
                                masked = true;
                            } else {
                                int separators = 0;
                                for (int index = 0; index < address.length(); index++) {
                                    if (address.charAt(index) == ':') {
                                        separators++;
                                    }
                                }
                                // Seven separators match a full eight-group form written with
                                // digits only, such as 1:2:3:4:5:6:7:8.
                                if (separators == 7) {
                                    masked = true;
                                }
                            }
                        }
                    }
                }
                String replacement;
                if (masked) {
                    replacement = "<ip>";
                } else {
                    // An unmasked match is returned exactly as matched, with brackets and zone
                    // still included.
                    replacement = matchHolder.getValue();
                    replacement.getClass();
                }
                return replacement;
            }
            case 2: {
                CoroutineContext.Element element = (CoroutineContext.Element) input;
                // Returns null when the element is not a dispatcher.
                return element instanceof CoroutineDispatcher ? (CoroutineDispatcher) element : null;
            }
            case 3: {
                Preferences keyedStore = (Preferences) input;
                PreferencesKey dayKey = DailyPruner.COUNT_KEY;
                long count = 0L;
                // Only Set-valued entries are treated as day sets; other values, including the
                // Long count written below, are skipped.
                for (Map.Entry entry : (Set<Map.Entry>) keyedStore.asMap().entrySet()) {
                    if (!(entry.getValue() instanceof Set)) {
                        continue;
                    }
                    PreferencesKey entryKey = (PreferencesKey) entry.getKey();
                    Set set = (Set) entry.getValue();
                    String dayString = DailyPruner.dayString(System.currentTimeMillis());
                    // An entry whose set lacks today's string is removed whole.
                    if (!set.contains(dayString)) {
                        keyedStore.remove(entryKey);
                        continue;
                    }
                    Object[] elements = {dayString};
                    // A kept entry is replaced by an unmodifiable set holding only today's string,
                    // dropping older days, so {d1, today} becomes {today}.
                    HashSet keptDays = new HashSet<>(1);
                    Object element = elements[0];
                    Objects.requireNonNull(element);
                    if (!keptDays.add(element)) {
                        throw new IllegalArgumentException("duplicate element: " + element);
                    }
                    keyedStore.set(entryKey, Collections.unmodifiableSet(keptDays));
                    count += 1L;
                }
                // count is the number of kept entries; zero removes the count key rather than
                // storing 0.
                if (count == 0L) {
                    keyedStore.remove(dayKey);
                } else {
                    keyedStore.set(dayKey, Long.valueOf(count));
                }
                // Returns null; the result of this mode is the edits to the preferences.
                return null;
            }
            case 4: {
                Object[] args = new Object[1];
                Byte value = (Byte) input;
                args[0] = value;
                value.byteValue();
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
            default: {
                Object[] args = new Object[1];
                Byte value = (Byte) input;
                args[0] = value;
                value.byteValue();
                return String.format("%02x", Arrays.copyOf(args, 1));
            }
        }
    }

    public SwitchFunction(int mode) {
        this.mode = mode;
    }
}

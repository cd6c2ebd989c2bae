/*
 * Checks that every key in StringManagerProvider's string table resolves to text. It reads the
 * provider's own source, takes the quoted first argument of each _dictionary.put call and looks it
 * up through a provider initialised with the Robolectric application. Keys giving an empty string
 * are gathered so one failure lists them all.
 */
package com.talnelia.ssa.providers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StringManagerProviderTest {

    @Test
    public void everyKeyOfTheTableResolvesToText() throws Exception {
        String source = new String(Files.readAllBytes(Paths.get(
                "src/main/java/com/talnelia/ssa/providers/StringManagerProvider.java")), StandardCharsets.UTF_8);
        Matcher matcher = Pattern.compile("_dictionary\\.put\\(\"([^\"]+)\"").matcher(source);
        List<String> empty = new ArrayList<>();
        int keys = 0;

        StringManagerProvider provider = new StringManagerProvider();
        provider.initContext(RuntimeEnvironment.getApplication());
        while (matcher.find()) {
            keys++;
            if (provider.getString(matcher.group(1)).isEmpty()) {
                empty.add(matcher.group(1));
            }
        }

        // Requiring more than 1000 keys keeps the test from passing when the pattern finds
        // nothing.
        assertTrue(keys > 1000);
        assertEquals(new ArrayList<String>(), empty);
    }
}

/*
 * Checks how MaaS360UserCustomAttributesUtils finds %name% placeholders, matches them to attribute
 * keys without regard to case, and replaces them in plain text and in XML policy text.
 */
package com.zalrenex.maas360.android.ipc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrenex.maas360.android.ipc.model.v1.MaaS360UserCustomAttribute;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaaS360UserCustomAttributesUtilsTest {

    @Test
    public void placeholdersAreFoundAndReplaced() {
        Map<String, MaaS360UserCustomAttribute> attributes = new HashMap<String, MaaS360UserCustomAttribute>();
        attributes.put("dept", new MaaS360UserCustomAttribute("Department", "dept", "Sales", "string"));

        // The spans run between each pair of neighbouring percent signs, so the four in "%Dept%
        // and %site%" give three spans, "% and %" among them, with case kept.
        assertEquals(new HashSet<String>(Arrays.asList("%Dept%", "% and %", "%site%")),
                MaaS360UserCustomAttributesUtils.getSetOfPossibleCustomAttributesInString("%Dept% and %site%"));
        // An empty input gives null, not an empty set.
        assertNull(MaaS360UserCustomAttributesUtils.getSetOfPossibleCustomAttributesInString(""));
        assertTrue(MaaS360UserCustomAttributesUtils.doesStringContainCustomAttributes("in %DEPT%", attributes));
        assertFalse(MaaS360UserCustomAttributesUtils.doesStringContainCustomAttributes("in %site%", attributes));
        // %Dept% and %dept% both resolve to the "dept" attribute, while the unknown %site% stays
        // as written.
        assertEquals("Sales team, Sales floor, %site%", MaaS360UserCustomAttributesUtils
                .replaceCustomAttributes("%Dept% team, %dept% floor, %site%", attributes));

        Map<String, String> userContext = new HashMap<String, String>();
        userContext.put("%user%", "R&D <$1>");
        // %USER% matches the lower-case key, the value is XML-escaped for &, < and >, and "$1" is
        // inserted literally rather than read as a regex group.
        assertEquals("<user>R&amp;D &lt;$1&gt;</user><x>%other%</x>", MaaS360UserCustomAttributesUtils
                .replacePlaceHolderInPolicy(userContext, "<user>%USER%</user><x>%other%</x>"));
    }
}

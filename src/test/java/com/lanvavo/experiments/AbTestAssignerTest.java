/*
 * Checks AbTestAssigner.assignAll: each AbTest gets its default variant or a random one of its
 * variants, an override set beforehand wins, and clearing it afterwards leaves no value.
 */
package com.lanvavo.experiments;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AbTestAssignerTest {

    /**
     * Passes only if getValue throws a RuntimeException. fail throws AssertionError, which this
     * catch does not take.
     */
    private static void assertNoValue(AbTest test) {
        try {
            test.getValue();
            fail();
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void givesDefaultOrRandomVariantsAndKeepsOverrides() {
        // AbTest constants keep their overrides between tests, so every override is cleared first.
        for (AbTest test : AbTest.values()) {
            test.setOverrideValue(null);
        }
        assertNoValue(AbTest.UseCombinedFileManager);
        AbTest.ServerThreadPoolSize.setOverrideValue(9);

        AbTestAssigner.assignAll();

        assertEquals(true, AbTest.UseCombinedFileManager.getValue()); // default index 3
        Object picked = AbTest.IOBufferSize.getValue(); // no default index
        assertTrue(Arrays.asList(AbTest.IOBufferSize.getVariants()).contains(picked));
        assertEquals(9, (int) AbTest.ServerThreadPoolSize.getValue());

        AbTest.ServerThreadPoolSize.setOverrideValue(null);
        // Once its override is cleared, ServerThreadPoolSize has no value, even though assignAll
        // ran.
        assertNoValue(AbTest.ServerThreadPoolSize);
    }
}

package com.lanvavo.experiments;

import java.util.Random;

/**
 * Gives every A/B test its variant at the start, so that {@link AbTest#getValue()} answers.
 */
public final class AbTestAssigner {

    private AbTestAssigner() {
    }

    /**
     * Every test without a value gets the variant at its default index, or else one at random.
     */
    public static void assignAll() {
        Random random = new Random();
        for (AbTest test : AbTest.values()) {
            // Tests that already have a value keep it; with no variants there is nothing to pick,
            // and nextInt(0) would throw.
            if (hasValue(test) || test.getVariantCount() == 0) {
                continue;
            }
            int index = test.getDefaultIndex();
            // A negative default index means none; a variant is then picked uniformly.
            if (index < 0) {
                index = random.nextInt(test.getVariantCount());
            }
            test.setOverrideValue(test.getVariants()[index]);
        }
    }

    private static boolean hasValue(AbTest test) {
        try {
            test.getValue();
            return true;
        } catch (RuntimeException notInitialized) {
            return false;
        }
    }
}

/*
 * Holds a fixed catalogue of experiment parameters, each constant carrying a description and a
 * list of candidate values (variants) of one boxed type. Every constructor overload ends in the
 * generic constructor, which records the variant count, stickiness, a checked default index and a
 * lock flag. A chosen value is stored later through setOverrideValue; getValue returns it and
 * throws until it exists, while getDefaultValue returns the middle variant when nothing is stored.
 * Each constant is a single shared instance, so the stored value and the active flag are state
 * seen by every caller in the process.
 */
package com.lanvavo.experiments;

import com.lanvavo.util.CommonUtils;

/**
 * The overload each constant uses is picked by its argument types: a leading int is a default
 * index, all-Boolean, all-String and all-Number variant lists have their own overloads, and only a
 * description followed by boolean, int, boolean reaches the full constructor directly.
 */
public enum AbTest {
    /**
     * Decimal literals box to Double, so every variant here is a Double; with three variants
     * getDefaultValue returns index 1, which is 0.40.
     */
    LoadLoadTarget("Low load target 13", 0.36, 0.40, 0.44),
    MediumLoadTarget("Medium load target 13", 0.49, 0.53, 0.57),
    HighLoadTarget("High load target 14", 0.75, 0.80, 0.85),
    /**
     * The (double) cast keeps the first variant a Double like the other two; an uncast 1 << 20
     * would box to Integer, and reading that variant into a Double would throw ClassCastException.
     */
    LoadLoadNetworkLimit("Low load network rate limit 10", (double) (1 << 20), 1.3 * (1 << 20), 1.6 * (1 << 20)),    // 1 MB/s, 1.3 MB/s, 1.6 MB/s
    MediumLoadNetworkRateLimit("Medium load network rate limit 9", (double) (3 * (1 << 20)), 3.5 * (1 << 20), (double) (4 * (1 << 20))),  // 3 MB/s, 3.5 MB/s, 4 MB/s
    /**
     * The middle value is int arithmetic, 2 * 1,048,576 * 10 = 20,971,520, which fits in an int
     * before the cast to double.
     */
    HighLoadNetworkRateLimit("High load network rate limit 13", (double) (15 * (1 << 20)), (double) (2 * (1 << 20) * 10), (double) (25 * (1 << 20))), // 15 MB/s, 20 MB/s, 25 MB/s
    LowLoadNetworkRateLimitResourceConstrained("Low load network rate limit resource constrained 2", (double) (3 * (1 << 20)), 3.6 * (1 << 20), 4.2 * (1 << 20)),   // 3 MB/s, 3.6 MB/s, 4.2 MB/s
    MediumLoadNetworkRateLimitResourceConstrained("Medium load network rate limit resource constrained", (double) (6 * (1 << 20)), (double) (7 * (1 << 20)), (double) (8 * (1 << 20))),  // 6 MB/s, 7 MB/s, 8 MB/s
    HighLoadNetworkRateLimitResourceConstrained("High load network rate limit resource constrained 2", (double) (40 * (1 << 20)), (double) (50 * (1 << 20)), (double) (60 * (1 << 20))),    // 40 MB/s, 50 MB/s, 60 MB/s
    /**
     * These literals box to Integer, so callers must read them as Integer; assigning the result to
     * a Long fails with ClassCastException at the call site.
     */
    IOBufferSize("IO buffer size 5", 8192, 16384, 32768),
    IOBufferSizeResourceConstrained("IO buffer size resource constrained 10", 16384, 24576, 32768),
    MaxAllMemoryFileSize("Max all memory file size 2", 6 << 20, 10 << 20, 14 << 20), // 6 MB, 10 MB, 14 MB
    MaxAllMemoryFileSizeResourceConstrained("Max all memory file size resource constrained 8", 4 << 20, 5 << 20, 6 << 20),    // 4 MB, 5 MB, 6 MB
    MaxPreProcessBufferSize("Max pre-process buffer size 5", 5 << 20, 7 << 20, 11 << 20),   // 5 MB, 7 MB, 11 MB
    MaxPreProcessBufferSizeResourceConstrained("Max pre-process buffer size resource constrained 8", 7 << 20, 9 << 20, 11 << 20),   // 7 MB, 9 MB, 11 MB
    /**
     * With two variants getDefaultValue computes ceil(2 / 2.0) - 1 = 0 and returns the first
     * variant, 0, not the larger one.
     */
    LargeFileThreshold("Large file threshold 6", 0, 12 << 20),
    LargeFileThresholdResourceConstrained("Large file threshold resource constrained 14", 0, 8 << 20),
    /**
     * The L suffix makes each shift long arithmetic, so these variants are Long rather than
     * Integer.
     */
    ChunkedModeThreshold("Chunked mode threshold 6", 70L << 20, 85L << 20, 100L << 20),
    AssumedEncodingPartOfProgress("Assumed encoding part of progress 21", 0.33, 0.37, 0.41),
    AssumedChecksumPartOfEncoding("Assumed checksum part of encoding 11", 0.20, 0.24, 0.27),
    InitialHighLoadTime("Initial high load time 16", 1.7, 2.0, 2.3),
    ProgressReloadMultiplier("Progress reload multiplier 7", 1.3, 1.5, 1.8),
    /**
     * 5 * 60_000L is 300,000, so all three variants are Long values of 300,000, 350,000 and
     * 400,000.
     */
    DataBlockDeletionTimeThreshold("Data-block deletion time threshold 19", 5 * 60_000L, 350_000L, 400_000L),
    ProgressListRefreshTimeMultiplier("Progress list refresh time multiplier 3", 7, 9, 11),
    ProgressListRefreshTime("Progress list refresh time", 300, 500, 1_000),
    /**
     * 6 * 3_600_000L is 21,600,000; the long factor keeps every product a Long.
     */
    MinTimeBetweenTipOfTheDay("Min time between tip of the day 8", 6 * 3_600_000L, 12 * 3_600_000L, 24 * 3_600_000L),
    MaximumDataBlockCacheSize("Maximum data-block cache size 15", 5, 6, 7),
    MaximumDataBlockTimeout("Maximum data-block timeout 13", 40 * 60_000L, 45 * 60_000L, 60 * 60_000L),
    FileDataBlockUploadTimeoutMultiplier("FileDataBlock upload timeout multiplier 12", 1.0, 2.0, 3.0),
    ServerThreadPoolSize("ServerThreadPool size 10", 1, 2, 3),
    ServerThreadPoolSizeResourceLimited("ServerThreadPool size resource limited 14", 2, 3),
    ServerThreadPoolDownloadSize("ServerThreadPool download size 3", 1, 2, 3),
    ServerThreadPoolDownloadSizeResourceLimited("ServerThreadPool download size resource limited 5", 3, 4, 6),
    ShowCurrentlyProcessing("Show currently processing", false, true),
    AndroidRestartAlarmTimeout("Android restart alarm timeout 17", 96 * 60_000L, 108 * 60_000L, 120 * 60_000L),
    TimeAsReadyForShutdownTimeout("Time as ready for shutdown timeout 11", 9 * 60_000L, 10 * 60_000L, 11 * 60_000L),
    ProgressReloadMultiplierAndroid("Progress reload multiplier Android 6", 1.7, 2.2, 2.7),
    BackgroundProgressSpeedUpMultiplierAndroid("Background progress speed-up multiplier Android 8", 0.03, 0.02, 0.01),
    /**
     * A single variant still works with getDefaultValue: ceil(1 / 2.0) - 1 = 0 selects it.
     */
    UltimateAccountVersion("Ultimate account version 5", "ultimate_annual_t14d_15u"),
    RichCountriesUltimateAccountVersion("Rich countries ultimate account version 5", "ultimate_annual_t14d_15u"),
    thUltimateAccountVersion("th Ultimate account version 1", "ultimate_quarterly_t30d_p15u", "ultimate_quarterly_t30d_20u", "ultimate_annual_t14d_15u"),
    idUltimateAccountVersion("id Ultimate account version 1", "ultimate_quarterly_t30d_p15u", "ultimate_quarterly_t30d_20u", "ultimate_annual_t14d_15u"),
    myUltimateAccountVersion("my Ultimate account version 1", "ultimate_quarterly_t30d_p15u", "ultimate_quarterly_t30d_20u", "ultimate_annual_t14d_15u"),
    InviteBatchCount("Invite batch count 5", 40, 50, 60),
    ExcludeProAccounts("Exclude pro accounts", false, true),
    MaxNetworkReduction("Max network reduction 6", 0.88, 0.95, 0.98),
    /**
     * Each cast truncates the double product; 0.7 * 1,073,741,824 is about 751,619,276.8 and
     * becomes 751,619,276 as a Long.
     */
    ThrottleFreeQuotaLimit("Throttle free quota limit 5", (long) (0.7 * (1L << 30)), (long) (0.8 * (1L << 30)), (long) (0.9 * (1L << 30))),
    DelayByDaysDownSamplingNotification("Delay by days down-sampling notification 3", 3L * 86_400_000L, 5L * 86_400_000L, 7L * 86_400_000L),
    IsStoringAtLeastDownSamplingNotification("Is storing at least down-sampling notification 3", 3L << 28, 1L << 30, 3L << 29), // 768 Mb, 1 Gb, 1.5 Gb
    AvailableBytesThresholdDownSamplingNotification("Available bytes threshold down-sampling notification 3", 400 * (1 << 20), 600 * (1 << 20), 800 * (1 << 20)), // 400 Mb, 600 Mb, 800 Mb
    AvailablePercentageThresholdDownSamplingNotification("Available percentage threshold down-sampling notification 2", .05, .075, .10),
    DelayByDaysTopSecretNotification("Delay by days top secret notification", 5L * 86_400_000L, 6L * 86_400_000L, 7L * 86_400_000L),
    /**
     * With four variants getDefaultValue computes ceil(4 / 2.0) - 1 = 1 and returns 50, the lower
     * of the two middle values.
     */
    TVRowLimit("TV Row limit 2", 20, 50, 100, Integer.MAX_VALUE),
    MinHiddenTimeUntilTempDirReset("Min hidden time until temp dir reset 7", 6L * 3_600_000L, 12L * 3_600_000L, 48L * 3_600_000L),
    /**
     * The last product, 365 * 86,400,000 = 31,536,000,000, exceeds Integer.MAX_VALUE, so the long
     * literals are needed to avoid int overflow.
     */
    MinInstallTimeUntilTempDirReset("Min install time until temp dir reset 5", 2L * 7 * 86_400_000L, 6L * 7 * 86_400_000L, 365L * 86_400_000L),
    SmallFileThresholdRatio("Small file threshold ratio 6", 0.4D, 0.6D, 0.8D),
    MinHiddenTimeUntilAdDirReset("Min hidden time until ad dir reset 8", 3_600_000L, 5 * 3_600_000L),
    MinInstallTimeUntilAdDirReset("Min install time until ad dir reset 4", 3 * 86_400_000L, 7 * 86_400_000L, 365L * 86_400_000L),
    FrescoMaxCacheSize("Fresco max cache size 4", 75L * (1 << 20), 100L * (1 << 20), 125L * (1 << 20)), //  75Mb, 100Mb, 125Mb
    FrescoMaxLowDiskSpaceCacheSize("Fresco max low disk space cache size 6", 30L * (1 << 20), 35L * (1 << 20), 40L * (1 << 20)), //  30Mb, 35Mb, 40Mb
    FrescoMaxVeryLowDiskSpaceCacheSize("Fresco max very low disk space cache size 5", 6L * (1 << 20), 8L * (1 << 20), 10L * (1 << 20)), //  6Mb, 8Mb, 10Mb
    LoggedInForDaysNoBackupYetNotification("Logged In for days No Backup Yet notification 4", 1 * 86_400_000L, 2 * 86_400_000L, 3 * 86_400_000L),
    LoggedInForDaysRemoveBiggestFilesNotification("Logged In for days remove biggest files notification 5", 5 * 86_400_000L, 9 * 86_400_000L, 12 * 86_400_000L),
    LoggedInForDaysCardsFeedNotification("Logged In for days cards feed notification 5", 2 * 86_400_000L, 3 * 86_400_000L, 5 * 86_400_000L),
    LoggedInForDaysPhotoOfTheDayNotification("Logged In for days Photo Of The Day notification 2", 12 * 3_600_000L, 1 * 86_400_000L, 2 * 86_400_000L),
    ContentBlockerLightColorThreshold("Content blocker light color threshold 2", 0.4, 0.5, 0.6),
    ContentBlockerDarkColorThreshold("Content blocker dark color threshold 3", 0.7, 0.8, 0.9),
    ContentBlockerRestOfColorThreshold("Content blocker rest of color threshold", 0.7, 0.8, 0.9),
    ContentBlockerMaxTextLength("Content blocker max text length 2", 3, 10, 20),
    ContentBlockerDarkAndLightSumThreshold("Content blocker dark and light sum threshold", 0.7, 0.8, 0.9),
    ContentBlockerBytesPerPixelThreshold("Content blocker bytes per pixel threshold 4", 0.06, 0.08, 0.10),
    ContentBlockerSimilarFilesPercentageThreshold("Content blocker similar files percentage threshold 5", 0.002, 0.003, 0.004),
    DownsamplingNotifInterval("Downsampling Notif Interval 4", 6, 7, 8),
    /**
     * This is the only constant here that goes straight to the full constructor: sticky is true,
     * the default index is 0, locked is false, and the variants are 2 and 3.
     */
    NotLoggedNotifInterval("Not Logged Notif Interval 4", true, 0, false, 2, 3),
    OpenFeedNotifInterval("Open Feed Notif Interval 2", 1, 5),
    RemoveLocalBigFilesNotifInterval("Remove Local Big Files Notif Interval 4", 7, 15, 40),
    ThisDayNotifInterval("This Day Notif Interval 4", 2, 1),
    PhotoOfTheDayNotifInterval("Photo Of The Day Notif Interval 2", 2, 1),
    DailyBonusNotifInterval("Daily Bonus Notif Interval 2", 2, 1),
    TopSecretNotifInterval("Top Secret Notif Interval", 6, 7, 8),
    /**
     * The leading 0 is the default index and lies within the three variants, so getDefaultIndex
     * returns 0, while getDefaultValue still returns the middle variant, 8.
     */
    FeatureCardsMinDistance(0, "Feature cards min distance 4", 7, 8, 10),
    AdCardsMinDistance("Ad cards min distance 2", 5, 6, 7),
    AlwaysSetForegroundQuotaMultiplier("Always set foreground quota multiplier 3", 0.75D, 1.25D),
    DownloadRateLimitReductionFactor("Download rate limit reduction factor", 0.1, 0.3, 0.5),
    VideoCacheSize("Video cache size 4", 700L * (1 << 20), 1400L * (1 << 20)),    // 700 MB, 1400 MB
    UrlProxyCacheSize("URL proxy cache size", 512L * 1024 * 1024, 1024L * 1024 * 1024, 2048L * 1024 * 1024),
    MinTimeToFirstOpenReward(1, "Min time to first open reward 4", 18 * 3_600_000L, 22 * 3_600_000L, 26 * 3_600_000L),
    ContentBlockerSkipOCRThreshold(1, "Content blocker skip OCR threshold 2", 5, 50, 1000),
    UseNewFeatureCardLook("Use New Feature Card Look", false, true),
    /**
     * The first 0 is the default index; the second 0 is the first variant.
     */
    ExtraLayoutSpaceSize(0, "Extra layout space size 2", 0, 240, 640),
    MinTimeBetweenNotifications("Min time between notifications 4", 18 * 3_600_000L, 21 * 3_600_000L, 24 * 3_600_000L),
    ThumbnailFilterAutocontrast(1, "Thumbnail Filter Autocontrast", false, true),
    ThumbnailFilterAutocolor(1, "Thumbnail Filter Autocolor", false, true),
    UseSmallerSizeInThumbnail(1, "Use Smaller Size In Thumbnail", false, true),
    HiddenTimeToShowNotifications("Hidden Time To Show Notifications 4", 60 * 1_000L, 180 * 1_000L, 300 * 1_000L),
    /**
     * The f suffix boxes these as Float, so they must be read as Float, not Double.
     */
    NotificationIntervalChangeRate("Notification interval change rate 2", 0.3f, 0.5f, 0.7f),
    LinkServiceReward(0, "Link Service Reward", 1, 3, 5),
    PhotoShareResizeMultiplier("Photo Share Resize multiplier", 2, 3),
    BoringMotiveSkipExponent("Boring motive skip exponent", 1.5D, 2.0D, 2.5),
    BlockedCardsRatio("Blocked Cards Ratio 3", 0.5, 0.6, 0.7),
    NotificationStrictContentBlockerFactor("Notification strict content blocker factor 3", 1.1, 1.3, 1.5),
    HalfImageSizeWhenLowOnMemory("Half image size when low on memory 2", false, true),
    RatingAskTimeout("Rating Ask Timeout 2", 5L * 86_400_000L, 10L * 86_400_000L),
    RatingAnswerTimeout("Rating Answer Timeout", 60L * 86_400_000L, 70L * 86_400_000L, 80L * 86_400_000L),
    ScrollVelocityFactory("Scroll velocity factory 2", 0.9, 1.0),
    ScrollVelocityFactoryFast("Scroll velocity factory fast 2", 0.9, 1.0),
    MaxMillisecondsFrameDelay("Max Milliseconds Frame Delay 2", 30, 40, 50),
    MultiplierForFastMode("Multiplier For Fast Mode", 1.0D, 5.0D, 10.0D),
    NotificationIntervalAdjustmentFactor("Notification interval adjustment factor", 0.8f, 1.0f, 1.2f),
    NotificationIntervalExponentAdjustmentFactor("Notification interval exponent adjustment factor", 0.9f, 1.0f, 1.1f),
    NotificationMaxValueInterval("Notification Max Value Interval 3", 15f, 25f, 30f),
    NotificationMinValueInterval("Notification Min Value Interval", 0.5f, 1.0f, 1.5f),
    BatteryPercentThrottlingThreshold("Battery percent network throttling 2", 30.0, 40.0, 50.0),
    CriticalBatteryThreshold("Critical battery threshold 2", 15.0, 20.0, 25.0),
    TopSecretIntroView(1, "Top secret intro feature view", false, true),
    TopSecretDirectUpgradeCTA(0, "Top secret direct upgrade cta", false, true),
    UseKiipRewards(1, "Use Kiip Rewards", false, true),
    ShowNewProgressBottomBar(1, "Show New Progress Bottom Bar", false, true),
    /**
     * Default index 3 points at the fourth variant, true, whereas getDefaultValue computes index 1
     * and returns false.
     */
    UseCombinedFileManager(3, "Use Combined File Manager", false, false, false, true),
    ImmediatelyLoadRemoteFeedContent("Immediately load remote feec content", false, true),
    HideDotsInThumbnails(1, "Hide Dots In Thumbnails", false, true),
    CacheAdjustmentOutOfMemory(1, "Cache Adjustment OutOfMemory 2", 0.1, 0.2, 0.3),
    CacheAdjustmentLowOnMemory(1, "Cache Adjustment Low On Memory 2", 0.3, 0.4, 0.5),
    CacheAdjustmentEnoughMemory(1, "Cache Adjustment Enough Memory 2", 1.1, 1.2, 1.3),
    LowOnMemoryThresholdMegaBytes(1, "Low On Memory Threshold Mega Bytes", 512D * 1024, 1024D * 1024, 1536D * 1024),
    LowOnMemoryThresholdPercent(1, "Low On Memory Threshold Percent", 0.02, 0.03, 0.04),
    BackupPauseTime(0, "Backup pause time", 12 * 3_600_000L, 16 * 3_600_000L, 24 * 3_600_000L),
    CheckBackupOnAppStart(1, "Check Backuo On App Start", false, true),
    ShowUploadStateInFeedCards(1, "Show Upload State In Feed Cards", false, true),
    UseUploadedPhotoTitle("Use Uploaded Photo Title", false, true),
    UseBiggerCardTypeTitle("Use Bigger Cardtype Title", false, true),
    StartCommandResponse("Start Command Response", "START_NOT_STICKY", "START_STICKY", "START_REDELIVER_INTENT"),
    /**
     * Default index 2 selects the third variant, true.
     */
    AllowRemoteVideosInFeed(2, "Allow Remote Videos In Feed", false, false, true),
    AutoPlayVideos("Auto Play Videos", true, false),
    TopSizeRemoteVideosSupported("Top Size Remote Videos Supported", 5L * 1024 * 1024, 10L * 1024 * 1024, 20L * 1024 * 1024),
    ShowContactUsInMenu(1, "Show Contact Us In Menu", false, true);

    private final String description;
    /**
     * Equals variants.length; it is fixed at construction.
     */
    private final int variantCount;
    private final boolean locked;
    /**
     * This is the varargs array passed in by the constant, kept without a copy.
     */
    private final Object[] variants;
    /**
     * Either a valid position in variants or -1; getDefaultValue does not read it.
     */
    private final int defaultIndex;
    /**
     * Set true only through the full constructor; every other overload passes false.
     */
    private final boolean sticky;
    /**
     * A null value means no value has been chosen; any non-null value is returned by getValue and
     * getDefaultValue regardless of the variants.
     */
    private Object overrideValue;
    /**
     * Starts true for every constant and changes only through setActive.
     */
    private boolean active;

    /**
     * Every other overload ends here, so each constant's state is set in one place; the generic
     * type only lets any boxed variant array through and is not kept.
     */
    @SafeVarargs
    <T> AbTest(String description, boolean sticky, int defaultIndex, boolean locked, T... values) {
        this.active = true;
        this.description = description;
        variantCount = values.length;
        variants = values;
        this.sticky = sticky;

        // An index outside the variants means there is no default variant
        if (CommonUtils.isInRange(defaultIndex, 0, variantCount - 1)) {
            this.defaultIndex = defaultIndex;
        } else {
            this.defaultIndex = -1;
        }

        this.locked = locked;
    }

    /**
     * Passes -1 as the index, which fails the range check in the full constructor and is stored as
     * -1.
     */
    AbTest(String description, Boolean... values) {
        this(-1, false, description, values);
    }

    AbTest(int defaultIndex, String description, Boolean... values) {
        this(defaultIndex, false, description, values);
    }

    /**
     * The only overload besides the full constructor that lets a caller choose locked.
     */
    AbTest(int defaultIndex, boolean locked, String description, Boolean... values) {
        this(description, false, defaultIndex, locked, values);
    }

    /**
     * Delegates with -1, so a String constant gets a default index only when it names one itself.
     */
    AbTest(String description, String... values) {
        this(-1, description, values);
    }

    AbTest(int defaultIndex, String description, String... values) {
        this(description, false, defaultIndex, false, values);
    }

    /**
     * Boolean and String arguments cannot bind here because N must extend Number.
     */
    @SafeVarargs
    <N extends Number> AbTest(String description, N... values) {
        this(-1, description, values);
    }

    @SafeVarargs
    <N extends Number> AbTest(int defaultIndex, String description, N... values) {
        this(description, false, defaultIndex, false, values);
    }

    public int getVariantCount() {
        return variantCount;
    }

    /**
     * Returns the constant's own array, so a write into it changes the variants that
     * getDefaultValue reads for every caller.
     */
    public Object[] getVariants() {
        return variants;
    }

    public boolean isSticky() {
        return sticky;
    }

    /**
     * Package-private.
     */
    int getDefaultIndex() {
        return defaultIndex;
    }

    public boolean isLocked() {
        return locked;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The value is stored without any check against the variants' type or membership; passing null
     * returns the constant to its unset state, after which getValue throws again.
     */
    public void setOverrideValue(Object overrideValue) {
        this.overrideValue = overrideValue;
    }

    /**
     * Passing -1 means there is no fallback: the call succeeds only after a non-null value has
     * been stored.
     */
    public <T> T getValue() {
        return this.resolveValue(-1);
    }

    // Falls back to the middle variant when no value has been set
    public <T> T getDefaultValue() {
        // The index is ceil(n / 2.0) - 1: three variants give 1, two give 0, four give 1; with
        // zero variants it would be -1 and the call would throw like getValue.
        return this.resolveValue((int) Math.ceil(variants.length / 2.0) - 1);
    }

    /**
     * The cast is unchecked, so a type mismatch shows up as ClassCastException where the caller
     * assigns the result, not inside this method.
     */
    private <T> T resolveValue(int index) {
        if (overrideValue == null) {
            if (index >= 0) {
                return (T) variants[index];
            } else {
                // Reached only through getValue, or through getDefaultValue on an empty variant
                // list.
                throw new RuntimeException("Test accessed before being initialized: " + description);
            }
        } else {
            return (T) overrideValue;
        }
    }

    /**
     * Only records the flag; getValue and getDefaultValue return values whether or not the
     * constant is active.
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}

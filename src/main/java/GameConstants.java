/**
 * The game's tables.
 */
public interface GameConstants {

    /**
     * Coin price of each unlock (level). Item 0 is free and owned from the start.
     */
    int[] UNLOCK_PRICES = {0, 100000, 250000, 500000, 1500000};

    /**
     * Row 0: diamond balls given, row 1: coin price, for each of the six packs.
     */
    int[][] PACK_OFFERS = {
            {1, 3, 10, 25, 60, 150},
            {10000, 25000, 75000, 150000, 300000, 2000000}};

    /**
     * Points and coins of a shot, by level and shot base (0 the super shot).
     */
    int[][] SHOT_POINTS = {
            {50, 20, 10, 5},
            {60, 25, 12, 6},
            {70, 30, 14, 7},
            {80, 35, 16, 8},
            {100, 40, 20, 10}};

    /**
     * Same shape as SHOT_POINTS: five levels by four shot bases.
     */
    int[][] SHOT_COINS = {
            {10, 4, 2, 1},
            {12, 5, 2, 1},
            {14, 6, 3, 1},
            {16, 7, 3, 2},
            {20, 8, 4, 2}};

    /**
     * Points and coins of a hit target, by shot base. The "don't hit" target costs points.
     */
    int[] TARGET_POINTS = {60, 40, 20, 10};

    int[] TARGET_COINS = {6, 4, 2, 1};

    int[] SPECIAL_TARGET_POINTS = {-60, -40, -20, -10};

    /**
     * The "don't hit" target gives no coins.
     */
    int[] SPECIAL_TARGET_COINS = {0, 0, 0, 0};

    /**
     * By lane, target type and layer: the shot frame that reaches the target, -1 where it can't.
     */
    int[][][] TARGET_HIT_FRAMES = {
            {{6, 9}, {6, 9}, {6, 9}, {6, 9}, {6, 9}, {6, 9}},
            {{6, 9}, {6, 9}, {6, 9}, {6, 9}, {6, 9}, {6, 9}},
            {{6, 9}, {6, 9}, {6, 9}, {6, 9}, {6, 9}, {6, 9}},
            {{6, 9}, {6, 9}, {6, 9}, {6, 9}, {6, 9}, {6, 9}},
            {{6, 9}, {6, 9}, {6, 9}, {6, 9}, {6, 9}, {6, 9}}};

    /**
     * Judgement 0..4 (early .. late) to shot base. The far targets of levels 3, 4 and bonus A
     * take the alternative table, where a near-perfect swing also gives base 0.
     */
    int[] SHOT_ANIMATIONS = {2, 1, 0, 1, 3};

    int[] ALT_SHOT_ANIMATIONS = {3, 0, 0, 0, 2};

    /**
     * Target types spawned as the rounds go on. Each keeps type 0 or 1.
     */
    int[] EARLY_TARGET_TYPES = {0, 1};

    int[] MID_TARGET_TYPES = {0, 1, 2, 4};

    int[] LATE_TARGET_TYPES = {0, 1, 3, 4};

    int[] ADVANCED_TARGET_TYPES = {0, 1, 2, 3, 4, 5};

    /**
     * Type 0 is listed twice, so it takes two of seven entries.
     */
    int[] FINAL_TARGET_TYPES = {0, 0, 1, 2, 3, 4, 5};
}

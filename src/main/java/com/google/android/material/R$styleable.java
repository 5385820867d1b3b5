/*
 * Holds static int arrays of resource ids, one array per widget, behavior or text style named by
 * the field. No method is declared here: other code reads the arrays directly, so each array is
 * shared state visible to every caller. Within every array the values run in strictly ascending
 * order with no repeats, and several arrays reuse the same values, so an id added to or removed
 * from one list does not change the others. The fields are final only as references, so writing an
 * element would change it for every reader; treat the contents as read-only.
 */
package com.google.android.material;

public final class R$styleable {
    /**
     * Two-element array; both entries sit in the same ascending order as the longer arrays below,
     * and that ordering holds for every array in this class.
     */
    public static final int[] AppBarLayout_Layout = {2130903577, 2130903578};
    public static final int[] BottomSheetBehavior_Layout = {16843039, 16843840, 2130903113, 2130903124, 2130903125,
            2130903126, 2130903127, 2130903128, 2130903130, 2130903131, 2130903132, 2130903436, 2130903699, 2130903701,
            2130903702, 2130903705, 2130903780, 2130903783};
    public static final int[] Chip = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903177,
            2130903178, 2130903181, 2130903182, 2130903184, 2130903185, 2130903186, 2130903188, 2130903189, 2130903190,
            2130903191, 2130903192, 2130903193, 2130903194, 2130903199, 2130903200, 2130903201, 2130903203, 2130903211,
            2130903212, 2130903213, 2130903214, 2130903215, 2130903216, 2130903217, 2130903363, 2130903447, 2130903459,
            2130903464, 2130903762, 2130903780, 2130903783, 2130903791, 2130903908, 2130903912};
    public static final int[] ChipGroup = {2130903176, 2130903195, 2130903196, 2130903197, 2130903778, 2130903798,
            2130903800};
    public static final int[] ClockFaceView = {2130903207, 2130903210};
    public static final int[] ClockHandView = {2130903208, 2130903625, 2130903779};
    public static final int[] ExtendedFloatingActionButton_Behavior_Layout = {2130903122, 2130903123};
    /**
     * Its single value is also the first entry of ExtendedFloatingActionButton_Behavior_Layout
     * just above, so the two lists overlap rather than being independent.
     */
    public static final int[] FloatingActionButton_Behavior_Layout = {2130903122};
    public static final int[] FlowLayout = {2130903499, 2130903583};
    public static final int[] ForegroundLinearLayout = {16843017, 16843264, 2130903432};
    public static final int[] MaterialButton = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903113,
            2130903114, 2130903277, 2130903349, 2130903458, 2130903460, 2130903461, 2130903462, 2130903465, 2130903466,
            2130903762, 2130903780, 2130903783, 2130903828, 2130903829};
    /**
     * Shares 2130903778 and 2130903800 with ChipGroup, so both group layouts hold those same two
     * ids.
     */
    public static final int[] MaterialButtonToggleGroup = {2130903175, 2130903778, 2130903800};
    public static final int[] MaterialCalendar = {16843277, 2130903301, 2130903302, 2130903303, 2130903304, 2130903685,
            2130903752, 2130904000, 2130904001, 2130904002};
    public static final int[] MaterialCalendarItem = {16843191, 16843192, 16843193, 16843194, 2130903483, 2130903492,
            2130903493, 2130903500, 2130903501, 2130903505};
    /**
     * These two values also appear in BottomSheetBehavior_Layout, Chip, MaterialButton and
     * TextInputLayout, so a view read with any of those arrays carries the same pair of ids.
     */
    public static final int[] MaterialShape = {2130903780, 2130903783};
    public static final int[] MaterialTextAppearance = {16843958, 16844159, 2130903582};
    public static final int[] MaterialTextView = {16842804, 16844159, 2130903582};
    public static final int[] MaterialToolbar = {2130903678, 2130903833, 2130903934};
    /**
     * Its only value, 2130903625, is also the middle entry of ClockHandView.
     */
    public static final int[] RadialViewGroup = {2130903625};
    public static final int[] ScrollingViewBehavior_Layout = {2130903129};
    public static final int[] ShapeAppearance = {2130903272, 2130903273, 2130903274, 2130903275, 2130903276, 2130903278,
            2130903279, 2130903280, 2130903281, 2130903282};
    public static final int[] SnackbarLayout = {16843039, 2130903074, 2130903090, 2130903110, 2130903113, 2130903114,
            2130903349, 2130903631};
    public static final int[] TextAppearance = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105,
            16843106, 16843107, 16843108, 16843692, 16844165, 2130903420, 2130903429, 2130903883, 2130903911};
    public static final int[] TextInputEditText = {2130903909};
    public static final int[] TextInputLayout = {16842766, 16842906, 16843039, 16843071, 16843088, 2130903139,
            2130903140, 2130903141, 2130903142, 2130903143, 2130903144, 2130903145, 2130903146, 2130903147, 2130903148,
            2130903149, 2130903283, 2130903284, 2130903285, 2130903286, 2130903287, 2130903288, 2130903355, 2130903356,
            2130903357, 2130903358, 2130903359, 2130903360, 2130903366, 2130903367, 2130903368, 2130903369, 2130903370,
            2130903371, 2130903372, 2130903375, 2130903442, 2130903443, 2130903444, 2130903445, 2130903450, 2130903451,
            2130903452, 2130903453, 2130903709, 2130903710, 2130903711, 2130903712, 2130903713, 2130903723, 2130903724,
            2130903725, 2130903741, 2130903742, 2130903743, 2130903780, 2130903783, 2130903814, 2130903815, 2130903816,
            2130903817, 2130903818, 2130903837, 2130903838, 2130903839};
    /**
     * Shares 16842804 with Chip and MaterialTextView, so all three lists begin with the same id.
     */
    public static final int[] ThemeEnforcement = {16842804, 2130903361, 2130903362};
}

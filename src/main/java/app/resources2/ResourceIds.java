/*
 * Holds tables of integer ids as public static arrays, along with named positions into some of
 * them, and fills them all once in a static initializer when any field is first read. A caller
 * reads an ATTRS_n array whole and can use an ATTRS_n_INDEX_m constant to pick one entry out of
 * it. No method ties an array to its positions: the only link is that each INDEX value is a
 * literal that must match where the wanted entry sits. The class is abstract, declares no methods
 * and holds no state beyond these fields.
 */
package app.resources2;

/**
 * Attribute id arrays for styled views. Each ATTRS_n_INDEX_m constant holds the
 * position m of an attribute inside the array ATTRS_n.
 */
public abstract class ResourceIds {
    /**
     * Each array field is a blank final. It gets its one value in the static block below, and Java
     * rejects the class at compile time if that block leaves a field unassigned or assigns one
     * twice. Declaration order does not matter here, because the static block sets the values and
     * nothing reads them during initialization.
     */
    public static final int[] ATTRS_1;
    public static final int[] ATTRS_2;
    public static final int[] ATTRS_3;
    public static final int[] ATTRS_4;
    public static final int[] ATTRS_5;
    public static final int[] ATTRS_6;
    public static final int[] ATTRS_7;
    public static final int[] ATTRS_8;
    public static final int[] ATTRS_9;
    public static final int[] ATTRS_10;
    public static final int[] ATTRS_11;
    /**
     * The INDEX fields are assigned in the static block rather than by initializers on their
     * declarations, so Java does not treat them as compile-time constants. Other classes therefore
     * read them at run time instead of inlining the numbers, reading one triggers initialization
     * of this class, and they cannot be used as case labels in a switch.
     */
    public static final int ATTRS_11_INDEX_0;
    public static final int ATTRS_11_INDEX_1;
    public static final int ATTRS_11_INDEX_2;
    public static final int ATTRS_11_INDEX_3;
    public static final int ATTRS_11_INDEX_4;
    public static final int ATTRS_11_INDEX_5;
    public static final int ATTRS_11_INDEX_6;
    public static final int ATTRS_11_INDEX_7;
    public static final int ATTRS_11_INDEX_8;
    /**
     * ATTRS_12 gets no INDEX constants, so none of its four positions has a name anywhere in this
     * class. The same holds for every array whose declaration is not followed by ATTRS_n_INDEX_
     * fields.
     */
    public static final int[] ATTRS_12;
    public static final int[] ATTRS_13;
    /**
     * ATTRS_13 has exactly three entries, and these three constants name all of them, 0 to 2.
     */
    public static final int ATTRS_13_INDEX_0;
    public static final int ATTRS_13_INDEX_1;
    public static final int ATTRS_13_INDEX_2;
    public static final int[] ATTRS_14;
    public static final int[] ATTRS_15;
    public static final int[] ATTRS_16;
    public static final int[] ATTRS_17;
    public static final int[] ATTRS_18;
    public static final int[] ATTRS_19;
    public static final int[] ATTRS_20;
    /**
     * ATTRS_20 holds 27 entries, in initializer rows of 8, 8, 8 and 3, and these 27 constants name
     * every position from 0 to 26 without a gap. ATTRS_20_INDEX_26 is therefore the last valid
     * index.
     */
    public static final int ATTRS_20_INDEX_0;
    public static final int ATTRS_20_INDEX_1;
    public static final int ATTRS_20_INDEX_2;
    public static final int ATTRS_20_INDEX_3;
    public static final int ATTRS_20_INDEX_4;
    public static final int ATTRS_20_INDEX_5;
    public static final int ATTRS_20_INDEX_6;
    public static final int ATTRS_20_INDEX_7;
    public static final int ATTRS_20_INDEX_8;
    public static final int ATTRS_20_INDEX_9;
    public static final int ATTRS_20_INDEX_10;
    public static final int ATTRS_20_INDEX_11;
    public static final int ATTRS_20_INDEX_12;
    public static final int ATTRS_20_INDEX_13;
    public static final int ATTRS_20_INDEX_14;
    public static final int ATTRS_20_INDEX_15;
    public static final int ATTRS_20_INDEX_16;
    public static final int ATTRS_20_INDEX_17;
    public static final int ATTRS_20_INDEX_18;
    public static final int ATTRS_20_INDEX_19;
    public static final int ATTRS_20_INDEX_20;
    public static final int ATTRS_20_INDEX_21;
    public static final int ATTRS_20_INDEX_22;
    public static final int ATTRS_20_INDEX_23;
    public static final int ATTRS_20_INDEX_24;
    public static final int ATTRS_20_INDEX_25;
    public static final int ATTRS_20_INDEX_26;
    public static final int[] ATTRS_21;
    public static final int[] ATTRS_22;
    public static final int[] ATTRS_23;
    /**
     * ATTRS_23 holds five entries, but only positions 0 to 2 get names. Positions 3 and 4 hold
     * 2130969680 and 2130969688 and are reachable only by number.
     */
    public static final int ATTRS_23_INDEX_0;
    public static final int ATTRS_23_INDEX_1;
    public static final int ATTRS_23_INDEX_2;
    public static final int[] ATTRS_24;
    public static final int ATTRS_24_INDEX_0;
    public static final int ATTRS_24_INDEX_1;
    public static final int ATTRS_24_INDEX_2;
    public static final int ATTRS_24_INDEX_3;
    public static final int ATTRS_24_INDEX_4;
    public static final int ATTRS_24_INDEX_5;
    public static final int ATTRS_24_INDEX_6;
    public static final int ATTRS_24_INDEX_7;
    public static final int ATTRS_24_INDEX_8;
    public static final int ATTRS_24_INDEX_9;
    public static final int ATTRS_24_INDEX_10;
    public static final int ATTRS_24_INDEX_11;
    public static final int ATTRS_24_INDEX_12;
    public static final int ATTRS_24_INDEX_13;
    public static final int ATTRS_24_INDEX_14;
    public static final int ATTRS_24_INDEX_15;
    public static final int ATTRS_24_INDEX_16;
    public static final int ATTRS_24_INDEX_17;
    public static final int ATTRS_24_INDEX_18;
    public static final int ATTRS_24_INDEX_19;
    public static final int ATTRS_24_INDEX_20;
    public static final int ATTRS_24_INDEX_21;
    /**
     * No ATTRS_24_INDEX_22 is declared. ATTRS_24 has 24 entries, so 23 is its last index, and
     * unnamed position 22 holds 2130969688. Position 21 holds 2130969680 and does have a name.
     */
    public static final int ATTRS_24_INDEX_23;
    public static final int[] ATTRS_25;
    public static final int[] ATTRS_26;
    public static final int[] ATTRS_27;
    /**
     * This is the only named position in the 13-entry ATTRS_27. Tracing the initializer, position
     * 0 is 16843071, 1 is 16843072, 2 is 2130968752, and 3, the entry this names, is 2130968753.
     */
    public static final int ATTRS_27_INDEX_3;
    public static final int[] ATTRS_28;
    /**
     * This is the only named position in the 11-entry ATTRS_28. It picks the first value,
     * 2130968760.
     */
    public static final int ATTRS_28_INDEX_0;
    public static final int[] ATTRS_29;
    public static final int[] ATTRS_30;
    public static final int ATTRS_30_INDEX_0;
    public static final int ATTRS_30_INDEX_1;
    /**
     * No ATTRS_30_INDEX_2 is declared, so the constants jump from 1 to 3. Position 2 of ATTRS_30
     * holds 16842904.
     */
    public static final int ATTRS_30_INDEX_3;
    public static final int ATTRS_30_INDEX_4;
    public static final int ATTRS_30_INDEX_5;
    public static final int ATTRS_30_INDEX_6;
    public static final int ATTRS_30_INDEX_7;
    public static final int ATTRS_30_INDEX_8;
    public static final int ATTRS_30_INDEX_9;
    public static final int ATTRS_30_INDEX_10;
    public static final int ATTRS_30_INDEX_11;
    public static final int ATTRS_30_INDEX_12;
    public static final int ATTRS_30_INDEX_13;
    public static final int ATTRS_30_INDEX_14;
    public static final int ATTRS_30_INDEX_15;
    public static final int ATTRS_30_INDEX_16;
    public static final int ATTRS_30_INDEX_17;
    public static final int ATTRS_30_INDEX_18;
    public static final int ATTRS_30_INDEX_19;
    public static final int ATTRS_30_INDEX_20;
    public static final int ATTRS_30_INDEX_21;
    public static final int ATTRS_30_INDEX_22;
    public static final int ATTRS_30_INDEX_23;
    public static final int ATTRS_30_INDEX_24;
    public static final int ATTRS_30_INDEX_25;
    public static final int ATTRS_30_INDEX_26;
    public static final int ATTRS_30_INDEX_27;
    public static final int ATTRS_30_INDEX_28;
    public static final int ATTRS_30_INDEX_29;
    public static final int ATTRS_30_INDEX_30;
    public static final int ATTRS_30_INDEX_31;
    public static final int ATTRS_30_INDEX_32;
    public static final int ATTRS_30_INDEX_33;
    public static final int ATTRS_30_INDEX_34;
    public static final int ATTRS_30_INDEX_35;
    public static final int ATTRS_30_INDEX_36;
    public static final int ATTRS_30_INDEX_37;
    /**
     * No ATTRS_30_INDEX_38 is declared. Position 37, which has a name, holds 2130969680, and
     * unnamed position 38 holds 2130969688. ATTRS_30 has 42 entries, so INDEX_41 is its last valid
     * position.
     */
    public static final int ATTRS_30_INDEX_39;
    public static final int ATTRS_30_INDEX_40;
    public static final int ATTRS_30_INDEX_41;
    public static final int[] ATTRS_31;
    public static final int[] ATTRS_32;
    public static final int[] ATTRS_33;
    /**
     * ATTRS_33 has two entries, and both are named.
     */
    public static final int ATTRS_33_INDEX_0;
    public static final int ATTRS_33_INDEX_1;
    public static final int[] ATTRS_34;
    public static final int ATTRS_34_INDEX_0;
    public static final int ATTRS_34_INDEX_1;
    public static final int ATTRS_34_INDEX_2;
    public static final int[] ATTRS_35;
    /**
     * ATTRS_35 has 24 entries, and these constants name all of them, 0 to 23, with no gap.
     */
    public static final int ATTRS_35_INDEX_0;
    public static final int ATTRS_35_INDEX_1;
    public static final int ATTRS_35_INDEX_2;
    public static final int ATTRS_35_INDEX_3;
    public static final int ATTRS_35_INDEX_4;
    public static final int ATTRS_35_INDEX_5;
    public static final int ATTRS_35_INDEX_6;
    public static final int ATTRS_35_INDEX_7;
    public static final int ATTRS_35_INDEX_8;
    public static final int ATTRS_35_INDEX_9;
    public static final int ATTRS_35_INDEX_10;
    public static final int ATTRS_35_INDEX_11;
    public static final int ATTRS_35_INDEX_12;
    public static final int ATTRS_35_INDEX_13;
    public static final int ATTRS_35_INDEX_14;
    public static final int ATTRS_35_INDEX_15;
    public static final int ATTRS_35_INDEX_16;
    public static final int ATTRS_35_INDEX_17;
    public static final int ATTRS_35_INDEX_18;
    public static final int ATTRS_35_INDEX_19;
    public static final int ATTRS_35_INDEX_20;
    public static final int ATTRS_35_INDEX_21;
    public static final int ATTRS_35_INDEX_22;
    public static final int ATTRS_35_INDEX_23;
    public static final int[] ATTRS_36;
    public static final int ATTRS_36_INDEX_0;
    public static final int ATTRS_36_INDEX_1;
    public static final int[] ATTRS_37;
    public static final int[] ATTRS_38;
    public static final int[] ATTRS_39;
    public static final int[] ATTRS_40;
    public static final int[] ATTRS_41;
    public static final int[] ATTRS_42;
    public static final int[] ATTRS_43;
    public static final int[] ATTRS_44;
    public static final int[] ATTRS_45;
    public static final int[] ATTRS_46;
    public static final int[] ATTRS_47;
    public static final int[] ATTRS_48;
    public static final int[] ATTRS_49;
    /**
     * ATTRS_49 and ATTRS_51 both hold 2130968695 at position 0, so ATTRS_49_INDEX_0 and
     * ATTRS_51_INDEX_0 pick the same number, each from its own array.
     */
    public static final int ATTRS_49_INDEX_0;
    public static final int ATTRS_49_INDEX_1;
    public static final int[] ATTRS_50;
    public static final int ATTRS_50_INDEX_0;
    public static final int ATTRS_50_INDEX_1;
    public static final int ATTRS_50_INDEX_2;
    public static final int ATTRS_50_INDEX_3;
    public static final int ATTRS_50_INDEX_4;
    public static final int ATTRS_50_INDEX_5;
    public static final int ATTRS_50_INDEX_6;
    public static final int ATTRS_50_INDEX_7;
    public static final int ATTRS_50_INDEX_8;
    public static final int ATTRS_50_INDEX_9;
    public static final int ATTRS_50_INDEX_10;
    public static final int ATTRS_50_INDEX_11;
    public static final int ATTRS_50_INDEX_12;
    /**
     * No constants exist for ATTRS_50 positions 13 and 14, which hold 2130969680 and 2130969688.
     * ATTRS_50 has 17 entries, so INDEX_16 is its last valid position.
     */
    public static final int ATTRS_50_INDEX_15;
    public static final int ATTRS_50_INDEX_16;
    public static final int[] ATTRS_51;
    /**
     * ATTRS_51 has a single entry, so 0 is its only valid index, and any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final int ATTRS_51_INDEX_0;
    public static final int[] ATTRS_52;
    public static final int[] ATTRS_53;
    public static final int[] ATTRS_54;
    public static final int[] ATTRS_55;
    public static final int ATTRS_55_INDEX_0;
    public static final int ATTRS_55_INDEX_1;
    public static final int ATTRS_55_INDEX_2;
    public static final int[] ATTRS_56;
    public static final int[] ATTRS_57;
    public static final int[] ATTRS_58;
    public static final int[] ATTRS_59;
    public static final int[] ATTRS_60;
    public static final int[] ATTRS_61;
    public static final int[] ATTRS_62;
    public static final int[] ATTRS_63;
    public static final int[] ATTRS_64;
    public static final int[] ATTRS_65;
    public static final int[] ATTRS_66;
    public static final int[] ATTRS_67;
    public static final int[] ATTRS_68;
    public static final int[] ATTRS_69;
    public static final int[] ATTRS_70;
    public static final int[] ATTRS_71;
    public static final int[] ATTRS_72;
    public static final int ATTRS_72_INDEX_0;
    public static final int ATTRS_72_INDEX_1;
    public static final int ATTRS_72_INDEX_2;
    public static final int ATTRS_72_INDEX_3;
    public static final int ATTRS_72_INDEX_4;
    public static final int[] ATTRS_73;
    public static final int[] ATTRS_74;
    public static final int ATTRS_74_INDEX_0;
    public static final int ATTRS_74_INDEX_1;
    public static final int ATTRS_74_INDEX_2;
    public static final int ATTRS_74_INDEX_3;
    public static final int ATTRS_74_INDEX_4;
    public static final int ATTRS_74_INDEX_5;
    public static final int ATTRS_74_INDEX_6;
    public static final int[] ATTRS_75;
    public static final int ATTRS_75_INDEX_0;
    public static final int ATTRS_75_INDEX_1;
    public static final int ATTRS_75_INDEX_2;
    public static final int ATTRS_75_INDEX_3;
    public static final int ATTRS_75_INDEX_4;
    public static final int ATTRS_75_INDEX_5;
    public static final int ATTRS_75_INDEX_6;
    public static final int ATTRS_75_INDEX_7;
    public static final int ATTRS_75_INDEX_8;
    public static final int ATTRS_75_INDEX_9;
    public static final int ATTRS_75_INDEX_10;
    public static final int ATTRS_75_INDEX_11;
    public static final int ATTRS_75_INDEX_12;
    public static final int ATTRS_75_INDEX_13;
    public static final int ATTRS_75_INDEX_14;
    public static final int ATTRS_75_INDEX_15;
    public static final int ATTRS_75_INDEX_16;
    /**
     * No constants exist for ATTRS_75 positions 17 and 18, which hold 2130969680 and 2130969688.
     * The array has 22 entries, so INDEX_21 is its last valid position.
     */
    public static final int ATTRS_75_INDEX_19;
    public static final int ATTRS_75_INDEX_20;
    public static final int ATTRS_75_INDEX_21;
    public static final int[] ATTRS_76;
    public static final int ATTRS_76_INDEX_0;
    public static final int ATTRS_76_INDEX_1;
    public static final int ATTRS_76_INDEX_2;
    public static final int ATTRS_76_INDEX_3;
    public static final int[] ATTRS_77;
    /**
     * ATTRS_77 has no INDEX_0. Its position 0 holds 16843277, which no name in this class points
     * to.
     */
    public static final int ATTRS_77_INDEX_1;
    public static final int ATTRS_77_INDEX_2;
    public static final int ATTRS_77_INDEX_3;
    public static final int ATTRS_77_INDEX_4;
    public static final int ATTRS_77_INDEX_5;
    /**
     * No ATTRS_77_INDEX_6 is declared. Position 6 of ATTRS_77 holds 2130969547. The array has 11
     * entries, so INDEX_10 is its last valid position.
     */
    public static final int ATTRS_77_INDEX_7;
    public static final int ATTRS_77_INDEX_8;
    public static final int ATTRS_77_INDEX_9;
    public static final int ATTRS_77_INDEX_10;
    public static final int[] ATTRS_78;
    public static final int ATTRS_78_INDEX_0;
    public static final int ATTRS_78_INDEX_1;
    public static final int ATTRS_78_INDEX_2;
    public static final int ATTRS_78_INDEX_3;
    public static final int ATTRS_78_INDEX_4;
    public static final int ATTRS_78_INDEX_5;
    public static final int ATTRS_78_INDEX_6;
    public static final int ATTRS_78_INDEX_7;
    public static final int ATTRS_78_INDEX_8;
    public static final int ATTRS_78_INDEX_9;
    public static final int[] ATTRS_79;
    public static final int ATTRS_79_INDEX_0;
    public static final int ATTRS_79_INDEX_1;
    public static final int ATTRS_79_INDEX_2;
    public static final int ATTRS_79_INDEX_3;
    public static final int ATTRS_79_INDEX_4;
    public static final int ATTRS_79_INDEX_5;
    public static final int ATTRS_79_INDEX_6;
    public static final int ATTRS_79_INDEX_7;
    /**
     * No constants exist for ATTRS_79 positions 8, 9 and 10, which hold 2130969680, 2130969688 and
     * 2130969789. ATTRS_79 has 13 entries, so INDEX_12 is its last valid position.
     */
    public static final int ATTRS_79_INDEX_11;
    public static final int ATTRS_79_INDEX_12;
    public static final int[] ATTRS_80;
    public static final int ATTRS_80_INDEX_0;
    public static final int ATTRS_80_INDEX_1;
    public static final int ATTRS_80_INDEX_2;
    public static final int ATTRS_80_INDEX_3;
    public static final int ATTRS_80_INDEX_4;
    /**
     * No ATTRS_80_INDEX_5 is declared. Position 5 of ATTRS_80 holds 2130968747, the same value
     * that ATTRS_83_INDEX_0 names inside ATTRS_83.
     */
    public static final int ATTRS_80_INDEX_6;
    public static final int ATTRS_80_INDEX_7;
    public static final int ATTRS_80_INDEX_8;
    public static final int ATTRS_80_INDEX_9;
    public static final int ATTRS_80_INDEX_10;
    public static final int[] ATTRS_81;
    public static final int[] ATTRS_82;
    public static final int[] ATTRS_83;
    public static final int ATTRS_83_INDEX_0;
    public static final int ATTRS_83_INDEX_1;
    public static final int[] ATTRS_84;
    /**
     * ATTRS_84 holds only the pair 2130969680 and 2130969688. The same pair sits side by side
     * inside many other arrays here, and there its positions are often left without names.
     */
    public static final int ATTRS_84_INDEX_0;
    public static final int ATTRS_84_INDEX_1;
    public static final int[] ATTRS_85;
    public static final int ATTRS_85_INDEX_0;
    public static final int ATTRS_85_INDEX_1;
    public static final int ATTRS_85_INDEX_2;
    public static final int ATTRS_85_INDEX_3;
    public static final int ATTRS_85_INDEX_4;
    public static final int ATTRS_85_INDEX_5;
    public static final int ATTRS_85_INDEX_6;
    public static final int[] ATTRS_86;
    public static final int ATTRS_86_INDEX_0;
    public static final int ATTRS_86_INDEX_1;
    public static final int ATTRS_86_INDEX_2;
    public static final int[] ATTRS_87;
    public static final int ATTRS_87_INDEX_0;
    public static final int ATTRS_87_INDEX_1;
    public static final int ATTRS_87_INDEX_2;
    public static final int[] ATTRS_88;
    public static final int[] ATTRS_89;
    public static final int ATTRS_89_INDEX_0;
    public static final int ATTRS_89_INDEX_1;
    public static final int ATTRS_89_INDEX_2;
    public static final int ATTRS_89_INDEX_3;
    public static final int ATTRS_89_INDEX_4;
    public static final int[] ATTRS_90;
    public static final int[] ATTRS_91;
    public static final int[] ATTRS_92;
    public static final int[] ATTRS_93;
    public static final int[] ATTRS_94;
    public static final int[] ATTRS_95;
    public static final int[] ATTRS_96;
    public static final int[] ATTRS_97;
    public static final int[] ATTRS_98;
    public static final int[] ATTRS_99;
    public static final int ATTRS_99_INDEX_0;
    public static final int ATTRS_99_INDEX_1;
    public static final int ATTRS_99_INDEX_2;
    public static final int ATTRS_99_INDEX_3;
    public static final int ATTRS_99_INDEX_4;
    public static final int[] ATTRS_100;
    public static final int ATTRS_100_INDEX_0;
    public static final int ATTRS_100_INDEX_1;
    public static final int ATTRS_100_INDEX_2;
    public static final int ATTRS_100_INDEX_3;
    public static final int ATTRS_100_INDEX_4;
    public static final int ATTRS_100_INDEX_5;
    public static final int ATTRS_100_INDEX_6;
    public static final int ATTRS_100_INDEX_7;
    public static final int ATTRS_100_INDEX_8;
    public static final int ATTRS_100_INDEX_9;
    public static final int ATTRS_100_INDEX_10;
    public static final int ATTRS_100_INDEX_11;
    public static final int ATTRS_100_INDEX_12;
    public static final int ATTRS_100_INDEX_13;
    public static final int ATTRS_100_INDEX_14;
    public static final int ATTRS_100_INDEX_15;
    public static final int[] ATTRS_101;
    /**
     * ATTRS_101 has eight entries, but only positions 0 to 5 get names. Positions 6 and 7 hold
     * 2130969680 and 2130969688.
     */
    public static final int ATTRS_101_INDEX_0;
    public static final int ATTRS_101_INDEX_1;
    public static final int ATTRS_101_INDEX_2;
    public static final int ATTRS_101_INDEX_3;
    public static final int ATTRS_101_INDEX_4;
    public static final int ATTRS_101_INDEX_5;
    public static final int[] ATTRS_102;
    /**
     * ATTRS_102 has no INDEX_0. Its position 0 holds 16842931, which is also the only value in
     * ATTRS_2.
     */
    public static final int ATTRS_102_INDEX_1;
    public static final int ATTRS_102_INDEX_2;
    public static final int ATTRS_102_INDEX_3;
    public static final int ATTRS_102_INDEX_4;
    public static final int ATTRS_102_INDEX_5;
    public static final int ATTRS_102_INDEX_6;
    public static final int ATTRS_102_INDEX_7;
    public static final int ATTRS_102_INDEX_8;
    public static final int ATTRS_102_INDEX_9;
    public static final int ATTRS_102_INDEX_10;
    public static final int ATTRS_102_INDEX_11;
    public static final int ATTRS_102_INDEX_12;
    public static final int ATTRS_102_INDEX_13;
    public static final int ATTRS_102_INDEX_14;
    public static final int ATTRS_102_INDEX_15;
    public static final int ATTRS_102_INDEX_16;
    public static final int ATTRS_102_INDEX_17;
    public static final int ATTRS_102_INDEX_18;
    public static final int ATTRS_102_INDEX_19;
    public static final int ATTRS_102_INDEX_20;
    public static final int ATTRS_102_INDEX_21;
    public static final int ATTRS_102_INDEX_22;
    public static final int ATTRS_102_INDEX_23;
    public static final int ATTRS_102_INDEX_24;
    public static final int ATTRS_102_INDEX_25;
    public static final int ATTRS_102_INDEX_26;
    public static final int ATTRS_102_INDEX_27;
    public static final int ATTRS_102_INDEX_28;
    /**
     * No constants exist for ATTRS_102 positions 29 and 30, which hold 2130969680 and 2130969688.
     * ATTRS_102 has 36 entries, so INDEX_35 is its last valid position.
     */
    public static final int ATTRS_102_INDEX_31;
    public static final int ATTRS_102_INDEX_32;
    public static final int ATTRS_102_INDEX_33;
    public static final int ATTRS_102_INDEX_34;
    public static final int ATTRS_102_INDEX_35;
    public static final int[] ATTRS_103;
    public static final int[] ATTRS_104;
    public static final int[] ATTRS_105;
    public static final int[] ATTRS_106;
    public static final int[] ATTRS_107;
    public static final int[] ATTRS_108;
    /**
     * ATTRS_108 has one entry, 2130969442. The same value sits at ATTRS_34 position 1, so this
     * constant and ATTRS_34_INDEX_1 pick equal numbers from different arrays.
     */
    public static final int ATTRS_108_INDEX_0;
    public static final int[] ATTRS_109;
    public static final int[] ATTRS_110;
    public static final int[] ATTRS_111;
    /**
     * ATTRS_111 has 12 entries, and only position 0, which holds 16842948, gets a name.
     */
    public static final int ATTRS_111_INDEX_0;
    public static final int[] ATTRS_112;
    public static final int ATTRS_112_INDEX_0;
    public static final int[] ATTRS_113;
    public static final int ATTRS_113_INDEX_0;
    public static final int[] ATTRS_114;
    public static final int[] ATTRS_115;
    public static final int[] ATTRS_116;
    public static final int ATTRS_116_INDEX_0;
    public static final int ATTRS_116_INDEX_1;
    public static final int ATTRS_116_INDEX_2;
    public static final int ATTRS_116_INDEX_3;
    public static final int ATTRS_116_INDEX_4;
    public static final int ATTRS_116_INDEX_5;
    public static final int ATTRS_116_INDEX_6;
    public static final int ATTRS_116_INDEX_7;
    public static final int ATTRS_116_INDEX_8;
    public static final int ATTRS_116_INDEX_9;
    public static final int[] ATTRS_117;
    public static final int[] ATTRS_118;
    /**
     * ATTRS_118 has eight entries, and only positions 2 to 6 get names. Positions 0, 1 and 7 hold
     * 16843039, 16843040 and 2130969688, while named position 6 holds 2130969680.
     */
    public static final int ATTRS_118_INDEX_2;
    public static final int ATTRS_118_INDEX_3;
    public static final int ATTRS_118_INDEX_4;
    public static final int ATTRS_118_INDEX_5;
    public static final int ATTRS_118_INDEX_6;
    public static final int[] ATTRS_119;
    public static final int[] ATTRS_120;
    public static final int[] ATTRS_121;
    public static final int ATTRS_121_INDEX_0;
    public static final int ATTRS_121_INDEX_1;
    public static final int ATTRS_121_INDEX_2;
    public static final int ATTRS_121_INDEX_3;
    public static final int ATTRS_121_INDEX_4;
    public static final int ATTRS_121_INDEX_5;
    public static final int ATTRS_121_INDEX_6;
    public static final int ATTRS_121_INDEX_7;
    public static final int ATTRS_121_INDEX_8;
    public static final int ATTRS_121_INDEX_9;
    public static final int[] ATTRS_122;
    public static final int[] ATTRS_123;
    public static final int[] ATTRS_124;
    public static final int[] ATTRS_125;
    public static final int[] ATTRS_126;
    public static final int[] ATTRS_127;
    public static final int[] ATTRS_128;
    public static final int[] ATTRS_129;
    public static final int ATTRS_129_INDEX_0;
    public static final int ATTRS_129_INDEX_1;
    public static final int ATTRS_129_INDEX_2;
    public static final int[] ATTRS_130;
    public static final int ATTRS_130_INDEX_0;
    public static final int ATTRS_130_INDEX_1;
    public static final int ATTRS_130_INDEX_2;
    public static final int ATTRS_130_INDEX_3;
    public static final int ATTRS_130_INDEX_4;
    public static final int ATTRS_130_INDEX_5;
    public static final int ATTRS_130_INDEX_6;
    public static final int ATTRS_130_INDEX_7;
    public static final int ATTRS_130_INDEX_8;
    public static final int ATTRS_130_INDEX_9;
    public static final int ATTRS_130_INDEX_10;
    public static final int ATTRS_130_INDEX_11;
    public static final int ATTRS_130_INDEX_12;
    public static final int ATTRS_130_INDEX_13;
    public static final int ATTRS_130_INDEX_14;
    public static final int ATTRS_130_INDEX_15;
    public static final int ATTRS_130_INDEX_16;
    public static final int ATTRS_130_INDEX_17;
    public static final int ATTRS_130_INDEX_18;
    public static final int ATTRS_130_INDEX_19;
    public static final int ATTRS_130_INDEX_20;
    public static final int ATTRS_130_INDEX_21;
    public static final int ATTRS_130_INDEX_22;
    public static final int ATTRS_130_INDEX_23;
    public static final int ATTRS_130_INDEX_24;
    public static final int ATTRS_130_INDEX_25;
    public static final int ATTRS_130_INDEX_26;
    public static final int[] ATTRS_131;
    public static final int ATTRS_131_INDEX_0;
    public static final int ATTRS_131_INDEX_1;
    public static final int ATTRS_131_INDEX_2;
    public static final int ATTRS_131_INDEX_3;
    public static final int ATTRS_131_INDEX_4;
    public static final int ATTRS_131_INDEX_5;
    public static final int ATTRS_131_INDEX_6;
    public static final int ATTRS_131_INDEX_7;
    public static final int ATTRS_131_INDEX_8;
    public static final int ATTRS_131_INDEX_9;
    public static final int ATTRS_131_INDEX_10;
    /**
     * ATTRS_131 has 16 entries. Positions 11, 13 and 15 have no constant and hold 16844165,
     * 2130969167 and 2130969916, so INDEX_12 and INDEX_14 each follow a gap.
     */
    public static final int ATTRS_131_INDEX_12;
    public static final int ATTRS_131_INDEX_14;
    public static final int[] ATTRS_132;
    public static final int ATTRS_132_INDEX_0;
    public static final int[] ATTRS_133;
    public static final int ATTRS_133_INDEX_0;
    public static final int ATTRS_133_INDEX_1;
    public static final int ATTRS_133_INDEX_2;
    public static final int ATTRS_133_INDEX_3;
    public static final int ATTRS_133_INDEX_4;
    public static final int ATTRS_133_INDEX_5;
    public static final int ATTRS_133_INDEX_6;
    public static final int ATTRS_133_INDEX_7;
    public static final int ATTRS_133_INDEX_8;
    public static final int ATTRS_133_INDEX_9;
    public static final int ATTRS_133_INDEX_10;
    public static final int ATTRS_133_INDEX_11;
    public static final int ATTRS_133_INDEX_12;
    public static final int ATTRS_133_INDEX_13;
    public static final int ATTRS_133_INDEX_14;
    public static final int ATTRS_133_INDEX_15;
    public static final int ATTRS_133_INDEX_16;
    public static final int ATTRS_133_INDEX_17;
    public static final int ATTRS_133_INDEX_18;
    public static final int ATTRS_133_INDEX_19;
    public static final int ATTRS_133_INDEX_20;
    public static final int ATTRS_133_INDEX_21;
    public static final int ATTRS_133_INDEX_22;
    public static final int ATTRS_133_INDEX_23;
    public static final int ATTRS_133_INDEX_24;
    public static final int ATTRS_133_INDEX_25;
    public static final int ATTRS_133_INDEX_26;
    public static final int ATTRS_133_INDEX_27;
    public static final int ATTRS_133_INDEX_28;
    public static final int ATTRS_133_INDEX_29;
    public static final int ATTRS_133_INDEX_30;
    public static final int ATTRS_133_INDEX_31;
    public static final int ATTRS_133_INDEX_32;
    public static final int ATTRS_133_INDEX_33;
    public static final int ATTRS_133_INDEX_34;
    public static final int ATTRS_133_INDEX_35;
    public static final int ATTRS_133_INDEX_36;
    public static final int ATTRS_133_INDEX_37;
    public static final int ATTRS_133_INDEX_38;
    public static final int ATTRS_133_INDEX_39;
    public static final int ATTRS_133_INDEX_40;
    public static final int ATTRS_133_INDEX_41;
    public static final int ATTRS_133_INDEX_42;
    public static final int ATTRS_133_INDEX_43;
    public static final int ATTRS_133_INDEX_44;
    public static final int ATTRS_133_INDEX_45;
    public static final int ATTRS_133_INDEX_46;
    public static final int ATTRS_133_INDEX_47;
    public static final int ATTRS_133_INDEX_48;
    public static final int ATTRS_133_INDEX_49;
    public static final int ATTRS_133_INDEX_50;
    public static final int ATTRS_133_INDEX_51;
    public static final int ATTRS_133_INDEX_52;
    public static final int ATTRS_133_INDEX_53;
    public static final int ATTRS_133_INDEX_54;
    public static final int ATTRS_133_INDEX_55;
    public static final int ATTRS_133_INDEX_56;
    public static final int ATTRS_133_INDEX_57;
    public static final int ATTRS_133_INDEX_58;
    public static final int ATTRS_133_INDEX_59;
    public static final int ATTRS_133_INDEX_60;
    public static final int ATTRS_133_INDEX_61;
    /**
     * No constants exist for ATTRS_133 positions 62 and 63, which hold 2130969680 and 2130969688.
     * ATTRS_133 has 74 entries, so INDEX_73 is its last valid position.
     */
    public static final int ATTRS_133_INDEX_64;
    public static final int ATTRS_133_INDEX_65;
    public static final int ATTRS_133_INDEX_66;
    public static final int ATTRS_133_INDEX_67;
    public static final int ATTRS_133_INDEX_68;
    public static final int ATTRS_133_INDEX_69;
    public static final int ATTRS_133_INDEX_70;
    public static final int ATTRS_133_INDEX_71;
    public static final int ATTRS_133_INDEX_72;
    public static final int ATTRS_133_INDEX_73;
    public static final int[] ATTRS_134;
    public static final int ATTRS_134_INDEX_0;
    public static final int ATTRS_134_INDEX_1;
    public static final int ATTRS_134_INDEX_2;
    public static final int[] ATTRS_135;
    public static final int[] ATTRS_136;
    public static final int[] ATTRS_137;
    public static final int[] ATTRS_138;
    public static final int[] ATTRS_139;
    public static final int[] ATTRS_140;
    public static final int[] ATTRS_141;
    public static final int[] ATTRS_142;
    /**
     * ATTRS_143 is the last field declared, and its array is also the last thing the static block
     * assigns.
     */
    public static final int[] ATTRS_143;

    static {
        // The static block runs once, on the first read of any field in this class, and assigns
        // each array followed by the INDEX values that belong to it. Each INDEX value is a plain
        // literal and is not computed from its array, so nothing here checks that a name still
        // points at the intended entry. Inserting or removing a value shifts every later entry by
        // one, and every INDEX constant at or after that spot must then be changed by hand.
        // ATTRS_1 holds 29 entries, in rows of 8, 8, 8 and 5, in ascending order.
        ATTRS_1 = new int[]{2130968663, 2130968670, 2130968671, 2130968921, 2130968922, 2130968923, 2130968924, 2130968925,
                2130968926, 2130968978, 2130969009, 2130969010, 2130969047, 2130969182, 2130969190, 2130969196,
                2130969197, 2130969201, 2130969222, 2130969247, 2130969399, 2130969541, 2130969605, 2130969624,
                2130969625, 2130969806, 2130969810, 2130969957, 2130969971};
        // ATTRS_2 holds a single value. Index 0 is its only valid position, and no INDEX constant
        // names it.
        ATTRS_2 = new int[]{16842931};
        // ATTRS_3 holds the single value 16843071, the same number found at position 0 of
        // ATTRS_27.
        ATTRS_3 = new int[]{16843071};
        // ATTRS_4 has length zero. Any indexed read from it throws ArrayIndexOutOfBoundsException,
        // and a loop over it runs zero times.
        ATTRS_4 = new int[0];
        // ATTRS_5 shares its first two entries with ATTRS_1, 2130968663 and 2130968670, then
        // differs at position 2, where ATTRS_1 has 2130968671 and ATTRS_5 has 2130968833. A
        // position therefore means something only within one array.
        ATTRS_5 = new int[]{2130968663, 2130968670, 2130968833, 2130969182, 2130969810, 2130969971};
        ATTRS_6 = new int[]{2130969081, 2130969228};
        ATTRS_7 = new int[]{16842994, 2130968740, 2130968743, 2130969387, 2130969388, 2130969536, 2130969731, 2130969739};
        // ATTRS_8 and ATTRS_124 list the same six values in the same order, but each is its own
        // array object. Comparing them with == gives false, while Arrays.equals gives true.
        ATTRS_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        ATTRS_9 = new int[]{16842960, 16843161};
        // ATTRS_10 starts with 16843161, which is the last entry of ATTRS_9 and the only entry of
        // ATTRS_125.
        ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};
        // Worked example: ATTRS_11[ATTRS_11_INDEX_3] resolves to ATTRS_11[3], which is 2130969047.
        // The nine entries line up one for one with constants 0 to 8, so ATTRS_11_INDEX_8 reaches
        // the last value, 2130969796.
        ATTRS_11 = new int[]{16842964, 16843919, 16844096, 2130969047, 2130969082, 2130969370, 2130969371, 2130969372,
                2130969796};
        // Each INDEX assignment in this block gives the constant the same number as its name's
        // suffix. The number is written out again as a literal and is not derived from the array.
        ATTRS_11_INDEX_0 = 0;
        ATTRS_11_INDEX_1 = 1;
        ATTRS_11_INDEX_2 = 2;
        ATTRS_11_INDEX_3 = 3;
        ATTRS_11_INDEX_4 = 4;
        ATTRS_11_INDEX_5 = 5;
        ATTRS_11_INDEX_6 = 6;
        ATTRS_11_INDEX_7 = 7;
        ATTRS_11_INDEX_8 = 8;
        ATTRS_12 = new int[]{2130969787, 2130969788, 2130969792, 2130969793};
        // ATTRS_13 holds three values, and all three positions are named right after it.
        ATTRS_13 = new int[]{2130969365, 2130969366, 2130969367};
        ATTRS_13_INDEX_0 = 0;
        ATTRS_13_INDEX_1 = 1;
        ATTRS_13_INDEX_2 = 2;
        // ATTRS_14 is a second empty array, a separate object from ATTRS_4, so the two are not ==
        // to each other.
        ATTRS_14 = new int[0];
        ATTRS_15 = new int[]{16843033, 2130969774, 2130969954, 2130969955};
        ATTRS_16 = new int[]{16843074, 2130969947, 2130969948, 2130969949};
        // ATTRS_17 starts with 16842804. The same number is also position 0 of ATTRS_18, ATTRS_30,
        // ATTRS_87, ATTRS_114, ATTRS_115, ATTRS_134 and ATTRS_136.
        ATTRS_17 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
        ATTRS_18 = new int[]{16842804, 2130968656, 2130968657, 2130968658, 2130968659, 2130968660, 2130969025, 2130969026,
                2130969027, 2130969028, 2130969030, 2130969031, 2130969032, 2130969033, 2130969051, 2130969120,
                2130969158, 2130969167, 2130969277, 2130969374, 2130969861, 2130969916};
        // ATTRS_19 is one of the longest arrays in the class, running from 16842839 up to
        // 2130970042. No INDEX constants are declared for it, so no position in it has a name
        // here.
        ATTRS_19 = new int[]{16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
                2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593,
                2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601,
                2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609,
                2130968610, 2130968611, 2130968617, 2130968621, 2130968622, 2130968623, 2130968624, 2130968654,
                2130968712, 2130968732, 2130968733, 2130968734, 2130968735, 2130968736, 2130968745, 2130968746,
                2130968777, 2130968788, 2130968846, 2130968847, 2130968848, 2130968850, 2130968851, 2130968852,
                2130968853, 2130968878, 2130968880, 2130968902, 2130968936, 2130969000, 2130969005, 2130969006,
                2130969015, 2130969020, 2130969038, 2130969039, 2130969043, 2130969044, 2130969046, 2130969196,
                2130969216, 2130969383, 2130969384, 2130969385, 2130969386, 2130969389, 2130969390, 2130969391,
                2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969575, 2130969576,
                2130969577, 2130969604, 2130969606, 2130969633, 2130969635, 2130969636, 2130969637, 2130969667,
                2130969672, 2130969674, 2130969675, 2130969761, 2130969762, 2130969822, 2130969884, 2130969886,
                2130969887, 2130969888, 2130969890, 2130969891, 2130969892, 2130969893, 2130969904, 2130969905,
                2130969974, 2130969975, 2130969977, 2130969978, 2130970018, 2130970033, 2130970034, 2130970035,
                2130970036, 2130970037, 2130970038, 2130970039, 2130970040, 2130970041, 2130970042};
        // Tracing ATTRS_20 through its rows: positions 0 to 7 fill the first row, 8 to 15 the
        // second, and 16 to 23 the third, so ATTRS_20_INDEX_18 picks 2130969198 and
        // ATTRS_20_INDEX_26 picks the final 2130970017.
        ATTRS_20 = new int[]{2130968652, 2130968664, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968680,
                2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686, 2130968687, 2130968688,
                2130968689, 2130968690, 2130969198, 2130969199, 2130969276, 2130969464, 2130969468, 2130969549,
                2130969551, 2130970016, 2130970017};
        // These constants cover every position of ATTRS_20 from 0 to 26, one per entry.
        ATTRS_20_INDEX_0 = 0;
        ATTRS_20_INDEX_1 = 1;
        ATTRS_20_INDEX_2 = 2;
        ATTRS_20_INDEX_3 = 3;
        ATTRS_20_INDEX_4 = 4;
        ATTRS_20_INDEX_5 = 5;
        ATTRS_20_INDEX_6 = 6;
        ATTRS_20_INDEX_7 = 7;
        ATTRS_20_INDEX_8 = 8;
        ATTRS_20_INDEX_9 = 9;
        ATTRS_20_INDEX_10 = 10;
        ATTRS_20_INDEX_11 = 11;
        ATTRS_20_INDEX_12 = 12;
        ATTRS_20_INDEX_13 = 13;
        ATTRS_20_INDEX_14 = 14;
        ATTRS_20_INDEX_15 = 15;
        ATTRS_20_INDEX_16 = 16;
        ATTRS_20_INDEX_17 = 17;
        ATTRS_20_INDEX_18 = 18;
        ATTRS_20_INDEX_19 = 19;
        ATTRS_20_INDEX_20 = 20;
        ATTRS_20_INDEX_21 = 21;
        ATTRS_20_INDEX_22 = 22;
        ATTRS_20_INDEX_23 = 23;
        ATTRS_20_INDEX_24 = 24;
        ATTRS_20_INDEX_25 = 25;
        ATTRS_20_INDEX_26 = 26;
        // ATTRS_21 holds nine values, and no position in it is named.
        ATTRS_21 = new int[]{16843065, 2130969187, 2130969223, 2130969480, 2130969720, 2130969722, 2130969986, 2130969989,
                2130969994};
        // ATTRS_22 holds 17 values, and none is named. Its position 2 holds 2130969047, the value
        // that sits at position 3 of ATTRS_11, so the same number has a different index in each
        // array.
        ATTRS_22 = new int[]{2130968619, 2130968672, 2130969047, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104,
                2130969105, 2130969106, 2130969191, 2130969473, 2130969540, 2130969566, 2130969568, 2130969569,
                2130969647};
        // ATTRS_23 begins with 16843072, 2130968910 and 2130969241, the three entries that INDEX_0
        // to INDEX_2 name. Its last two entries get no name.
        ATTRS_23 = new int[]{16843072, 2130968910, 2130969241, 2130969680, 2130969688};
        ATTRS_23_INDEX_0 = 0;
        ATTRS_23_INDEX_1 = 1;
        ATTRS_23_INDEX_2 = 2;
        // ATTRS_24 holds 24 values in three rows of eight. Tracing it, ATTRS_24[ATTRS_24_INDEX_21]
        // is 2130969680 and ATTRS_24[ATTRS_24_INDEX_23] is 2130969719, the last entry.
        ATTRS_24 = new int[]{16843039, 16843040, 16843840, 2130968672, 2130968697, 2130968698, 2130968699, 2130968700,
                2130968701, 2130968703, 2130968704, 2130968705, 2130968706, 2130969175, 2130969404, 2130969405,
                2130969406, 2130969566, 2130969568, 2130969569, 2130969573, 2130969680, 2130969688, 2130969719};
        ATTRS_24_INDEX_0 = 0;
        ATTRS_24_INDEX_1 = 1;
        ATTRS_24_INDEX_2 = 2;
        ATTRS_24_INDEX_3 = 3;
        ATTRS_24_INDEX_4 = 4;
        ATTRS_24_INDEX_5 = 5;
        ATTRS_24_INDEX_6 = 6;
        ATTRS_24_INDEX_7 = 7;
        ATTRS_24_INDEX_8 = 8;
        ATTRS_24_INDEX_9 = 9;
        ATTRS_24_INDEX_10 = 10;
        ATTRS_24_INDEX_11 = 11;
        ATTRS_24_INDEX_12 = 12;
        ATTRS_24_INDEX_13 = 13;
        ATTRS_24_INDEX_14 = 14;
        ATTRS_24_INDEX_15 = 15;
        ATTRS_24_INDEX_16 = 16;
        ATTRS_24_INDEX_17 = 17;
        ATTRS_24_INDEX_18 = 18;
        ATTRS_24_INDEX_19 = 19;
        ATTRS_24_INDEX_20 = 20;
        ATTRS_24_INDEX_21 = 21;
        // ATTRS_24_INDEX_23 follows INDEX_21 directly, matching the missing INDEX_22 declaration
        // above.
        ATTRS_24_INDEX_23 = 23;
        // ATTRS_25 holds one value and has no named position.
        ATTRS_25 = new int[]{2130968631};
        ATTRS_26 = new int[]{2130969631, 2130969717};
        // Entries 8 to 12 of ATTRS_27 (2130968927, 2130968928, 2130968930, 2130968931, 2130968933)
        // also appear in ATTRS_117, at positions 0, 1, 3, 4 and 6 there, because ATTRS_117 also
        // holds 2130968929 and 2130968932 between them.
        ATTRS_27 = new int[]{16843071, 16843072, 2130968752, 2130968753, 2130968754, 2130968756, 2130968757, 2130968758,
                2130968927, 2130968928, 2130968930, 2130968931, 2130968933};
        ATTRS_27_INDEX_3 = 3;
        // ATTRS_28 holds the eleven consecutive values 2130968760 to 2130968770, so the entry at
        // position m is 2130968760 plus m. Only position 0 is named.
        ATTRS_28 = new int[]{2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767,
                2130968768, 2130968769, 2130968770};
        ATTRS_28_INDEX_0 = 0;
        ATTRS_29 = new int[]{16843016, 2130968774, 2130968775, 2130968776};
        // ATTRS_30 holds 42 entries: 9 in the first row, four rows of 8, then one. Tracing it,
        // ATTRS_30_INDEX_37 picks 2130969680, and ATTRS_30_INDEX_41 picks the final 2130969921.
        ATTRS_30 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968780, 2130968781,
                2130968785, 2130968786, 2130968789, 2130968790, 2130968791, 2130968793, 2130968794, 2130968795,
                2130968796, 2130968797, 2130968798, 2130968799, 2130968804, 2130968805, 2130968806, 2130968808,
                2130968826, 2130968827, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130969066,
                2130969188, 2130969202, 2130969207, 2130969650, 2130969680, 2130969688, 2130969727, 2130969906,
                2130969921};
        ATTRS_30_INDEX_0 = 0;
        ATTRS_30_INDEX_1 = 1;
        ATTRS_30_INDEX_3 = 3;
        ATTRS_30_INDEX_4 = 4;
        ATTRS_30_INDEX_5 = 5;
        ATTRS_30_INDEX_6 = 6;
        ATTRS_30_INDEX_7 = 7;
        ATTRS_30_INDEX_8 = 8;
        ATTRS_30_INDEX_9 = 9;
        ATTRS_30_INDEX_10 = 10;
        ATTRS_30_INDEX_11 = 11;
        ATTRS_30_INDEX_12 = 12;
        ATTRS_30_INDEX_13 = 13;
        ATTRS_30_INDEX_14 = 14;
        ATTRS_30_INDEX_15 = 15;
        ATTRS_30_INDEX_16 = 16;
        ATTRS_30_INDEX_17 = 17;
        ATTRS_30_INDEX_18 = 18;
        ATTRS_30_INDEX_19 = 19;
        ATTRS_30_INDEX_20 = 20;
        ATTRS_30_INDEX_21 = 21;
        ATTRS_30_INDEX_22 = 22;
        ATTRS_30_INDEX_23 = 23;
        ATTRS_30_INDEX_24 = 24;
        ATTRS_30_INDEX_25 = 25;
        ATTRS_30_INDEX_26 = 26;
        ATTRS_30_INDEX_27 = 27;
        ATTRS_30_INDEX_28 = 28;
        ATTRS_30_INDEX_29 = 29;
        ATTRS_30_INDEX_30 = 30;
        ATTRS_30_INDEX_31 = 31;
        ATTRS_30_INDEX_32 = 32;
        ATTRS_30_INDEX_33 = 33;
        ATTRS_30_INDEX_34 = 34;
        ATTRS_30_INDEX_35 = 35;
        ATTRS_30_INDEX_36 = 36;
        ATTRS_30_INDEX_37 = 37;
        // The assignments skip from 37 to 39, matching the missing INDEX_38 declaration.
        ATTRS_30_INDEX_39 = 39;
        ATTRS_30_INDEX_40 = 40;
        ATTRS_30_INDEX_41 = 41;
        // ATTRS_31 contains 2130969676 and 2130969742 at positions 4 and 6. ATTRS_76 holds the
        // same two values at positions 2 and 3.
        ATTRS_31 = new int[]{2130968779, 2130968800, 2130968801, 2130968802, 2130969676, 2130969740, 2130969742};
        ATTRS_32 = new int[]{2130969224, 2130969226, 2130969227};
        // ATTRS_33 holds two values, and both positions are named next.
        ATTRS_33 = new int[]{2130968822, 2130968825};
        ATTRS_33_INDEX_0 = 0;
        ATTRS_33_INDEX_1 = 1;
        // Position 1 of ATTRS_34 holds 2130969442, which is the only entry of ATTRS_108.
        ATTRS_34 = new int[]{2130968823, 2130969442, 2130969677};
        ATTRS_34_INDEX_0 = 0;
        ATTRS_34_INDEX_1 = 1;
        ATTRS_34_INDEX_2 = 2;
        // ATTRS_35 has 24 entries in three rows of eight. ATTRS_35_INDEX_16 picks 2130969663, and
        // ATTRS_35_INDEX_23 picks the last value, 2130969973.
        ATTRS_35 = new int[]{2130968837, 2130968838, 2130968839, 2130968934, 2130969084, 2130969085, 2130969086, 2130969087,
                2130969088, 2130969089, 2130969090, 2130969091, 2130969099, 2130969169, 2130969467, 2130969661,
                2130969663, 2130969797, 2130969957, 2130969959, 2130969960, 2130969967, 2130969970, 2130969973};
        ATTRS_35_INDEX_0 = 0;
        ATTRS_35_INDEX_1 = 1;
        ATTRS_35_INDEX_2 = 2;
        ATTRS_35_INDEX_3 = 3;
        ATTRS_35_INDEX_4 = 4;
        ATTRS_35_INDEX_5 = 5;
        ATTRS_35_INDEX_6 = 6;
        ATTRS_35_INDEX_7 = 7;
        ATTRS_35_INDEX_8 = 8;
        ATTRS_35_INDEX_9 = 9;
        ATTRS_35_INDEX_10 = 10;
        ATTRS_35_INDEX_11 = 11;
        ATTRS_35_INDEX_12 = 12;
        ATTRS_35_INDEX_13 = 13;
        ATTRS_35_INDEX_14 = 14;
        ATTRS_35_INDEX_15 = 15;
        ATTRS_35_INDEX_16 = 16;
        ATTRS_35_INDEX_17 = 17;
        ATTRS_35_INDEX_18 = 18;
        ATTRS_35_INDEX_19 = 19;
        ATTRS_35_INDEX_20 = 20;
        ATTRS_35_INDEX_21 = 21;
        ATTRS_35_INDEX_22 = 22;
        ATTRS_35_INDEX_23 = 23;
        // ATTRS_36 holds two values, both named.
        ATTRS_36 = new int[]{2130969288, 2130969289};
        ATTRS_36_INDEX_0 = 0;
        ATTRS_36_INDEX_1 = 1;
        // ATTRS_37 holds five values, none named. Its first value, 16843173, is also the first of
        // ATTRS_59 and position 2 of ATTRS_99.
        ATTRS_37 = new int[]{16843173, 16843551, 16844359, 2130968632, 2130969272};
        ATTRS_38 = new int[]{16843015, 2130968737, 2130968747, 2130968748};
        // ATTRS_39, ATTRS_40 and ATTRS_42 share long runs of values from 2130969293 upward, but
        // they are not the same. ATTRS_39 contains 2130969311 and 2130969334, and ATTRS_42 lacks
        // both, so shared values sit at different positions in each. None of the three has INDEX
        // constants.
        ATTRS_39 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
                16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968636, 2130968639,
                2130968692, 2130968693, 2130968694, 2130968772, 2130968916, 2130968917, 2130969024, 2130969138,
                2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144, 2130969145, 2130969146,
                2130969147, 2130969148, 2130969149, 2130969150, 2130969152, 2130969153, 2130969154, 2130969155,
                2130969156, 2130969178, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
                2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
                2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
                2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
                2130969323, 2130969324, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330,
                2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969338,
                2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 2130969348, 2130969349, 2130969350,
                2130969351, 2130969355, 2130969369, 2130969530, 2130969531, 2130969583, 2130969591, 2130969597,
                2130969626, 2130969627, 2130969628, 2130969997, 2130969999, 2130970001, 2130970023};
        // ATTRS_40 includes 2130969281 and 2130969360, which ATTRS_39 lacks. It ends with
        // 2130969369, the same final value as ATTRS_39 is missing before its own tail.
        ATTRS_40 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
                16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
                16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968692, 2130968693, 2130968694,
                2130968772, 2130968814, 2130968815, 2130968816, 2130968817, 2130968818, 2130968913, 2130968916,
                2130968917, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143, 2130969144,
                2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969152, 2130969153,
                2130969154, 2130969155, 2130969156, 2130969178, 2130969281, 2130969293, 2130969294, 2130969295,
                2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303,
                2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311,
                2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
                2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
                2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334, 2130969335,
                2130969336, 2130969337, 2130969338, 2130969340, 2130969341, 2130969345, 2130969346, 2130969347,
                2130969348, 2130969349, 2130969350, 2130969351, 2130969355, 2130969360, 2130969369};
        // ATTRS_41 holds two values and has no named positions.
        ATTRS_41 = new int[]{2130968919, 2130969596};
        ATTRS_42 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
                16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
                16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
                2130968636, 2130968639, 2130968692, 2130968693, 2130968694, 2130968772, 2130968912, 2130968916,
                2130968917, 2130968998, 2130969024, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142,
                2130969143, 2130969144, 2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150,
                2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969178, 2130969293, 2130969294,
                2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
                2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310,
                2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319,
                2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325, 2130969326, 2130969327,
                2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969335, 2130969336,
                2130969337, 2130969338, 2130969340, 2130969341, 2130969345, 2130969346, 2130969347, 2130969348,
                2130969349, 2130969350, 2130969351, 2130969355, 2130969369, 2130969530, 2130969531, 2130969583,
                2130969591, 2130969597, 2130969628, 2130969999, 2130970001};
        ATTRS_43 = new int[]{2130969271, 2130969795};
        // ATTRS_44 starts with 16842931, the only entry of ATTRS_2. That value is also position 0
        // of ATTRS_69 and ATTRS_102.
        ATTRS_44 = new int[]{16842931, 2130969285, 2130969286, 2130969287, 2130969339, 2130969353, 2130969354};
        // ATTRS_45 holds eleven values, none named. 2130968978 is missing from its run, which goes
        // from 2130968977 straight to 2130968979.
        ATTRS_45 = new int[]{2130968651, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968979,
                2130968980, 2130968981, 2130969475};
        ATTRS_46 = new int[]{2130968648, 2130968649, 2130968691, 2130968845, 2130969029, 2130969174, 2130969760, 2130969931};
        // ATTRS_47 holds only 2130969047, a value that also appears at ATTRS_1 position 12,
        // ATTRS_11 position 3 and ATTRS_48 position 1, among others.
        ATTRS_47 = new int[]{2130969047};
        ATTRS_48 = new int[]{2130968836, 2130969047, 2130969092, 2130969093, 2130969188, 2130969727, 2130969732};
        // ATTRS_49 holds two values, both named next.
        ATTRS_49 = new int[]{2130968695, 2130968696};
        ATTRS_49_INDEX_0 = 0;
        ATTRS_49_INDEX_1 = 1;
        // ATTRS_50 has 17 entries: two rows of eight, then one. Tracing it, ATTRS_50_INDEX_12
        // picks 2130969650 and ATTRS_50_INDEX_16 picks the last value, 2130970010.
        ATTRS_50 = new int[]{16842766, 2130968672, 2130968673, 2130968710, 2130969047, 2130969066, 2130969107, 2130969108,
                2130969188, 2130969200, 2130969466, 2130969622, 2130969650, 2130969680, 2130969688, 2130969727,
                2130970010};
        ATTRS_50_INDEX_0 = 0;
        ATTRS_50_INDEX_1 = 1;
        ATTRS_50_INDEX_2 = 2;
        ATTRS_50_INDEX_3 = 3;
        ATTRS_50_INDEX_4 = 4;
        ATTRS_50_INDEX_5 = 5;
        ATTRS_50_INDEX_6 = 6;
        ATTRS_50_INDEX_7 = 7;
        ATTRS_50_INDEX_8 = 8;
        ATTRS_50_INDEX_9 = 9;
        ATTRS_50_INDEX_10 = 10;
        ATTRS_50_INDEX_11 = 11;
        ATTRS_50_INDEX_12 = 12;
        // The assignments jump from 12 to 15, matching the missing INDEX_13 and INDEX_14
        // declarations.
        ATTRS_50_INDEX_15 = 15;
        ATTRS_50_INDEX_16 = 16;
        // ATTRS_51 is the one-entry array holding 2130968695, equal to ATTRS_49[0].
        ATTRS_51 = new int[]{2130968695};
        ATTRS_51_INDEX_0 = 0;
        ATTRS_52 = new int[]{2130969258, 2130969377};
        ATTRS_53 = new int[]{2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165};
        ATTRS_54 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969157, 2130969166, 2130969167, 2130969168,
                2130970006};
        // ATTRS_55 holds three values, all named.
        ATTRS_55 = new int[]{16843017, 16843264, 2130969171};
        ATTRS_55_INDEX_0 = 0;
        ATTRS_55_INDEX_1 = 1;
        ATTRS_55_INDEX_2 = 2;
        ATTRS_56 = new int[]{16842755, 16842960, 16842961};
        // ATTRS_57 equals ATTRS_56 with its middle value, 16842960, removed, so 16842961 is at
        // position 1 here but position 2 in ATTRS_56.
        ATTRS_57 = new int[]{16842755, 16842961};
        // ATTRS_58 holds twelve values and has no named positions.
        ATTRS_58 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
                16844049, 16844050, 16844051};
        ATTRS_59 = new int[]{16843173, 16844052};
        ATTRS_60 = new int[]{2130968634, 2130968707, 2130968730, 2130968935, 2130968967, 2130969217, 2130969218, 2130969219,
                2130969220, 2130969564, 2130969653, 2130969654, 2130969658, 2130970025};
        ATTRS_61 = new int[]{2130969404, 2130969405, 2130969406, 2130969566, 2130969568, 2130969569, 2130969571, 2130969573};
        // ATTRS_62, ATTRS_63, ATTRS_65 and ATTRS_137 all draw on the run 16843551 to 16843560, and
        // ATTRS_62 and ATTRS_137 also include 16843552 and 16843553.
        ATTRS_62 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
                16843560, 16843770, 16843840, 2130968971, 2130969173, 2130969530, 2130969532, 2130969997, 2130969999,
                2130970001};
        // ATTRS_63 and ATTRS_65 both hold 21 entries and agree on positions 0 to 15. After that
        // they differ: 2130970027 is at position 16 in ATTRS_63 but at position 17 in ATTRS_65,
        // because ATTRS_65 has 2130970026 first.
        ATTRS_63 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968971, 2130969173, 2130969530, 2130969532, 2130969999, 2130970001, 2130970027,
                2130970028, 2130970029, 2130970030, 2130970031};
        ATTRS_64 = new int[]{2130968971, 2130969024, 2130969173, 2130969269, 2130969532, 2130969583, 2130969585, 2130969586,
                2130969587, 2130969588, 2130969743, 2130969999};
        ATTRS_65 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
                16843840, 2130968971, 2130969173, 2130969530, 2130969532, 2130969999, 2130970001, 2130970026,
                2130970027, 2130970028, 2130970029, 2130970030};
        ATTRS_66 = new int[]{2130969173, 2130969532, 2130969533, 2130969534, 2130969552, 2130969554, 2130969555, 2130970003,
                2130970004, 2130970005, 2130970020, 2130970021, 2130970022};
        ATTRS_67 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
                2130968692, 2130968693, 2130968694, 2130968772, 2130968916, 2130968917, 2130969178, 2130969293,
                2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
                2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
                2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
                2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325,
                2130969326, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334,
                2130969335, 2130969336, 2130969337, 2130969338, 2130969340, 2130969341, 2130969345, 2130969346,
                2130969347, 2130969348, 2130969349, 2130969350, 2130969351, 2130969355, 2130969369, 2130969465,
                2130969470, 2130969479, 2130969483};
        // ATTRS_68 holds nine values, none named.
        ATTRS_68 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130969010, 2130969018, 2130969471, 2130969726};
        ATTRS_69 = new int[]{16842931, 16842996, 16842997, 16843137};
        ATTRS_70 = new int[]{2130969221, 2130969225};
        ATTRS_71 = new int[]{16843436, 16843437};
        // ATTRS_72 holds 2130968665 to 2130968668 followed by 2130968672. All five positions are
        // named, so ATTRS_72_INDEX_4 picks 2130968672.
        ATTRS_72 = new int[]{2130968665, 2130968666, 2130968667, 2130968668, 2130968672};
        ATTRS_72_INDEX_0 = 0;
        ATTRS_72_INDEX_1 = 1;
        ATTRS_72_INDEX_2 = 2;
        ATTRS_72_INDEX_3 = 3;
        ATTRS_72_INDEX_4 = 4;
        ATTRS_73 = new int[]{2130969414, 2130969415, 2130969416, 2130969417, 2130969418, 2130969419};
        // ATTRS_74 holds seven values, and each position from 0 to 6 gets a name.
        ATTRS_74 = new int[]{16843296, 16843916, 2130969037, 2130969735, 2130969736, 2130969737, 2130969738};
        ATTRS_74_INDEX_0 = 0;
        ATTRS_74_INDEX_1 = 1;
        ATTRS_74_INDEX_2 = 2;
        ATTRS_74_INDEX_3 = 3;
        ATTRS_74_INDEX_4 = 4;
        ATTRS_74_INDEX_5 = 5;
        ATTRS_74_INDEX_6 = 6;
        // ATTRS_75 has 22 entries: 9, then 8, then 5. Tracing it, ATTRS_75_INDEX_16 picks
        // 2130969650 and ATTRS_75_INDEX_21 picks 2130969972.
        ATTRS_75 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968672, 2130968673, 2130968944,
                2130969047, 2130969201, 2130969203, 2130969204, 2130969205, 2130969208, 2130969209, 2130969650,
                2130969680, 2130969688, 2130969798, 2130969799, 2130969972};
        ATTRS_75_INDEX_0 = 0;
        ATTRS_75_INDEX_1 = 1;
        ATTRS_75_INDEX_2 = 2;
        ATTRS_75_INDEX_3 = 3;
        ATTRS_75_INDEX_4 = 4;
        ATTRS_75_INDEX_5 = 5;
        ATTRS_75_INDEX_6 = 6;
        ATTRS_75_INDEX_7 = 7;
        ATTRS_75_INDEX_8 = 8;
        ATTRS_75_INDEX_9 = 9;
        ATTRS_75_INDEX_10 = 10;
        ATTRS_75_INDEX_11 = 11;
        ATTRS_75_INDEX_12 = 12;
        ATTRS_75_INDEX_13 = 13;
        ATTRS_75_INDEX_14 = 14;
        ATTRS_75_INDEX_15 = 15;
        ATTRS_75_INDEX_16 = 16;
        // The assignments skip from 16 to 19, matching the missing INDEX_17 and INDEX_18
        // declarations.
        ATTRS_75_INDEX_19 = 19;
        ATTRS_75_INDEX_20 = 20;
        ATTRS_75_INDEX_21 = 21;
        // ATTRS_76 holds four values, all named. Positions 2 and 3 hold 2130969676 and 2130969742,
        // also found in ATTRS_31.
        ATTRS_76 = new int[]{16842766, 2130968778, 2130969676, 2130969742};
        ATTRS_76_INDEX_0 = 0;
        ATTRS_76_INDEX_1 = 1;
        ATTRS_76_INDEX_2 = 2;
        ATTRS_76_INDEX_3 = 3;
        // ATTRS_77 holds eleven values, with names for positions 1 to 5 and 7 to 10. For example,
        // ATTRS_77_INDEX_7 picks 2130969634 and ATTRS_77_INDEX_10 picks 2130970045.
        ATTRS_77 = new int[]{16843277, 2130968672, 2130968984, 2130968985, 2130968986, 2130968987, 2130969547, 2130969634,
                2130970043, 2130970044, 2130970045};
        ATTRS_77_INDEX_1 = 1;
        ATTRS_77_INDEX_2 = 2;
        ATTRS_77_INDEX_3 = 3;
        ATTRS_77_INDEX_4 = 4;
        ATTRS_77_INDEX_5 = 5;
        ATTRS_77_INDEX_7 = 7;
        ATTRS_77_INDEX_8 = 8;
        ATTRS_77_INDEX_9 = 9;
        ATTRS_77_INDEX_10 = 10;
        // ATTRS_78 starts with 16843191 to 16843194, which sit at positions 1 to 4 in ATTRS_75. So
        // ATTRS_78_INDEX_0 and ATTRS_75_INDEX_1 both pick 16843191.
        ATTRS_78 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969239, 2130969251, 2130969252, 2130969259,
                2130969260, 2130969265};
        ATTRS_78_INDEX_0 = 0;
        ATTRS_78_INDEX_1 = 1;
        ATTRS_78_INDEX_2 = 2;
        ATTRS_78_INDEX_3 = 3;
        ATTRS_78_INDEX_4 = 4;
        ATTRS_78_INDEX_5 = 5;
        ATTRS_78_INDEX_6 = 6;
        ATTRS_78_INDEX_7 = 7;
        ATTRS_78_INDEX_8 = 8;
        ATTRS_78_INDEX_9 = 9;
        // ATTRS_79 holds 13 values. ATTRS_79_INDEX_11 and INDEX_12 pick 2130969798 and 2130969799,
        // which also sit at positions 19 and 20 of ATTRS_75.
        ATTRS_79 = new int[]{16843237, 2130968755, 2130968780, 2130968782, 2130968783, 2130968784, 2130968785, 2130969650,
                2130969680, 2130969688, 2130969789, 2130969798, 2130969799};
        ATTRS_79_INDEX_0 = 0;
        ATTRS_79_INDEX_1 = 1;
        ATTRS_79_INDEX_2 = 2;
        ATTRS_79_INDEX_3 = 3;
        ATTRS_79_INDEX_4 = 4;
        ATTRS_79_INDEX_5 = 5;
        ATTRS_79_INDEX_6 = 6;
        ATTRS_79_INDEX_7 = 7;
        ATTRS_79_INDEX_11 = 11;
        ATTRS_79_INDEX_12 = 12;
        // ATTRS_80 holds eleven values. Its last one, 2130970013, is also ATTRS_83[1] and the only
        // value of ATTRS_128.
        ATTRS_80 = new int[]{16843015, 2130968737, 2130968739, 2130968741, 2130968742, 2130968747, 2130968771, 2130968787,
                2130969070, 2130969077, 2130970013};
        ATTRS_80_INDEX_0 = 0;
        ATTRS_80_INDEX_1 = 1;
        ATTRS_80_INDEX_2 = 2;
        ATTRS_80_INDEX_3 = 3;
        ATTRS_80_INDEX_4 = 4;
        ATTRS_80_INDEX_6 = 6;
        ATTRS_80_INDEX_7 = 7;
        ATTRS_80_INDEX_8 = 8;
        ATTRS_80_INDEX_9 = 9;
        ATTRS_80_INDEX_10 = 10;
        // ATTRS_81 holds two values and has no named positions.
        ATTRS_81 = new int[]{2130969790, 2130969791};
        ATTRS_82 = new int[]{2130969011, 2130969016, 2130969017, 2130969019, 2130969278};
        ATTRS_83 = new int[]{2130968747, 2130970013};
        ATTRS_83_INDEX_0 = 0;
        ATTRS_83_INDEX_1 = 1;
        // The pair in ATTRS_84 is named at positions 0 and 1 here, while ATTRS_121 names the same
        // two values at positions 8 and 9.
        ATTRS_84 = new int[]{2130969680, 2130969688};
        ATTRS_84_INDEX_0 = 0;
        ATTRS_84_INDEX_1 = 1;
        // ATTRS_85 holds seven values, all named, so ATTRS_85_INDEX_6 picks 2130969992.
        ATTRS_85 = new int[]{2130969934, 2130969935, 2130969936, 2130969937, 2130969990, 2130969991, 2130969992};
        ATTRS_85_INDEX_0 = 0;
        ATTRS_85_INDEX_1 = 1;
        ATTRS_85_INDEX_2 = 2;
        ATTRS_85_INDEX_3 = 3;
        ATTRS_85_INDEX_4 = 4;
        ATTRS_85_INDEX_5 = 5;
        ATTRS_85_INDEX_6 = 6;
        // ATTRS_86 and ATTRS_87 differ only at position 0, where ATTRS_86 has 16843958 and
        // ATTRS_87 has 16842804, so their INDEX_1 and INDEX_2 pick equal values.
        ATTRS_86 = new int[]{16843958, 16844159, 2130969374};
        ATTRS_86_INDEX_0 = 0;
        ATTRS_86_INDEX_1 = 1;
        ATTRS_86_INDEX_2 = 2;
        ATTRS_87 = new int[]{16842804, 16844159, 2130969374};
        ATTRS_87_INDEX_0 = 0;
        ATTRS_87_INDEX_1 = 1;
        ATTRS_87_INDEX_2 = 2;
        ATTRS_88 = new int[]{2130968672, 2130968824, 2130969270};
        // ATTRS_89 holds five values, all named next.
        ATTRS_89 = new int[]{2130969400, 2130969402, 2130969540, 2130969807, 2130969958};
        ATTRS_89_INDEX_0 = 0;
        ATTRS_89_INDEX_1 = 1;
        ATTRS_89_INDEX_2 = 2;
        ATTRS_89_INDEX_3 = 3;
        ATTRS_89_INDEX_4 = 4;
        ATTRS_90 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
        // ATTRS_91 holds 23 values, several of them also in ATTRS_90 (16842766, 16842960,
        // 16843156, 16843230, 16843231), but at different positions. Neither array has named
        // positions.
        ATTRS_91 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
                16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968633, 2130968920,
                2130969208, 2130969209, 2130969550, 2130969721, 2130969980};
        ATTRS_92 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969621, 2130969800};
        ATTRS_93 = new int[]{2130969484, 2130969485, 2130969486, 2130969487, 2130969488, 2130969489};
        ATTRS_94 = new int[]{2130968636, 2130968639, 2130969024, 2130969529, 2130969531, 2130969583, 2130969626, 2130969627,
                2130969628, 2130969999};
        ATTRS_95 = new int[]{2130969553, 2130969556};
        ATTRS_96 = new int[]{2130968644, 2130968968, 2130969281, 2130969490, 2130969530, 2130969728};
        ATTRS_97 = new int[]{2130968988, 2130969282};
        ATTRS_98 = new int[]{2130969857, 2130969858, 2130969859};
        // ATTRS_99 holds five values, all named. ATTRS_99_INDEX_4 picks 2130969680, and 2130969688
        // is not in this array.
        ATTRS_99 = new int[]{16843093, 16843097, 16843173, 2130969403, 2130969680};
        ATTRS_99_INDEX_0 = 0;
        ATTRS_99_INDEX_1 = 1;
        ATTRS_99_INDEX_2 = 2;
        ATTRS_99_INDEX_3 = 3;
        ATTRS_99_INDEX_4 = 4;
        // ATTRS_100 has 16 entries, all named. Position 13 holds 2130969265, which is also
        // position 9 of ATTRS_78 and position 26 of ATTRS_102.
        ATTRS_100 = new int[]{2130968615, 2130968672, 2130969047, 2130969237, 2130969238, 2130969243, 2130969244, 2130969248,
                2130969249, 2130969250, 2130969262, 2130969263, 2130969264, 2130969265, 2130969275, 2130969472};
        ATTRS_100_INDEX_0 = 0;
        ATTRS_100_INDEX_1 = 1;
        ATTRS_100_INDEX_2 = 2;
        ATTRS_100_INDEX_3 = 3;
        ATTRS_100_INDEX_4 = 4;
        ATTRS_100_INDEX_5 = 5;
        ATTRS_100_INDEX_6 = 6;
        ATTRS_100_INDEX_7 = 7;
        ATTRS_100_INDEX_8 = 8;
        ATTRS_100_INDEX_9 = 9;
        ATTRS_100_INDEX_10 = 10;
        ATTRS_100_INDEX_11 = 11;
        ATTRS_100_INDEX_12 = 12;
        ATTRS_100_INDEX_13 = 13;
        ATTRS_100_INDEX_14 = 14;
        ATTRS_100_INDEX_15 = 15;
        // ATTRS_101 holds eight values, with names only for positions 0 to 5. ATTRS_101_INDEX_5
        // picks 2130969573.
        ATTRS_101 = new int[]{2130969181, 2130969246, 2130969474, 2130969566, 2130969571, 2130969573, 2130969680, 2130969688};
        ATTRS_101_INDEX_0 = 0;
        ATTRS_101_INDEX_1 = 1;
        ATTRS_101_INDEX_2 = 2;
        ATTRS_101_INDEX_3 = 3;
        ATTRS_101_INDEX_4 = 4;
        ATTRS_101_INDEX_5 = 5;
        // ATTRS_102 has 36 entries: four rows of eight, then four. Tracing it, ATTRS_102_INDEX_28
        // picks 2130969472 and ATTRS_102_INDEX_35 picks the last value, 2130969981.
        ATTRS_102 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968714, 2130969016, 2130969017, 2130969035,
                2130969047, 2130969181, 2130969238, 2130969240, 2130969242, 2130969243, 2130969244, 2130969245,
                2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257,
                2130969261, 2130969263, 2130969265, 2130969266, 2130969472, 2130969680, 2130969688, 2130969801,
                2130969802, 2130969803, 2130969804, 2130969981};
        ATTRS_102_INDEX_1 = 1;
        ATTRS_102_INDEX_2 = 2;
        ATTRS_102_INDEX_3 = 3;
        ATTRS_102_INDEX_4 = 4;
        ATTRS_102_INDEX_5 = 5;
        ATTRS_102_INDEX_6 = 6;
        ATTRS_102_INDEX_7 = 7;
        ATTRS_102_INDEX_8 = 8;
        ATTRS_102_INDEX_9 = 9;
        ATTRS_102_INDEX_10 = 10;
        ATTRS_102_INDEX_11 = 11;
        ATTRS_102_INDEX_12 = 12;
        ATTRS_102_INDEX_13 = 13;
        ATTRS_102_INDEX_14 = 14;
        ATTRS_102_INDEX_15 = 15;
        ATTRS_102_INDEX_16 = 16;
        ATTRS_102_INDEX_17 = 17;
        ATTRS_102_INDEX_18 = 18;
        ATTRS_102_INDEX_19 = 19;
        ATTRS_102_INDEX_20 = 20;
        ATTRS_102_INDEX_21 = 21;
        ATTRS_102_INDEX_22 = 22;
        ATTRS_102_INDEX_23 = 23;
        ATTRS_102_INDEX_24 = 24;
        ATTRS_102_INDEX_25 = 25;
        ATTRS_102_INDEX_26 = 26;
        ATTRS_102_INDEX_27 = 27;
        ATTRS_102_INDEX_28 = 28;
        // The assignments jump from 28 to 31, matching the missing INDEX_29 and INDEX_30
        // declarations.
        ATTRS_102_INDEX_31 = 31;
        ATTRS_102_INDEX_32 = 32;
        ATTRS_102_INDEX_33 = 33;
        ATTRS_102_INDEX_34 = 34;
        ATTRS_102_INDEX_35 = 35;
        ATTRS_103 = new int[]{2130968821, 2130969855};
        ATTRS_104 = new int[]{2130968653, 2130969021, 2130969022, 2130969023, 2130969373, 2130969461, 2130969469, 2130969535,
                2130969545, 2130969558, 2130969652, 2130969768, 2130969769, 2130969770, 2130969771, 2130969772,
                2130969982, 2130969983, 2130969984};
        ATTRS_105 = new int[]{16843126, 16843465, 2130969563};
        ATTRS_106 = new int[]{2130969786};
        ATTRS_107 = new int[]{16842972, 16843551, 2130969327, 2130969530, 2130970023};
        // ATTRS_108 has one value, so ATTRS_108_INDEX_0 is its only valid position.
        ATTRS_108 = new int[]{2130969442};
        ATTRS_108_INDEX_0 = 0;
        ATTRS_109 = new int[]{2130969481, 2130970015};
        ATTRS_110 = new int[]{2130969565, 2130969572};
        // ATTRS_111 holds twelve values, and only position 0 gets a name.
        ATTRS_111 = new int[]{16842948, 16842987, 16842993, 2130969109, 2130969110, 2130969111, 2130969112, 2130969113,
                2130969283, 2130969649, 2130969759, 2130969775};
        ATTRS_111_INDEX_0 = 0;
        // ATTRS_112 and ATTRS_113 each hold one value, named by their INDEX_0.
        ATTRS_112 = new int[]{2130969231};
        ATTRS_112_INDEX_0 = 0;
        ATTRS_113 = new int[]{2130968702};
        ATTRS_113_INDEX_0 = 0;
        ATTRS_114 = new int[]{16842804, 16843087, 16843088, 2130968672, 2130968989, 2130968992, 2130969047, 2130969170,
                2130969189, 2130969540, 2130969798, 2130969799, 2130969956};
        ATTRS_115 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968637, 2130968638,
                2130968655, 2130968662, 2130968672, 2130968826, 2130968909, 2130968991, 2130969176, 2130969181,
                2130969189, 2130969211, 2130969280, 2130969629, 2130969630, 2130969664, 2130969665, 2130969666,
                2130969805, 2130969814, 2130970012, 2130970024};
        // ATTRS_116 holds 2130968939 to 2130968943, then 2130968945 to 2130968949, with 2130968944
        // left out. So ATTRS_116_INDEX_5 picks 2130968945, not 2130968939 plus 5.
        ATTRS_116 = new int[]{2130968939, 2130968940, 2130968941, 2130968942, 2130968943, 2130968945, 2130968946, 2130968947,
                2130968948, 2130968949};
        ATTRS_116_INDEX_0 = 0;
        ATTRS_116_INDEX_1 = 1;
        ATTRS_116_INDEX_2 = 2;
        ATTRS_116_INDEX_3 = 3;
        ATTRS_116_INDEX_4 = 4;
        ATTRS_116_INDEX_5 = 5;
        ATTRS_116_INDEX_6 = 6;
        ATTRS_116_INDEX_7 = 7;
        ATTRS_116_INDEX_8 = 8;
        ATTRS_116_INDEX_9 = 9;
        ATTRS_117 = new int[]{2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968932, 2130968933, 2130969680,
                2130969688, 2130969798, 2130969799};
        // ATTRS_118 begins with the same three values as ATTRS_24, 16843039, 16843040 and
        // 16843840. ATTRS_24 names all three, but ATTRS_118 names only the third.
        ATTRS_118 = new int[]{16843039, 16843040, 16843840, 2130968672, 2130968697, 2130968938, 2130969680, 2130969688};
        ATTRS_118_INDEX_2 = 2;
        ATTRS_118_INDEX_3 = 3;
        ATTRS_118_INDEX_4 = 4;
        ATTRS_118_INDEX_5 = 5;
        ATTRS_118_INDEX_6 = 6;
        // ATTRS_119 holds 25 values and has no named positions.
        ATTRS_119 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969179, 2130969180, 2130969273, 2130969274,
                2130969482, 2130969932, 2130969933, 2130969938, 2130969939, 2130969940, 2130969944, 2130969945,
                2130969946, 2130969950, 2130969951, 2130969952, 2130969986, 2130969987, 2130969988, 2130969993};
        ATTRS_120 = new int[]{2130969756, 2130969757, 2130969758};
        // ATTRS_121 holds ten values, all named. ATTRS_121_INDEX_8 and INDEX_9 pick 2130969680 and
        // 2130969688.
        ATTRS_121 = new int[]{16843039, 2130968613, 2130968641, 2130968669, 2130968672, 2130968673, 2130969047, 2130969462,
                2130969680, 2130969688};
        ATTRS_121_INDEX_0 = 0;
        ATTRS_121_INDEX_1 = 1;
        ATTRS_121_INDEX_2 = 2;
        ATTRS_121_INDEX_3 = 3;
        ATTRS_121_INDEX_4 = 4;
        ATTRS_121_INDEX_5 = 5;
        ATTRS_121_INDEX_6 = 6;
        ATTRS_121_INDEX_7 = 7;
        ATTRS_121_INDEX_8 = 8;
        ATTRS_121_INDEX_9 = 9;
        ATTRS_122 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969605};
        ATTRS_123 = new int[]{16842960, 2130968918};
        // ATTRS_124 repeats the contents of ATTRS_8 value for value, as a separate array.
        ATTRS_124 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
        ATTRS_125 = new int[]{16843161};
        ATTRS_126 = new int[]{2130968993};
        ATTRS_127 = new int[]{16843044, 16843045, 16843074, 2130969730, 2130969767, 2130969818, 2130969819, 2130969823,
                2130969941, 2130969942, 2130969943, 2130969985, 2130969995, 2130969996};
        // ATTRS_128 holds only 2130970013, which is also ATTRS_83[1] and the last entry of
        // ATTRS_80.
        ATTRS_128 = new int[]{2130970013};
        // ATTRS_129 holds three values, all named.
        ATTRS_129 = new int[]{16842754, 16842994, 16843087};
        ATTRS_129_INDEX_0 = 0;
        ATTRS_129_INDEX_1 = 1;
        ATTRS_129_INDEX_2 = 2;
        // ATTRS_130 holds 27 entries. Positions 0 to 21 are the consecutive values 2130969826 to
        // 2130969847, after which 2130969848 and 2130969851 are absent. So ATTRS_130_INDEX_22
        // picks 2130969849 and ATTRS_130_INDEX_26 picks 2130969854.
        ATTRS_130 = new int[]{2130969826, 2130969827, 2130969828, 2130969829, 2130969830, 2130969831, 2130969832, 2130969833,
                2130969834, 2130969835, 2130969836, 2130969837, 2130969838, 2130969839, 2130969840, 2130969841,
                2130969842, 2130969843, 2130969844, 2130969845, 2130969846, 2130969847, 2130969849, 2130969850,
                2130969852, 2130969853, 2130969854};
        ATTRS_130_INDEX_0 = 0;
        ATTRS_130_INDEX_1 = 1;
        ATTRS_130_INDEX_2 = 2;
        ATTRS_130_INDEX_3 = 3;
        ATTRS_130_INDEX_4 = 4;
        ATTRS_130_INDEX_5 = 5;
        ATTRS_130_INDEX_6 = 6;
        ATTRS_130_INDEX_7 = 7;
        ATTRS_130_INDEX_8 = 8;
        ATTRS_130_INDEX_9 = 9;
        ATTRS_130_INDEX_10 = 10;
        ATTRS_130_INDEX_11 = 11;
        ATTRS_130_INDEX_12 = 12;
        ATTRS_130_INDEX_13 = 13;
        ATTRS_130_INDEX_14 = 14;
        ATTRS_130_INDEX_15 = 15;
        ATTRS_130_INDEX_16 = 16;
        ATTRS_130_INDEX_17 = 17;
        ATTRS_130_INDEX_18 = 18;
        ATTRS_130_INDEX_19 = 19;
        ATTRS_130_INDEX_20 = 20;
        ATTRS_130_INDEX_21 = 21;
        ATTRS_130_INDEX_22 = 22;
        ATTRS_130_INDEX_23 = 23;
        ATTRS_130_INDEX_24 = 24;
        ATTRS_130_INDEX_25 = 25;
        ATTRS_130_INDEX_26 = 26;
        // ATTRS_131 holds 16 values: 9, then 7. Tracing it, ATTRS_131_INDEX_12 picks 2130969158
        // and ATTRS_131_INDEX_14 picks 2130969861.
        ATTRS_131 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
                16843108, 16843692, 16844165, 2130969158, 2130969167, 2130969861, 2130969916};
        ATTRS_131_INDEX_0 = 0;
        ATTRS_131_INDEX_1 = 1;
        ATTRS_131_INDEX_2 = 2;
        ATTRS_131_INDEX_3 = 3;
        ATTRS_131_INDEX_4 = 4;
        ATTRS_131_INDEX_5 = 5;
        ATTRS_131_INDEX_6 = 6;
        ATTRS_131_INDEX_7 = 7;
        ATTRS_131_INDEX_8 = 8;
        ATTRS_131_INDEX_9 = 9;
        ATTRS_131_INDEX_10 = 10;
        ATTRS_131_INDEX_12 = 12;
        ATTRS_131_INDEX_14 = 14;
        ATTRS_132 = new int[]{2130969911};
        ATTRS_132_INDEX_0 = 0;
        // ATTRS_133 has 74 entries: 9 in the first row, eight rows of 8, and one. Tracing it,
        // ATTRS_133_INDEX_61 picks 2130969620, and ATTRS_133_INDEX_73 picks the final 2130969813.
        ATTRS_133 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968719, 2130968720,
                2130968721, 2130968722, 2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728,
                2130968729, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130968969,
                2130968970, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061,
                2130969062, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969078,
                2130969079, 2130969083, 2130969183, 2130969184, 2130969185, 2130969186, 2130969192, 2130969193,
                2130969194, 2130969195, 2130969578, 2130969579, 2130969580, 2130969581, 2130969582, 2130969593,
                2130969594, 2130969595, 2130969618, 2130969619, 2130969620, 2130969680, 2130969688, 2130969778,
                2130969779, 2130969780, 2130969781, 2130969782, 2130969783, 2130969784, 2130969811, 2130969812,
                2130969813};
        ATTRS_133_INDEX_0 = 0;
        ATTRS_133_INDEX_1 = 1;
        ATTRS_133_INDEX_2 = 2;
        ATTRS_133_INDEX_3 = 3;
        ATTRS_133_INDEX_4 = 4;
        ATTRS_133_INDEX_5 = 5;
        ATTRS_133_INDEX_6 = 6;
        ATTRS_133_INDEX_7 = 7;
        ATTRS_133_INDEX_8 = 8;
        ATTRS_133_INDEX_9 = 9;
        ATTRS_133_INDEX_10 = 10;
        ATTRS_133_INDEX_11 = 11;
        ATTRS_133_INDEX_12 = 12;
        ATTRS_133_INDEX_13 = 13;
        ATTRS_133_INDEX_14 = 14;
        ATTRS_133_INDEX_15 = 15;
        ATTRS_133_INDEX_16 = 16;
        ATTRS_133_INDEX_17 = 17;
        ATTRS_133_INDEX_18 = 18;
        ATTRS_133_INDEX_19 = 19;
        ATTRS_133_INDEX_20 = 20;
        ATTRS_133_INDEX_21 = 21;
        ATTRS_133_INDEX_22 = 22;
        ATTRS_133_INDEX_23 = 23;
        ATTRS_133_INDEX_24 = 24;
        ATTRS_133_INDEX_25 = 25;
        ATTRS_133_INDEX_26 = 26;
        ATTRS_133_INDEX_27 = 27;
        ATTRS_133_INDEX_28 = 28;
        ATTRS_133_INDEX_29 = 29;
        ATTRS_133_INDEX_30 = 30;
        ATTRS_133_INDEX_31 = 31;
        ATTRS_133_INDEX_32 = 32;
        ATTRS_133_INDEX_33 = 33;
        ATTRS_133_INDEX_34 = 34;
        ATTRS_133_INDEX_35 = 35;
        ATTRS_133_INDEX_36 = 36;
        ATTRS_133_INDEX_37 = 37;
        ATTRS_133_INDEX_38 = 38;
        ATTRS_133_INDEX_39 = 39;
        ATTRS_133_INDEX_40 = 40;
        ATTRS_133_INDEX_41 = 41;
        ATTRS_133_INDEX_42 = 42;
        ATTRS_133_INDEX_43 = 43;
        ATTRS_133_INDEX_44 = 44;
        ATTRS_133_INDEX_45 = 45;
        ATTRS_133_INDEX_46 = 46;
        ATTRS_133_INDEX_47 = 47;
        ATTRS_133_INDEX_48 = 48;
        ATTRS_133_INDEX_49 = 49;
        ATTRS_133_INDEX_50 = 50;
        ATTRS_133_INDEX_51 = 51;
        ATTRS_133_INDEX_52 = 52;
        ATTRS_133_INDEX_53 = 53;
        ATTRS_133_INDEX_54 = 54;
        ATTRS_133_INDEX_55 = 55;
        ATTRS_133_INDEX_56 = 56;
        ATTRS_133_INDEX_57 = 57;
        ATTRS_133_INDEX_58 = 58;
        ATTRS_133_INDEX_59 = 59;
        ATTRS_133_INDEX_60 = 60;
        ATTRS_133_INDEX_61 = 61;
        // The assignments jump from 61 to 64, matching the missing INDEX_62 and INDEX_63
        // declarations.
        ATTRS_133_INDEX_64 = 64;
        ATTRS_133_INDEX_65 = 65;
        ATTRS_133_INDEX_66 = 66;
        ATTRS_133_INDEX_67 = 67;
        ATTRS_133_INDEX_68 = 68;
        ATTRS_133_INDEX_69 = 69;
        ATTRS_133_INDEX_70 = 70;
        ATTRS_133_INDEX_71 = 71;
        ATTRS_133_INDEX_72 = 72;
        ATTRS_133_INDEX_73 = 73;
        // ATTRS_134 holds three values, all named. Its position 0 is 16842804, shared with
        // ATTRS_17 and others.
        ATTRS_134 = new int[]{16842804, 2130969064, 2130969065};
        ATTRS_134_INDEX_0 = 0;
        ATTRS_134_INDEX_1 = 1;
        ATTRS_134_INDEX_2 = 2;
        // ATTRS_135 contains 2130968921 to 2130968926 at positions 5 to 10, the same six values
        // that ATTRS_1 holds at positions 3 to 8.
        ATTRS_135 = new int[]{16842927, 16843072, 2130968738, 2130968834, 2130968835, 2130968921, 2130968922, 2130968923,
                2130968924, 2130968925, 2130968926, 2130969399, 2130969401, 2130969463, 2130969472, 2130969538,
                2130969539, 2130969605, 2130969806, 2130969808, 2130969809, 2130969957, 2130969961, 2130969962,
                2130969963, 2130969964, 2130969965, 2130969966, 2130969968, 2130969969};
        // ATTRS_136 holds eight values and has no named positions.
        ATTRS_136 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968672};
        ATTRS_137 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
                16843770, 16843840, 2130969997};
        ATTRS_138 = new int[]{16842960, 2130968661, 2130968914, 2130968915, 2130969041, 2130969282, 2130969527, 2130969583,
                2130969776, 2130969998, 2130970000};
        ATTRS_139 = new int[]{2130968918, 2130969643, 2130969644, 2130969645, 2130969646};
        ATTRS_140 = new int[]{16842752, 16842970, 2130969567, 2130969570, 2130969930};
        ATTRS_141 = new int[]{16842964, 2130968672, 2130968673};
        ATTRS_142 = new int[]{16842948};
        // This is the final statement of the static block. When it finishes, class initialization
        // is complete, and the JVM's initialization lock makes all assigned fields visible to any
        // thread that then reads the class.
        ATTRS_143 = new int[]{16842960, 16842994, 16842995};
    }
}

/*
 * Holds a fixed, ordered table of expression names as one public constant array.
 */
package com.tormelin.commonlib.smiley;

public class ExpressionNames {
	/**
	 * The 80 entries run in numeric order from 1 to 80, so index i holds the name numbered i + 1;
	 * index 0 is expression_1_2x and index 79 is expression_80_2x. Any code that maps a position
	 * to a name relies on this order, so inserting or removing an entry shifts every later index.
	 * Only the reference is final, which means callers can still overwrite individual elements.
	 */
	public static final String[] NAMES = new String[] { 
		"expression_1_2x", "expression_2_2x", "expression_3_2x", "expression_4_2x",
		"expression_5_2x", "expression_6_2x", "expression_7_2x", "expression_8_2x",
		"expression_9_2x", "expression_10_2x", "expression_11_2x", "expression_12_2x",
		"expression_13_2x", "expression_14_2x", "expression_15_2x", "expression_16_2x",
		"expression_17_2x", "expression_18_2x", "expression_19_2x", "expression_20_2x",
		"expression_21_2x", "expression_22_2x", "expression_23_2x", "expression_24_2x",
		"expression_25_2x", "expression_26_2x", "expression_27_2x", "expression_28_2x",
		"expression_29_2x", "expression_30_2x", "expression_31_2x", "expression_32_2x",
		"expression_33_2x", "expression_34_2x", "expression_35_2x", "expression_36_2x",
		"expression_37_2x", "expression_38_2x", "expression_39_2x", "expression_40_2x",
		"expression_41_2x", "expression_42_2x", "expression_43_2x", "expression_44_2x",
		"expression_45_2x", "expression_46_2x", "expression_47_2x", "expression_48_2x",
		"expression_49_2x", "expression_50_2x", "expression_51_2x", "expression_52_2x",
		"expression_53_2x", "expression_54_2x", "expression_55_2x", "expression_56_2x",
		"expression_57_2x", "expression_58_2x", "expression_59_2x", "expression_60_2x",
		"expression_61_2x", "expression_62_2x", "expression_63_2x", "expression_64_2x",
		"expression_65_2x", "expression_66_2x", "expression_67_2x", "expression_68_2x",
		"expression_69_2x", "expression_70_2x", "expression_71_2x", "expression_72_2x",
		"expression_73_2x", "expression_74_2x", "expression_75_2x", "expression_76_2x",
		"expression_77_2x", "expression_78_2x", "expression_79_2x", "expression_80_2x", };
}

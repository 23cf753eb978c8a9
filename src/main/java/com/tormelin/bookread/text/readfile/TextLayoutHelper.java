/*
 * Places a run of characters for one line and writes an (x, offset) pair for each character into
 * outPositions. The offset moves forward by space width plus char spacing each time a character's
 * x falls back to no more than the previous one. yPositions is both input (target index into
 * charIndices, base character count) and output.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.text.textpanel.BaseTypesetter;

public class TextLayoutHelper {

    public static float layoutLine(float paintX, float startOffset, float lineWidth, StringBuffer buffer,
                                   float[] charOffsets, int[] charIndices, float spaceWidth, float charSpacing, float[] outPositions, int[] yPositions) {
        // Both values are read before the loop; yPositions[1] is written back only when the line
        // fills up early.
        int targetIndex = yPositions[0];
        int baseCharIndex = yPositions[1];
        int startIndex = charIndices[targetIndex];
        startOffset = startOffset + spaceWidth;
        int outIndex = 0;
        for (int i = startIndex; i < buffer.length(); i++) {
            int indexValue = (int) charOffsets[i];
            if (indexValue == BaseTypesetter.PUNCT_FILL_D) {
                continue;
            }
            buffer.charAt(i);
            // With space 10, spacing 2, line width 40 and a start of 0 (10 after the first step),
            // the offsets go 22, 34, then 46. That is at least 40, so the base count is stored and
            // 46 is returned.
            if (i != startIndex && charOffsets[i] < charOffsets[i - 1] + 0.001F) {
                if (indexValue != BaseTypesetter.PUNCT_FILL_A) {
                    startOffset += spaceWidth + charSpacing;
                    if (startOffset >= lineWidth) {
                        yPositions[1] = baseCharIndex;
                        return startOffset;
                    }
                    baseCharIndex++;
                }
            }

            outPositions[outIndex] = charOffsets[i] + paintX;
            outPositions[outIndex + 1] = startOffset;
            outIndex += 2;
        }
        return startOffset;
    }
}

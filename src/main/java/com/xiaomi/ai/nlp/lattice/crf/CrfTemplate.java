/*
 * Parses one template line of the form "Name:%x[r,c]/%x[r,c]" into a name and a table of [row,
 * col] offset pairs for CrfSample to expand. A line with no colon becomes the whole name with null
 * offsets, which marks a constant feature. Malformed offset parts throw during construction.
 */
package com.xiaomi.ai.nlp.lattice.crf;

public class CrfTemplate {

    private int[][] offsets = null; // tpl中每个([-1,0])的文本的row和col
    private String templateStr = new String(); // tpl原本的字符串
    private String templateName = new String(); // tpl中利用冒号分割T:[]/[]/[...]后的[Tn]

    public CrfTemplate(String templateLine) {
        format(templateLine);
    }

    private void format(String trimLine) {
        templateStr = trimLine;
        // The limit of 2 splits only at the first colon.
        String[] tpls = trimLine.split(":", 2);

        if (tpls.length > 1) {
            templateName = tpls[0];
            // 解析offset
            String[] offsetStrs = tpls[1].split("/");
            offsets =  new int[offsetStrs.length][2];
            for (int i=0; i<offsetStrs.length; i++) {
                parseGramInfo(offsetStrs[i], offsets[i]);
            }
        } else {
            templateName = trimLine;
        }
    }

    private void parseGramInfo(String offsetStr, int[] offset) {
        // Each part needs the "%x[" prefix and a closing bracket; offset.length here is always 2.
        if (!offsetStr.startsWith("%x[") || !offsetStr.endsWith("]")) {
            throw new IllegalArgumentException("gram not startsWith('%x[') or not endsWith(']')," +
                    " gram: " + offsetStr + ", offset.length:" + offset.length);
        }

        offsetStr = offsetStr.replace("%x[", "");
        offsetStr = offsetStr.replace("]", "");
        String[] offsetStrSplits = offsetStr.split(",");
        // Exactly two comma-separated numbers are required, so "%x[0]" or "%x[0,1,2]" throws.
        if (offsetStrSplits.length != offset.length) {
            throw new IllegalArgumentException("gram number length error, " +
                    "gram: " + offsetStr + ", offset.length:" + offset.length);
        }

        for (int j = 0; j < offsetStrSplits.length; j++) {
            try {
                // Trimming allows spaces, as in "%x[ -1, 0]".
                offset[j] = Integer.parseInt(offsetStrSplits[j].trim());
            } catch (NumberFormatException e) {
                throw new NumberFormatException("gram number is not int: " + offsetStr);
            }
        }
    }

    public int[][] getOffsets() {
        return offsets;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateStr() { return templateStr; }

}
